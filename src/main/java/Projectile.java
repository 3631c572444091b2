/** A simplified kinematics solver.
 * launch() computes the velocity and acceleration needed to reach
 * the destination and starts the motion.
 */
public final class Projectile	extends MotionState
{
	public Projectile()
	{
		super();
		reset();
	}
	public final void reset()
	{
		super.reset();
		if (acceleration == null)
			acceleration = new Vector2D();
		acceleration.reset(0f, 0f);
	}
	public final void notifyTick(float dt)
	{
		// Position is start plus v·t plus a·t²/2, using the elapsed time rather than dt. spare
		// holds the start and previous holds the destination.
		smoothed.xCoord = spare.xCoord + current.xCoord * time + acceleration.xCoord * time * time * 0.5f;
		smoothed.yCoord = spare.yCoord + current.yCoord * time + acceleration.yCoord * time * time * 0.5f;
		if (listener != null)
			listener.onEvent(LISTEN_TICK, this);
	}
	public final void notifyFinish()
	{
		// Snaps exactly onto the destination so rounding in the formula leaves no gap.
		smoothed.xCoord = previous.xCoord;
		smoothed.yCoord = previous.yCoord;
		super.notifyFinish();
	}

	public final void launch(final Vector2D destination,
			final float initialVelocity, final float acceleration)
	{
		final float accel = acceleration,
					vel = initialVelocity;
		Vector2D vectorDistance = new Vector2D(destination.xCoord, destination.yCoord);
		vectorDistance.xCoord -= smoothed.xCoord;
		vectorDistance.yCoord -= smoothed.yCoord;

		final float distance = vectorDistance.length();
		float newTime = 0f;
		if (accel == 0f)
		{
			// With zero velocity as well, the time becomes infinite or NaN.
			newTime = distance / Math.abs(vel);
		}
		else
		{
			final float acc = 1f / accel;
			// Solves d = v·t + a·t²/2 and prefers the + root, falling back to the other when it is
			// negative. For example, v 1, a 2 and d 6 give a discriminant of 25 and t = 2.
			float discriminant = vel * vel + 2f * accel * distance;
			if (discriminant < 0f)
			{
				// No solutions
				return;
			}
			if (discriminant == 0f)
				newTime = -vel * acc;
			else
				if (discriminant > 0f)
				{
					discriminant = (float)Math.sqrt(discriminant);
					newTime = (-vel + discriminant) * acc;
					if (newTime < 0f)
						newTime = (-vel - discriminant) * acc;
				}
		}
		// Set initial position and destination
		spare.xCoord = smoothed.xCoord;
		spare.yCoord = smoothed.yCoord;
		previous.xCoord = destination.xCoord;
		previous.yCoord = destination.yCoord;
		// Compute displacement vector and scale to initial velocity
		vectorDistance = new Vector2D(
				destination.xCoord - spare.xCoord,
				destination.yCoord - spare.yCoord);
		// This is the average velocity. Subtracting a·t/2 below gives the start velocity, e.g. 6/2
		// − 2·2/2 = 1, matching the example above.
		current.xCoord = vectorDistance.xCoord / newTime;
		current.yCoord = vectorDistance.yCoord / newTime;
		// If the projectile is accelerating
		if (accel != 0f)
		{
			// A zero-length displacement leaves the vector at zero, so no acceleration is applied.
			if (vectorDistance.length() != 0f)
			{
				vectorDistance.xCoord /= vectorDistance.length();
				vectorDistance.yCoord /= distance;
			}
			// Set constant acceleration for the vector based on its desired direction
			this.acceleration.xCoord = vectorDistance.xCoord * accel;
			this.acceleration.yCoord = vectorDistance.yCoord * accel;
			// Compensate the vector for the acceleration
			current.xCoord -= (this.acceleration.xCoord * newTime * 0.5f);
			current.yCoord -= (this.acceleration.yCoord * newTime * 0.5f);
		}
		else this.acceleration.reset(0f, 0f);
		super.start(newTime);
	}
	/** Constant acceleration along the launch direction */
	private Vector2D acceleration = new Vector2D();
}
