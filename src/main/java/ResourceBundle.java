/*
 * Keeps one process-wide table of text and settings, filled from resource files whose entries read
 * "key: value", and hands them out by key with typed defaults. loadBundle runs first: it loads the
 * base file and optional extras, then loadSettings copies values into SdkMain and builds the
 * language tables that every language method reads. setLanguage later reloads the base file
 * keeping only the keys for the chosen language, then the named bundle, and then tells Worker.
 * Every load and language change is synchronized on the table, which is also the store that get,
 * put and their variants read and write.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class ResourceBundle {
    private static final byte[] EMPTY_BYTES = new byte[0];    private static final String EMPTY_STRING = new String(EMPTY_BYTES);
    /**
     * Keys are built at run time by appending a number, so two keys made from the same number are
     * equal strings and address the same table entry.
     */
    static final String KEY_0 = EMPTY_STRING+0;
    static final String KEY_1 = EMPTY_STRING+1;    public static final String KEY_2 = EMPTY_STRING+2;
    public static final String KEY_3 = EMPTY_STRING+3;
    public static final String KEY_4 = EMPTY_STRING+4;    public static final String KEY_5 = EMPTY_STRING+5;    public static final String KEY_6 = EMPTY_STRING+6;
    public static final String KEY_7 = EMPTY_STRING+7;

    // Same value as KEY_1.
    public static final String KEY_9 = EMPTY_STRING+1;
    public static final String KEY_10 = EMPTY_STRING+10;
    public static final String KEY_11 = EMPTY_STRING+11;
    public static final String KEY_12 = EMPTY_STRING+12;
    public static final String KEY_13 = EMPTY_STRING+13;
    static final String KEY_14 = EMPTY_STRING+14;    public static final String KEY_15 = EMPTY_STRING+15;
    public static final String KEY_17 = EMPTY_STRING+17;
    static final String KEY_18 = EMPTY_STRING+18;    public static final String KEY_19 = EMPTY_STRING+19;
    static final String KEY_21 = EMPTY_STRING+21;    static final String KEY_22 = EMPTY_STRING+22;
    static final String KEY_25 = EMPTY_STRING+25;    static final String KEY_26 = EMPTY_STRING+26;    static final String KEY_27 = EMPTY_STRING+27;
    public static final String KEY_29 = EMPTY_STRING+29;
    public static final String KEY_30 = EMPTY_STRING+30;    public static final String KEY_31 = EMPTY_STRING+31;    public static final String KEY_32 = EMPTY_STRING+32;
    public static final String KEY_33 = EMPTY_STRING+33;
    public static final String KEY_34 = EMPTY_STRING+34;
    public static final String KEY_35 = EMPTY_STRING+35;
    public static final String KEY_36 = EMPTY_STRING+36;
    static final String KEY_37 = EMPTY_STRING+37;
    public static final String KEY_39 = EMPTY_STRING+39;
    public static final String KEY_41 = EMPTY_STRING+41;
    static final String KEY_42 = EMPTY_STRING+42;
    static final String KEY_43 = EMPTY_STRING+43;
    static final String KEY_44 = EMPTY_STRING+44;
    public static final String KEY_45 = EMPTY_STRING+45;
    static final String KEY_INPUT_ERROR = EMPTY_STRING+28;
    static final String KEY_DISMISS = EMPTY_STRING+38;

    /**
     * Passed through AppUtilities.decodeUtf to get the base resource file name that loadBundle and
     * setLanguage both load.
     */
    private static byte[] resourceBytes = {47, 115, 100, 107};
    /**
     * Holds String entries read from files and any objects stored through putObject; it is also
     * the lock for every load and language change.
     */
    private static final Hashtable table = new Hashtable();
    /**
     * Three parallel rows filled by loadSettings: row 0 holds language codes, row 1 display names,
     * row 2 the per-language values from df_usage; each row stays null until then.
     */
    private static final String[][] langTable = new String[3][];
    /**
     * Position in langTable[0] of the active language, chosen by platform vendor match,
     * setLanguage or readState.
     */
    private static int langIndex = 0;
    /**
     * Set by loadBundle and reloaded by setLanguage; when bundleFlag is true the language code is
     * appended to this name instead of filtering keys by suffix.
     */
    private static String bundleName = null;
    private static boolean bundleFlag = false;
    /**
     * Chooses readUTF records over text lines in loadStream; in UTF mode the read loop ends only
     * when an exception, such as end of file, is thrown.
     */
    private static boolean useUtf = true;
    /**
     * Zero means getText returns text unchanged; otherwise every occurrence of this character is
     * turned into a newline.
     */
    private static char newlineChar = 0;
    /**
     * False until the first setLanguage call completes; only that first call positions the loader
     * and refreshes the current account.
     */
    private static boolean languageSet = false;
    private static String[] stringCache = null;

    /**
     * Casts to String, so a non-String value stored under the same key with putObject makes this
     * throw ClassCastException; a missing key gives null.
     */
    public static final String get(String key) {
        return (String) table.get(key);
    }

    public static final String getOrDefault(String key, String defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : value;
    }

    public static int getInt(String key, int defaultValue) {
        return AppUtilities.parseIntOrDefault(get(key), defaultValue);
    }

    /**
     * Only the exact strings "1" and "true" count as true, so "TRUE" or "yes" give false; the
     * default is used only when the key is absent.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : ("1".equals(value) || "true".equals(value));
    }

    public static final Object getObject(Object key) {
        return table.get(key);
    }

    public static final void put(String key, String value) {
        table.put(key, value);
    }

    public static final void putObject(Object key, Object value) {
        table.put(key, value);
    }

    /**
     * Returns the live table, not a copy, so changes made by the caller are seen by every later
     * lookup.
     */
    public static final Hashtable getTable() {
        return table;
    }

    /**
     * Returns a copy so callers cannot alter langTable; throws NullPointerException if
     * loadSettings has not yet filled the row.
     */
    public static final String[] getLangCodes() {
        String[] codes = new String[langTable[0].length];
        System.arraycopy(langTable[0], 0, codes, 0, codes.length);
        return codes;
    }

    public static final String[] getLangNames() {
        String[] names = new String[langTable[1].length];
        System.arraycopy(langTable[1], 0, names, 0, names.length);
        return names;
    }

    public static final int getLangIndex() {
        return langIndex;
    }

    /**
     * Passing -1 reapplies the current index, and a repeat call for the language already active
     * returns early without reloading. Needs loadBundle to have run first, since it reads
     * langTable[0].length.
     */
    public static final void setLanguage(int index) {
        synchronized (table) {
            boolean wasLanguageSet = languageSet;
            if (index == -1) {
                index = langIndex;
            }
            if (index < 0 || index >= langTable[0].length) {
                throw new IllegalArgumentException("wrong ind " + index);            }
            if (languageSet && index == langIndex) {
                return;
            }
            // With several languages only keys ending in an underscore plus the code are kept,
            // with that suffix stripped: for codes {"en","de"} and index 1, "title_de: Hallo"
            // stores title as Hallo and "title_en: Hello" is ignored. With one language the suffix
            // is null and every entry loads.
            String multiLangSuffix =  isMultiLanguage() ? "_"+langTable[0][index] : null;            loadFile(AppUtilities.decodeUtf(resourceBytes, true), multiLangSuffix, "", null, true, false);
            // Loader positioning runs only on the first language choice.
            if (!languageSet) {
                SdkMain.loader.setPosition(SdkMain.startFrame, SdkMain.endFrame);
            }
            languageSet = true;
            langIndex = index;
            SdkMain.saveRecords();
            if (isMultiLanguage()) {
                SdkMain.lookup(new String(SdkMain.keyB) + langTable[0][index]);
            }
            Account account;
            // The account is refreshed only on the first call, judged by the state saved before
            // this call set languageSet.
            if (!wasLanguageSet && (account = SaveSlotManager.getCurrentStore()) != null) {
                account.refresh();
            }
            // The finally block makes Worker.refreshLanguage run even when the bundle file is
            // missing and loadFile throws.
            try {
                if (bundleName != null) {
                    // When bundleFlag is true the code is already in the file name, so no suffix
                    // filter is applied; lib.loc_index decides whether loadStream also collects
                    // the values.
                    loadFile(bundleName + (bundleFlag ? langTable[0][index] : ""), (isMultiLanguage() && !bundleFlag) ? "_"+langTable[0][index] : null, null, null, false, getBoolean("lib.loc_index", false));
                }
            } finally {
                Worker.refreshLanguage();
            }
        }
    }

    /**
     * False until loadSettings runs, and also when only one language is listed.
     */
    public static final boolean isMultiLanguage() {
        return langTable[0] != null && langTable[0].length > 1;
    }

    private ResourceBundle() {
    }

    /**
     * Order matters: the base file and property file must be in the table before the extra pairs,
     * the bit mask and loadSettings read from it.
     */
    static final void loadBundle(String newBundleName, boolean isBundleFlag) {
        synchronized (table) {
            bundleName = newBundleName;
            bundleFlag = isBundleFlag;
            loadFile(AppUtilities.decodeUtf(resourceBytes, true), null, null, "", true, false);
            String propKey;
            // lib.props_f, if present in the base file, names one more file loaded into the same
            // table on top of the existing entries.
            if ((propKey = get("lib.props_f")) != null) {
                loadFile(propKey, null, null, "", false, false);
            }
            loadExtra(new String(new byte[] {}));
            // Uses integer division, so a value of 7 gives 2.
            SdkMain.bitMask.set(getInt(new String(new byte[] {}), SdkMain.bitMaskBase) / 3);
            byte[][] itemsArr = (byte[][]) ResourceBundle.items;
            for (int i = 0; i < itemsArr.length; ++i) {
                // Each element of items is replaced in place by its decoded and re-encoded bytes.
                itemsArr[i] = AppUtilities.toBytes(AppUtilities.decodeUtf(itemsArr[i], false), true);            }
            loadSettings();
        }
    }

    /**
     * Copies known keys into SdkMain fields, with 0 as the default for the numeric ones, then
     * builds langTable and picks the starting language.
     */
    private static final void loadSettings() {
        SdkMain.appName = get("PNAME");
        SdkMain.majorVersion = getInt("GAME_ID", 0);
        SdkMain.minorVersion = getInt("PORT_ID", 0);
        SdkMain.patchVersion = getInt("PROD_ID", 0);
        SdkMain.buildNumber = getInt("PROV_ID", 0);
        SdkMain.vendor = get("LANG_ID");
        SdkMain.demo = getInt("Sms_Java", 0) > 0;
        SdkMain.trial = getBoolean("", false);
        SdkMain.seedA = getInt("", SdkMain.seedA);
        SdkMain.seedB = getInt("", SdkMain.seedB);
        String newlineStr;
        // Only the first character of the value is used as the newline marker; a missing or empty
        // value leaves newlineChar unchanged.
        if ((newlineStr = get("")) != null && newlineStr.length() > 0) {
            newlineChar = newlineStr.charAt(0);
        }
        try {
            Long.parseLong(get(AppUtilities.decodeUtf(new byte[] {}, true)));
        } catch (Exception ignored) {
        }
        String langListStr;
        // lang_list, lang_names and df_usage are comma-separated lists read as parallel rows, so
        // entry i of each belongs to the same language.
        if ((langListStr = get("lang_list")) != null) {
            langTable[0] = AppUtilities.split(langListStr, ',');
            langTable[1] = AppUtilities.split(get("lang_names"), ',');
            langTable[2] = AppUtilities.split(get("df_usage"), ',');
        } else {
            // Without lang_list there is one language whose code and name are both the vendor
            // value, or empty when that is null.
            langTable[1] = new String[] { SdkMain.vendor == null ? "" : SdkMain.vendor
            };
            langTable[0] = langTable[1];
            langTable[2] = new String[] {getBoolean("", false) ? "1" : "0"
            };
        }
        String platformVendor;
        // Picks the first code equal to the platform vendor ignoring case; with no match or a
        // single language langIndex keeps its value.
        if (isMultiLanguage() && (platformVendor = AppUtilities.getPlatformVendor()) != null) {
            for (int i = 0; i < langTable[0].length; i++) {
                if (langTable[0][i].equalsIgnoreCase(platformVendor)) {
                    langIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * Throws RuntimeException when the resource cannot be opened; otherwise the stream is closed
     * after loadStream, which catches its own read errors.
     */
    private static void loadFile(String fileName, String multiLangSuffix, String startKey, String endKey, boolean resetTable, boolean storeValues) {
        InputStream inputStream;
        if ((inputStream = AppUtilities.openResource(fileName)) == null) {
            throw new RuntimeException("no file " + fileName);        }
        loadStream(new DataInputStream(inputStream), multiLangSuffix, startKey, endKey, resetTable, storeValues);
        AppUtilities.closeQuietly(inputStream);
    }

    /**
     * Reads entries until endKey, end of input or any error, and entries read before an error stay
     * in the table. When startKey is given, entries are skipped until the first one whose key
     * equals it, and that entry is itself stored.
     */
    private static final void loadStream(DataInputStream dataInputStream, String multiLangSuffix, String startKey, String endKey, boolean resetTable, boolean storeValues) {
        synchronized (table) {
            Vector values = null;
            if (storeValues) {
                values = new Vector();
            }
            try {
                RecordInputStream streamReader = new RecordInputStream(dataInputStream);
                boolean skipping = startKey != null;                while (true) {
                    String line = useUtf ? streamReader.readUTF() : streamReader.readTextLine();
                    if (!useUtf && line == null) {
                        break;
                    }
                    if (resetTable) {
                        // With resetTable set, each line is passed through encodeUtf with
                        // SdkMain.lockA's key and then decodeUtf before the key is split out.
                        line = AppUtilities.decodeUtf(AppUtilities.encodeUtf(line, SdkMain.lockA.getKey(), false), false);
                    }
                    // Lines without a colon are skipped.
                    int colonIndex = line.indexOf(':');
                    if (colonIndex == -1) {
                        continue;
                    }                    String key = line.substring(0, colonIndex);
                    // The value starts two characters after the colon, skipping the colon and the
                    // character after it: "a: b" gives key a and value b, and "a:" gives an empty
                    // value through Math.min.
                    String value = line.substring(Math.min(colonIndex + 2, line.length()), line.length());
                    boolean langMismatch = false;
                    if (multiLangSuffix != null) {                        if (key.endsWith(multiLangSuffix)) {
                            key = key.substring(0, key.length() - multiLangSuffix.length());
                        } else {
                            langMismatch = true;
                        }
                    }                    if (skipping && startKey != null && startKey.equals(key)) {
                        skipping = false;
                    }
                    if (!skipping && !langMismatch) {
                        table.put(key, value);
                        if (storeValues) {
                            values.addElement(value);
                        }
                    }                    if (endKey != null && endKey.equals(key)) {
                        break;
                    }
                }
            } catch (EOFException eofException) {
            } catch (Exception ignored) {
            }
            if (storeValues) {
                AppUtilities.toStringArray(values);
            }
        }
    }

    static final void writeState(StringDataOutputStream stringDataOutputStream) throws IOException {
        stringDataOutputStream.writeInt(langIndex);
    }

    /**
     * A stored index at or beyond the current number of languages falls back to 0; writeState
     * writes the value read here.
     */
    static final void readState(RecordInputStream recordInputStream) throws IOException {
        if ((langIndex = recordInputStream.readInt()) >= langTable[0].length) {
            langIndex = 0;
        }
    }

    /**
     * The property value is Base64 text holding consecutive readUTF key and value pairs; reading
     * stops at the first exception, normally end of data, and every failure is ignored.
     */
    private static final void loadExtra(String key) {
        try {
            String value;
            if ((value = AppUtilities.getAppProperty2(key)) != null) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(Base64.decode(value)));
                try {
                    while (true) {
                        put(dis.readUTF(), dis.readUTF());
                    }
                } catch (Exception e) {
                    AppUtilities.closeQuietly(dis);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * For example, with newlineChar '|' the value "a|b" comes back with a line break between a and
     * b.
     */
    static final String getText(String key) {
        String text = get(key);
        return (newlineChar == 0 || text == null) ? text : text.replace(newlineChar, '\n');
    }

    static final boolean isLanguageSet() {
        return languageSet;
    }

    /**
     * Returns items when it holds a Counter array; while it still holds byte arrays the cast
     * throws and the counters from AppUtilities are returned.
     */
    static final Counter[] getItems() {
        Counter[] localItems = AppUtilities.getCounters();
        try {
            return (Counter[]) items;
        } catch (Throwable e) {
            return localItems;
        }
    }

    /**
     * Built once from Hasher.getData and cached, so later calls return the same array along with
     * any change made to it.
     */
    static final String[] getStrings() {
        if (stringCache == null) {
            byte[][] bytes;
            stringCache = new String[(bytes = Hasher.getData()).length];
            for (int i = 0; i < stringCache.length; i++) {
                stringCache[i] = new String(bytes[i]);
            }
        }
        return stringCache;
    }

    /**
     * Starts as six empty byte arrays that loadBundle rewrites in place; getItems reads the same
     * field as Counter[].
     */
    static Object items = new byte[][] {{}, {}, {}, {}, {}, {}};}
