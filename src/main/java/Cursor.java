/**
 * Holds a single point position.
 */
public final class Cursor {
    Point position;

    public Cursor() {
        // Starts with a fresh point, so position is never null after construction.
        position = new Point();
    }
}
