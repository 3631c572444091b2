/**
 * Declares grid point operations: a mode setter, point transforms and move checks, shifting or
 * offsetting a point by a direction, bounds and centre queries, and wrapping or clamping a point.
 */
public interface GridOps {
   void setMode(int mode);

   Point transformPoint(Point point);

   Point rotatePoint(Point point);

   boolean canMove(Point from, Point to);

   Point shiftPoint(Point point, int direction);

   Point[] cornersOf(Point point);

   int getCount();

   void setCell(Point point, int direction, int distance);

   Point getMin();

   Point getMax();

   Point getOrigin();

   Point getCenter();

   Point wrapPoint(Point point);

   Point clampPoint(Point point);
}
