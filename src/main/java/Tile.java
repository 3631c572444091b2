/**
 * Holds one board cell's piece, position, origin and state byte, with flag bit 0 serving as the
 * lock; isAvailable needs a non-negative state, no piece and no lock.
 */
public final class Tile {
   Tracker piece;
   Point position = new Point();
   Point origin = new Point();
   byte state;
   private BitFlags flags = new BitFlags();

   public final Tracker getPiece() {
      return this.piece != null ? this.piece : null;
   }

   public final boolean isAvailable() {
      return this.state >= 0 && this.piece == null && !this.flags.isBit(0);
   }

   public final boolean isLocked() {
      return this.flags.isBit(0);
   }

   public final void setLocked(boolean locked) {
      this.flags.setBit(0, locked);
   }
}
