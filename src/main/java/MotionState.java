// Tween that carries a motion vector and its scaled and previous versions
public class MotionState extends Tween {
    // Motion data for different lags
    Vector2D current = new Vector2D(),
            previous = new Vector2D(),
            spare = new Vector2D(),
            smoothed = new Vector2D();

    // Construct a motion state with all vectors at the origin
    public MotionState() {
        // Initialize all motion vectors to the origin
        reset();
    }

    // Restore the motion vector to the origin
    public void reset() {
        // Reset the tween
        super.reset();
        // Ensure that all motion vectors exist
        if (current == null) current = new Vector2D();
        // spare is neither checked nor cleared here.
        if (previous == null) previous = new Vector2D();
        if (smoothed == null) smoothed = new Vector2D();
        // Clear out the current motion vector
        current.reset(0.0f, 0.0f);
        previous.reset(0.0f, 0.0f);
        smoothed.reset(0.0f, 0.0f);
    }

    // Update the position of the motion vector
    public void notifyTick(float lag) {
        // Update the movement vector
        smoothed.xCoord = current.xCoord * lag;
        // smoothed is current scaled by lag and is recomputed every tick. previous is not changed
        // here.
        smoothed.yCoord = current.yCoord * lag;
        // Perform other tick actions
        super.notifyTick(lag);
    }

    // Finish the tween
    public void notifyFinish() {
        // Copy the previous motion vector to the smoothed version
        smoothed = new Vector2D(previous);
        // Perform other actions as normal
        super.notifyFinish();
    }
}
