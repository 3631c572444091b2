/*
 * Exercises the match boards. It checks that the three grid kinds map cells to pixels and back,
 * that pieces fly along a straight line, and that new or shuffled boards start with nothing to
 * clear. It also covers swaps, chains, the move search and reaching the level total. Each board
 * comes from LevelScreen.loadLevel through start and is settled with the Boards helpers. load then
 * zeroes collected, so later counts reflect only the test's own moves.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BoardTest {

  /** A new level as the level screen starts it, settled. */
  private static GameBoard start(String level) {
    // Each call boots the phone again, so every board starts from fresh state.
    Phone.boot();
    new LevelScreen();
    LevelScreen.levelRunning = false;
    LevelScreen.loadLevel(level);
    GameBoard board = LevelScreen.gameState.cursor;
    Boards.settle(board);
    return board;
  }

  private static GameBoard load(String level) {
    GameBoard board = start(level);
    // Whatever settling cleared is discarded, so assertions count only later clears.
    board.collected = 0;
    return board;
  }

  @Test
  public void everyCellMapsToTheScreenAndBackAndReachesItsNeighbours() {
    GridOps[] grids = {new DirectionGrid(), new RotatedGrid(), new HexGrid()};
    // The cell size for each grid, in the same order as grids.
    int[] sizes = {28, 27, 16};
    for (int g = 0; g < grids.length; g++) {
      grids[g].setMode(sizes[g]);
      for (int x = 0; x < 7; x++) {
        for (int y = 0; y < 7; y++) {
          Point cell = new Point(x, y);
          // A cell taken to the screen by rotatePoint must come back unchanged through
          // transformPoint.
          assertEquals(cell, grids[g].transformPoint(grids[g].rotatePoint(cell)));
          for (int d = 0; d < grids[g].getCount(); d++) {
            // Every direction from every cell on a 7x7 area must give a neighbour that canMove
            // accepts.
            assertTrue(grids[g].canMove(cell, grids[g].shiftPoint(cell, d)));
          }
        }
      }
    }
  }

  @Test
  public void aPointNearEitherSideOfAHexCellMapsToThatCell() {
    HexGrid hex = new HexGrid();
    hex.setMode(16);
    for (int x = 0; x < 7; x++) {
      for (int y = 0; y < 7; y++) {
        Point cell = new Point(x, y);
        Point centre = hex.rotatePoint(cell);
        // At size 16, points 14 pixels left and right of a cell's centre still map to that cell.
        assertEquals(cell, hex.transformPoint(new Point(centre.x - 14, centre.y)));
        assertEquals(cell, hex.transformPoint(new Point(centre.x + 14, centre.y)));
      }
    }
  }

  @Test
  public void aPieceFliesStraightToItsCell() {
    Projectile flight = new Projectile();
    flight.launch(new Vector2D(30, 40), 0.1F, 0.0003F);
    flight.advance(flight.duration / 2);
    // x * 40 - y * 30 is zero only on the line from the origin to (30, 40), so halfway through,
    // the piece is on that line.
    assertEquals(0, flight.smoothed.xCoord * 40 - flight.smoothed.yCoord * 30, 0.5);
    flight.advance(flight.duration);
    assertEquals(30, flight.smoothed.xCoord, 0.01);
    assertEquals(40, flight.smoothed.yCoord, 0.01);
  }

  @Test
  public void aNewSwapLevelOnEachGridStartsWithNoLineToClear() {
    String[] levels = {"level1-0-0", "level2-1-0", "level3-1-0"};
    // Fifteen loads, five for each level, so several random fills are checked.
    for (int i = 0; i < levels.length * 5; i++) {
      assertEquals(levels[i % levels.length], 0, start(levels[i % levels.length]).collected);
    }
  }

  @Test
  public void aBoardWithNoMoveIsShuffledIntoNoLineToClear() {
    for (int i = 0; i < 5; i++) {
      GameBoard board = load("level1-0-0");
      // uniqueColours leaves the board with no move, so activateAll and settle must make a board
      // that still has nothing to clear.
      Boards.uniqueColours(board);
      board.activateAll();
      Boards.settle(board);
      assertEquals(0, board.collected);
    }
  }

  @Test
  public void aSwapThatLinesUpThreeClearsThemAndOneThatDoesNotIsUndone() {
    GameBoard board = load("level1-0-0");
    Boards.uniqueColours(board);
    Point[] line = Boards.line(board);
    Point other = Boards.beside(board, line);
    Tracker last = Boards.piece(board, line[2]);
    // This swap does not complete a line, so the piece that was at line[2] must be back there.
    Boards.swap(board, line[2], other);
    Boards.settle(board);
    assertSame("undone", last, Boards.piece(board, line[2]));
    assertEquals(0, board.collected);

    // plantMove returns a cell whose swap with line[2] lines up three.
    other = Boards.plantMove(board, line);
    Boards.swap(board, line[2], other);
    Boards.settle(board);
    assertTrue(board.collected >= 3);
  }

  @Test
  public void aChainOfThreeClearsOnReleaseAndAShorterOneDoesNot() {
    GameBoard board = load("level2-0-0");
    Boards.uniqueColours(board);
    Point[] line = Boards.line(board);
    // Copying stateIndex gives line[1] the colour of line[0], making a chain of two, one short of
    // a clear.
    Boards.piece(board, line[1]).stateIndex = Boards.piece(board, line[0]).stateIndex;
    Boards.chain(board, new Point[] {line[0], line[1]});
    Boards.settle(board);
    assertEquals(0, board.collected);

    Boards.piece(board, line[2]).stateIndex = Boards.piece(board, line[0]).stateIndex;
    Boards.chain(board, line);
    Boards.settle(board);
    assertEquals(3, board.collected);
  }

  @Test
  public void theMoveSearchFindsOnlyAPlantedMove() {
    GameBoard board = load("level1-0-0");
    Boards.uniqueColours(board);
    assertFalse(board.hasPendingMoves());
    Boards.plantMove(board, Boards.line(board));
    assertTrue(board.hasPendingMoves());
    GameBoard hex = load("level3-1-0");
    // level3-1-0 uses BlockPuzzleScreen, and its move search must also find nothing after
    // uniqueColours.
    assertTrue(hex instanceof BlockPuzzleScreen);
    Boards.uniqueColours(hex);
    assertFalse(hex.hasPendingMoves());
  }

  @Test
  public void theLevelEndsWhenCollectedReachesTotal() {
    GameBoard board = load("level1-0-0");
    Boards.uniqueColours(board);
    Point[] line = Boards.line(board);
    Point other = Boards.plantMove(board, line);
    // Three short of total, so one three-piece clear reaches it.
    board.collected = board.total - 3;
    Boards.swap(board, line[2], other);
    Boards.settle(board);
    assertTrue(LevelScreen.levelRunning);
    assertTrue(board.collected >= board.total);
  }
}
