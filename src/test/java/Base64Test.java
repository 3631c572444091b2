/*
 * Checks Base64.decode on padded and unpadded groups and on bytes that use the last two alphabet
 * characters. It also checks that decode reverses encode and that malformed input raises
 * IllegalArgumentException.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class Base64Test {

  @Test
  public void decodesPaddedAndUnpaddedGroups() {
    // Four characters yield three bytes; one '=' yields two bytes, and two '=' yield one.
    assertArrayEquals("Man".getBytes(), Base64.decode("TWFu"));
    assertArrayEquals("Ma".getBytes(), Base64.decode("TWE="));
    assertArrayEquals("M".getBytes(), Base64.decode("TQ=="));
    assertArrayEquals(new byte[] {(byte) 0xfb, (byte) 0xff}, Base64.decode("+/8="));
  }

  @Test
  public void decodeReversesEncode() {
    byte[] raw = {0, 1, 2, (byte) 200, 127, (byte) 255, 64};
    assertArrayEquals(raw, Base64.decode(new String(Base64.encode(raw))));
  }

  @Test(expected = IllegalArgumentException.class)
  public void refusesLengthNotMultipleOfFour() {
    Base64.decode("TWF");
  }

  @Test(expected = IllegalArgumentException.class)
  public void refusesCharacterOutsideAlphabet() {
    Base64.decode("TW*u");
  }
}
