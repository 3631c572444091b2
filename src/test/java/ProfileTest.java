/*
 * Checks profiles as records: adding, refusing, switching, removing and reloading them from the
 * record store, plus the rules a profile's state must meet for stage tasks and achievements. Each
 * test makes its own profile, changes its GameState directly, calls the static checks and removes
 * the profile again.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ProfileTest {

  @Test
  public void profilesAreAddedRefusedSwitchedRemovedAndComeBackAfterARestart() {
    Phone.boot();
    int before = SaveSlotManager.size();
    // addRecord returns a non-negative index and makes the new profile current; a name in use or
    // null returns -1.
    assertTrue(SaveSlotManager.addRecord("ANNA") >= 0);
    assertEquals("ANNA", GameState.current.getLabel());
    assertEquals(-1, SaveSlotManager.addRecord("ANNA"));
    assertEquals(-1, SaveSlotManager.addRecord(null));
    GameState anna = GameState.current;
    anna.resources[0] = 12;
    anna.progress[3] = 1;
    anna.stageIndex = 2;
    anna.satisfied = new boolean[] {false, true, false, false, false};
    assertTrue(SaveSlotManager.selectNext() >= 0);
    assertNotSame(anna, GameState.current);
    SaveSlotManager.selectPrevious();
    assertEquals("ANNA", GameState.current.getLabel());

    // init rebuilds the current profile from the store, so a new object that carries ANNA's
    // resources, progress, stage and tasks shows they were saved.
    SaveSlotManager.init(GameState.class);
    assertNotSame(anna, GameState.current);
    assertEquals("ANNA", GameState.current.getLabel());
    assertEquals(12, GameState.current.resources[0]);
    assertEquals(1, GameState.current.progress[3]);
    assertEquals(2, GameState.current.stageIndex);
    assertTrue(GameState.current.satisfied[1]);

    SaveSlotManager.removeCurrent();
    assertEquals(before, SaveSlotManager.size());
    assertFalse(SaveSlotManager.containsEntry("ANNA"));
    // Removing all but one and then once more leaves a single profile, as "the last profile
    // stays".
    while (SaveSlotManager.size() > 1) {
      SaveSlotManager.removeCurrent();
    }
    SaveSlotManager.removeCurrent();
    assertEquals("the last profile stays", 1, SaveSlotManager.size());
  }

  @Test
  public void aStagesTasksAreDoneWhenTheProfileMeetsThem() {
    Phone.boot();
    SaveSlotManager.addRecord("TASKS");
    GameState state = GameState.current;
    state.stageIndex = 1;
    // The task flags are sized to stage 1's rule list; 4 of resource 1 does not meet them.
    state.satisfied = new boolean[Layout.rules[1].length];
    state.resources[1] = 4;
    assertFalse(RuleSet.applyRules());
    state.resources[1] = 14;
    state.buildingLevels[2] = 0;
    // With 14 of resource 1 and building 2 at level 0 the first task is met and costs 10, leaving
    // 4.
    assertTrue(RuleSet.applyRules());
    assertEquals("the stone is paid", 4, state.resources[1]);
    assertFalse(RuleSet.allSatisfied());
    state.resources[24] = 1;
    RuleSet.applyRules();
    // One of resource 24 meets the rest, so every task of the stage counts as done.
    assertTrue(RuleSet.allSatisfied());
    SaveSlotManager.removeCurrent();
  }

  @Test
  public void anAchievementUnlocksOnceWhenItsFactIsRecorded() {
    Phone.boot();
    SaveSlotManager.addRecord("ACHIEVER");
    GameState state = GameState.current;
    assertFalse(state.checkAchievements()[10]);
    state.modesVisited[2] = true;
    // Recording mode 2 as visited unlocks achievement 10 and sets modeIndex to it; the next check
    // no longer reports it.
    assertTrue(state.checkAchievements()[10]);
    assertEquals(10, GameState.modeIndex);
    assertTrue(state.isAchieved(10));
    assertFalse(state.checkAchievements()[10]);
    SaveSlotManager.removeCurrent();
  }

  @Test
  public void twoAchievementsMetAtOnceGiveTwoNoticesEachNamingItsOwn() {
    Phone.boot();
    Phone.profile("NOTICES");
    Phone.open(10, 0);
    Phone.closeTips();
    GameState.current.modesVisited[0] = true;
    GameState.current.modesVisited[1] = true;
    String[] notices = new String[2];
    // Each round pays income, runs a frame to show one notice and closes it, so two facts met
    // together give two notices in turn.
    for (int i = 0; i < 2; i++) {
      TownBuildScreen.collectIncome();
      Phone.frames(1);
      notices[i] = BitmapFont.currentText;
      Phone.key(4);
    }
    // Notices name the achievements by messages 732 + 8 and 732 + 9, after some leading text.
    assertTrue(notices[0].indexOf(BitmapFont.getMessage(732 + 8)) > 0);
    assertTrue(notices[1].indexOf(BitmapFont.getMessage(732 + 9)) > 0);
    SaveSlotManager.removeCurrent();
  }
}
