import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The MIDlet's full-screen canvas: paints the current screen and turns keys and taps into the game's input state.
 */
public final class GameCanvas extends Canvas implements CommandListener {
    /** 0 up, 1 down, 2 left, 3 right, 4 fire, 5 extra key, 6 right soft (back), 7 left soft (ok), 11 the '#' cheat key
     *  (only when /sn8p sets CHEAT: 1). */
    public static boolean[] keyStates = new boolean[12];
    public static long lastKeyTime;
    public static int idleCounter;
    /** Display phase: 0 nothing, below 0 a splash, 1 the game. */
    public static int pointerMode = 0;
    public static int pointerX = -1;
    public static int pointerY = -1;
    public static int dragX = -1;
    public static int dragY = -1;
    public static int releaseX = -1;
    public static int releaseY = -1;
    /** Key codes of the soft keys, two each (settings LSK1, LSK2, RSK1, RSK2): left is OK (7), right is Back (6). */
    public static int softLeftKey = -6;
    public static int fireKey = -6;
    public static int softRightKey = -7;
    public static int altFireKey = -7;

    /** The keys held on the keypad; a tap on the soft-key bar sets a soft key's state without holding it. */
    private static boolean[] held = new boolean[12];

    private Command leftCommand;
    private Command rightCommand;

    public GameCanvas() {
        setFullScreenMode(true);
    }

    public static void clearKeys() {
        for (int i = 0; i < keyStates.length; i++) {
            keyStates[i] = false;
        }
    }

    /** Run after the screen's update each frame: a tapped soft key has acted once, as a press and release. */
    public static void releaseTaps() {
        // Only soft keys 6 and 7 are let go; a held key stays down, while a tap from the bar or a
        // command lasts one frame.
        for (int i = 6; i <= 7; i++) {
            if (!held[i]) {
                keyStates[i] = false;
            }
        }
    }

    public static boolean anyKeyDown() {
        for (int i = 0; i < keyStates.length; i++) {
            if (keyStates[i]) {
                return true;
            }
        }
        return false;
    }

    public static void refreshDisplay() {
        if (Enter.mainCanvas != null) {
            Enter.mainCanvas.setFullScreenMode(true);
        }
    }

    public final void repaintNow() {
        repaint();
        serviceRepaints();
    }

    protected final void paint(Graphics g) {
        ScreenManager.paint(g);
        SdkMain.paint(g);
    }

    private static int keyIndex(int code) {
        // Left is tested first, so a code set as both a left and a right soft key counts as OK.
        if (code == softLeftKey || code == fireKey) {
            return 7;
        }
        if (code == softRightKey || code == altFireKey) {
            return 6;
        }
        // Without the cheat, '#' goes to mapKeyToAction like any other key.
        if (AppBootstrap.cheatEnabled && code == KEY_POUND) {
            return 11;
        }
        return Enter.instance.mapKeyToAction(code);
    }

    protected final void keyPressed(int code) {
        lastKeyTime = System.currentTimeMillis();
        idleCounter = 3;
        int index = keyIndex(code);
        // Indexes outside 0-11 are ignored.
        if (index >= 0 && index < keyStates.length) {
            keyStates[index] = held[index] = true;
        }
    }

    protected final void keyReleased(int code) {
        int index = keyIndex(code);
        if (index >= 0 && index < keyStates.length) {
            keyStates[index] = held[index] = false;
        }
    }

    protected final void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        PointerTracker.update(x, y, 1);
    }

    protected final void pointerDragged(int x, int y) {
        dragX = x;
        dragY = y;
        PointerTracker.update(x, y, 2);
    }

    protected final void pointerReleased(int x, int y) {
        releaseX = x;
        releaseY = y;
        PointerTracker.update(x, y, 0);
    }

    protected final void sizeChanged(int w, int h) {
        // Orientation 1 wants height at least width, 2 width at least height; a size of the wrong
        // shape is not saved and pauses a running game.
        AppBootstrap.orientationSwapped = (AppBootstrap.orientation == 1 && w > h) || (AppBootstrap.orientation == 2 && w < h);
        if (!AppBootstrap.orientationSwapped) {
            AppBootstrap.savedWidth = w;
            AppBootstrap.savedHeight = h;
        } else if (pointerMode == 1) {
            Enter.pauseGame();
        }
    }

    final void initCommands() {
        leftCommand = new Command("OK", Command.SCREEN, 1);
        rightCommand = new Command("Back", Command.BACK, 1);
        addCommand(leftCommand);
        addCommand(rightCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        // Sets the state without holding it, so releaseTaps clears it after one frame; any command
        // but OK counts as Back.
        keyStates[c == leftCommand ? 7 : 6] = true;
    }
}
