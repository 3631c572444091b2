import java.util.Vector;

/**
 * A count together with a list of entries.
 */
public final class Entries {
    int count;
    Vector entries;

    public Entries() {
        count = 0;
        // Starts at zero with an empty list. count is a separate field, not entries.size().
        entries = new Vector();
    }
}
