/*
 * Plays shipped levels through the level screen to a win and checks what the profile then records.
 * Each run paints every piece in a colour of its own, so nothing can match by chance. It sets the
 * collected count three short of the total and makes a single three-piece match, by a drawn chain
 * or by a planted swap. Frames then run until LevelScreen.levelRunning turns true.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelTest {

  /** Plays the shipped level through the level screen to a win and checks the reward in the profile. */
  private static void win(String level, int kind, Class boardClass, boolean chain) {
    Phone.boot();
    Phone.profile("LEVEL" + level);
    MapScreen.levelName = level;
    Phone.open(4, kind);
    Phone.closeTips();
    GameBoard board = LevelScreen.gameState.cursor;
    assertEquals(boardClass, board.getClass());
    assertTrue(board.nodes.size() > 20);
    // Thirty frames, each with lastTick pushed 40 ms back, let the board finish its opening before
    // the test overwrites its colours.
    for (int i = 0; i < 30; i++) {
      LastTick.lastTick = System.currentTimeMillis() - 40;
      Phone.frames(1);
      Phone.closeTips();
    }
    Boards.uniqueColours(board);
    Point[] line = Boards.line(board);
    // Three short, so the one three-piece match fills the count exactly, e.g. a total of 50 starts
    // the match at 47.
    board.collected = board.total - 3;
    if (chain) {
      // A chain needs the three line cells in one colour, so the second and third take the first
      // one's colour.
      Boards.piece(board, line[1]).stateIndex = Boards.piece(board, line[0]).stateIndex;
      Boards.piece(board, line[2]).stateIndex = Boards.piece(board, line[0]).stateIndex;
      Boards.chain(board, line);
    } else {
      Boards.swap(board, line[2], Boards.plantMove(board, line));
    }
    // At most 60 frames; if the flag is still false after them, the next assertion fails with "the
    // level is won".
    for (int i = 0; i < 60 && !LevelScreen.levelRunning; i++) {
      LastTick.lastTick = System.currentTimeMillis() - 40;
      Phone.frames(1);
      Phone.closeTips();
    }
    assertTrue("the level is won", LevelScreen.levelRunning);
    Phone.closeTips();
    Phone.frames(1);
    // The resource slot chosen by kind ends at the board's total, and slot 7 holds at least the
    // coins the level paid.
    assertEquals(board.total, GameState.current.resources[kind]);
    assertTrue(GameState.current.resources[7] >= LevelScreen.coinsCollected);
    assertTrue(GameState.current.levelsDone[indexOf(level)]);
    SaveSlotManager.removeCurrent();
  }

  private static int indexOf(String level) {
    for (int i = 0; i < LevelScreen.levelCodes.length; i++) {
      // A level name matches a code only in the form "level" + code + "-0"; -1 comes back when
      // none matches.
      if (level.equals("level" + LevelScreen.levelCodes[i] + "-0")) return i;
    }
    return -1;
  }

  @Test
  public void aMissingLevelIsNotReportedAsLoaded() {
    Phone.boot();
    // A path with no level resource gives false, while a shipped level loads.
    assertFalse(new LevelLoader().loadLevel("/levels/none"));
    assertTrue(new LevelLoader().loadLevel("/levels/level1-0-0"));
  }

  @Test
  public void swapOnSquares() {
    win("level1-0-0", 0, ShapeBoard.class, false);
  }

  @Test
  public void swapOnDiamonds() {
    win("level2-1-0", 1, TetrisScreen.class, false);
  }

  @Test
  public void swapOnHexagons() {
    win("level3-1-0", 1, BlockPuzzleScreen.class, false);
  }

  @Test
  public void chainOnSquares() {
    win("level2-0-0", 0, HelpScreen.class, true);
  }

  @Test
  public void chainOnHexagons() {
    win("level3-0-0", 0, Gameplay.class, true);
  }
}
