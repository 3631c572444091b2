/*
 * Reads a level resource, located through Enter.instance's class, field by field from a
 * DataInputStream into public members, so the reads must follow the stored order exactly. Strings
 * are stored as an int length followed by that many chars. Labels go into a table keyed by their
 * position, and nodes are appended as back-to-back ranges. On any exception loadLevel prints the
 * stack trace and returns false.
 */
import java.io.DataInputStream;
import java.util.Hashtable;

public final class LevelLoader {
    public int version;
    public int width;
    public String title;
    public int pageCount;
    private Hashtable labelsByIndex;
    public Hashtable indexMap;
    public int startIndex;
    public Entries nodes;
    public float scale;

    public LevelLoader() {
        labelsByIndex = new Hashtable();
        indexMap = new Hashtable();
        nodes = new Entries();
    }

    /**
     * A missing resource or a stream that ends early makes a read throw, so the method returns
     * false with the members only partly filled.
     */
    public final boolean loadLevel(String path) {
        try {
            DataInputStream input = new DataInputStream(Enter.instance.getClass().getResourceAsStream(path));

            version = input.readInt();
            width = input.readInt();

            int titleLen = input.readInt();
            StringBuffer titleSb = new StringBuffer(titleLen);
            for (int i = 0; i < titleLen; i++) {
                titleSb.append(input.readChar());
            }
            title = titleSb.toString();

            pageCount = input.readInt();
            if (version == 1) {
                pageCount--;
            }

            // skipped value
            input.readInt();

            int labelCount = input.readInt();
            for (int i = 0; i < labelCount; i++) {
                int itemLen = input.readInt();
                StringBuffer itemSb = new StringBuffer(itemLen);
                for (int j = 0; j < itemLen; j++) {
                    itemSb.append(input.readChar());
                }
                labelsByIndex.put(new Integer(i), itemSb.toString());
            }

            // Only one key/value pair is read, so each load adds a single entry to indexMap.
            int key = input.readInt();
            int value = input.readInt();
            indexMap.put(new Integer(key), new Integer(value));

            startIndex = input.readInt();
            scale = input.readFloat();

            // skipped value
            input.readFloat();

            int nodeCount = input.readInt();
            for (int i = 0; i < nodeCount; i++) {
                int nodeValue = input.readInt();
                int nodeLength = input.readInt();
                // each node covers the range following the previous one
                int start = nodes.count;
                int end = start + nodeLength;
                nodes.entries.addElement(new IntTriple(start, end, nodeValue));
                nodes.count = end;
            }

            input.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
