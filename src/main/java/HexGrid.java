// Hexagonal cell layout metrics implementing GridOps interface methods
public final class HexGrid implements GridOps {
    // Store the offsets of the neighbours on a hexagonal grid
    private Point neighbours[][] = new Point[2][6];
    // Cell size metrics of the grid
    private StateBundle gridMetrics = new StateBundle();

    // Defining the layout of the points across the grid
    public HexGrid() {
        // Define the neighbour offsets for even columns
        neighbours[0][0] = new Point(0, -1);
        // Directions run clockwise from straight up: up, upper right, lower right, down, lower
        // left, upper left. Odd columns sit half a row lower, so their diagonal neighbours are one
        // row further down. Index 2 serves as right and index 4 as left.
        neighbours[0][1] = new Point(1, -1);
        neighbours[0][2] = new Point(1, 0);
        neighbours[0][3] = new Point(0, 1);
        neighbours[0][4] = new Point(-1, 0);
        neighbours[0][5] = new Point(-1, -1);
        // Define the neighbour offsets for odd columns
        neighbours[1][0] = new Point(0, -1);
        neighbours[1][1] = new Point(1, 0);
        neighbours[1][2] = new Point(1, 1);
        neighbours[1][3] = new Point(0, 1);
        neighbours[1][4] = new Point(-1, 1);
        neighbours[1][5] = new Point(-1, 0);
    }

    // Set the cell size and derive the grid metrics from it
    public final void setMode(int size) {
        // Set the grid cell size
        gridMetrics.count = size;
        // Construct half of the step
        gridMetrics.first.x = gridMetrics.count >> 1;
        // Construct half-height of step (size * sin 60 degrees, rounded)
        gridMetrics.first.y =
                (int) (gridMetrics.count * 0.8660254037844386 + 0.5);
        // Calculate the maximum tile size along the X-axis
        gridMetrics.second.x =
                gridMetrics.count + gridMetrics.first.x * 2;
        // Calculate the maximum tile size along the Y-axis
        gridMetrics.second.y = gridMetrics.first.y * 2;

        // Calculate the step between columns on the X-axis
        gridMetrics.third.x = gridMetrics.count + gridMetrics.first.x;
        // Calculate the step between rows on the Y-axis
        gridMetrics.third.y = gridMetrics.second.y;
    }

    // Transform a point from the screen into a grid coordinate
    public final Point transformPoint(Point m) {
        // Make a local copy of the screen position
        Point copy = new Point(m);
        // Transform the point into a rough grid coordinate
        Point transform = new Point();
        // Rough column and row come from integer division by the steps. The remainder is then
        // tested against the slanted hexagon edges.
        transform.x =
                copy.x / gridMetrics.third.x;
        transform.y =
                copy.y / gridMetrics.third.y;
        // Convert the cursor coordinates to a pixel address in the cell
        copy.x -= transform.x * gridMetrics.third.x;
        copy.y -= transform.y * gridMetrics.third.y;
        // Make a line segment across the specific tile
        final int swy = (gridMetrics.first.x * copy.y);
        // Make a line segment across the specific tile
        final int swx = (gridMetrics.first.y * copy.x);
        // Make a diagonal segment across the specific tile
        final int swq = (gridMetrics.first.x * gridMetrics.first.y);
        // Adjust the position if the column is odd
        if ((transform.x & 1) != 0) {
            // If it is above the middle of the tile
            if (copy.y < gridMetrics.first.y) {
                // If it is at the top-left
                if ((swy - swx) > 0)
                    transform.x--;
                    // Otherwise it belongs to the row above
                else
                    transform.y--;
            }
            // If it is below the center of the tile
            else {
                // If it is at the bottom-left
                if ((swy + swx - 2 * swq) < 0)
                    transform.x--;
            }
        }
        // If it is an even column
        else {
            // If it is in the upper-left corner
            if ((swq - swy - swx) > 0) {
                // In an even column the upper-left triangle belongs to the odd column to the left
                // and one row up, since odd columns sit lower.
                transform.x--;
                transform.y--;
            }
            // If it is in the lower-left corner
            if ((swx + swq - swy) < 0)
                transform.x--;
        }
        // Return the grid coordinate
        return transform;
    }

