/**
 * Keeps the last object passed to handle and sets dirty when one arrives.
 */
final class Flag implements Callback2 {
  boolean dirty;
  Object value;

  Flag() {
    dirty = false;
    value = null;
  }

  public final void handle(Object obj) {
    value = obj;
    dirty = true;
  }
}
