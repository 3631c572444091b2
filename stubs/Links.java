/**
 * STAND-IN for the SDK's link service (platform requests to a browser): nothing is opened, no network.
 */
final class Links {
  private Links() {
  }

  /** Like MIDlet.platformRequest: true would mean the MIDlet must exit first. Nothing is opened here. */
  static boolean isAllowed(String url) {
    return false;
  }

  static void verify(String url, String text) {
  }
}
