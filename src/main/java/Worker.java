/*
 * Keeps per-slot state for two slots in parallel static arrays and queues work for a single
 * background Worker thread. refreshLanguage checks each active slot against the current language
 * code and queues a type 0 job when it has changed. enqueue stores each job as a type, slot and
 * argument triple in a shared Vector and starts the thread on first use. handle reacts by the
 * instance's kind: kind 0 passes a non-null argument on as a type 1 job and clears the slot's
 * flags2, and kind 2 sets flags1 unless throttled.
 */
import java.util.Vector;

public final class Worker extends Thread implements Callback2 {

    private static final byte[] EMPTY_BYTES = new byte[0];
    private static boolean started = false;
    private static final String EMPTY_STRING = new String(EMPTY_BYTES);

    /**
     * Every array below is indexed by slot, 0 or 1.
     */
    private static final boolean[] flags0 = new boolean[2];
    private static final boolean[] flags1 = new boolean[2];
    private static final String[] names = new String[2];
    private static final String[] values = new String[2];
    private static final int[] indexes = new int[2];
    private static final boolean[] flags2 = new boolean[2];
    private static final boolean[] flags3 = new boolean[2];
    private static final int[][] arrays0 = new int[2][];
    private static final Callback[] callbacks = new Callback[2];
    private static final int[][] arrays1 = new int[2][];
    private static final boolean[] flags4 = new boolean[2];

    private static final Object lock = new Object();
    private static final Vector queue = new Vector();
    /**
     * Created lazily by the first enqueue.
     */
    private static Worker worker = null;

    private int kind = -1;
    private int slot = 0;

    static {
        for (int i = 0; i < names.length; i++) {
            // Each slot gets a name made from "SARTEN" and its number.
            names[i] = "SARTEN" + i;
        }
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = -1;
        }
        for (int i = 0; i < arrays1.length; i++) {
            arrays1[i] = new int[]{0, 0, -1};
        }
        for (int i = 0; i < arrays0.length; i++) {
            arrays0[i] = new int[]{0, 0, 0};
        }
    }

    private Worker(int type, int index) {
        kind = type;
        slot = index;
    }

    /**
     * Only slots with flags0 set are checked, each under its own arrays1 lock; values[i] holds the
     * last code seen, so an unchanged language queues nothing.
     */
    static final void refreshLanguage() {
        for (int i = 0; i < arrays1.length; i++) {
            if (flags0[i]) {
                synchronized (arrays1[i]) {
                    String lang;
                    if ((lang = ResourceBundle.getLangCodes()[ResourceBundle.getLangIndex()]) != null && !lang.equals(values[i])) {
                        values[i] = lang;
                        // Queues only while SdkMain reports running and the slot is still active.
                        if (SdkMain.isRunning() && flags0[i]) {
                            enqueue(0, i, null);
                        }
                    }
                }
            }
        }
    }

    private static final void enqueue(int type, int index, Object arg) {
        synchronized (queue) {
            queue.addElement(new Object[]{new Integer(type), new Integer(index), arg});
            if (worker == null) {
                worker = new Worker(-1, index);
                worker.start();
                // Yielding gives the new thread a chance to start before the caller continues.
                Thread.yield();
            }
        }
        return;
    }

    static final void flush() {
    }

    public final void run() {
        synchronized (lock) {
        }
    }

    public final void handle(Object arg) {
        try {
            switch (kind) {
                case 0:
                    if (arg != null) {
                        enqueue(1, slot, arg);
                    }
                    flags2[slot] = false;
                    return;
                // Kind 2 falls through to the return of case 1; kind 1 and any unlisted kind, such
                // as -1, do nothing.
                case 2:
                    if (!AppUtilities.isThrottled()) {
                        flags1[slot] = true;
                    }
                case 1:
                    return;
            }
        } catch (Exception ignored) {
        }
    }

}
