/*
 * MIDlet lifecycle entry point that builds the game canvas on first start, drives the game from a
 * background thread and tears everything down once on destroy. startApp starts the thread, which
 * waits until running is set and a displayable is current, then repaints until the canvas is
 * shown, loads config and font, and loops updating and repainting about every 15 ms. Pausing
 * clears keys and stops sound, and resuming re-enables sound.
 */
import javax.microedition.lcdui.Display;

public final class Enter extends BaseMidlet implements Runnable {
    public static Enter instance;
    public static GameCanvas mainCanvas;
    public static boolean running;
    private static Thread thread;
    private static long lastFrameTime;
    /**
     * True until the first startApp; a later startApp resumes instead, and destroyApp called while
     * still true only notifies.
     */
    private static boolean firstLaunch = true;
    public static String[] names;
    public static String[] tagNames;
    public static int lastIndex = -1;
    public static int counter;
    public static boolean ready = false;
    public static int state = 0;
    /**
     * Set once by destroyApp so teardown runs a single time and later pause calls do nothing.
     */
    private static boolean destroyed = false;
    public static SoundPlayer engine;

    public Enter() {
        instance = this;
    }

    protected final void startApp() {
        if (firstLaunch) {
            firstLaunch = false;
            mainCanvas = new GameCanvas();
            // The thread can start before setCurrent and before running is true, because run()
            // polls for both.
            thread = new Thread(this);
            thread.start();
            if (mainCanvas == null) {
                Display.getDisplay(instance).setCurrent(mainCanvas);
            } else {
                Display.getDisplay(instance).setCurrent(mainCanvas);
            }
        } else {
            resumeGame();
        }
        running = true;
    }

    protected final void pauseApp() {
        if (destroyed) return;
        pauseGame();
        notifyPaused();
    }

    public static void pauseGame() {
        if (destroyed) return;
        // suppressSound doubles as the paused flag, so repeated pause calls return here until
        // resumeGame clears it.
        if (AppBootstrap.suppressSound) return;
        AppBootstrap.suppressSound = true;
        GameCanvas.clearKeys();
        if (engine != null) {
            // A value of -1 means no sound is playing, so there is nothing to stop.
            if (AppBootstrap.currentSound != -1) {
                engine.stopOne(AppBootstrap.currentSound);
            }
            engine.stop2();
        }
        if (ScreenManager.currentScreen != null) {
            ScreenManager.currentScreen.onActivate();
        }
    }

    protected final void destroyApp(boolean unconditional) {
        // Destroying before the first start, or a second time, skips saving settings and releasing
        // sound.
        if (destroyed || firstLaunch) {
            notifyDestroyed();
            return;
        }
        destroyed = true;
        running = false;
        AppBootstrap.saveSettings();
        Display.getDisplay(this).setCurrent(null);
        AppBootstrap.releaseSound();
        SdkMain.shutdown();
        System.gc();
        notifyDestroyed();
    }

    protected final void initGame() {
        try {
            mainCanvas.repaintNow();
        } catch (Exception e) {
        }
    }

    public final void run() {
        while (!running || Display.getDisplay(this).getCurrent() == null) {
            AppUtilities.sleep(100L);
        }
        Thread.yield();
        // Repaints every 15 ms until the canvas becomes the current displayable, so its size below
        // is read from a shown canvas.
        do {
            mainCanvas.repaintNow();
            AppUtilities.sleep(15L);
        } while (Display.getDisplay(instance).getCurrent() != mainCanvas);

        AppUtilities.sleep(100L);
        Decor.screenWidth = mainCanvas.getWidth();
        Decor.screenHeight = mainCanvas.getHeight();
        try {
            try {
                try {
                    // A config load failure is only printed; font loading and initialization still
                    // run.
                    AppBootstrap.loadConfig("/sn8p", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BitmapFont.loadFont("/f");
                AppBootstrap.initialize();
                AppBootstrap.selectFont();
            } catch (Exception e) {
                e.printStackTrace();
            }

            lastFrameTime = System.currentTimeMillis();
            while (running) {
                try {
                    ScreenManager.update();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Skips the repaint if running was cleared while updating.
                if (!running) break;

                Thread.yield();
                mainCanvas.repaintNow();

                long elapsed = System.currentTimeMillis() - lastFrameTime;
                // Paces frames to about 15 ms: elapsed 4 gives a sleep of 11, elapsed 12 gives 3,
                // which is raised to the 5 ms floor.
                long sleepMs = 15L - elapsed;
                if (sleepMs < 5L) sleepMs = 5L;
                try {
                    Thread.sleep(sleepMs);
                } catch (InterruptedException e) {
                }

                // A frame that took over 3 seconds means the app was suspended
                if (System.currentTimeMillis() - lastFrameTime > 3000L) {
                    // Both branches move the clock pause to 500 ms after the last frame; only a
                    // clock that was not paused also reactivates the current screen.
                    if (GameClock.isPaused()) {
                        GameClock.pauseAt(lastFrameTime + 500L);
                    } else {
                        GameClock.pauseAt(lastFrameTime + 500L);
                        if (ScreenManager.currentScreen != null) {
                            ScreenManager.currentScreen.onActivate();
                        }
                    }
                }
                lastFrameTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Leaving the loop, including after an uncaught exception, ends the app unless it is
        // already destroyed.
        if (!destroyed) {
            destroyApp(true);
        }

    }

    public static void resumeGame() {
        AppBootstrap.suppressSound = false;
        state = 5;
        ready = true;
    }


}
