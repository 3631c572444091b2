/**
 * Moves value linearly toward a target: setTarget stores the start and a rate of (target minus
 * origin) over duration, then starts the inherited tween. Each notifyTick sets value to origin
 * plus rate times the inherited time, and beginPause snaps value to the target.
 */
public final class Animation extends Tween {
    float value;
    private float origin;
    private float target;
    private float velocity;

    Animation() {
        reset();
    }

    public final void reset() {
        this.value = 0.0f;
        this.origin = 0.0f;
        this.target = 0.0f;
        this.velocity = 0.0f;
    }

    public final void notifyTick(float delta) {
        super.notifyTick(delta);
        this.value = this.origin + (this.velocity * this.time);
    }

    public final void beginPause() {
        this.value = this.target;
        super.beginPause();
    }

    final void setTarget(float target, float duration) {
        this.origin = this.value;
        this.target = target;
        this.velocity = this.target - this.origin;
        this.velocity /= duration;
        super.start(duration);
    }
}
