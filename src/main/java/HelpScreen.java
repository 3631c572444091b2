/*
 * Sets up a PathPuzzle screen with its own DirectionGrid in mode 28 and tile kind 0; every other
 * method here only calls the PathPuzzle version.
 */
import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends PathPuzzle {
   public HelpScreen(GameDisplay display) {
      super(display);
      this.layout = new DirectionGrid();
      this.layout.setMode(28);
      this.tileKind = 0;
   }

   /**
    * No override adds behaviour, so changing how this screen draws, updates or handles touch means
    * changing PathPuzzle or giving one of these methods a body.
    */
   public final void paint(Graphics graphics) {
      super.paint(graphics);
   }

   public final void update(float delta) {
      super.update(delta);
   }

   public final void updateUnits(float delta) {
      super.updateUnits(delta);
   }

   public final void onTouchMove(int x1, int y1, int x2, int y2) {
      super.onTouchMove(x1, y1, x2, y2);
   }

   public final void initGrid(int columns, int rows) {
      super.initGrid(columns, rows);
   }

   public final void onTouchRelease(int x1, int y1, int x2, int y2) {
      super.onTouchRelease(x1, y1, x2, y2);
   }
}
