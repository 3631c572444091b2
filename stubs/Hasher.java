/**
 * STAND-IN for the SDK's packed string data: none ships.
 */
final class Hasher {
  private Hasher() {
  }

  static byte[][] getData() {
    return new byte[0][];
  }
}
