/*
 * Follows the game's route across screens: a new profile through the tutorial to the map, a quest
 * finished through the router, and a saved profile resumed. Scene screens are passed by repeated
 * key presses, and the tests check the screen and the profile values each route leaves.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RouteTest {

  /**
   * Presses key index 4 up to ten times while a LevelScreen2 scene is current, with frames after
   * each press so the scene can move on.
   */
  private static void finishScene() {
    for (int i = 0; i < 10 && ScreenManager.currentScreen instanceof LevelScreen2; i++) {
      Phone.key(4);
      Phone.frames(2);
    }
  }

  @Test
  public void playWithANewProfileLeadsThroughTheTutorialToTheMap() throws Exception {
    Phone.boot();
    Phone.profile("NEWGAME");
    Phone.open(2, 0);
    // Item 111 starts play, which for a new profile opens a LevelScreen2 scene first.
    Phone.tapItem(111);
    Phone.frames(2);
    assertTrue(ScreenManager.currentScreen instanceof LevelScreen2);
    finishScene();
    assertTrue(ScreenManager.currentScreen instanceof HiddenObjectScene);
    Phone.closeTips();
    Phone.key(11);
    Phone.closeTips();
    // Sleeping longer than Menu.delay lets the scene's timed step happen on the next frame.
    Thread.sleep(Menu.delay + 100);
    Phone.frames(1);
    Phone.closeTips();
    Phone.key(6);
    Phone.frames(2);
    finishScene();
    assertTrue(ScreenManager.currentScreen instanceof MapScreen);
    assertEquals(0, GameState.current.stageIndex);
    SaveSlotManager.removeCurrent();
  }

  @Test
  public void aQuestDoneThroughTheRouterSetsItsFlagAndGrantsTheTownBonus() {
    Phone.boot();
    Phone.profile("QUESTER");
    GameState.current.progress[0] = 1;
    Phone.open(3, 0);
    // The router's call marks progress flag 1 and gives one of resource 23 at once.
    ScreenRouter.navigate(-1, 7, 1);
    assertEquals(1, GameState.current.progress[1]);
    assertEquals(1, GameState.current.resources[23]);
    Phone.frames(2);
    int coins = GameState.current.resources[7];
    Phone.key(4);
    Phone.frames(2);
    assertTrue(ScreenManager.currentScreen instanceof MapScreen);
    // Back on the map the coins rise by entry 0 0 1 of TownBuildScreen.recipes, the town hall's
    // income.
    assertEquals("the town hall's income", coins + TownBuildScreen.recipes[0][0][1], GameState.current.resources[7]);
    SaveSlotManager.removeCurrent();
  }

  @Test
  public void progressSavedAndLoadedAgainMakesPlayContinueOnTheMap() {
    Phone.boot();
    Phone.profile("RESUMER");
    GameState.current.progress[0] = 1;
    GameState.current.progress[2] = 1;
    GameState.current.progress[4] = 1;
    Phone.open(3, 2);
    Phone.closeTips();
    GameState.current.resources[2] = 9;
    Phone.open(2, 0);
    // Closing the record and running init again reloads RESUMER from the store, as a restart
    // would.
    SaveSlotManager.closeCurrent();
    SaveSlotManager.init(GameState.class);
    assertEquals("RESUMER", GameState.current.getLabel());
    Phone.tapItem(111);
    Phone.frames(2);
    assertTrue(ScreenManager.currentScreen instanceof MapScreen);
    assertEquals(2, MapScreen.currentStage);
    // Play resumes on the map at stage 2 with the resource that was changed after the map opened.
    assertEquals(9, GameState.current.resources[2]);
    SaveSlotManager.removeCurrent();
  }
}
