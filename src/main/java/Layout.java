/**
 * The sprite atlas and the game's stage tables.
 * Sprite i is the rectangle (sourceX[i], sourceY[i], widths[i], heights[i]) of the sheet /i{imageIndex[i]}.png;
 * each sheet holds its sprites left to right in rows 256 pixels wide.
 */
public class Layout {
    /**
     * Sprites are numbered 0..216; the last define call fills index 216.
     */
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
    public static int[][][] rules = {
        {{158, -1}, {690, 0, 10, 0}, {691, 2, 23}},
        {{159, -1}, {692, 0, 10, 1}, {693, 1, 3}, {694, 2, 24}},
        {{160, -1}, {695, 0, 10, 2}, {696, 1, 4}, {697, 2, 25}, {698, 2, 26}},
        {{161, -1}, {699, 0, 10, 3}, {700, 1, 5}, {701, 0, 5, 10}},
        {{162, -1}, {702, 0, 10, 4}, {703, 1, 7}, {704, 2, 28}},
        {{163, -1}, {705, 0, 10, 5}, {706, 1, 8}, {707, 2, 30}, {708, 0, 5, 12}},
        {{164, -1}, {709, 0, 10, 6}, {710, 1, 9}, {711, 2, 33}, {712, 2, 32}},
    };

    /** Per building, per level: the (resource, amount) pairs that building or raising it to that level costs. */
    public static int[][][] ruleData = {
        {{}, {0, 5, 1, 5}, {8, 5, 9, 5}, {10, 5, 13, 2}},
        {{0, 5, 1, 5}},
        {{0, 5}, {0, 10, 1, 5}},
        {{0, 5, 1, 5}, {1, 10, 8, 3}},
        {{1, 5, 2, 5}, {2, 10, 9, 3}},
        {{8, 5, 9, 5}, {10, 5, 7, 50}},
        {{0, 5, 9, 3, 4, 5}, {4, 10, 10, 3}},
        {{9, 3, 10, 3, 5, 5}, {11, 5, 7, 50}},
        {{6, 5, 13, 1}, {6, 5, 7, 50}, {6, 10, 7, 100}, {6, 15, 7, 150}, {6, 20, 7, 200}, {6, 25, 7, 250},
            {6, 30, 7, 300}},
    };

    /**
     * Packing cursor per sheet (sheets 0..12). The static block runs once, so each sprite's
     * position depends on every earlier define call on the same sheet. Inserting or resizing a
     * sprite moves all later ones on that sheet.
     */
    private static final int[] cursorX = new int[13];
    private static final int[] cursorY = new int[13];
    private static final int[] rowHeight = new int[13];

    /** Sprites first..last, each width x height, placed next on sheet. */
    private static void define(int first, int last, int sheet, int width, int height) {
        for (int i = first; i <= last; i++) {
            // A sprite that would pass the 256 px edge starts a new row, placed below the tallest
            // sprite of the row just closed.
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
            // Row height is that of the tallest sprite so far, so mixed heights do not overlap.
            rowHeight[sheet] = Math.max(rowHeight[sheet], height);
        }
    }

    static {
        // balance scale (sheets 0-2): pivot, pan, beam centre, beam end, rope; weights 5-20 as (off, on, label, label);
        // the objects to weigh
        define(0, 0, 0, 24, 12);
        // Worked example on sheet 0: sprite 0 sits at (0,0), 1 at (24,0), 2 and 3 at (124,0) and
        // (140,0), 4 at (156,0). Sprites 5 and 6 are at (160,0) and (188,0), and 7 at (216,0).
        // Sprite 8 would end at 264, so it wraps to (0,28).
        define(1, 1, 0, 100, 12);
        define(2, 3, 0, 16, 16);
        define(4, 4, 0, 4, 8);
        // Steps are 5, 9, 13 and 17, giving four weights of four sprites each: sprites 5..20.
        for (int i = 5; i < 21; i += 4) {
            define(i, i + 1, 0, 28, 28);
            define(i + 2, i + 3, 0, 24, 14);
        }
        define(21, 32, 1, 48, 48);
        define(33, 44, 2, 48, 48);
        // interface (sheets 3, 11): arrows, selection corners, soft-key bar, cursor, panels, headers, top bar, glyph grid
        define(45, 46, 11, 20, 24);
        define(47, 50, 11, 8, 8);
        define(51, 52, 3, 16, 28);
        define(53, 54, 3, 6, 28);
        define(55, 55, 3, 8, 8);
        define(56, 56, 3, 10, 10);
        define(57, 62, 11, 8, 8);
        define(63, 64, 3, 16, 16);
        define(65, 65, 11, 8, 8);
        define(66, 66, 3, 16, 10);
        define(67, 67, 3, 40, 10);
        define(68, 68, 3, 16, 24);
        define(69, 70, 3, 16, 10);
        define(71, 72, 3, 16, 32);
        define(73, 73, 11, 8, 32);
        define(74, 77, 3, 16, 24);
        define(78, 79, 3, 4, 24);
        define(80, 80, 11, 16, 20);
        define(81, 82, 3, 16, 28);
        // hidden objects (sheet 4)
        define(83, 129, 4, 40, 40);
        // boards (sheet 3, unlike every piece colour): path and selection marks, lock marks, blocker marks, cells, hint mark
        define(130, 131, 3, 16, 16);
        define(132, 134, 3, 8, 8);
        define(135, 135, 3, 20, 20);
        define(136, 136, 3, 8, 8);
        define(137, 138, 3, 26, 26);
        define(139, 140, 3, 16, 16);
        define(141, 143, 3, 8, 8);
        define(144, 144, 3, 20, 20);
        define(145, 145, 3, 8, 8);
        define(146, 147, 3, 30, 26);
        define(148, 148, 3, 16, 16);
        define(149, 150, 3, 16, 16);
        define(151, 153, 3, 8, 8);
        define(154, 154, 3, 20, 20);
        define(155, 155, 3, 8, 8);
        define(156, 157, 3, 30, 30);
        // level top bar: goal bar parts, corner frames
        define(158, 160, 6, 16, 12);
        define(161, 162, 6, 6, 12);
        define(163, 164, 6, 40, 44);
        // bonus marks and pieces (one sheet per colour)
        define(165, 167, 3, 12, 12);
        define(168, 168, 5, 24, 24);
        define(169, 169, 6, 24, 24);
        define(170, 170, 7, 24, 24);
        define(171, 171, 10, 24, 24);
        define(172, 172, 11, 24, 24);
        define(173, 173, 5, 24, 24);
        define(174, 174, 6, 24, 24);
        // map (sheets 8, 9): level kinds, markers (small enough that MapScreen.isNearNode, which takes a tap within
        // 15 px of a marker's top-left corner, takes one on its middle), region pictures
        define(175, 182, 8, 40, 40);
        define(183, 184, 9, 12, 12);
        define(185, 191, 9, 48, 48);
        // item glyphs (sheet 10); anagram tiles: wrong, right, marked
        define(192, 213, 10, 20, 20);
        define(214, 214, 12, 24, 28);
        define(215, 215, 3, 24, 28);
        define(216, 216, 11, 24, 28);
    }
}
