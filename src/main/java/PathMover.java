/**
 * Moves a value through the waypoints given to setPath, using an inner Animation for each leg.
 * advance2 starts only when a path and a nonzero step count are set, and notifyStart aims at the
 * first waypoint over duration divided by the step count. Each type-1 event from that animation
 * with bit 3 set moves to the next waypoint and carries the overshoot into the new leg. After the
 * last waypoint it restarts at 0 only when flag bit 2 is set; endPause reports the animation's
 * current value.
 */
public final class PathMover extends Tween implements EventListener {
	private Animation animation;
	private int stepCount;
	private int currentStep;
	private float waypoints[];

	public PathMover() {
		reset();
	}

	public final void reset() {
		super.reset();
		if (animation == null) {
			animation = new Animation();
		}
		animation.reset();
		waypoints = null;
		stepCount = 0;
		currentStep = 0;
	}

	public final void onEvent(int type, Tween source) {
		if (source != this.animation) {
			return;
		}
		switch (type) {
		case 1:
			Animation m = animation;
			if (m.flags.isBit(3)) {
				currentStep++;
				float leftover = -(animation.duration - animation.time);
				if (currentStep < stepCount
						|| flags.isBit(2)) {
					if (currentStep >= stepCount) {
						currentStep = 0;
					}
					animation.setTarget(waypoints[currentStep],
							animation.duration);
					animation.time += leftover;
				}
			}
			break;
		}
	}

	public final void advance(float dt) {
		animation.advance(dt);
		super.advance(dt);
	}

	public final void notifyStart() {
		currentStep = 0;
		animation.listener = this;
		animation.setTarget(waypoints[currentStep], duration / (float) stepCount);
		super.notifyStart();
	}

	public final void notifyFinish() {
		super.notifyFinish();
		animation.finish();
	}

	public final float endPause() {
		return animation.value;
	}

	public final void setPath(float path[], int steps) {
		waypoints = path;
		stepCount = steps;
	}

	public final boolean advance2(float time) {
		if ((waypoints != null) && (stepCount != 0)) {
			return super.start(time);
		}
		return false;
	}
}
