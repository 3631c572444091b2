/*
 * Drives the main menu's list screens, the options toggles, the profile name entry, the
 * achievement grid, the exit question and tips, by tapping items and pressing key indexes as Phone
 * does. Taps on the letter grid and the OK button are placed with the same sums the screen lays
 * them out with, so each lands inside its target. Tests that add a profile remove it at the end,
 * and the options test toggles back what it changed.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class MenuTest {

  @Test
  public void optionsToggleSoundAndTipsAndTheirLabels() {
    Phone.boot();
    Phone.open(2, 1);
    boolean sound = AppBootstrap.soundOn;
    // The sound label is read before the toggle, so a change of text proves the label follows the
    // setting.
    String soundLabel = BitmapFont.getMessage(-2);
    Phone.tapItem(-2);
    assertEquals(!sound, AppBootstrap.soundOn);
    assertFalse(soundLabel.equals(BitmapFont.getMessage(-2)));
    boolean tips = GameState.current.hintsEnabled;
    Phone.tapItem(-4);
    assertEquals(!tips, GameState.current.hintsEnabled);
    // The label shows the new value: when tips were on before the tap, it now reads "Tips: No".
    assertEquals("Tips: " + (tips ? "No" : "Yes"), BitmapFont.getMessage(-4));
    // Toggling both again restores the settings for later tests that share the single boot.
    Phone.tapItem(-4);
    Phone.tapItem(-2);
  }

  @Test
  public void profilesAreAddedRefusedSwitchedAndRemovedFromTheMenu() {
    Phone.boot();
    Phone.open(2, 2);
    int before = SaveSlotManager.size();
    // Item 26 opens the name entry in state 3; key index 7 confirms it.
    Phone.tapItem(26);
    assertEquals(3, ScreenManager.currentScreen.state);
    Phone.key(7);
    assertEquals("an empty name is refused", 3, ScreenManager.currentScreen.state);
    // Two steps of key index 3 and a select with key index 4 type the third letter, "C".
    Phone.key(3);
    Phone.key(3);
    Phone.key(4);
    Phone.key(7);
    assertEquals(2, ScreenManager.currentScreen.state);
    assertEquals(before + 1, SaveSlotManager.size());
    assertEquals("C", GameState.current.getLabel());

    Phone.tapItem(26);
    Phone.key(3);
    Phone.key(3);
    Phone.key(4);
    Phone.key(7);
    assertEquals("a name in use is refused", 3, ScreenManager.currentScreen.state);
    // Key index 6 leaves the refused entry and returns to the profile list in state 2.
    Phone.key(6);

    // Key index 3 moves to another profile and key index 2 comes back to "C"; item 27 then asks in
    // state 5 and key index 7 removes it.
    Phone.key(3);
    assertFalse("switched", "C".equals(GameState.current.getLabel()));
    Phone.key(2);
    assertEquals("C", GameState.current.getLabel());
    Phone.tapItem(27);
    assertEquals(5, ScreenManager.currentScreen.state);
    Phone.key(7);
    assertEquals(before, SaveSlotManager.size());
    assertFalse(SaveSlotManager.containsEntry("C"));
  }

  @Test
  public void aRefusedTapOnOkIsForgottenAndTheNextLetterOnlyTypes() {
    Phone.boot();
    Phone.open(2, 2);
    int before = SaveSlotManager.size();
    Phone.tapItem(26);
    // A tap near the bottom-left corner hits OK; with an empty name it is refused.
    Phone.tap(10, Decor.screenHeight - 2);
    assertEquals("an empty name is refused", 3, ScreenManager.currentScreen.state);
    // The letter grid has seven columns, so letter 9 sits in column 2, row 1; with a screen 360
    // wide the tap falls at x = 51 * 2 + 25 = 127, the middle of that cell.
    int letter = 9;
    int startY = 42 + Layout.heights[68] + 6;
    int listHeight = Decor.screenHeight - startY - Layout.heights[82] - 24 - Layout.heights[66] - 6;
    Phone.tap(Decor.screenWidth / 7 * (letter % 7) + Decor.screenWidth / 14,
        startY + listHeight / 4 * (letter / 7) + listHeight / 8);
    assertEquals("J stays in the field", 3, ScreenManager.currentScreen.state);
    assertEquals(before, SaveSlotManager.size());
    // Press and release coordinates set together reach the screen within one frame, and the OK
    // they hit now creates the profile "J".
    GameCanvas.pointerX = GameCanvas.releaseX = 10;
    GameCanvas.pointerY = GameCanvas.releaseY = Decor.screenHeight - 2;
    Phone.frames(2);
    assertEquals("a tap pressed and released within one frame", before + 1, SaveSlotManager.size());
    assertEquals("J", GameState.current.getLabel());
    SaveSlotManager.removeCurrent();
  }

  @Test
  public void aTapOnTheEmptyCellAfterTheLastAchievementSelectsTheLast() throws Exception {
    Phone.boot();
    Phone.open(2, 10);
    // Keys index 1 and index 3 walk the grid's selection to the cell whose title is kept as
    // beforeLast.
    for (int i = 0; i < 5; i++) {
      Phone.key(1);
    }
    for (int i = 0; i < 4; i++) {
      Phone.key(3);
    }
    String beforeLast = MainMenu.title;
    int row = 5;
    // Row 5 at the right edge is the empty cell after the last achievement; its y comes from the
    // grid's own scroll and row height.
    Phone.tap(Decor.screenWidth - 30, grid("scrollY") + row * grid("rowHeight"));
    Phone.key(2);
    // One press of key index 2 after the tap brings back the title read before it, which holds
    // when the tap selected the last achievement.
    assertEquals("the last one was selected", beforeLast, MainMenu.title);
  }

  /**
   * Reads a private static int of AchievementGrid by reflection.
   */
  private static int grid(String name) throws Exception {
    Field field = AchievementGrid.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.getInt(null);
  }

  @Test
  public void aListWhoseItemsAreAllRemovedStillRuns() {
    Phone.boot();
    Phone.open(2, 1);
    Menu options = ScreenManager.currentScreen;
    // Removing every item must bring itemCount to 0, and the frames after it must still run.
    for (int i = 0; i < options.itemIds.length; i++) {
      options.removeItem(i);
    }
    Phone.frames(2);
    assertEquals(0, options.itemCount);
  }

  @Test
  public void exitAsksFirstAndBackReturnsToTheMenu() {
    Phone.boot();
    Phone.open(2, 0);
    Phone.tapItem(117);
    assertEquals(4, ScreenManager.currentScreen.state);
    // Item 117 asks first: state 4 with message 118 as the title, and key index 6 goes back to
    // state 0.
    assertEquals(BitmapFont.getMessage(118), MainMenu.title);
    Phone.key(6);
    assertEquals(0, ScreenManager.currentScreen.state);
  }

  @Test
  public void aTipShowsOncePerProfile() {
    Phone.boot();
    SaveSlotManager.addRecord("TIPS1");
    Phone.open(2, 0);
    // queueUnlock returns true the first time a profile meets tip 37 and false after, and a new
    // profile meets it fresh.
    assertTrue(ScreenManager.currentScreen.queueUnlock(37));
    assertFalse(ScreenManager.currentScreen.queueUnlock(37));
    Phone.closeTips();
    SaveSlotManager.addRecord("TIPS2");
    assertTrue(ScreenManager.currentScreen.queueUnlock(37));
    Phone.closeTips();
    SaveSlotManager.removeCurrent();
    // Removing TIPS2 makes TIPS1 current again, and it still remembers the tip it has seen.
    assertEquals("TIPS1", GameState.current.getLabel());
    assertFalse(ScreenManager.currentScreen.queueUnlock(37));
    SaveSlotManager.removeCurrent();
  }
}
