/*
 * Plays story scenes from a named profile and checks where each leads: scene 3 sets the first
 * progress flag and opens the map, scene 0 opens the hidden-object scene, scene 2 the map at stage
 * 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StoryTest {

  /** Plays a story scene to its end with the fire key. */
  private static void finishScene(int scene) {
    Phone.open(5, scene);
    assertTrue(ScreenManager.currentScreen instanceof LevelScreen2);
    // At most 10 presses, each followed by two frames, so a scene that never ends fails the
    // caller's checks instead of looping forever.
    for (int i = 0; i < 10 && ScreenManager.currentScreen instanceof LevelScreen2; i++) {
      Phone.key(4);
      Phone.frames(2);
    }
  }

  @Test
  public void finishingSceneThreeSetsItsFlagAndOpensTheMap() {
    Phone.boot();
    Phone.profile("STORY");
    finishScene(3);
    assertEquals(1, GameState.current.progress[0]);
    assertTrue(ScreenManager.currentScreen instanceof MapScreen);
    SaveSlotManager.removeCurrent();
  }

  @Test
  public void theIntroLeadsToTheTutorialAndSceneTwoToTheMap() {
    Phone.boot();
    Phone.profile("INTRO");
    finishScene(0);
    assertTrue(ScreenManager.currentScreen instanceof HiddenObjectScene);
    assertEquals(0, ScreenManager.currentScreen.state);
    finishScene(2);
    assertTrue(ScreenManager.currentScreen instanceof MapScreen);
    assertEquals(0, MapScreen.currentStage);
    assertEquals(0, GameState.current.stageIndex);
    SaveSlotManager.removeCurrent();
  }
}
