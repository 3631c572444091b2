/**
 * STAND-IN for the SDK's feature and shop settings that the main menu asks (outside service):
 * no online features, no share link, and the shop only when "paid" (Account.paid).
 */
final class Config {
  private Config() {
  }

  static boolean hasFlag(long feature) {
    return false;
  }

  static boolean isLicensed() {
    return Account.paid;
  }

  static boolean checkSlot(int slot) {
    return Account.paid;
  }

  static int getMode() {
    return 0;
  }

  static boolean isUnlocked() {
    return false;
  }

  static String getShareCode() {
    return null;
  }
}
