import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test helper: MicroEmulator's device (images, graphics, in-memory record store) in the test JVM, and the game
 * started once as Enter.run starts it. Frames are driven by the test thread.
 */
final class Phone {
  private static boolean booted;
  private static Image screen;
  /** The screen and its state right after the start. */
  static Menu bootScreen;
  static int bootState;

  private Phone() {
  }

  /** The device context only. */
  static synchronized void device() {
    // The device is built once; a non-null Enter.instance means it already exists.
    if (Enter.instance != null) {
      return;
    }
    try {
      Headless headless = new Headless();
      Field field = Headless.class.getDeclaredField("emulator");
      field.setAccessible(true);
      List args = new ArrayList();
      // Record store in memory, and a 360 by 640 screen.
      args.add("--rms");
      args.add("memory");
      args.add("--resizableDevice");
      args.add("360");
      args.add("640");
      ((Common) field.get(headless)).initParams(args,
          new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
          J2SEDevice.class);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    new Enter();
    Enter.mainCanvas = new GameCanvas();
    javax.microedition.lcdui.Display.getDisplay(Enter.instance).setCurrent(Enter.mainCanvas);
    // The off-screen image matches the game's screen size.
    screen = Image.createImage(Decor.screenWidth, Decor.screenHeight);
  }

  /** The game's start, as Enter.run does it: settings, fonts, initialize, first screen. */
  static synchronized void boot() {
    device();
    // The game starts once per JVM, so every test shares its state and removes the profiles it
    // adds.
    if (booted) {
      return;
    }
    booted = true;
    try {
      AppBootstrap.loadConfig("/sn8p", true);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    BitmapFont.loadFont("/f");
    AppBootstrap.initialize();
    AppBootstrap.selectFont();
    frames(2);
    bootScreen = ScreenManager.currentScreen;
    bootState = bootScreen.state;
  }

  /** The off-screen phone screen. */
  static Graphics graphics() {
    return screen.getGraphics();
  }

  /** A new profile, made current, with tips off so that no tip takes a key meant for the game. */
  static void profile(String name) {
    SaveSlotManager.addRecord(name);
    GameState.current.hintsEnabled = false;
  }

  /** n frames: update, then paint into an off-screen image. */
  static void frames(int n) {
    for (int i = 0; i < n; i++) {
      ScreenManager.update();
      Graphics g = screen.getGraphics();
      ScreenManager.paint(g);
    }
  }

  /** Opens a screen and runs the frames that build it. */
  static void open(int id, int arg) {
    ScreenManager.setScreen(id, arg);
    frames(2);
  }

  /** A key press of one frame, by key index (GameCanvas.keyStates). */
  static void key(int index) {
    // lastKeyTime is set to now; the key is held for exactly one frame.
    GameCanvas.lastKeyTime = System.currentTimeMillis();
    GameCanvas.keyStates[index] = true;
    frames(1);
    GameCanvas.keyStates[index] = false;
  }

  /** A tap as the canvas queues it: press, then release, each handled in a frame. */
  static void tap(int x, int y) {
    // Press coordinates are handled in one frame and release coordinates in the next.
    GameCanvas.pointerX = x;
    GameCanvas.pointerY = y;
    frames(1);
    GameCanvas.releaseX = x;
    GameCanvas.releaseY = y;
    frames(1);
  }

  /** Taps the row of a list item by its id, as Menu lays the list out. */
  static void tapItem(int id) {
    Menu menu = ScreenManager.currentScreen;
    int visible = Math.min(menu.itemCount, menu.visibleCount);
    // Style 100 centres the rows below a 108 px band. With 640 px and 5 rows of 40, the top is 108
    // + (640 - 108 - 200) / 2 = 274; other styles give (640 - 200) / 2 = 220.
    int top = menu.style == 100 ? 108 + ((Decor.screenHeight - 108 - visible * menu.rowHeight) >> 1)
        : (Decor.screenHeight - visible * menu.rowHeight) >> 1;
    int row = 0;
    // Rows count from topIndex and skip removed items, as the list draws them.
    for (int i = menu.topIndex; i < menu.itemIds.length && row < visible; i++) {
      if (!menu.removed[i]) {
        if (menu.itemIds[i] == id) {
          tap(Decor.screenWidth / 2, top + row * menu.rowHeight + menu.rowHeight / 2);
          return;
        }
        row++;
      }
    }
    throw new AssertionError("no item " + id);
  }

  /** The list shows the item. */
  static boolean hasItem(int id) {
    Menu menu = ScreenManager.currentScreen;
    for (int i = 0; menu.itemIds != null && i < menu.itemIds.length; i++) {
      if (menu.itemIds[i] == id && !menu.removed[i]) {
        return true;
      }
    }
    return false;
  }

  /** Closes every tip the screen has queued. */
  static void closeTips() {
    // At most 20 tips, each closed by key 4.
    for (int i = 0; i < 20 && !ScreenManager.currentScreen.pending.isEmpty(); i++) {
      key(4);
    }
  }
}
