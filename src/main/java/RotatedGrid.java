/**
 * Converts between cells of a column-staggered grid and pixel positions, and steps between
 * neighbouring cells. setMode must run before rotatePoint or transformPoint, because both scale by
 * the sizes it stores in geometry. With n = 0 those sizes are zero, so transformPoint divides by
 * zero. All neighbour lookups index one table by column parity.
 */
public final class RotatedGrid implements GridOps
{
    private Point[][] neighbours;

    private StateBundle geometry;

    public RotatedGrid()
    {
        // Row 0 holds the steps from even columns and row 1 the steps from odd columns, in the
        // same four direction slots. Odd columns sit half a cell lower, so their diagonal steps go
        // to y+1 instead of y-1.
        neighbours = new Point[2][4];

        geometry = new StateBundle();

        neighbours[0][0] = new Point(1, -1);
        neighbours[0][1] = new Point(1, 0);
        neighbours[0][2] = new Point(-1, 0);
        neighbours[0][3] = new Point(-1, -1);
        neighbours[1][0] = new Point(1, 0);
        neighbours[1][1] = new Point(1, 1);
        neighbours[1][2] = new Point(-1, 1);
        neighbours[1][3] = new Point(-1, 0);
    }

    public final void setMode(int n)
    {
        geometry.count = n;
        // first is n/√2 rounded. For n = 10, first = 7, second = 14 and third = (7, 14).
        geometry.first.x = (int) (geometry.count * 0.707106781186547571D + 0.5D);
        geometry.first.y = (int) (geometry.count * 0.707106781186547571D + 0.5D);
        geometry.second.x = geometry.first.x << 1;
        geometry.second.y = geometry.first.y << 1;
        geometry.third.x = geometry.first.x;
        geometry.third.y = geometry.second.y;
    }

    public final Point transformPoint(Point point)
    {
        Point result;
        Point point1 = new Point(point);
        (result = new Point()).x = point1.x / geometry.third.x;
        result.y = point1.y / geometry.third.y;
        point1.x -= result.x * geometry.third.x;
        point1.y -= result.y * geometry.third.y;
        // Cross products compare the remainder against the cell's diagonal edges without any
        // division.
        final int i1 = geometry.first.x * point1.y;
        final int i2 = geometry.first.y * point1.x;
        final int i3 = geometry.first.x * geometry.first.y;
        if ((result.x & 1) != 0)
        {
            if (point1.y < geometry.first.y)
            {
                if (i1 - i2 > 0) result.x--;
                else result.y--;
            }
            else if (i1 + i2 - (i3 << 1) < 0) result.x--;
        }
        else
        {
            // With sizes 7 and 14, pixel (1, 1) gives i3-i1-i2 = 35 > 0, so it lands in cell (-1,
            // -1), whose centre rotatePoint puts at (0, 0).
            if (i3 - i1 - i2 > 0)
            {
                result.x--;
                result.y--;
            }
            if (i2 + i3 - i1 < 0) result.x--;
        }
        return result;
    }

    public final Point rotatePoint(Point point)
    {
        Point result;
        (result = new Point()).x = point.x * geometry.third.x + (geometry.second.x >> 1);
        // Odd columns add third.y / 2 to y.
        result.y = ((point.x & 1) + (point.y << 1)) * (geometry.third.y >> 1) + (geometry.second.y >> 1);
        return result;
    }

    public final boolean canMove(Point point1, Point point2)
    {
        Point point = new Point(point2.x - point1.x, point2.y - point1.y);
        // A zero offset also passes, so staying in place counts as a move.
        if (point.x >= -1 && point.x <= 1 && point.y == 0) return true;
        if ((point1.x & 1) != 0)
        {
            if (point.x == -1 && point.y == 1) return true;
            if (point.x == 1 && point.y == 1) return true;
        }
        else
        {
            if (point.x == -1 && point.y == -1) return true;
            if (point.x == 1 && point.y == -1) return true;
        }
        return false;
    }

    public final Point shiftPoint(Point point, int dir)
    {
        return new Point(neighbours[point.x & 1][dir].x + point.x, neighbours[point.x & 1][dir].y + point.y);
    }

    public final Point[] cornersOf(Point point)
    {
        // The shared table row is returned itself, so changing it alters every later lookup.
        return neighbours[point.x & 1];
    }

    public final int getCount()
    {
        return 4;
    }

    public final void setCell(Point point, int dir, int count)
    {
        for (int n = 0; n < count; n++)
        {
            // y is stepped before x, so both offsets come from the same column parity.
            point.y += neighbours[point.x & 1][dir].y;
            point.x += neighbours[point.x & 1][dir].x;
        }
    }

    public final Point getMin()
    {
        return new Point(0, 1);
    }

    public final Point getMax()
    {
        return new Point(0, -1);
    }

    public final Point getOrigin()
    {
        return new Point(-2, 0);
    }

    public final Point getCenter()
    {
        return new Point(2, 0);
    }

    public final Point wrapPoint(Point point)
    {
        return neighbours[point.x & 1][1];
    }

    public final Point clampPoint(Point point)
    {
        return neighbours[point.x & 1][2];
    }
}
