/**
 * What a board tells the level screen about its pieces (SceneController): touches and piece events.
 */
public interface GameDisplay {
    /**
     * Reports a touch of the given type on one piece.
     */
    void onTouch(int type, Tracker tracker);

    /**
     * Reports a piece event, identified by its group and event numbers.
     */
    void onEvent(int group, int event, Tracker tracker);
}
