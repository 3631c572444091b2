/**
 * Text ids handed to the SDK at start (AppBootstrap.initialize).
 */
public final class IndexTable {
    /**
     * Filled from outside this class; null until something assigns it.
     */
    public static int[] values;

    private IndexTable() {
    }
}
