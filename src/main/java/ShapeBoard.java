/*
 * Supplies GameField with a move search. tryPlaceAt tests eight fixed swap patterns on a 2x4 block
 * of cells starting at the given position, first as two rows of four and then transposed as two
 * columns of four. A pattern fits when matchesPiece accepts all eight cells, and the first fit
 * stores the moving tile and its destination in selection, which GameField.paint may highlight.
 * The constructor installs a DirectionGrid layout and builds the patterns; the other overrides
 * only delegate to GameField.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Board that searches for an available move by testing fixed move patterns
 * over a 2x4 area and marks the found move as the selection hint.
 */
public final class ShapeBoard extends GameField {
    /**
     * Each IntTriple is a move pattern: first is a bitmask over cells 0 to 7 (row 0 is cells 0 to
     * 3, row 1 cells 4 to 7) that must share a colour, second is the cell a piece moves into, and
     * third the cell whose piece moves.
     */
    private IntTriple[] pieces;

    public ShapeBoard(GameDisplay display) {
        super(display);
        layout = new DirectionGrid();
        layout.setMode(28);
        tileKind = 0;
        pieces = new IntTriple[8];
        int i = 0;
        while (i < pieces.length) {
            pieces[i] = new IntTriple();
            i++;
        }

        // Bits 2, 5 and 7 are set: the piece in cell 2 (x 2, y 0) moves into cell 6 (x 2, y 1),
        // lining up with cells 5 and 7 as three across row 1.
        pieces[0].first = Integer.parseInt("10100100", 2);
        pieces[0].second = 6;
        pieces[0].third = 2;

        pieces[1].first = Integer.parseInt("11000010", 2);
        pieces[1].second = 5;
        pieces[1].third = 1;

        pieces[2].first = Integer.parseInt("01101000", 2);
        pieces[2].second = 7;
        pieces[2].third = 3;

        pieces[3].first = Integer.parseInt("10000110", 2);
        pieces[3].second = 3;
        pieces[3].third = 7;

        pieces[4].first = Integer.parseInt("00101100", 2);
        pieces[4].second = 1;
        pieces[4].third = 5;

        pieces[5].first = Integer.parseInt("01001010", 2);
        pieces[5].second = 2;
        pieces[5].third = 6;

        // Four-bit masks constrain only row 0: here cell 0 moves into cell 1, beside cells 2 and
        // 3.
        pieces[6].first = Integer.parseInt("1101", 2);
        pieces[6].second = 1;
        pieces[6].third = 0;

        // Cell 3 moves into cell 2, beside cells 0 and 1.
        pieces[7].first = Integer.parseInt("1011", 2);
        pieces[7].second = 2;
        pieces[7].third = 3;
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void update(float delta) {
        super.update(delta);
    }

    public final void updateUnits(float delta) {
        super.updateUnits(delta);
    }

    public final void onTouchMove(int x, int y, int touchId, int pointerId) {
        super.onTouchMove(x, y, touchId, pointerId);
    }

    public final void initGrid(int column, int row) {
        super.initGrid(column, row);
    }

    public final void onTouchRelease(int x, int y, int touchId, int pointerId) {
        super.onTouchRelease(x, y, touchId, pointerId);
    }

    /**
     * Tries the patterns in order and stops at the first fit, so earlier patterns win. target is
     * reset before each pass so a colour fixed by matchesPiece does not carry into the next pass.
     */
    public final boolean tryPlaceAt(Point pos) {
        int i = 0;
        while (i < pieces.length) {
            IntTriple pieceConfig = pieces[i];
            Point basePos = pos;
            Board boardRef = this;
            boolean fits = true;

            // Pattern laid out as two rows of four cells; the slot index runs over all eight.
            Point testPos = new Point();
            int slotIndex = 0;
            GameField.target = -1;
            testPos.y = 0;
            while (true) {
                if (testPos.y >= 2) {
                    break;
                }
                testPos.x = 0;
                while (true) {
                    if (testPos.x >= 4) {
                        testPos.y++;
                        break;
                    }
                    Point worldPos = new Point(basePos.x + testPos.x, basePos.y + testPos.y);
                    Tracker tracker = boardRef.nodeAt(worldPos);
                    boolean exceeded = matchesPiece(tracker, pieceConfig, slotIndex);
                    if (!exceeded) {
                        fits = false;
                        break;
                    }
                    testPos.x++;
                    slotIndex++;
                }
                if (!fits) {
                    break;
                }
            }

            if (fits) {
                IntTriple config = pieces[i];
                Point origin = pos;
                ShapeBoard board = this;
                // Cell index to offset: x is index & 3 and y is index >> 2, so third 6 gives (2,
                // 1).
                Point startPos = new Point(origin.x + (config.third & 3), origin.y + (config.third >> 2));
                board.selection.from = board.tileUnchecked(startPos);
                Point targetPos = new Point(origin.x + (config.second & 3), origin.y + (config.second >> 2));
                board.selection.to = board.tileUnchecked(targetPos);
                return true;
            }

            IntTriple pieceConfig2 = pieces[i];
            Point basePos2 = pos;
            Board boardRef2 = this;
            boolean fits2 = true;

            // Same pattern turned: two columns of four cells.
            Point testPos2 = new Point();
            // Here slotIndex2 runs down each column, so it equals column * 4 + row.
            int slotIndex2 = 0;
            GameField.target = -1;
            testPos2.x = 0;
            while (true) {
                if (testPos2.x >= 2) {
                    break;
                }
                testPos2.y = 0;
                while (true) {
                    if (testPos2.y >= 4) {
                        testPos2.x++;
                        break;
                    }
                    Point worldPos2 = new Point(basePos2.x + testPos2.x, basePos2.y + testPos2.y);
                    Tracker tracker2 = boardRef2.nodeAt(worldPos2);
                    boolean exceeded2 = matchesPiece(tracker2, pieceConfig2, slotIndex2);
                    if (!exceeded2) {
                        fits2 = false;
                        break;
                    }
                    testPos2.y++;
                    slotIndex2++;
                }
                if (!fits2) {
                    break;
                }
            }

            if (fits2) {
                IntTriple config2 = pieces[i];
                Point origin2 = pos;
                ShapeBoard board2 = this;
                // Decoded transposed: index >> 2 is the column and index & 3 the row, matching how
                // slotIndex2 was counted.
                Point startPos2 = new Point(origin2.x + (config2.third >> 2), origin2.y + (config2.third & 3));
                board2.selection.from = board2.tileUnchecked(startPos2);
                Point targetPos2 = new Point(origin2.x + (config2.second >> 2), origin2.y + (config2.second & 3));
                board2.selection.to = board2.tileUnchecked(targetPos2);
                return true;
            }
            i++;
        }
        return false;
    }
}
