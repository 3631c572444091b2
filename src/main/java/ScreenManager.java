/*
 * Runs the active screen's per-frame logic and drawing, and swaps screens on request. setScreen
 * only records the request. The next update call clears the old screen's entries in
 * Decor.tileImages, builds the new screen, loads its images and applies the argument as its state,
 * then returns without ticking it. update first handles orientation swaps, a saved screen size,
 * online waits and restarting sound, and paint has matching early exits that draw a placeholder
 * image instead of a screen.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenManager {

    public static Menu currentScreen;
    public static int screenId = -1;

    private static int pendingScreen = -1;
    private static int pendingArg = -1;

    /**
     * Keys are cleared and sound stopped as soon as the request is made, and screenId changes at
     * once, but currentScreen stays the old screen until the next update.
     */
    public static void setScreen(int id, int arg) {
        GameCanvas.clearKeys();
        AppBootstrap.stopSound();
        pendingScreen = id;
        pendingArg = arg;
        screenId = id;
    }

    public static void update() {
        PointerTracker.step();
        // While the orientation is swapped, each call pauses the clock and sleeps 100 ms, so no
        // screen logic runs.
        if (AppBootstrap.orientationSwapped) {
            GameClock.pause();
            try {
                Thread.sleep(100);
                return;
            } catch (Throwable t) {
                return;
            }
        }
        if (AppBootstrap.savedWidth != -1 && AppBootstrap.savedHeight != -1) {
            AppBootstrap.restoreScreenSize();
            return;
        }
        if (SdkMain.isOnline()) {
            AppUtilities.sleep(5);
            return;
        }
        // Sound restart countdown: each update decrements a positive Enter.state, and the restart
        // runs when it is 0. With state 3 and no earlier return, the fourth update restarts the
        // sound.
        if (Enter.ready && !AppBootstrap.suppressSound) {
            if (Enter.state == 0) {
                if (Enter.engine != null && AppBootstrap.soundStarted && AppBootstrap.currentSound != -1) {
                    // The id is read before stop2 so the replayed sound is the one current on
                    // entry.
                    int id = AppBootstrap.currentSound;
                    // With setting Z300 equal to 1, a feedback cue is played and the sleeps total
                    // 1600 ms, against 300 ms on the other path.
                    if (AppBootstrap.getInt("Z300", 0) == 1) {
                        AppUtilities.sleep(500);
                        AppBootstrap.playFeedback(4);
                        AppUtilities.sleep(500);
                        Enter.engine.stop2();
                        AppUtilities.sleep(500);
                    } else {
                        Enter.engine.stop2();
                        AppUtilities.sleep(200);
                    }
                    AppBootstrap.playSound(id, -1);
                    AppUtilities.sleep(100);
                }
                // Cleared whether or not a sound was replayed, so each arming of Enter.ready gives
                // at most one restart attempt.
                Enter.ready = false;
            } else if (Enter.state > 0) {
                Enter.state--;
            }
        }
        if (AppBootstrap.hasSession && SlideshowView.getState() == 1) {
            AppBootstrap.hasSession = false;
        }
        // A negative pointerMode halts screen logic and pending switches; paint shows provImage
        // instead.
        if (GameCanvas.pointerMode < 0) {
            return;
        }
        if (pendingScreen != -1) {
            if (currentScreen != null) {
                // release the images the old screen used
                int[] ids = currentScreen.buildItems();
                if (ids != null) {
                    for (int i = 0; i < ids.length; i++) {
                        Decor.tileImages[ids[i]] = null;
                    }
                }
                currentScreen = null;
                System.gc();
            }
            switch (pendingScreen) {
                case 2: currentScreen = new MainMenu(); break;
                case 3: currentScreen = new MapScreen(); break;
                case 4: currentScreen = new LevelScreen();
                    LevelScreen.loadLevel(MapScreen.levelName); break;
                // pendingArg reaches these constructors and, for every screen, setState below.
                case 5: currentScreen = new LevelScreen2(pendingArg); break;
                case 6: currentScreen = new BalanceScreen(); break;
                case 7: currentScreen = new HiddenObjectScene(pendingArg); break;
                case 8: currentScreen = new PuzzleScreen(pendingArg); break;
                case 9: currentScreen = new AnagramScreen(); break;
                case 10: currentScreen = new TownBuildScreen(); break;
            }
            if (currentScreen != null) {
                int[] ids = currentScreen.buildItems();
                if (ids != null) {
                    for (int i = 0; i < ids.length; i++) {
                        try {
                            // Id 12 loads "/i12.png"; a failed load is ignored and leaves that
                            // slot unchanged.
                            Image img = Image.createImage(new StringBuffer().append("/i").append(ids[i]).append(".png").toString());
                            Decor.tileImages[ids[i]] = img;
                        } catch (Exception e) {
                        }
                    }
                }
                System.gc();
            }
            currentScreen.setState(pendingArg);
            pendingScreen = -1;
            return;
        }
        // Message handling takes priority over updating the item list. onInit runs only when there
        // is neither a message nor an item list and pending is empty.
        if (currentScreen != null) {
            GameClock.tick();
            currentScreen.tick();
            if (currentScreen.messageId != -1) {
                currentScreen.handleMessages();
            } else if (currentScreen.itemIds != null) {
                currentScreen.update();
            } else if (currentScreen.pending.isEmpty()) {
                currentScreen.onInit();
            }
            GameCanvas.releaseTaps();
            // Press, drag and release are each delivered once, in that order, then reset to -1 so
            // a later frame does not replay them.
            if (GameCanvas.pointerX != -1) {
                currentScreen.onPointerPressed(GameCanvas.pointerX, GameCanvas.pointerY);
                GameCanvas.pointerX = -1;
            }
            if (GameCanvas.dragX != -1) {
                currentScreen.onPointerDragged(GameCanvas.dragX, GameCanvas.dragY);
                GameCanvas.dragX = -1;
            }
            if (GameCanvas.releaseX != -1) {
                currentScreen.onPointerReleased(GameCanvas.releaseX, GameCanvas.releaseY);
                GameCanvas.releaseX = -1;
            }
            if (pendingScreen != -1) {
                return;
            }
        }
    }

    public static void paint(Graphics g) {
        // pointerMode 0 draws nothing at all, not even a background.
        if (GameCanvas.pointerMode == 0) {
            return;
        }
        if (AppBootstrap.orientationSwapped && GameCanvas.pointerMode > 0) {
            if (AppBootstrap.extraImage == null) {
                try {
                    AppBootstrap.extraImage = Image.createImage("/other/noflip.png");
                    Thread.sleep(50);
                } catch (Throwable t) {
                }
            }
            int w = ((Displayable) Enter.mainCanvas).getWidth();
            int h = ((Displayable) Enter.mainCanvas).getHeight();
            g.setClip(0, 0, w, h);
            g.setColor(0);
            g.fillRect(0, 0, w, h);
            try {
                // Anchor 3 is HCENTER | VCENTER, so the image is centred on the canvas.
                g.drawImage(AppBootstrap.extraImage, w >> 1, h >> 1, 3);
            } catch (Throwable t) {
            }
            AppUtilities.sleep(100);
            return;
        }
        if (GameCanvas.pointerMode < 0) {
            int w = ((Displayable) Enter.mainCanvas).getWidth();
            int h = ((Displayable) Enter.mainCanvas).getHeight();
            g.setClip(0, 0, w, h);
            // Only mode -4 sets a fill colour; other negative modes fill with the colour the
            // Graphics already holds.
            if (GameCanvas.pointerMode == -4) {
                g.setColor(AppBootstrap.getInt("ProvColor", 0));
            }
            g.fillRect(0, 0, w, h);
            try {
                g.drawImage(AppBootstrap.provImage, w >> 1, h >> 1, 3);
            } catch (Throwable t) {
            }
            return;
        }
        if (currentScreen != null) {
            // While a switch is pending, the outgoing screen is not drawn.
            if (pendingScreen != -1) {
                return;
            }
            if (currentScreen.itemIds != null) {
                currentScreen.paintList(g);
            } else {
                currentScreen.clearBackground(g);
                Effects.render(g);
            }
            // Pending items and the message are painted last, so they sit above both the list and
            // the background-and-effects path.
            currentScreen.paintPending(g);
            currentScreen.paintMessage(g);
        }
    }
}
