/**
 * Contract for a handler that resets, reports whether it is done, reacts to key codes or to item
 * ids with an Account, and gives its own name and description.
 */
interface ActionHandler {
    String KEY = new String(new byte[]{108, 105, 98, 46, 109, 111, 110, 101, 116, 95, 119, 97, 105, 116, 95, 100, 108, 103});

    void reset();

    boolean isDone();

    boolean handleKey(int key);

    boolean handleItem(int id, Account account);

    String getName();

    String getDescription();
}
