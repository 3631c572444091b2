/**
 * Base for action handlers whose items are loaded from comma-separated
 * resource text looked up by key.
 */
public abstract class DelimitedList implements ActionHandler {
    /**
     * Null until loadItems succeeds; a null entry marks an empty token, so the remaining items
     * keep their positions from the resource text.
     */
    private String[] items;
    String title;

    public DelimitedList() {
        items = null;
        title = null;
    }

    /**
     * True once loadItems has kept at least one non-empty item.
     */
    public boolean isDone() {
        return !(items == null);
    }

    /**
     * Reports whether code indexes a non-empty item; a negative or too large code throws inside
     * the try and yields false.
     */
    public boolean handleKey(int code) {
        boolean opened = false;
        try {
            if (items != null && items[code] != null) {
                opened = true;
            }
        } catch (Exception e) {
            opened = false;
        }
        return opened;
    }

    public String getItem(int currentIndex) {
        return null;
    }

    public String getName() {
        return title;
    }

    /**
     * Replaces any earlier items, leaving null when the key is null or missing, parsing fails or
     * every token is empty.
     */
    protected final boolean loadItems(String s) {
        items = parseItems(s);
        return items != null;
    }

    private static String[] parseItems(String key) {
        String[] items = null;
        String data;
        if (key != null && (data = ResourceBundle.get(key)) != null) {
            try {
                String[] tokens = AppUtilities.split(data, ',');
                boolean anyToken = false;
                for (int i = 0; i < tokens.length; i++) {
                    if (tokens[i] != null && tokens[i].length() > 0) {
                        anyToken = true;
                    } else {
                        tokens[i] = null;
                    }
                }
                if (anyToken) {
                    items = tokens;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }
}
