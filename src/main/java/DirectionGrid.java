/**
 * Grid with four neighbours, using a direction table indexed 0 to 3: (0,-1), (1,0), (0,1) and
 * (-1,0). setMode stores one cell size in both axes of the dimensions cursor. transformPoint
 * divides by that size to turn a position into a cell, and rotatePoint turns a cell back into the
 * position of its centre. shiftPoint and setCell step along the table, and canMove accepts only
 * single orthogonal steps. Call setMode before the two conversions, since a size of zero makes
 * their integer division throw ArithmeticException.
 */
public final class DirectionGrid implements GridOps {
    private Point[] directions = new Point[4];
    private Cursor dimensions = new Cursor();

    public DirectionGrid() {
        DirectionGrid self = this;
        directions[0] = new Point(0, -1);
        self.directions[1] = new Point(1, 0);
        self.directions[2] = new Point(0, 1);
        self.directions[3] = new Point(-1, 0);
    }

    public final void setMode(int index) { Cursor cursor = this.dimensions; int value = index; Cursor copy = cursor; cursor.position.x = value; copy.position.y = value; }

    /**
     * Integer division truncates: with size 16, point (35, 40) gives cell (2, 2).
     */
    public final Point transformPoint(Point from) { Point result; Cursor cursor; (result = new Point()).x = from.x / (cursor = this.dimensions).position.x; Cursor cursor1; result.y = from.y / (cursor1 = this.dimensions).position.y; return result; }

    /**
     * Adds half a cell to the cell's corner: with size 16, cell (2, 3) gives (8 + 32, 8 + 48) =
     * (40, 56).
     */
    public final Point rotatePoint(Point from) { Point result; Cursor cursor; Cursor cursor1; (result = new Point()).x = (cursor = this.dimensions).position.x / 2 + from.x * (cursor1 = this.dimensions).position.x; Cursor cursor2; Cursor cursor3; result.y = (cursor2 = this.dimensions).position.y / 2 + from.y * (cursor3 = this.dimensions).position.y; return result; }
    /**
     * Exactly one of dx and dy must be ±1 and the other 0. For example, (1,0) and (0,-1) pass, but
     * (1,1) and (0,0) fail.
     */
    public final boolean canMove(Point from, Point to) { int dx = to.x - from.x; int dy = to.y - from.y; if(Math.abs(dx) == 1) if(dy == 0) return true; else return false; if(Math.abs(dy) == 1) if(dx == 0) return true; else return false; return false; }

    /**
     * direction must be 0 to 3, or the array access throws.
     */
    public final Point shiftPoint(Point point, int direction) { Point result; return result = new Point(point.x + directions[direction].x, point.y + directions[direction].y); }

    /**
     * Ignores its argument and returns the internal table itself, so writing into the result
     * changes every later step.
     */
    public final Point[] cornersOf(Point from) { return directions; }

    public final int getCount() { return 4; }

    /**
     * Moves location in place, axis times along direction index steps. An axis of 0 or less leaves
     * it unchanged.
     */
    public final void setCell(Point location, int steps, int axis) { for(int counter = 0; counter < axis; ++counter) { location.x += directions[steps].x; location.y += directions[steps].y; } }

    /**
     * Each of these fixed offsets is a new Point on every call and ignores any argument.
     */
    public final Point getMin() { return new Point(0, 1); }
    public final Point getMax() { return new Point(0, -1); }
    public final Point getOrigin() { return new Point(-1, 0); }
    public final Point getCenter() { return new Point(1, 0); }
    public final Point wrapPoint(Point from) { return new Point(1, 1); }
    public final Point clampPoint(Point from) { return new Point(-1, 1); }
}
