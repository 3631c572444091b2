/*
 * Holds one int that can be read, changed, copied and saved. writeTo stores it as a four-byte int,
 * and readFrom reads the same int back.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A mutable int held by the SDK (keys, record counts, licence results); instances also serve as monitors.
 */
final class Counter {
  private int value;

  Counter(int value) {
    this.value = value;
  }

  final int get() { return value; }

  final void set(int value) { this.value = value; }

  final void add(int delta) { value += delta; }

  final void copyFrom(Counter other) { value = other.value; }

  final int getKey() { return value; }

  final void readFrom(DataInputStream in) throws IOException { value = in.readInt(); }

  final void writeTo(DataOutputStream out) throws IOException { out.writeInt(value); }

  public final String toString() { return String.valueOf(value); }

  static Counter fromInt(int value) { return new Counter(value); }

  /**
   * Copies the value into a new instance, so later changes to either one leave the other as it is.
   */
  static Counter wrap(Counter other) { return new Counter(other.value); }

  static Counter[] create(int count, int value) {
    Counter[] counters = new Counter[count];
    // For example, create(6, 0) gives six separate counters, each starting at 0.
    for (int i = 0; i < count; i++) counters[i] = new Counter(value);
    return counters;
  }
}
