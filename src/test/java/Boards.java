/**
 * Test helper: plays a board as the level screen's pointer does, in board coordinates.
 */
final class Boards {
  private Boards() {
  }

  /** Runs the board's frames, 40 ms each, painted, until nothing moves any more. */
  static void settle(GameBoard board) {
    // Each pass backdates the last tick by 40 ms, so every update sees a 40 ms frame however long
    // the real call took.
    for (int i = 0; i < 400; i++) {
      LastTick.lastTick = System.currentTimeMillis() - 40;
      board.update(1.0F);
      board.paint(Phone.graphics());
      Effects.render(Phone.graphics());
      // The first four frames never end the wait. An idle board then gets one more update and must
      // still be idle, so a pause between two steps does not count as settled.
      if (i > 3 && board.isIdle()) {
        LastTick.lastTick = System.currentTimeMillis() - 40;
        board.update(1.0F);
        if (board.isIdle()) {
          return;
        }
      }
    }
    // 400 frames of 40 ms is 16 s of game time.
    throw new AssertionError("the board does not settle");
  }

  /** Every piece a colour of its own: no line and no move anywhere. */
  static void uniqueColours(GameBoard board) {
    for (int i = 0; i < board.nodes.size(); i++) {
      Tracker piece = (Tracker) board.nodes.elementAt(i);
      // 100 + i differs for every piece, so no two pieces share a colour.
      piece.stateIndex = 100 + i;
      piece.phase = 0;
      piece.leftSide = -1;
      piece.rightSide = -1;
    }
  }

  static Tracker piece(GameBoard board, Point cell) {
    return board.nodeAt(cell);
  }

  /** Three cells in a line along direction 1 from the middle of the board. */
  static Point[] line(GameBoard board) {
    // Starts one column left of the middle: on 8 columns by 8 rows that is cell (3, 4).
    Point first = new Point(board.grid.columns / 2 - 1, board.grid.rows / 2);
    Point second = board.layout.shiftPoint(first, 1);
    return new Point[] {first, second, board.layout.shiftPoint(second, 1)};
  }

  static void press(GameBoard board, Point cell) {
    Point at = board.mapPoint(cell);
    board.onTouchMove(at.x, at.y, 0, 1);
  }

  static void drag(GameBoard board, Point cell) {
    Point at = board.mapPoint(cell);
    board.initGrid(at.x, at.y);
  }

  static void release(GameBoard board, Point cell) {
    Point at = board.mapPoint(cell);
    board.onTouchRelease(at.x, at.y, 0, 1);
  }

  /** A swap by two taps, as a player does it. */
  static void swap(GameBoard board, Point from, Point to) {
    press(board, from);
    release(board, from);
    press(board, to);
    release(board, to);
  }

  /** A chain drawn through the cells, then let go. */
  static void chain(GameBoard board, Point[] cells) {
    press(board, cells[0]);
    for (int i = 1; i < cells.length; i++) {
      drag(board, cells[i]);
    }
    release(board, cells[cells.length - 1]);
  }

  /** A neighbour of the line's last cell that is not on the line. */
  static Point beside(GameBoard board, Point[] line) {
    for (int d = 0; d < board.layout.getCount(); d++) {
      Point next = board.layout.shiftPoint(line[2], d);
      // Skips line[1] and the cell that would extend the line along direction 1, so the partner
      // lies off the line.
      if (board.hasNode(next) && !next.equals(line[1]) && !next.equals(board.layout.shiftPoint(line[2], 1))
          && board.layout.canMove(line[2], next)) {
        return next;
      }
    }
    throw new AssertionError("no neighbour");
  }

  /** Plants one move: the line's last piece swapped with the returned cell completes the line. */
  static Point plantMove(GameBoard board, Point[] line) {
    Point other = beside(board, line);
    // The neighbour takes the line's colour, so moving it into line[2] gives three alike.
    int colour = piece(board, line[0]).stateIndex;
    piece(board, line[1]).stateIndex = colour;
    piece(board, other).stateIndex = colour;
    return other;
  }
}
