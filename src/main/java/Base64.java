public final class Base64 {
  private static char[] alphabet;

  private static byte[] decodeTable;

  static {
    System.getProperty("line.separator");
    alphabet = new char[64];
    // Create the encoder alphabet
    int i = 0;
    for (char c = 'A'; c <= 'Z'; c++) {
      alphabet[i++] = c;
    }
    for (char c = 'a'; c <= 'z'; c++) {
      alphabet[i++] = c;
    }
    for (char c = '0'; c <= '9'; c++) {
      alphabet[i++] = c;
    }
    alphabet[i++] = '+';
    alphabet[i++] = '/';

    // Fill the decoder alphabet
    decodeTable = new byte[128];
    // Bytes read as -1 mark characters outside the alphabet, which decode rejects.
    for (int j = 0; j != decodeTable.length; j++) {
      decodeTable[j] = (byte) 0xff; // -1
    }
    for (int j = 0; j != 64; j++) {
      // All alphabet characters are ASCII, so they index a 128-entry table.
      decodeTable[alphabet[j]] = (byte) j;
    }
  } // end of method static

  /**
   * Encodes the bytes of a string using Base64.
   * 
   * @param string the string to encode.
   * @return the encoded string.
   */
  public static String encodeString(final String string) {
    // getBytes() uses the platform default charset.
    return new String(encode(string.getBytes()));
  } // end of method encodeString


  public final static char[] encode(final byte[] raw) {
    int offset = 0;
    final int length = raw.length;
    // number of output characters before padding
    final int dataLength = ((length << 2) + 2) / 3;
    final char[] encoded = new char[((length + 2) / 3) * 4];
    for (int i = offset, j = 0; i < length + offset;) {
      final int b0 = raw[i++] & 0xFF;
      // Bytes missing from a final short group count as zero.
      final int b1 = (i < length + offset) ? raw[i++] & 0xFF : 0;
      final int b2 = (i < length + offset) ? raw[i++] & 0xFF : 0;

      final int o0 = b0 >>> 2;
      final int o1 = ((b0 & 3) << 4) | (b1 >>> 4);
      final int o2 = ((b1 & 0xf) << 2) | (b2 >>> 6);
      final int o3 = b2 & 0x3f;

      encoded[j++] = alphabet[o0];
      encoded[j++] = alphabet[o1];
      encoded[j] = j < dataLength ? alphabet[o2] : '=';
      j++;
      encoded[j] = j < dataLength ? alphabet[o3] : '=';
      j++;
    }
    return encoded;
  } // end of method encode


  /**
   * Decodes Base64 notation into a byte array.
   * 
   * @param s the string to decode.
   * @return the decoded bytes.
   */
  public final static byte[] decode(final String s) {
    int offset = 0;
    final char[] raw = s.toCharArray();
    int length = raw.length;
    if ((length % 4) != 0) {
      throw new IllegalArgumentException("Length of Base64 "
          + "encoded input string is not a multiple of 4.");
    }
    // Trailing '=' padding is dropped before sizing. 8 characters with one '=' give 7 * 3 / 4 = 5
    // bytes.
    while ((length > 0) && (raw[offset + length - 1] == '=')) {
      length--;
    }
    final int newLength = (length * 3) / 4;
    final byte[] decoded = new byte[newLength];
    int out = 0;
    for (int i = offset; i < length + offset;) {
      final char i0 = raw[i++];
      final char i1 = raw[i++];
      // Missing characters are filled with 'A', which decodes to zero.
      final char i2 = i < length + offset ? raw[i++] : 'A';
      final char i3 = i < length + offset ? raw[i++] : 'A';
      // Checked before the table lookup, because the table has only 128 entries.
      if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) {
        throw new IllegalArgumentException(
            "Illegal character in Base64 encoded " + "data.");
      }
      final byte b0 = Base64.decodeTable[i0];
      final byte b1 = Base64.decodeTable[i1];
      final byte b2 = Base64.decodeTable[i2];
      final byte b3 = Base64.decodeTable[i3];
      if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
        throw new IllegalArgumentException(
            "Illegal character in Base64 encoded " + "data.");
      }
      final int o0 = (b0 << 2) | (b1 >>> 4);
      final int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
      final int o2 = ((b2 & 3) << 6) | b3;

      decoded[out++] = (byte) o0;
      // Bytes past newLength come only from padding and are not written.
      if (out < newLength) {
        decoded[out++] = (byte) o1;
      }
      if (out < newLength) {
        decoded[out++] = (byte) o2;
      }
    }
    return decoded;
  } // end of method decode

  private Base64() {
  } // end of initializer

} // end of class Base64
