/**
 * The sprite atlas and the game's stage tables.
 * Sprite i is the rectangle (sourceX[i], sourceY[i], widths[i], heights[i]) of the sheet /i{imageIndex[i]}.png;
 * each sheet holds its sprites left to right in rows 256 pixels wide.
 */
public class Layout {
    public static final int SPRITES = 217;

    public static short[] widths = new short[SPRITES];
    public static short[] heights = new short[SPRITES];
    public static byte[] imageIndex = new byte[SPRITES];
    public static short[] sourceX = new short[SPRITES];
    public static short[] sourceY = new short[SPRITES];

    /** The keypad cursor is drawn (sprite 56). */
    public static boolean showCursor = true;

    /** Y offset of each hidden-object background. */
    public static int[] sceneOffsets = {0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Tasks per stage: row 0 is the stage title; each other row is {text id or -1, type, ...}:
     * type 0 pays (amount, resource) pairs, type 1 needs building [2]-1 built, type 2 needs quest item [2].
     */
    public static int[][][] rules = {};

    /** Per building, per level: the (resource, amount) pairs it costs. */
    public static int[][][] ruleData = {};

    private static final int[] cursorX = new int[13];
    private static final int[] cursorY = new int[13];
    private static final int[] rowHeight = new int[13];

    /** Sprites first..last, each width x height, placed next on sheet. */
    private static void define(int first, int last, int sheet, int width, int height) {
        for (int i = first; i <= last; i++) {
            if (cursorX[sheet] + width > 256) {
                cursorX[sheet] = 0;
                cursorY[sheet] += rowHeight[sheet];
                rowHeight[sheet] = 0;
            }
            widths[i] = (short) width;
            heights[i] = (short) height;
            imageIndex[i] = (byte) sheet;
            sourceX[i] = (short) cursorX[sheet];
            sourceY[i] = (short) cursorY[sheet];
            cursorX[sheet] += width;
            rowHeight[sheet] = Math.max(rowHeight[sheet], height);
        }
    }

    static {
        define(0, 44, 0, 24, 24);
        define(45, 82, 3, 24, 24);
        define(83, 129, 4, 24, 24);
        define(130, 174, 5, 24, 24);
        define(175, 191, 8, 24, 24);
        define(192, 213, 10, 24, 24);
        define(214, 216, 12, 24, 24);
    }
}
