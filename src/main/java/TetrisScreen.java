/*
 * Runs a GameField variant on a RotatedGrid in mode 27 whose matches are two-row, eight-cell
 * patterns. tryPlaceAt tests each pattern at a point in two orientations and, on the first match,
 * sets the selection's from and to tiles from offsets packed in the pattern. placeUnits visits
 * every cell in a fixed order and calls placeAt on each. The four cursor moves step the cursor in
 * place through layout.setCell and stop on a cell that has a node.
 */
import javax.microedition.lcdui.Graphics;

public final class TetrisScreen extends GameField {
    /**
     * Eight patterns: first holds the bits checked per cell, and second and third pack the end and
     * start offsets as steps along the row direction plus 4 times the number of rows over.
     */
    private IntTriple[] pieces;

    public TetrisScreen(GameDisplay display) {
        super(display);
        this.pieces = new IntTriple[8];
        this.layout = new RotatedGrid();
        this.layout.setMode(27);
        this.tileKind = 1;
        
        // Create the 8 piece patterns
        for (int i = 0; i < this.pieces.length; i++) {
            this.pieces[i] = new IntTriple();
        }
        
        // Pattern bits, then the packed offsets of the selection end and start
        this.pieces[0].first = Integer.parseInt("10100100", 2);
        // For pieces[0], the end offset 6 unpacks to 6 & 3 = 2 steps along the row and 6 >> 2 = 1
        // row over, and the start offset 2 unpacks to 2 steps along and 0 rows over.
        this.pieces[0].second = 6;
        this.pieces[0].third = 2;
        
        this.pieces[1].first = Integer.parseInt("11000010", 2);
        this.pieces[1].second = 5;
        this.pieces[1].third = 1;
        
        this.pieces[2].first = Integer.parseInt("01101000", 2);
        this.pieces[2].second = 7;
        this.pieces[2].third = 3;
        
        this.pieces[3].first = Integer.parseInt("10000110", 2);
        this.pieces[3].second = 3;
        this.pieces[3].third = 7;
        
        this.pieces[4].first = Integer.parseInt("00101100", 2);
        this.pieces[4].second = 1;
        this.pieces[4].third = 5;
        
        this.pieces[5].first = Integer.parseInt("01001010", 2);
        this.pieces[5].second = 2;
        this.pieces[5].third = 6;
        
        // This literal has only four digits, so bits 4 to 7 of this pattern are zero.
        this.pieces[6].first = Integer.parseInt("1101", 2);
        this.pieces[6].second = 1;
        this.pieces[6].third = 0;
        
        this.pieces[7].first = Integer.parseInt("1011", 2);
        this.pieces[7].second = 2;
        this.pieces[7].third = 3;
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
    }

    public final void update(float delta) {
        super.update(delta);
    }

    public final void updateUnits(float delta) {
        super.updateUnits(delta);
    }

    /**
     * Scans rows from the last one down to row 0; in each row it visits the odd columns from the
     * highest down to 1, then the even columns from 0 up. It keeps going after a success and
     * returns true if any placeAt call succeeded.
     */
    public final boolean placeUnits() {
        boolean placed = false;
        int startColumn = this.grid.columns - 1;
        
        // Moves an even last column down to the highest odd index: 6 columns start at 5 (5, 3, 1,
        // then 0, 2, 4), while 7 columns start at 6 and drop to 5. A single column gives -1, so
        // only the even pass runs.
        if ((startColumn & 1) == 0) {
            --startColumn;
        }

        Point cell;
        for(int row = this.grid.rows - 1; row >= 0; --row) {
            for(int column = startColumn; column > 0; column -= 2) {
                cell = new Point(column, row);
                if (this.placeAt(cell)) {
                    placed = true;
                }
            }

            for(int column = 0; column < this.grid.columns; column += 2) {
                cell = new Point(column, row);
                if (this.placeAt(cell)) {
                    placed = true;
                }
            }
        }

        return placed;
    }

    public final void onTouchMove(int x1, int y1, int x2, int y2) {
        super.onTouchMove(x1, y1, x2, y2);
    }

