/**
 * STAND-IN for the SDK's in-app store (outside service): it answers "unpaid" (Account.paid).
 */
final class Store {
  private Store() {
  }

  static boolean isEnabled() {
    return Account.paid;
  }

  static boolean isOfferAvailable(int offer) {
    return Account.paid;
  }

  static boolean isAvailable() {
    return Account.paid;
  }

  static boolean isOwned(int product) {
    return Account.paid;
  }
}
