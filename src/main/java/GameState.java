/*
 * Holds one profile's progress and writes it to its own record, named from the store path and the
 * slot id. save writes every field in a fixed order and load reads them back in exactly that
 * order, so the two must change together. Lengths come first, so arrays take their size from the
 * record. fact maps each of the 43 achievement indices to a check on the stored fields, and
 * checkAchievements turns at most one of them on per call. The billing and online methods answer
 * only as "not available": null, false, or a thrown CodeException.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The active player profile: progress, resources, town, tips, options and achievements.
 * SaveSlotManager creates one per profile; each is saved in its own record.
 */
public class GameState extends Account {
    /** The active profile (set when SaveSlotManager activates it). */
    public static GameState current;
    /** The achievement whose notice is queued (Menu shows text 732 + modeIndex). */
    public static int modeIndex;
    /** Market goods put on sale when the story enters stage 1..6 (TownBuildScreen.addMarketStock). */
    public static int[][] marketRestock = {
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {5, 5, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 5, 5, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 5, 5, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 5, 5, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 5, 5, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 5, 5, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
    };

    /**
     * Slot number of this profile, used in the record name; restored from entry[0] with 0 as the
     * default.
     */
    int id;
    String name;
    public int[] progress = new int[19];
    public int[] resources = new int[34];
    public int[] marketStock = new int[34];
    /**
     * A level of -1 means the building is not built. Building 0 starts at level 0, so count(int[])
     * counts it from the start.
     */
    public int[] buildingLevels = {0, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * -1 until the story starts. fact 12..17 test stageIndex > index - 12: stageIndex 0 meets 12
     * only, and stageIndex 5 meets all of 12..17.
     */
    public int stageIndex = -1;
    /**
     * May be null. writeFlags stores null as length -1 and readFlags turns it back into null, so
     * null survives a save and load.
     */
    public boolean[] satisfied;
    public boolean finished;
    public boolean[] hintShown = new boolean[63];
    public boolean hintsEnabled = true;
    public boolean hintsSuppressed;
    public int skipCount;
    public int totalScore;
    public boolean[] modesVisited = new boolean[4];
    public boolean unlocked;
    public boolean saved;
    public boolean jigsawWithoutHint;
    public boolean scalesWithoutHint;
    public boolean sceneWithoutHint;
    public boolean anagramWithoutHint;
    public boolean levelWonInOneGo;
    public boolean fastFindsAchieved;
    public boolean fewMissesAchieved;
    public boolean bonusUnlocked;
    public int hintsUsed;
    public int bestCoins;
    public int[] puzzleTimes = new int[3];
    public boolean[] levelsDone = new boolean[28];
    /**
     * One entry per fact index 0..42; fact, isAchieved and checkAchievements all index into it.
     */
    private boolean[] achieved = new boolean[43];

    public GameState() {
    }

    /**
     * For example, id 3 gives the store path followed by "_3". load must therefore set id before
     * it calls this.
     */
    private String recordName() {
        return SaveSlotManager.getStorePath() + "_" + id;
    }

    final int getSlot() {
        return id;
    }

    final void restoreIdentity(String[] entry) {
        id = AppUtilities.parseIntOrDefault(entry[0], 0);
        name = entry[1];
    }

    /**
     * Any exception is caught here, so a failed save returns normally with no sign of failure.
     */
    public final void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            StringDataOutputStream out = new StringDataOutputStream(bytes);
            out.writeString(name);
            writeInts(out, progress);
            writeInts(out, resources);
            writeInts(out, marketStock);
            writeInts(out, buildingLevels);
            out.writeInt(stageIndex);
            writeFlags(out, satisfied);
            writeFlags(out, hintShown);
            writeFlags(out, modesVisited);
            writeFlags(out, levelsDone);
            writeFlags(out, achieved);
            // These 13 flags are read back by position as facts[0..12], so a new flag must go at
            // the end both here and in load.
            writeFlags(out, new boolean[] {finished, hintsEnabled, hintsSuppressed, unlocked, saved, jigsawWithoutHint,
                scalesWithoutHint, sceneWithoutHint, anagramWithoutHint, levelWonInOneGo, fastFindsAchieved,
                fewMissesAchieved, bonusUnlocked});
            // Read back as counts[0..3] in this same order.
            writeInts(out, new int[] {skipCount, totalScore, hintsUsed, bestCoins});
            writeInts(out, puzzleTimes);
            AppUtilities.closeQuietly(out);
            AppUtilities.saveRecord(recordName(), bytes.toByteArray());
        } catch (Exception ignored) {
        }
    }

