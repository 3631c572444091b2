/**
 * Callback that receives an integer event id and the Tween it concerns.
 */
public interface EventListener {
    void onEvent(int eventId, Tween tween);
}