    public final void initGrid(int columns, int rows) {
        super.initGrid(columns, rows);
    }

    public final void onTouchRelease(int x1, int y1, int x2, int y2) {
        super.onTouchRelease(x1, y1, x2, y2);
    }

    /**
     * Patterns are tried in array order, each in the direction-1 orientation before the
     * direction-0 one, and the first match wins; false means nothing matched and the selection was
     * not changed.
     */
    public final boolean tryPlaceAt(Point origin) {
        for(int index = 0; index < this.pieces.length; ++index) {
            IntTriple piece = this.pieces[index];
            Point counter = new Point();
            int step = 0;
            boolean matched = true;
            GameField.target = -1;
            Point cell = new Point(origin);
            
            // Two rows of four cells along direction 1, rows stepping along direction 2
            for(counter.y = 0; counter.y < 2; ++counter.y) {
                for(counter.x = 0; counter.x < 4; ++counter.x) {
                    // The node is read before the cell advances, so step k checks the k-th cell;
                    // step runs from 0 to 7 across both rows.
                    Tracker unit = this.nodeAt(cell);
                    cell = this.layout.shiftPoint(cell, 1);
                    if (!GameField.matchesPiece(unit, piece, step)) {
                        matched = false;
                        break;
                    }

                    ++step;
                }

                if (!matched) {
                    break;
                }

                // The second row starts one step from origin in direction 2, not from where the
                // first row ended.
                cell = this.layout.shiftPoint(origin, 2);
            }

            if (matched) {
                Point startCell = new Point(origin);
                // setCell moves startCell in place: third & 3 steps in direction 1, then third >>
                // 2 steps in direction 2, matching the way the rows were walked.
                this.layout.setCell(startCell, 1, pieces[index].third & 3);
                this.layout.setCell(startCell, 2, pieces[index].third >> 2);
                this.selection.from = this.tileUnchecked(startCell);
                Point endCell = new Point(origin);
                this.layout.setCell(endCell, 1, pieces[index].second & 3);
                this.layout.setCell(endCell, 2, pieces[index].second >> 2);
                this.selection.to = this.tileUnchecked(endCell);
                return true;
            }

            piece = this.pieces[index];
            counter = new Point();
            step = 0;
            matched = true;
            GameField.target = -1;
            cell = new Point(origin);
            
            // Two rows of four cells along direction 0, rows stepping along direction 1
            for(counter.y = 0; counter.y < 2; ++counter.y) {
                for(counter.x = 0; counter.x < 4; ++counter.x) {
                    Tracker unit = this.nodeAt(cell);
                    cell = this.layout.shiftPoint(cell, 0);
                    if (!GameField.matchesPiece(unit, piece, step)) {
                        matched = false;
                        break;
                    }

                    ++step;
                }

                if (!matched) {
                    break;
                }

                cell = this.layout.shiftPoint(origin, 1);
            }

            if (matched) {
                Point startCell = new Point(origin);
                // The offsets unpack the same way, with direction 0 along the row and direction 1
                // for the row step.
                this.layout.setCell(startCell, 0, pieces[index].third & 3);
                this.layout.setCell(startCell, 1, pieces[index].third >> 2);
                this.selection.from = this.tileUnchecked(startCell);
                Point endCell = new Point(origin);
                this.layout.setCell(endCell, 0, pieces[index].second & 3);
                this.layout.setCell(endCell, 1, pieces[index].second >> 2);
                this.selection.to = this.tileUnchecked(endCell);
                return true;
            }
        }

        return false;
    }