    final boolean load(String[] entry) {
        restoreIdentity(entry);
        // Uses the id that restoreIdentity has just set; no record gives false and leaves the
        // other fields untouched.
        RecordInputStream in = AppUtilities.loadRecord(recordName());
        if (in == null) {
            return false;
        }
        try {
            // Pairs with writeString in save.
            name = in.readDecodedString();
            progress = readInts(in);
            resources = readInts(in);
            marketStock = readInts(in);
            buildingLevels = readInts(in);
            stageIndex = in.readInt();
            satisfied = readFlags(in);
            hintShown = readFlags(in);
            modesVisited = readFlags(in);
            levelsDone = readFlags(in);
            achieved = readFlags(in);
            boolean[] facts = readFlags(in);
            finished = facts[0];
            hintsEnabled = facts[1];
            hintsSuppressed = facts[2];
            unlocked = facts[3];
            saved = facts[4];
            jigsawWithoutHint = facts[5];
            scalesWithoutHint = facts[6];
            sceneWithoutHint = facts[7];
            anagramWithoutHint = facts[8];
            levelWonInOneGo = facts[9];
            fastFindsAchieved = facts[10];
            fewMissesAchieved = facts[11];
            bonusUnlocked = facts[12];
            int[] counts = readInts(in);
            skipCount = counts[0];
            totalScore = counts[1];
            hintsUsed = counts[2];
            bestCoins = counts[3];
            puzzleTimes = readInts(in);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Runs after success and after an IOException alike; in is never null here, because
            // the null case returned earlier.
            AppUtilities.closeQuietly(in);
        }
    }

