/**
    Timed animation that reports its progress to a listener.
*/
	public class Tween
	{
	public Tween()
	{
		reset();
	}
	/** Elapsed time
	*/
	public float time;
	/** Duration of animation. */
	public float duration;
	public void advance(float dt)
	{
		// Only advances while RUNNING is set and PAUSED is clear.
		if (!flags.isBit(RUNNING) || flags.isBit(PAUSED))
			return;
		time += dt;
		notifyTick(dt);
		// On reaching the duration, COMPLETE is set and a pause event fires. With REPEAT the
		// overshoot is kept, so time 1.1 of 1.0 continues at 0.1; otherwise finish stops the
		// tween.
		if (time >= duration)
		{
			beginPause();
			if (flags.isBit(REPEAT))
			{
				time -= duration;
				endPause();
				return;
			}
			finish();
		}
	}
	public void notifyTick(float dt)
	{
		if (listener != null)
			listener.onEvent(LISTEN_TICK, this);
	}
	public void reset()
	{
		// Clears every flag and drops the listener, so a reset tween neither runs nor reports.
		flags.bits = 0;
		duration = 0f;
		time = 0f;
		listener = null;
	}
	public void notifyStart()
	{
		if (listener != null)
			listener.onEvent(LISTEN_START, this);
	}
	public void notifyFinish()
	{
		if (listener != null)
			listener.onEvent(LISTEN_FINISH, this);
	}
	private void endPause()
	{
		flags.setBit(COMPLETE, false);
		if (listener != null)
			listener.onEvent(LISTEN_UNPAUSE, this);
	}
	public void beginPause()
	{
		flags.setBit(COMPLETE, true);
		if (listener != null)
			listener.onEvent(LISTEN_PAUSE, this);
	}
	public final boolean start(float duration)
	{
		// A non-positive argument keeps the previous duration; start fails only if that duration
		// is also not positive.
		if (duration > 0)
			this.duration = duration;
		if (this.duration <= 0f) return false;
		flags.setBit(RUNNING, true);
		flags.setBit(PAUSED, false);
		time = 0f;
		notifyStart();
		endPause();
		return true;
	}
	// The duration argument is ignored; the duration is always 256.
	public final boolean startAt(float duration, float time)
	{
		this.duration = 256f;
		if (this.duration <= 0f) return false;
		flags.setBit(RUNNING, true);
		flags.setBit(PAUSED, false);
		// Starts part-way through; the unpause event fires only when starting at or before zero.
		this.time = time;
		notifyStart();
		if (time <= 0)
			endPause();
		return true;
	}
	public final void finish()
	{
		if (!flags.isBit(RUNNING)) return;
		// A paused tween sends a chain event before its finish event.
		if (flags.isBit(PAUSED))
		{
			flags.setBit(PAUSED, false);
			if (listener != null)
				listener.onEvent(LISTEN_CHAIN, this);
		}
		flags.setBit(RUNNING, false);
		notifyFinish();
	}
	public final boolean isRunning()
	{
		return flags.isBit(RUNNING);
	}
	
	public EventListener listener;

	public BitFlags flags = new BitFlags();
	
	public static final int
	RUNNING		= 0,
	PAUSED		= 1,
	/** Restart when the duration has elapsed */
	REPEAT		= 2,
	COMPLETE	= 3;

	
	/**
	 * Event codes passed as the first argument to the listener's onEvent.
	 */
	public static final int
	LISTEN_START		= 0,
	LISTEN_FINISH		= 1,
	LISTEN_UNPAUSE		= 2,
	LISTEN_PAUSE		= 3,
	LISTEN_TICK			= 4;
	public static final int LISTEN_CHAIN		= 6;
}
