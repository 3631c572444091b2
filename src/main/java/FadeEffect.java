/**
 * A Tween that tracks a step index. On start it sets progress to steps divided by the tween
 * duration, and each tick sets the index to progress times time. Pausing jumps to the last step,
 * and play sets 5 steps and flag bit 2, then starts.
 */
public final class FadeEffect extends Tween {
    private int steps;
    private int stepIndex;
    private float progress;

    public final void notifyTick(float delta) {
        this.stepIndex = (int)(this.progress * time);
    }

    public final void notifyStart() {
        this.progress = this.steps / duration;
        this.stepIndex = 0;
        super.notifyStart();
    }

    public final void beginPause() {
        this.stepIndex = this.steps - 1;
        super.beginPause();
    }

    public final boolean play(int value, float duration, boolean repeat) {
        this.steps = 5;
        if (this.steps <= 0) {
            return false;
        } else {
            flags.setBit(2, true);
            return super.start(duration);
        }
    }
}
