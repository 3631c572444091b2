/*
 * Checks how the main canvas turns key codes and pointer taps into the game's input state, and how
 * the screen manager swaps screens. The key test presses a code, reads back which slot of
 * GameCanvas.keyStates went true, then releases it. The pointer test counts how often a screen
 * hears one queued tap. Phone.boot runs first in every test because it creates Enter.mainCanvas
 * and the first screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class InputTest {

  /**
   * Returns the highest slot set by the press, or -1 when the code reaches none; the release must
   * then clear every slot, or the assertion inside fails.
   */
  private static int pressedIndex(int code) {
    GameCanvas.clearKeys();
    Enter.mainCanvas.keyPressed(code);
    int index = -1;
    for (int i = 0; i < GameCanvas.keyStates.length; i++) {
      if (GameCanvas.keyStates[i]) index = i;
    }
    Enter.mainCanvas.keyReleased(code);
    assertFalse(GameCanvas.anyKeyDown());
    return index;
  }

  @Test
  public void keysReachTheirIndexAndReleaseClearsThem() {
    Phone.boot();
    // The code -6, the left soft key in the next test, lands in slot 7, and -7 lands in slot 6.
    assertEquals(7, pressedIndex(-6));
    assertEquals(6, pressedIndex(-7));
    assertEquals(0, pressedIndex('2'));
    assertEquals(1, pressedIndex('8'));
    assertEquals(2, pressedIndex('4'));
    assertEquals(3, pressedIndex('6'));
    assertEquals(4, pressedIndex('5'));
    // The code the canvas reports for the UP game action reaches the same slot 0 as the '2' key.
    assertEquals(0, pressedIndex(Enter.mainCanvas.getKeyCode(javax.microedition.lcdui.Canvas.UP)));
    assertEquals(-1, pressedIndex('#'));
  }

  @Test
  public void aScreenReactsToTheLeftSoftKey() {
    Phone.boot();
    Phone.open(2, 17);
    Enter.mainCanvas.keyPressed(-6);
    Phone.frames(2);
    Enter.mainCanvas.keyReleased(-6);
    // Holding the key over two frames lets the screen see it before the release clears the slot.
    assertEquals(0, ScreenManager.currentScreen.state);
    assertTrue(AppBootstrap.soundOn);
  }

  @Test
  public void aQueuedTapReachesTheScreenOnce() {
    Phone.boot();
    final int[] presses = new int[1];
    ScreenManager.currentScreen = new Menu() {
      public void onPointerPressed(int x, int y) {
        presses[0]++;
      }

      public int[] buildItems() {
        return null;
      }

      public void onActivate() {
      }
    };
    Enter.mainCanvas.pointerPressed(10, 20);
    Phone.frames(3);
    assertEquals(1, presses[0]);
    // After the screen has handled the tap, pointerX is back at -1, which is why three frames
    // still deliver it only once.
    assertEquals(-1, GameCanvas.pointerX);
  }

  @Test
  public void setScreenReplacesTheScreenOnTheNextUpdateAndLoadsItsImages() {
    Phone.boot();
    Phone.open(2, 0);
    Decor.tileImages[12] = null;
    // setScreen only records the request: the main menu stays current until the next update, which
    // installs the new screen and loads tile image 12 that the test cleared.
    ScreenManager.setScreen(9, 0);
    assertTrue(ScreenManager.currentScreen instanceof MainMenu);
    ScreenManager.update();
    assertTrue(ScreenManager.currentScreen instanceof AnagramScreen);
    assertNotNull(Decor.tileImages[12]);
  }
}
