/**
 * STAND-IN for the SDK's player-account service (outside code that cannot be had here).
 * The instance side is the base of the game's profile class (GameState), whose hooks SaveSlotManager calls.
 * The static side answers the billing and online questions: "unpaid / not available".
 * Only a test's own call may set {@link #paid}, to follow a reward path, and sets it back.
 */
public abstract class Account {

  /** Billing answer of every stand-in: false = unpaid. Set by tests only. */
  static boolean paid = false;

  private static CommandHandler codec;

  abstract int getSlot();

  abstract void restoreIdentity(String[] entry);

  abstract void save();

  abstract boolean load(String[] entry);

  abstract boolean isValid();

  abstract void onRestored();

  abstract void onStart();

  abstract void onReset();

  abstract void clear();

  abstract void refresh();

  static synchronized CommandHandler getCodec() {
    if (codec == null) codec = new CommandHandler();
    return codec;
  }

  static void setup(int accountId, int mode) {
  }

  static void flush() {
  }

  static void release() {
  }

  /** No online service: no error texts (CodeException shows the code). */
  static String errorText(int code) {
    return null;
  }

  static boolean isUnlocked(long feature) {
    return false;
  }

  static boolean isSignedIn() {
    return paid;
  }

  static boolean isPremium() {
    return paid;
  }

  static boolean isOwned(int product) {
    return paid;
  }

  static boolean hasCredit(int product) {
    return paid;
  }

  static boolean hasCharges() {
    return paid;
  }

  static boolean canUse(int product) {
    return paid;
  }

  static boolean hasItems() {
    return paid;
  }

  static boolean hasItem(int product) {
    return paid;
  }

  static boolean isEnabled() {
    return paid;
  }

  static boolean hasProduct(int product) {
    return paid;
  }
}
