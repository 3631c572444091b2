/**
 * An integer position: a grid cell or a pixel.
 */
public final class Point {
    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(Point other) {
        this(other.x, other.y);
    }

    /**
     * Compares coordinates only, so tests can use assertEquals on cells.
     */
    public boolean equals(Object other) {
        return other instanceof Point && ((Point) other).x == x && ((Point) other).y == y;
    }

    /**
     * Consistent with equals: (1, 2) hashes to 33.
     */
    public int hashCode() {
        return x * 31 + y;
    }
}
