/**
 * STAND-IN for the SDK's store and installation verification: the licence data is absent, so it refuses.
 */
final class Platform {
  private Platform() {
  }

  static void init() {
  }

  static void verifyStoreOnly(byte[] data) {
  }

  /** Negative: not verified. */
  static int verifyStore(byte[] data) {
    return -1;
  }
}