    /**
     * Steps the cursor in direction 2 until it reaches a cell with a node. If it leaves the width
     * by height bounds first, it walks in direction 0 instead, remembering the last in-bounds cell
     * that has a node, and settles there at the first step that lands out of bounds.
     */
    public final void moveDown() {
        Point lastFree;
        do {
            // hasNode in the loop condition is only reached for in-bounds cells, since leaving the
            // bounds always ends in the fallback return.
            layout.setCell(this.cursor, 2, 1);
            if (!(this.cursor.x >= 0 && this.cursor.y >= 0 && this.cursor.x < this.width && this.cursor.y < this.height)) {
                // This is where the cursor ends up if the fallback walk meets no in-bounds cell
                // with a node.
                lastFree = new Point();
                
                do {
                    this.layout.setCell(this.cursor, 0, 1);
                    // Cells without a node are passed over but don't end the walk; only leaving
                    // the bounds does.
                    if (this.cursor.x >= 0 && this.cursor.y >= 0 && this.cursor.x < this.width && this.cursor.y < this.height) {
                        if (this.hasNode(this.cursor)) {
                            lastFree.x = this.cursor.x;
                            lastFree.y = this.cursor.y;
                        }
                    } else {
                        this.cursor.x = lastFree.x;
                        this.cursor.y = lastFree.y;
                        return;
                    }
                } while(true);
            }
        } while (!this.hasNode(this.cursor));
    }

    /**
     * With the menu open, the superclass handles the key; otherwise this runs the same search as
     * moveDown, using direction 3 with direction 1 as the fallback walk.
     */
    public final void moveUp() {
        Point lastFree;
        if (this.menuOpen) {
            super.moveUp();
        } else {
            do {
                layout.setCell(this.cursor, 3, 1);
                if (!(this.cursor.x >= 0 && this.cursor.y >= 0 && this.cursor.x < this.width && this.cursor.y < this.height)) {
                    lastFree = new Point();
                    
                    do {
                        this.layout.setCell(this.cursor, 1, 1);
                        if (this.cursor.x >= 0 && this.cursor.y >= 0 && this.cursor.x < this.width && this.cursor.y < this.height) {
                            if (this.hasNode(this.cursor)) {
                                lastFree.x = this.cursor.x;
                                lastFree.y = this.cursor.y;
                            }
                        } else {
                            this.cursor.x = lastFree.x;
                            this.cursor.y = lastFree.y;
                            return;
                        }
                    } while(true);
                }
            } while (!this.hasNode(this.cursor));
        }
    }

    /**
     * With the menu open, the superclass handles the key; otherwise the cursor steps in direction
     * 1, with direction 3 as the fallback walk.
     */
    public final void moveRight() {
        Point lastFree;
        if (this.menuOpen) {
            super.moveRight();
        } else {
            do {
                layout.setCell(this.cursor, 1, 1);
                if (!(this.cursor.x >= 0 && this.cursor.y >= 0 && this.cursor.x < this.width && this.cursor.y < this.height)) {
                    lastFree = new Point();
                    
                    do {
                        layout.setCell(this.cursor, 3, 1);
                        if (this.cursor.x >= 0 && this.cursor.y >= 0 && this.cursor.x < this.width && this.cursor.y < this.height) {
                            if (this.hasNode(this.cursor)) {
                                lastFree.x = this.cursor.x;
                                lastFree.y = this.cursor.y;
                            }
                        } else {
                            this.cursor.x = lastFree.x;
                            this.cursor.y = lastFree.y;
                            return;
                        }
                    } while(true);
                }
            } while (!this.hasNode(this.cursor));
        }
    }

    /**
     * Same search as moveDown, stepping in direction 0 with direction 2 as the fallback walk.
     */
    public final void moveLeft() {
        Point lastFree;
        do {
            this.layout.setCell(this.cursor, 0, 1);
            if (!(this.cursor.x >= 0 && this.cursor.y >= 0 && this.cursor.x < this.width && this.cursor.y < this.height)) {
                lastFree = new Point();
                
                do {
                    layout.setCell(this.cursor, 2, 1);
                    if (this.cursor.x >= 0 && this.cursor.y >= 0 && this.cursor.x < this.width && this.cursor.y < this.height) {
                        if (this.hasNode(this.cursor)) {
                            lastFree.x = this.cursor.x;
                            lastFree.y = this.cursor.y;
                        }
                    } else {
                        this.cursor.x = lastFree.x;
                        this.cursor.y = lastFree.y;
                        return;
                    }
                } while(true);
            }
        } while (!this.hasNode(this.cursor));
    }
}
