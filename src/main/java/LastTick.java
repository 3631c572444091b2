/**
 * Holds one shared static timestamp, lastTick, that any code can read or write.
 */
public final class LastTick {
    public static long lastTick;
}
