import javax.microedition.lcdui.Graphics;

// Drawing effects that show up scattered on tiles and other level components
public final class Effects {
    // Track whether to run in slow-motion mode
    public static boolean slowMotion = false;
    // Coordinates of any concentric rainbows on the playing field
    private static int[] concentricPosition = new int[40];
    // Animation starting times for concentric rainbows
    private static long[] concentricAnimationStartTime =
            new long[20];
    // Coordinates of any instant sparkles on the playing field
    private static int[] sparklePosition = new int[20];
    // Animation starting time for instant sparkles
    private static long sparkleAnimationStartTime = -1;
    // Coordinates of any animating sparkles on the playing field
    private static int[] sparkleBombPosition = new int[40];
    // Animation starting time for animating sparkles
    private static long sparkleBombAnimationStartTime = -1;
    // Animation starting times
    private static long
            flashAnimationStartTime = -1;
    /**
     * Stored as x minus 8, the left edge of a 16-pixel-wide strike centred on x. The strike always
     * runs from the top of the screen down to flashY, so no Y position is kept.
     */
    private static int flashX = -1;
    // Animation starting times and properties
    private static long slideAnimationStartTime = -1;
    /**
     * Only one slide exists at a time. A new startSlide replaces the position and restarts the 350
     * ms timer.
     */
    private static int slideX = -1, slideY = -1;
    // Animation starting times and properties
    private static long pulseAnimationStartTime = -1;
    /**
     * Only one pulse exists at a time, and its ring progress runs from 0 to about 1 over 250 ms.
     */
    private static int pulseX = -1, pulseY = -1;

    // Height of a lightning strike
    static private int flashY = Decor.screenHeight;

    // Initialize all the animations to display nothing
    static {
        // Each array holds (x, y) pairs, and -1 in the X slot marks a free pair: 10 sparkles, 20
        // bombs and 20 rings. When every pair is taken, the start methods drop the new effect
        // silently.
        for (int i = 0; i < sparklePosition.length; i++)
            sparklePosition[i] = -1;
        // Bomb pairs store x - 8 and y - 8 so the 16 by 16 dot field is centred on the given
        // point. All bombs share one start time, so each new burst restarts it and every bomb
        // clears together 400 ms after the last one started.
        for (int i = 0; i < sparkleBombPosition.length; i++)
            sparkleBombPosition[i] = -1;
        // Ring pair i uses concentricAnimationStartTime[i / 2], which is why that array is half
        // this length.
        for (int i = 0; i < concentricPosition.length; i++)
            concentricPosition[i] = -1;
    }

    // Schedule an expanding ring to show up around a tile
    public static void startSlide(int x, int y) {
        // Store the position for an expanding message
        slideX = x;
        slideY = y;
        slideAnimationStartTime = System.currentTimeMillis();
    }

    // Activate an animated ring indicator for a highlighted tile
    public static void startPulse(int x, int y) {
        // Keep track of the starting time
        pulseAnimationStartTime = System.currentTimeMillis();
        // Set the position for displaying the burst
        pulseX = x;
        pulseY = y;
    }

    // Schedule a full-height burst to display
    public static void startFlash(int x, int y) {
        // Keep track of the starting time
        flashAnimationStartTime = System.currentTimeMillis();
        // Set the X-position for a tall burst
        flashX = x - 8;
    }

    // Schedule a set of sparkles to display at the specified location
    public static void startSparks(int x, int y) {
        // Keep track of the starting time
        sparkleAnimationStartTime = System.currentTimeMillis();
        // Looks for a position to place the new item in the grid
        for (int i = 0; i < sparklePosition.length; i += 2)
            // If an empty slot is found
            if (sparklePosition[i] == -1) {
                // Store the X-coordinate inside the array
                sparklePosition[i] = x;
                // Store the Y-coordinate inside the array
                sparklePosition[i + 1] = y;
                // Don't bother searching further for empty slots
                break;
            }
    }

    // Schedule a sparkle to display on the playing field
    public static void startRings(int x, int y) {
        // Looks for a position to place the new item in the grid
        for (int i = 0; i < concentricPosition.length; i += 2)
            // If an empty slot is found
            if (concentricPosition[i] == -1) {
                // Store the X-coordinate inside the array
                concentricPosition[i] = x;
                // Store the Y-coordinate inside the array
                concentricPosition[i + 1] = y;
                // Keep track of the starting time
                concentricAnimationStartTime[i / 2] = System.currentTimeMillis();
                // Don't bother seeing if other slots are filled
                break;
            }
    }

    // Schedule a sparkle bomb to start displaying
    public static void startBursts(int x, int y) {
        // Keep track of the starting time
        sparkleBombAnimationStartTime = System.currentTimeMillis();
        // Looks for a position to place the new item in the grid
        for (int i = 0; i < sparkleBombPosition.length; i += 2)
            // If an empty slot is found
            if (sparkleBombPosition[i] == -1) {
                // Store the X-coordinate inside the array
                sparkleBombPosition[i] = x - 8;
                // Store the Y-coordinate inside the array
                sparkleBombPosition[i + 1] = y - 8;
                // Don't bother searching further for empty slots
                break;
            }
    }

