/**
 * STAND-IN for the SDK's promotion slideshow: never shown (state 0).
 */
final class SlideshowView {
  static boolean debugFlag = false;

  private SlideshowView() {
  }

  static void reset() {
  }

  static int getState() {
    return 0;
  }
}