    // Determine the center coordinates of the specified grid location
    public final Point rotatePoint(Point m) {
        // For size 20, setMode gives first (10, 17), second (40, 34) and third (30, 34). Cell (3,
        // 1) is then centred at x = 20 + 3 * 30 = 110 and y = 17 + (2 + 1) * 17 = 68, the extra
        // half row coming from the odd column.
        Point center = new Point();
        center.x =
                gridMetrics.second.x / 2
                        + m.x * gridMetrics.third.x;
        center.y =
                +gridMetrics.second.y / 2
                        + (2 * m.y + (m.x & 1)) * (gridMetrics.third.y / 2);
        // Return the center point of the cell
        return center;
    }

    // Return the coordinates of the neighbour that is at the given edge
    public final Point
    shiftPoint(Point m, int offset) {
        // Return the address of the specified neighbouring point
        return new Point(
                m.x + neighbours[m.x & 1][offset].x,
                m.y + neighbours[m.x & 1][offset].y);
    }

    // Return the offsets of every neighbour of a particular point
    public final Point[] cornersOf(Point m) {
        // Callers get the internal array itself, so writing to it changes every later neighbour
        // lookup.
        return neighbours[m.x & 1];
    }

    // Return the number of neighbours for each point in a grid
    public final int getCount() {
        return 6;
    }

    // Move the specified grid coordinate several steps in one direction
    public final void setCell(Point m, int offset, int length) {
        // Calculate the point at the end of the traversal
        for (int i = 0;
             i < length;
             i++) {
            // Add the Y-offset to the grid position
            m.y += neighbours[m.x & 1][offset].y;
            // Add the X-offset to the grid position
            m.x += neighbours[m.x & 1][offset].x;
        }
    }

    // Return the downward step on the grid
    public final Point getMin() {
        return new Point(0, 1);
    }

    // Return the upward step on the grid
    public final Point getMax() {
        return new Point(0, -1);
    }

    // Return the leftward step on the grid
    public final Point getOrigin() {
        // Left and right move two columns, so the column parity, and with it the row alignment,
        // stays the same.
        return new Point(-2, 0);
    }

    // Return the rightward step on the grid
    public final Point getCenter() {
        return new Point(2, 0);
    }

    // Return the offset of the right-hand neighbour of the given coordinates
    public final Point wrapPoint(Point
                                         m) {
        // Returns the shared Point from the table, not a copy.
        return neighbours[m.x & 1]
                [2];
    }

    // Return the offset of the left-hand neighbour of the given coordinates
    public final Point clampPoint(Point
                                          m) {
        return neighbours[m.x & 1]
                [4];
    }

    // Determine whether the second point is adjacent to the first
    public final boolean canMove(Point m, Point offset) {
        // Calculate the difference between the points to traverse
        Point diff = new Point(offset.x - m.x, offset.y - m.y);
        // Treat odd columns
        if ((m.x & 1) != 0) {
            // If the traversal is down and to the right
            if (diff.x >= -1 && diff.x <= 1
                    && diff.y >= 0 && diff.y <= 1
                    // If the traversal is up
                    || (diff.x == 0 && diff.y == -1))
                return true;
        }
        // Treat even columns
        else {
            // If the traversal is up and to the left or right
            if (diff.x >= -1 && diff.x <= 1
                    && diff.y >= -1 && diff.y <= 0
                    // If the traversal is to the bottom
                    || (diff.x == 0 && diff.y == 1))
                return true;
        }
        // Accepted offsets match the neighbour table for the column's parity, but diff (0, 0) also
        // passes, so a cell counts as adjacent to itself.
        return false;
    }
}