    /**
     * A length prefix, then each value; {0, -1} is written as 2, 0, -1.
     */
    private static void writeInts(StringDataOutputStream out, int[] values) throws IOException {
        out.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    private static int[] readInts(DataInputStream in) throws IOException {
        // The array is sized by the stored length, not by the field's default size.
        int[] values = new int[in.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    /** A null array is written as length -1. */
    private static void writeFlags(StringDataOutputStream out, boolean[] flags) throws IOException {
        // null writes only -1; {true, false} writes 2, true, false.
        out.writeInt(flags == null ? -1 : flags.length);
        for (int i = 0; flags != null && i < flags.length; i++) {
            out.writeBoolean(flags[i]);
        }
    }

    private static boolean[] readFlags(DataInputStream in) throws IOException {
        int length = in.readInt();
        // A negative length is the null marker written by writeFlags.
        if (length < 0) {
            return null;
        }
        boolean[] flags = new boolean[length];
        for (int i = 0; i < length; i++) {
            flags[i] = in.readBoolean();
        }
        return flags;
    }

    /**
     * Deletes this slot's record; fields held in memory are unchanged.
     */
    final void clear() {
        AppUtilities.deleteRecord(recordName());
    }

    final boolean isValid() {
        return true;
    }

    final void onRestored() {
    }

    /** Called when the profile stops being the active one (after it is saved). */
    final void onStart() {
    }

    final void onReset() {
        // Makes this object the profile that the rest of the game reads through current.
        current = this;
    }

    final void refresh() {
    }

    public final String getLabel() {
        return name;
    }

    public final boolean isAchieved(int index) {
        // There is no bounds check; valid indices are 0..42.
        return achieved[index];
    }

    /** Achievements 39 (online scores) and 41 (a purchase) are left out while those services are not available. */
    public static boolean isCollected(int index) {
        // Any other index returns false.
        return (index == 39 && !Account.isUnlocked(2L)) || (index == 41 && !(Account.isPremium() && Account.isOwned(0)));
    }

    private boolean fact(int index) {
        // 0..7 are single flags, 8..11 are modesVisited[0..3], 12..17 are story stages, 18 is the
        // end, 19..27 are buildings (the default branch) and 28..42 are totals.
        switch (index) {
            case 0: return jigsawWithoutHint;
            case 1: return scalesWithoutHint;
            case 2: return sceneWithoutHint;
            case 3: return anagramWithoutHint;
            case 4: return levelWonInOneGo;
            case 5: return fastFindsAchieved;
            case 6: return fewMissesAchieved;
            case 7: return bonusUnlocked;
            case 8: case 9: case 10: case 11: return modesVisited[index - 8];
            case 12: case 13: case 14: case 15: case 16: case 17: return stageIndex > index - 12;
            case 18: return finished;
            // 28, 29 and 30 need 1 level done, 10 levels done and all 28 levels done.
            case 28: return count(levelsDone) >= 1;
            case 29: return count(levelsDone) >= 10;
            case 30: return count(levelsDone) >= levelsDone.length;
            case 31: return bestCoins >= 50;
            case 32: return bestCoins >= 150;
            case 33: return totalScore >= 1000;
            case 34: return totalScore >= 5000;
            case 35: return totalScore >= 20000;
            case 36: return hintsUsed >= 10;
            // True only once all three puzzle times are recorded as positive.
            case 37: return puzzleTimes[0] > 0 && puzzleTimes[1] > 0 && puzzleTimes[2] > 0;
            case 38: return buildingLevels[0] >= 3;
            case 39: return saved;
            // True once all 9 buildings stand, that is, have a level of 0 or more.
            case 40: return count(buildingLevels) == buildingLevels.length;
            case 41: return unlocked;
            case 42: return finished && count(levelsDone) >= levelsDone.length;
            // Only indices 19..27 reach this line; they check buildings 0..8. Index 19 needs
            // building 0 raised to level 1, because it starts at 0; index 23 needs building 4
            // built, i.e. a level of 0 or more.
            default: return buildingLevels[index - 19] >= (index == 19 ? 1 : 0);
        }
    }

    private static int count(boolean[] flags) {
        int n = 0;
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) n++;
        }
        return n;
    }

    /** Buildings that stand (level 0 or more). */
    private static int count(int[] levels) {
        int n = 0;
        for (int i = 0; i < levels.length; i++) {
            if (levels[i] >= 0) n++;
        }
        return n;
    }

    /**
     * Unlocks the first achievement whose fact is now recorded, once, and queues its notice, which names it by
     * modeIndex; the others unlock at the next calls, one each. Returns the new one.
     */
    public final boolean[] checkAchievements() {
        // The break below leaves at most one true entry, so other unmet achievements wait for
        // later calls.
        boolean[] unlockedNow = new boolean[achieved.length];
        for (int i = 0; i < achieved.length; i++) {
            if (!achieved[i] && fact(i)) {
                achieved[i] = unlockedNow[i] = true;
                modeIndex = i;
                // The save is queued only when a screen is active.
                if (ScreenManager.currentScreen != null) {
                    ScreenManager.currentScreen.queueSave();
                }
                break;
            }
        }
        return unlockedNow;
    }

    public final void recalculate() {
        checkAchievements();
    }

    public final void prepareStage() {
    }

    // Billing and online services: stand-ins through Account ("unpaid / not available").

    public final boolean tryPurchase(int product) {
        // Reports only whether Account already has the product; no purchase is started.
        return Account.hasProduct(product);
    }

    public final Object getSession() {
        return null;
    }

    public final void writeScore(String table, int score) {
    }

    public final boolean hasScore(String table) {
        return false;
    }

    /**
     * Always throws, so callers must handle CodeException; readTable and reset below do the same.
     */
    public final void commitScore(String table) throws CodeException {
        throw new CodeException(-1);
    }

    public final String[][] readTable(String table, int a, int b, int c, int d) throws CodeException {
        throw new CodeException(-1);
    }

    public final String readText(String table, int a, int b, int c, int d) {
        return null;
    }

    public final void reset() throws CodeException {
        throw new CodeException(-1);
    }

    public final boolean hasProgress() {
        return false;
    }

    public final String getShareText() {
        return null;
    }

    public final String getShareUrl() {
        return null;
    }
}
