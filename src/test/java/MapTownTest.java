/*
 * Drives the map and town screens of a fresh profile by key indexes and taps and checks the
 * screen, state and resources each step leaves. Progress flags and resources are set directly
 * before a screen opens, so the screen builds from them in its first frames. Every test removes
 * its profile at the end so the next one starts from the same set of profiles.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class MapTownTest {

  /** A new profile on the map of a stage whose intro is done. */
  private static void onMap(String name, int stage, int introFlag) {
    Phone.boot();
    Phone.profile(name);
    GameState.current.progress[introFlag] = 1;
    Phone.open(3, stage);
    Phone.closeTips();
  }

  @Test
  public void theRegionsLevelListLeadsToTheLevelScreen() {
    onMap("MAPPER", 1, 2);
    Phone.key(4);
    Phone.closeTips();
    Phone.key(3);
    Phone.key(4);
    Phone.frames(2);
    assertTrue(ScreenManager.currentScreen instanceof LevelScreen);
    // The key path picks the first level in stage 1's list, which loads level2-1-0 on a
    // TetrisScreen board, the same pairing LevelTest plays.
    assertEquals("level2-1-0", MapScreen.levelName);
    assertEquals(1, ScreenManager.currentScreen.state);
    assertTrue(LevelScreen.gameState.cursor instanceof TetrisScreen);
    SaveSlotManager.removeCurrent();
  }

  @Test
  public void aStageWhoseTasksAreMetIsCompleteAndTheStoryGoesOn() {
    Phone.boot();
    Phone.profile("FINISHER");
    GameState.current.progress[0] = 1;
    // Ten of resource 0 and one of resource 23 are given before the map opens, so stage 0's tasks
    // are met when it is built.
    GameState.current.resources[0] = 10;
    GameState.current.resources[23] = 1;
    Phone.open(3, 0);
    Phone.frames(3);
    Phone.closeTips();
    Phone.key(3);
    Phone.key(2);
    Phone.key(6);
    Phone.frames(2);
    assertTrue(ScreenManager.currentScreen instanceof LevelScreen2);
    // Resource 0 back at 0 shows the task's cost was taken when the stage completed.
    assertEquals(0, GameState.current.resources[0]);
    SaveSlotManager.removeCurrent();
  }

  @Test
  public void theTasksPanelWithOnlyItsTitleLeftStaysOnItsOnePageUnderTheArrows() throws Exception {
    Phone.boot();
    Phone.profile("PAGER");
    GameState.current.progress[0] = 1;
    GameState.current.progress[18] = 2;
    Phone.open(3, 0);
    Phone.closeTips();
    // Only the first task is left unmet, so the panel holds little more than its title and fits on
    // one page.
    GameState.current.satisfied = new boolean[] {false, true, true};
    Phone.key(6);
    Phone.tapItem(17);
    Phone.closeTips();
    // infoOpen is private, so it is read by reflection on the current screen.
    Field info = MapScreen.class.getDeclaredField("infoOpen");
    info.setAccessible(true);
    assertTrue(info.getBoolean(ScreenManager.currentScreen));
    Phone.key(3);
    Phone.key(2);
    // A tap near the right edge at y 200, where the page arrows are drawn, must not close the
    // panel.
    Phone.tap(Decor.screenWidth - 20, 200);
    assertTrue(info.getBoolean(ScreenManager.currentScreen));
    SaveSlotManager.removeCurrent();
  }

  /**
   * Opens the town, steps key index 3 once per building and selects with key index 4; tips are
   * closed after opening and after selecting so they cannot swallow the next key.
   */
  private static void selectBuilding(int building) {
    Phone.open(10, 0);
    Phone.closeTips();
    for (int i = 0; i < building; i++) {
      Phone.key(3);
    }
    Phone.key(4);
    Phone.closeTips();
  }

  @Test
  public void backFromTheTownsOptionsShowsTheTownsMenuAgain() {
    onMap("TOWNSMAN", 1, 2);
    Phone.open(10, 0);
    Phone.closeTips();
    Phone.key(6);
    // Whether the upgrade item shows is recorded here and compared after the round trip through
    // the options.
    boolean upgrade = Phone.hasItem(12);
    Phone.tapItem(113);
    assertTrue(Phone.hasItem(-4));
    Phone.key(6);
    assertEquals(2, ScreenManager.currentScreen.style);
    int[] items = {6, 17, 113, 114, 117};
    for (int i = 0; i < items.length; i++) {
      assertTrue(Phone.hasItem(items[i]));
    }
    assertEquals(upgrade, Phone.hasItem(12));
    Phone.tapItem(17);
    assertEquals("the tasks", 12, ScreenManager.currentScreen.state);
    SaveSlotManager.removeCurrent();
  }

  @Test
  public void buildUpgradeProduceAndTradeChangeTheResources() {
    onMap("BUILDER", 1, 2);
    int[] res = GameState.current.resources;
    selectBuilding(3);
    assertEquals("the build dialog opens", 10, ScreenManager.currentScreen.state);
    Phone.key(7);
    // With no stock the build is refused and the building's level stays -1.
    assertEquals("refused when short", -1, GameState.current.buildingLevels[3]);

    res[0] = 5;
    selectBuilding(2);
    Phone.key(7);
    assertEquals(0, GameState.current.buildingLevels[2]);
    // Five of resource 0 pay for building 2, which starts at level 0.
    assertEquals(0, res[0]);

    res[0] = 10;
    res[1] = 5;
    Phone.open(10, 0);
    Phone.closeTips();
    Phone.key(3);
    Phone.key(3);
    Phone.key(6);
    Phone.tapItem(12);
    Phone.closeTips();
    Phone.key(7);
    assertEquals("upgraded", 1, GameState.current.buildingLevels[2]);
    // Ten of resource 0 pay for the upgrade to level 1 and leave none.
    assertEquals(0, res[0]);

    res[0] = 3;
    selectBuilding(2);
    Phone.key(3);
    Phone.key(3);
    Phone.key(4);
    // Three of resource 0 give three of resource 8 and leave none, so the output is capped by the
    // input held.
    assertEquals("limited by the wood in stock", 3, res[8]);
    assertEquals(0, res[0]);

    res[0] = 5;
    res[1] = 5;
    selectBuilding(1);
    Phone.key(7);
    int coins = res[7];
    selectBuilding(1);
    assertEquals("the market", 2, ScreenManager.currentScreen.state);
    Phone.key(4);
    Phone.key(3);
    Phone.key(3);
    Phone.key(4);
    Phone.closeTips();
    // Selling two of resource 8 takes it from 3 to 1, adds 4 coins, 2 each, and puts 2 in the
    // market's stock.
    assertEquals("two planks sold", 1, res[8]);
    assertEquals(coins + 4, res[7]);
    assertEquals(2, GameState.current.marketStock[8]);

    Phone.key(3);
    Phone.closeTips();
    Phone.key(4);
    Phone.key(3);
    Phone.key(4);
    Phone.closeTips();
    // Buying one back costs 2 coins, leaving the coins at 4 - 2 = 2 above the start.
    assertEquals("one plank bought back", 2, res[8]);
    assertEquals(coins + 2, res[7]);

    // Building 1 is unbuilt and building 8 is at level 1, so the income shown comes from building
    // 8 alone: one each of resources 14 and 15.
    GameState.current.buildingLevels[1] = -1;
    GameState.current.buildingLevels[8] = 1;
    int hints = res[14];
    int bombs = res[15];
    TownBuildScreen.collectIncome();
    assertEquals("the magic tower pays by its own level", hints + 1, res[14]);
    assertEquals(bombs + 1, res[15]);
    SaveSlotManager.removeCurrent();
  }
}
