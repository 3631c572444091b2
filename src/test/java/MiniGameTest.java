/*
 * Plays the mini-game screens, hidden objects, jigsaw, anagram and scales, until each reports its
 * goal met. Their private fields are read and sometimes written by reflection, so a test can steer
 * the view, lay out pieces or build a known word instead of relying on chance. Each test starts a
 * fresh profile with tips off through play and removes it at the end. Moves come as taps and key
 * indexes through Phone, so they take the same path as a player's input.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class MiniGameTest {

  /**
   * A Class as owner reads a static field; any other object reads that object's own field.
   */
  private static Object field(Object owner, String name) throws Exception {
    Field f = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner instanceof Class ? null : owner);
  }

  /**
   * A fresh profile, the screen opened with its argument, and its tips closed so the first key
   * reaches the game.
   */
  private static void play(String profile, int screen, int arg) {
    Phone.boot();
    Phone.profile(profile);
    Phone.open(screen, arg);
    Phone.closeTips();
  }

  @Test
  public void aSceneIsFinishedByFindingEveryObjectAndAMissFindsNone() throws Exception {
    play("SEEKER", 7, 1);
    Menu scene = ScreenManager.currentScreen;
    int[] view = (int[]) field(scene, "viewPos");
    // A tap away from every object leaves foundCount at 0.
    Phone.tap(340, 560);
    assertEquals("a miss finds nothing", 0, ((Integer) field(scene, "foundCount")).intValue());
    // Each object takes four ints in a round's row, entries 1 and 2 being its position; the view
    // is set to 100 and 200 minus them, e.g. an object at 400, 500 gives -300, -300, and the tap
    // at 110, 210 follows.
    int[][] rounds = LevelData.objects[1];
    for (int round = 0; round < rounds.length; round++) {
      for (int i = 0; i < rounds[round].length; i += 4) {
        view[0] = 100 - rounds[round][i + 1];
        view[1] = 200 - rounds[round][i + 2];
        Phone.tap(110, 210);
        Phone.closeTips();
      }
    }
    assertTrue(((Boolean) field(scene, "gameOver")).booleanValue());
    SaveSlotManager.removeCurrent();
  }

  @Test
  public void theJigsawIsSolvedWhenEveryPieceIsPlaced() throws Exception {
    play("JIGSAW", 8, 0);
    boolean[] placed = (boolean[]) field(ScreenManager.currentScreen, "placed");
    assertEquals(12, placed.length);
    // One of resource 14 per piece, so each hint is paid for and all are spent once every piece is
    // placed.
    GameState.current.resources[14] = placed.length;
    for (int i = 0; i < placed.length; i++) {
      assertFalse(((Boolean) field(ScreenManager.currentScreen, "solved")).booleanValue());
      // Key index 6 opens the list and item 45 uses a hint; the puzzle must stay unsolved until
      // the last piece.
      Phone.key(6);
      Phone.closeTips();
      Phone.tapItem(45);
    }
    assertTrue(((Boolean) field(ScreenManager.currentScreen, "solved")).booleanValue());
    assertEquals(0, GameState.current.resources[14]);
    SaveSlotManager.removeCurrent();
  }

  @Test
  public void theAnagramIsSolvedWhenTheLettersSpellThePhrase() throws Exception {
    play("SPELLER", 9, 0);
    StringBuffer answer = (StringBuffer) field(AnagramScreen.class, "answer");
    StringBuffer shuffled = (StringBuffer) field(AnagramScreen.class, "shuffled");
    assertEquals("GREENVALLEY", answer.toString());
    int cursor = 0;
    for (int i = 0; i < answer.length(); i++) {
      if (shuffled.charAt(i) == answer.charAt(i)) {
        continue;
      }
      // Finds a later position holding the letter needed at i that is not already in its own
      // place, so no correct letter is moved away.
      int j = i + 1;
      while (shuffled.charAt(j) != answer.charAt(i) || shuffled.charAt(j) == answer.charAt(j)) {
        j++;
      }
      // The cursor wraps modulo the word's length, e.g. 11 for GREENVALLEY, with one key index 3
      // press per step.
      for (; cursor != i; cursor = (cursor + 1) % answer.length()) {
        Phone.key(3);
      }
      Phone.key(4);
      for (; cursor != j; cursor = (cursor + 1) % answer.length()) {
        Phone.key(3);
      }
      // The first select picks position i and the second, at j, swaps; the puzzle may not report
      // solved before that swap.
      assertFalse(((Boolean) field(ScreenManager.currentScreen, "solved")).booleanValue());
      Phone.key(4);
    }
    assertEquals(answer.toString(), shuffled.toString());
    assertTrue(((Boolean) field(ScreenManager.currentScreen, "solved")).booleanValue());
    SaveSlotManager.removeCurrent();
  }

  @Test
  public void aHintThatPlacesTheLastLetterSolvesTheAnagram() throws Exception {
    play("HINTER", 9, 0);
    StringBuffer shuffled = (StringBuffer) field(AnagramScreen.class, "shuffled");
    shuffled.setLength(0);
    // The answer with its first two letters exchanged, so one hint placing the last wrong letter
    // finishes it.
    shuffled.append("RGEENVALLEY");
    GameState.current.resources[14] = 1;
    Phone.key(6);
    Phone.closeTips();
    Phone.tapItem(45);
    assertEquals("GREENVALLEY", shuffled.toString());
    assertTrue(((Boolean) field(ScreenManager.currentScreen, "solved")).booleanValue());
    SaveSlotManager.removeCurrent();
  }

  @Test
  public void aLetterPickedBeforeLeavingIsNotSwappedIntoTheNextWord() throws Exception {
    play("LEAVER", 9, 0);
    // Ten steps and a select leave a letter picked when the screen is reopened on the next word.
    for (int i = 0; i < 10; i++) {
      Phone.key(3);
    }
    Phone.key(4);
    Phone.open(9, 1);
    Phone.closeTips();
    String word = field(AnagramScreen.class, "shuffled").toString();
    Phone.key(4);
    assertEquals("the first tap only picks a letter", word, field(AnagramScreen.class, "shuffled").toString());
    SaveSlotManager.removeCurrent();
  }

  @Test
  public void aTapWherePiecesOverlapTurnsTheOneOnTop() throws Exception {
    play("OVERLAP", 8, 0);
    Menu jigsaw = ScreenManager.currentScreen;
    boolean[] placed = (boolean[]) field(jigsaw, "placed");
    int[][] pos = (int[][]) field(jigsaw, "piecePos");
    for (int i = 0; i < placed.length; i++) {
      // Only pieces 1 and 4 stay unplaced, both at 180, 400 with their third entry 0.
      placed[i] = i != 1 && i != 4;
    }
    int[] top = {180, 400, 0};
    pos[1] = (int[]) top.clone();
    pos[4] = (int[]) top.clone();
    Phone.tap(180, 400);
    // Only the piece drawn on top changes its third entry; the other stays at 0.
    assertTrue("piece one, painted last, turns", pos[1][2] != 0);
    assertEquals(0, pos[4][2]);
    SaveSlotManager.removeCurrent();
  }

  @Test
  public void theScalesPassToTheNextObjectWhenTheWeightsEqualTheTarget() throws Exception {
    // The first target is entry 0 for set 0 and entry 9 for set 1.
    int[] firstTarget = {0, 9};
    for (int set = 0; set < 2; set++) {
      play("WEIGHER" + set, 6, set);
      Menu scales = ScreenManager.currentScreen;
      int target = ((int[]) field(BalanceScreen.class, "targetSums"))[firstTarget[set]];
      int selected = 0;
      // Each set bit of the target selects the weight of that index, e.g. a target of 5 selects
      // weights 0 and 2 by a select, two steps and another select.
      for (int bit = 0; bit < 8; bit++) {
        if ((target & (1 << bit)) != 0) {
          for (; selected != bit; selected++) {
            Phone.key(3);
          }
          Phone.key(4);
        }
      }
      // Waiting over a second and running frames lets the screen move on to the next object, so
      // levelIndex becomes 1.
      Thread.sleep(1100);
      Phone.frames(2);
      Phone.closeTips();
      assertEquals("set " + set, 1, ((Integer) field(scales, "levelIndex")).intValue());
      SaveSlotManager.removeCurrent();
    }
  }
}
