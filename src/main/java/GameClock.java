// Runtime timer that tracks elapsed play time and smooths frame updates
public final class GameClock {
    // Stores the time at which the current level was loaded
    private static long
            startTime = 0, elapsedTime = 0, pausedTotal = 0, pauseStart = 0;
    // Indicates how many frame rates have been averaged so far
    private static int frameIndex = 0;
    // Tracks the last moment at which tick() was called
    private static long
            lastFrameTime = 0
            , now = 0
            , dt = 0
            // Combined elapsed intervals spanning increments to dt
            , rateSum = 0
            // Average of elapsed time between every set of time slices
            , frame = 0;
    // Speed factor derived from the average frame time
    private static float timeScale = 1.0f;
    // Indicates whether the clock should continue to safely pause game play
    private static boolean paused = false;
    /**
     * Sums capped dt values, so garbage collection runs after more than 5 s of counted time. A
     * lagging frame adds at most 200 ms.
     */
    private static int gcSum = 0;

    // Allow this object to keep track of the elapsed time and queue up actions
    public static void tick() {
        // If the game should pause now
        if (paused) return;
        // Track the current moment in time
        now = System.currentTimeMillis();
        // Elapsed time since the previous game cycle
        dt = now - lastFrameTime;
        // If the game should freeze play
        if (paused)
            // Keep track of the time that elapsed while suspended
            pausedTotal += dt;
        // Prevent the game from updating animations too quickly
        if (dt > 200)
            // Cap the lag of a single cycle
            dt = 200;
        // Average the elapsed time over every set of ten frames
        if (frameIndex == 0) {
            // Average of the last ten capped intervals, in whole milliseconds. reset seeds rateSum
            // with 800, so the first average is 80 and the scale is 1.0. Ten 40 ms frames give
            // frame 40 and scale 0.5, and the 200 ms cap limits the scale to 2.5.
            frame = rateSum / 10;
            rateSum = 0;
            // Scale against the standard frame time of 80ms
            LevelScreen.frameScale = timeScale = frame / 80.0f;
        }
        // Track how much has elapsed
        rateSum += dt;
        lastFrameTime = now;
        // Cycle through the set of elapsed time slices
        frameIndex = ++frameIndex % 10;
        // Update the elapsed time that has passed since the level loaded
        elapsedTime =
                now - startTime - pausedTotal;
        // Have the garbage collector run every 5 seconds
        if ((gcSum += dt) > 5 * 1000) {
            System.gc();
            gcSum = 0;
        }
    }

    // Utility for asking whether the game is "paused" or not
    public static boolean isPaused() {
        return paused;
    }

    // Get the elapsed number of milliseconds since the level started
    public static long getElapsed() {
        return elapsedTime;
    }

    // Reset all the timers at the start of a new level
    public static void reset() {
        // Start the timers
        startTime = System.currentTimeMillis();
        // Reset the elapsed time counter
        elapsedTime = 0;
        // Reset the paused time counter
        pausedTotal = 0;
        // Restore tracking variables used for game timing
        frameIndex = 0;
        // Set a standard frame rate of 80ms per cycle
        rateSum = 800;
        // lastFrameTime restarts here so the first tick does not count time spent before the level
        // loaded. pauseStart and gcSum keep their values.
        timeScale = 1.0f;
        lastFrameTime = System.currentTimeMillis();
        now = 0;
        paused = false;
    }

    // Allow the timers to be stopped for use with dialogs and menus
    public static void pause() {
        // If the timer isn't already paused
        if (!paused) {
            // Stop the timers
            pauseStart = System.currentTimeMillis();
            paused = true;
        }
    }

    // Stop the timer at a certain specific time, useful for elapsed time simulation
    public static void pauseAt(long time) {
        // If the timer isn't already paused
        if (!paused || pauseStart == 0)
            pauseStart = time;
            // Keep the earliest pause time
        else if (time < pauseStart)
            pauseStart = time;
        // A pauseStart of 0 counts as unset. Otherwise the earliest requested time wins, so resume
        // subtracts the longest span.
        paused = true;
    }

    // Allow the timers to resume after being stopped
    public static void resume() {
        // If the timers were paused
        if (paused) {
            // Stop counting the time that elapsed while paused
            pausedTotal += System.currentTimeMillis() - pauseStart;
            // Reset control variables
            paused = false;
            // Force the time variables to update
            tick();
        }
    }

    // Format a string with the elapsed minutes and seconds that have passed since
    // the level started
    public static String formatTime() {
        // Minutes are not capped: 754000 ms gives "12:34", and 100 minutes or more gives three
        // minute digits.
        StringBuffer s = new StringBuffer(5);
        long i = 0;
        // Determine the minutes elapsed
        if ((i = elapsedTime / (60 * 1000)) < 10)
            s.append("0");
        s.append(i);
        s.append(":");
        // Determine the seconds elapsed
        if ((i = (elapsedTime / 1000) % 60) < 10)
            s.append("0");
        s.append(i);
        return s.toString();
    }
}
