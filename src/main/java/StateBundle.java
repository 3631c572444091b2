public final class StateBundle {

  Point first;

  Point second;

  Point third;

  int count;

  /**
   * All three points are created here, so they are never null after construction, and count starts
   * at 0.
   */
  StateBundle() {
    first = new Point();
    second = new Point();
    third = new Point();
  } // end of initializer

} // end of class StateBundle
