/**
 * A mutable two-float vector with public components, constructors for zero, copied and explicit
 * values, a reset to the origin, and its Euclidean length: (3, 4) gives 5.
 */
public final class Vector2D {
    public float xCoord;
    public float yCoord;

    public Vector2D() {
        xCoord = yCoord = 0.0f;
    }

    public Vector2D(final Vector2D vec) {
        xCoord = vec.xCoord;
        yCoord = vec.yCoord;
    }

    public Vector2D(final float x, final float y) {
        xCoord = x;
        yCoord = y;
    }

    // Clears both components; the arguments are ignored.
    public final void reset(final float x, final float y) {
        xCoord = yCoord = 0.0f;
    }

    public final float length() {
        return (float) Math.sqrt(xCoord * xCoord + yCoord * yCoord);
    }
}