    // Draw all the animations on the specified drawing canvas
    public static void render(Graphics gr) {
        // Progress uses this one timestamp so all effects in a frame share a phase, while the
        // expiry checks read the clock again. Only the bomb progress is clamped to 1.0, so slide
        // and pulse progress can slightly exceed 1 on their last frame.
        long currentTime = 0;
        // Keep track of the current system time to track animations
        currentTime = System.currentTimeMillis();
        // If there are items to render
        if (sparkleBombAnimationStartTime != -1) {
            // Look through every displayable item
            for (int i = 0;
                 i < sparkleBombPosition.length;
                 i += 2)
                // If this item is occupied
                if (sparkleBombPosition[i] != -1) {
                    // Display the sparkle bomb graphic at that location
                    Decor.drawSparkleDots
                            (gr
                                    , sparkleBombPosition[i]
                                    , sparkleBombPosition[i + 1]
                                    , 16
                                    , 16
                                    , 10
                                    , Math.min(1.0f, (currentTime
                                            - sparkleBombAnimationStartTime)
                                            / 400.0f));
                }
            // If the item is supposed to fade away by now
            if (System.currentTimeMillis()
                    - sparkleBombAnimationStartTime
                    > 400) {
                // Empty all the items from the grid
                for (int i = 0; i < sparkleBombPosition.length; i++)
                    sparkleBombPosition[i] = -1;
                // Remove the timer for the sparkle bomb
                sparkleBombAnimationStartTime = -1;
            }
        }
        // If there is a lightning strike
        if (flashAnimationStartTime != -1) {
            // Draw a lightning strike
            Decor.drawSparks
                    (gr
                            , flashX
                            , 0
                            , 16
                            , flashY
                            , 8);
            // If there is time to stop showing the graphic
            if (System.currentTimeMillis()
                    - flashAnimationStartTime
                    > 400)
                // Remove the timer for the lightning strike
                flashAnimationStartTime = -1;
        }
        // If there is an expanding ring
        if (slideAnimationStartTime != -1) {
            // Draw an expanding ring
            Decor.drawRings
                    (gr
                            , slideX
                            , slideY
                            , 6
                            , (currentTime
                            - slideAnimationStartTime)
                            / 350.0f);
            // If there is time to stop showing the graphic
            if (System.currentTimeMillis()
                    - slideAnimationStartTime
                    > 350)
                // Remove the timer for the ring
                slideAnimationStartTime = -1;
        }
        // If there is a highlight indicator to display
        if (pulseAnimationStartTime != -1) {
            // Highlight a particular tile on the map
            Decor.drawFadingRings
                    (gr
                            , pulseX
                            , pulseY
                            , 6
                            , (currentTime
                            - pulseAnimationStartTime)
                            / 250.0f);
            // If there is time to stop showing the graphic
            if (System.currentTimeMillis()
                    - pulseAnimationStartTime
                    > 250)
                // Remove the timer for the indicator
                pulseAnimationStartTime = -1;
        }
        // If there is a starburst to display
        if (sparkleAnimationStartTime != -1) {
            // Look through every displayable item
            for (int i = 0;
                 i < sparklePosition.length - 2;
                 i += 2)
                // If this item is occupied
                if (sparklePosition[i] != -1) {
                    // Display the starburst graphic at that location
                    Decor.drawBurst
                            (gr
                                    , sparklePosition[i]
                                    , sparklePosition[i + 1]
                                    , sparklePosition[i + 2]
                                    , sparklePosition[i + 3]);
                }
            // If the item is supposed to fade away by now
            if (System.currentTimeMillis()
                    - sparkleAnimationStartTime
                    > 300) {
                // Empty all the items from the grid
                for (int i = 0; i < sparklePosition.length; i += 2)
                    sparklePosition[i] = -1;
                // Remove the timer for the starburst
                sparkleAnimationStartTime = -1;
            }
        }
        // If there is a rainbow to display
        {
            // Progress divides by duration, but removal waits for timeScale. Normally both are 250
            // ms. In slow motion progress reaches 1.0 at 2000 ms and keeps growing to 2.0 before
            // the ring is removed at 4000 ms. Each ring has its own start time, unlike sparkles
            // and bombs, and clearing the X slot alone frees the pair.
            int duration = slowMotion ? 2000 : 250;
            // Allow slow-motion mode to freeze rendering on screen longer
            int timeScale = (slowMotion ? 4000 : 250);
            // Look through every displayable item
            for (int i = 0;
                 i < concentricPosition.length;
                 i += 2)
                // If this item is occupied
                if (concentricPosition[i] != -1) {
                    // Display the rainbow graphic at that location
                    Decor.drawSparkleTiles
                            (gr
                                    , concentricPosition[i]
                                    , concentricPosition[i + 1]
                                    , 20
                                    , 20
                                    , 5
                                    , (float)
                                    (currentTime
                                            - concentricAnimationStartTime[i / 2])
                                            / duration);
                    // If the item is supposed to fade away by now
                    if (System.currentTimeMillis()
                            - concentricAnimationStartTime[i / 2]
                            > timeScale)
                        // Empty the item from the grid
                        concentricPosition[i] = -1;
                }
        }
    }
}
