/*
 * Keeps a list of up to 20 save slots, each an id string and a name, and one open Account built by
 * reflection from the class given to init. Switching slots goes through openStore, which saves the
 * outgoing store and calls its onStart before calling onReset on the new one. Adding a slot and
 * activating one both rewrite the index record through saveIndex. Slots are matched by id rather
 * than by position, so the open slot's position is recomputed correctly after removals. The list
 * and currentStore are only read or written while holding the lock on records.
 */
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public final class SaveSlotManager {
    /**
     * Each element is a String array of slot id then name; saveIndex writes them in this order and
     * loadIndex rebuilds them the same way.
     */
    static final Vector records = new Vector();
    /**
     * The open slot's Account; only openStore replaces it, and it saves the previous one first.
     */
    private static Account currentStore = null;
    /**
     * Account subclass passed to init; createStore instantiates it with newInstance, so it needs
     * an accessible no-argument constructor.
     */
    private static Class storeClass = null;

    /**
     * Looks up the open store's slot id in records, giving -1 when no store is open or its id is
     * no longer listed.
     */
    private static int currentIndex() {
        synchronized(records) {
            Account store;
            return (store = getCurrentStore()) != null ? findIndex("" + store.getSlot(), true) : -1;
        }
    }

    /**
     * Fails with -1 when 20 slots exist or the name is null or already used; otherwise the new
     * slot gets the highest numeric id plus one, is saved, appended, opened in place of the
     * current slot and indexed, and its position, which is the last one, is returned.
     */
    public static final int addRecord(String name) {
        synchronized(records) {
            if (records.size() < 20 && name != null && !containsEntry(name)) {
                int id = nextId();
                String[] entry = new String[]{"" + id, name};
                // The fresh store receives its id and name entry before its first save.
                Account store;
                (store = createStore()).restoreIdentity(entry);
                store.save();
                records.addElement(entry);
                // Opening comes after the append so that saveIndex below finds the new slot's id
                // and records it as the current one.
                openStore(store);
                saveIndex();
                return records.size() - 1;
            } else {
                return -1;
            }
        }
    }

    public static final int selectNext() {
        synchronized(records) {
            return selectAdjacent(true);
        }
    }

    public static final int selectPrevious() {
        synchronized(records) {
            return selectAdjacent(false);
        }
    }

    /**
     * Loads a fresh store for the slot at index and opens it; on a bad index or a failed load
     * nothing is opened, the current slot stays, and false is returned.
     */
    public static final boolean activate(int index) {
        synchronized(records) {
            if (index >= 0 && index < records.size()) {
                Account store = createStore();
                if (store.load((String[])records.elementAt(index)) && openStore(store)) {
                    saveIndex();
                    return true;
                }
            }

            return false;
        }
    }

    public static final int size() {
        synchronized(records) {
            return records.size();
        }
    }

    /**
     * Compares the name column; an entry that throws, for example on the cast, is skipped rather
     * than ending the search.
     */
    public static final boolean containsEntry(String name) {
        synchronized(records) {
            for(int i = 0; i < records.size(); ++i) {
                try {
                    if (((String[])records.elementAt(i))[1].equals(name)) {
                        return true;
                    }
                } catch (Exception ignored) {
                }
            }

            return false;
        }
    }

    public static final int removeCurrent() {
        synchronized(records) {
            return removeAt(currentIndex());
        }
    }

    /**
     * Never removes the only remaining slot. The store is fetched before removal because positions
     * shift afterwards; if the removed slot was open, the slot that moves into its position opens,
     * or the previous one if it was last. With slots A, B, C and C open, removing index 2 leaves
     * A, B and opens B. The removed store's clear runs after that switch, so openStore's save of
     * it comes first.
     */
    private static int removeAt(int index) {
        synchronized(records) {
            Account store;
            if (records.size() > 1 && index >= 0 && index < records.size() && (store = openStoreAt(index)) != null) {
                // Must be worked out before removeElementAt, while index still names the slot
                // being removed.
                boolean wasCurrent = index == currentIndex();
                records.removeElementAt(index);
                if (wasCurrent) {
                    activate(index < records.size() ? index : index - 1);
                }

                store.clear();
            }

            // The open slot's position is looked up again by id, so it stays correct when an
            // earlier slot was removed.
            return currentIndex();
        }
    }

    private SaveSlotManager() {
    }

    static final Account getCurrentStore() {
        synchronized(records) {
            return currentStore;
        }
    }

    /**
     * Sets the store class and registers ResourceBundle entries, including a Counter(5); then,
     * when a class was given, reads the saved index and opens its current slot. onRestored runs
     * only if a current store exists and reports isValid.
     */
    static final void init(Class storeType) {
        storeClass = storeType;
        String prefix = new String(new byte[]{});
        ResourceBundle.putObject(prefix + 0, new byte[]{});
        ResourceBundle.putObject(prefix + 1, new byte[]{});
        ResourceBundle.putObject(prefix + 2, new byte[]{});
        ResourceBundle.putObject(prefix + 3, new byte[]{});
        ResourceBundle.putObject(prefix + 4, new byte[]{});
        ResourceBundle.putObject(prefix + 5, new byte[]{});
        ResourceBundle.putObject(prefix + 6, new byte[]{});
        ResourceBundle.putObject(AppUtilities.decodeUtf((byte[])ResourceBundle.getObject(prefix + 6), true), new Counter(5));
        if (storeClass != null) {
            // A saved position of -1, or any out-of-range one, makes activate return false,
            // leaving the current store as it was.
            activate(loadIndex());
            Account store;
            if ((store = getCurrentStore()) != null && store.isValid()) {
                store.onRestored();
            }

        }
    }

    /**
     * Saves the open store and calls onStart on it without replacing it; any exception is
     * swallowed, so a failed save is not reported.
     */
    static final void closeCurrent() {
        try {
            Account store;
            if ((store = getCurrentStore()) != null) {
                store.save();
                store.onStart();
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Returns false for null without touching the current store. Otherwise the outgoing store is
     * saved and given onStart before the new one becomes current and gets onReset, and then
     * garbage collection is requested.
     */
    private static final boolean openStore(Account store) {
        synchronized(records) {
            if (store != null) {
                if (currentStore != null) {
                    currentStore.save();
                    currentStore.onStart();
                }

                currentStore = store;
                store.onReset();
                AppUtilities.collectGarbage();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * For the open slot this returns the Account already in use instead of loading a second copy;
     * other slots get a freshly loaded store, or null when the index is out of range or the load
     * fails.
     */
    private static Account openStoreAt(int index) {
        synchronized(records) {
            if (index >= 0 && index < records.size()) {
                if (index == currentIndex()) {
                    return getCurrentStore();
                }

                String[] entry = (String[])records.elementAt(index);
                Account store;
                if ((store = createStore()).load(entry)) {
                    return store;
                }
            }

            return null;
        }
    }

    /**
     * Any failure here, including init not having set a class, is rethrown as an unchecked
     * exception carrying the cause's text.
     */
    static final Account createStore() {
        synchronized(records) {
            try {
                return (Account)storeClass.newInstance();
            } catch (Exception ex) {
                throw new RuntimeException("" + ex);
            }
        }
    }

    /**
     * Writes the slot count, each id and name through writeString, then the open slot's position
     * or -1, and stores the bytes under getStorePath. Any exception is dropped, so a failed write
     * is not reported.
     */
    private static final void saveIndex() {
        synchronized(records) {
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                StringDataOutputStream out = new StringDataOutputStream(buffer);
                int count = records.size();
                out.writeInt(count);

                for(int i = 0; i < count; ++i) {
                    String[] entry = (String[])records.elementAt(i);
                    out.writeString(entry[0]);
                    out.writeString(entry[1]);
                }

                int current = -1;
                if (currentStore != null) {
                    current = findIndex("" + currentStore.getSlot(), true);
                }

                out.writeInt(current);
                AppUtilities.closeQuietly(out);
                AppUtilities.saveRecord(getStorePath(), buffer.toByteArray());
            } catch (Exception ignored) {
            }

        }
    }

    /**
     * Reads the layout that saveIndex writes and returns the stored current position, or -1 on
     * failure. If loadRecord throws, the list is left unchanged; a failure partway through leaves
     * the entries read so far.
     */
    private static final int loadIndex() {
        synchronized(records) {
            int current = -1;

            try {
                RecordInputStream in = AppUtilities.loadRecord(getStorePath());
                records.removeAllElements();
                int count = in.readInt();

                for(int i = 0; i < count; ++i) {
                    String[] entry = new String[]{in.readDecodedString(), in.readDecodedString()};
                    records.addElement(entry);
                }

                current = in.readInt();
                AppUtilities.closeQuietly(in);
            } catch (Exception ignored) {
            }

            return current;
        }
    }

    /**
     * The record name with a fixed suffix appended; saveIndex and loadIndex both rely on this same
     * path.
     */
    static final String getStorePath() {
        return SdkMain.recordName() + AppUtilities.decodeUtf(new byte[]{112}, true);
    }

    /**
     * Linear search of the id column; entries that throw are skipped, and -1 means not found.
     */
    private static final int findIndex(String id, boolean flag) {
        synchronized(records) {
            for(int i = 0; i < records.size(); ++i) {
                try {
                    String[] entry;
                    if ((entry = (String[])records.elementAt(i))[0].equals(id)) {
                        return i;
                    }
                } catch (Exception ignored) {
                }
            }

            return -1;
        }
    }

    /**
     * Ids that don't parse count as -1, so they never raise the result; with ids "0" and "3" it
     * returns 4, and an empty list gives 0.
     */
    private static final int nextId() {
        synchronized(records) {
            int highest = -1;

            for(int i = 0; i < records.size(); ++i) {
                int id = AppUtilities.parseIntOrDefault(((String[])records.elementAt(i))[0], -1);
                if (id > highest) {
                    highest = id;
                }
            }

            return highest + 1;
        }
    }

    /**
     * Does nothing with fewer than two slots or no open store. The target wraps at both ends: with
     * 3 slots, forward from 2 gives 3 % 3 = 0 and backward from 0 gives 3 - 1 = 2. Returns the new
     * position, or -1 when activate fails.
     */
    private static final int selectAdjacent(boolean forward) {
        synchronized(records) {
            if (currentStore != null && records.size() > 1) {
                int index;
                if ((index = findIndex("" + currentStore.getSlot(), true) + (forward ? 1 : -1)) >= records.size()) {
                    index %= records.size();
                } else if (index < 0) {
                    index = records.size() - Math.abs(index);
                }

                if (activate(index)) {
                    return index;
                }
            }

            return -1;
        }
    }
}
