/*
 * Runs a path puzzle on a hexagonal grid. The constructor installs a HexGrid layout and sets the
 * tile kind, and most overrides only forward to PathPuzzle. moveUp and moveRight step the cursor
 * themselves when no menu is open, using the shifted flag to choose between two pairs of hex
 * directions.
 */
import javax.microedition.lcdui.Graphics;

public final class Gameplay extends PathPuzzle {
  public Gameplay(GameDisplay gameDisplay) {
    super(gameDisplay);
    this.layout = new HexGrid();
    this.layout.setMode(16);
    this.tileKind = 2;
  }
  public final void paint(Graphics graphics) {
    super.paint(graphics);
  }
  public final void update(float delta) {
    super.update(delta);
  }
  public final void updateUnits(float delta) {
    super.updateUnits(delta);
  }
  public final boolean placeUnits() {
    return super.placeUnits();
  }
  public final void onTouchMove(int startX, int startY, int endX, int endY) {
    super.onTouchMove(startX, startY, endX, endY);
  }
  public final void initGrid(int x, int y) {
    super.initGrid(x, y);
  }
  public final void onTouchRelease(int startX, int startY, int endX, int endY) {
    super.onTouchRelease(startX, startY, endX, endY);
  }
  public final void moveDown() {
    super.moveDown();
  }
  public final void moveUp() {
    if (this.menuOpen) {
      super.moveUp();
    } else {
      // Try one step; if the target is invalid, step back and retry with the other row parity.
      int direction = 5;
      int opposite = 2;
      if (this.shifted) {
        direction = 4;
        opposite = 1;
      }
      // Worked case with shifted false: the cursor steps in direction 5, and if no valid cell is
      // there it undoes with 2, flips shifted and tries 4, undoing with 1 if that also fails.
      // shifted is flipped back before returning, so only the cursor changes: one step when either
      // try succeeds, none when both fail.
      this.layout.setCell(this.cursor, direction, 1);
      if (!this.hasNode(this.cursor)) {
        this.layout.setCell(this.cursor, opposite, 1);
        this.shifted = !this.shifted;
        int retryDirection = 5;
        int retryOpposite = 2;
        if (this.shifted) {
          retryDirection = 4;
          retryOpposite = 1;
        }
        this.layout.setCell(this.cursor, retryDirection, 1);
        if (!this.hasNode(this.cursor)) {
          this.layout.setCell(this.cursor, retryOpposite, 1);
        }
        this.shifted = !this.shifted;
      }
    }
  }
  public final void moveRight() {
    if (this.menuOpen) {
      super.moveRight();
    } else {
      int direction = 1;
      int opposite = 4;
      if (this.shifted) {
        direction = 2;
        opposite = 5;
      }
      // Uses the same two-try scheme as moveUp with the pairs 1/4 and 2/5, where a target counts
      // as valid when hasNode reports true.
      this.layout.setCell(this.cursor, direction, 1);
      if (!this.hasNode(this.cursor)) {
        this.layout.setCell(this.cursor, opposite, 1);
        this.shifted = !this.shifted;
        int retryDirection = 1;
        int retryOpposite = 4;
        if (this.shifted) {
          retryDirection = 2;
          retryOpposite = 5;
        }
        this.layout.setCell(this.cursor, retryDirection, 1);
        if (!this.hasNode(this.cursor)) {
          this.layout.setCell(this.cursor, retryOpposite, 1);
        }
        this.shifted = !this.shifted;
      }
    }
  }
  public final void moveLeft() {
    super.moveLeft();
  }
}
