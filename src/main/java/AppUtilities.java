/*
 * Static helpers with no instances, grouped around the device: the record store, resources, HTTP,
 * text, numbers and the SDK's per-frame hooks. saveRecord and loadRecord share one layout, a store
 * holding a single record with id 1. The paint, input and blocking hooks ask SdkMain.loader and
 * fall back to doing nothing, or to false, when it is null. The random source and the counters
 * array are static and shared by every caller.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The SDK's platform helpers: record store, resources, text, numbers and the SDK's frame hooks.
 */
final class AppUtilities {

  static final Object lock = new Object();

  private static final Random random = new Random();

  /**
   * Six counters, each starting at 0.
   */
  private static final Counter[] counters = Counter.create(6, 0);

  private AppUtilities() {
  }

  static void sleep(long millis) {
    try {
      // An interrupt is swallowed, so the sleep can end early.
      Thread.sleep(millis);
    } catch (InterruptedException ignored) {
    }
  }

  static String decodeUtf(byte[] data, boolean scrambled) {
    try {
      // UnsupportedEncodingException is an IOException, so a device without UTF-8 falls back to
      // its default charset.
      return new String(data, "UTF-8");
    } catch (IOException e) {
      return new String(data);
    }
  }

  static byte[] toBytes(String text, boolean scrambled) {
    try {
      return text.getBytes("UTF-8");
    } catch (IOException e) {
      return text.getBytes();
    }
  }

  static byte[] encodeUtf(String text, int key, boolean scrambled) {
    return toBytes(text, scrambled);
  }

  static String encodeUtf(String text, boolean scrambled) {
    return text;
  }

  static String verify(String text, int key) {
    return text;
  }

  static String decodeString(String text, int key, boolean scrambled) {
    return text;
  }

  static void closeQuietly(InputStream in) {
    try {
      if (in != null) in.close();
    } catch (IOException ignored) {
    }
  }

  static void closeQuietly(OutputStream out) {
    try {
      if (out != null) out.close();
    } catch (IOException ignored) {
    }
  }

  /** The first record of the store, or null when the store is missing, empty or unreadable. */
  static RecordInputStream loadRecord(String name) {
    RecordStore store = null;
    try {
      // Opened with create set to false, so a missing store throws and the method returns null.
      store = RecordStore.openRecordStore(name, false);
      if (store.getNumRecords() == 0) return null;
      byte[] data = store.getRecord(1);
      // The stream reads a byte array already taken from the store, so closing the store in
      // finally leaves it readable.
      return new RecordInputStream(new ByteArrayInputStream(data == null ? new byte[0] : data));
    } catch (Exception e) {
      return null;
    } finally {
      // Each open is matched by a close here, even after a return or an exception.
      closeStore(store);
    }
  }

  /** Replaces the store's one record with data, creating the store when needed. */
  static void saveRecord(String name, byte[] data) throws Exception {
    RecordStore store = RecordStore.openRecordStore(name, true);
    try {
      // The first save adds the record. Later saves overwrite record 1, which loadRecord reads.
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(1, data, 0, data.length);
      }
    } finally {
      closeStore(store);
    }
  }

  static void deleteRecord(String name) {
    try {
      // A missing store also ends up in the ignored exception.
      RecordStore.deleteRecordStore(name);
    } catch (Exception ignored) {
    }
  }

  private static void closeStore(RecordStore store) {
    try {
      if (store != null) store.closeRecordStore();
    } catch (Exception ignored) {
    }
  }

  /** Splits at each separator, keeping empty tokens; null for null. */
  static String[] split(String text, char separator) {
    if (text == null) return null;
    Vector parts = new Vector();
    int start = 0;
    int index;
    // For example, "a,,b" with ',' gives "a", "", "b". A text with no separator, including "",
    // gives one token.
    while ((index = text.indexOf(separator, start)) >= 0) {
      parts.addElement(text.substring(start, index));
      start = index + 1;
    }
    parts.addElement(text.substring(start));
    return toStringArray(parts);
  }

  static String replaceAll(String text, String from, String to) {
    if (text == null || from == null || from.length() == 0) return text;
    StringBuffer out = new StringBuffer();
    int start = 0;
    int index;
    // Matches don't overlap and are found left to right: "aaa" with "aa" to "b" gives "ba".
    while ((index = text.indexOf(from, start)) >= 0) {
      out.append(text.substring(start, index)).append(to);
      start = index + from.length();
    }
    return out.append(text.substring(start)).toString();
  }

  static boolean isDigit(char c) { return Character.isDigit(c); }

  static boolean isUpperCase(char c) { return Character.isUpperCase(c); }

  static boolean isLowerCase(char c) { return Character.isLowerCase(c); }

  static String getAppProperty2(String name) {
    BaseMidlet midlet = SdkMain.getMidlet();
    return midlet == null ? null : midlet.getAppProperty(name);
  }

  static int parseIntOrDefault(String text, int defaultValue) {
    try {
      // Null, blank or non-numeric text ends in the catch. " 42 " gives 42, and "4x" gives the
      // default.
      return Integer.parseInt(text.trim());
    } catch (Exception e) {
      return defaultValue;
    }
  }

  static InputStream openResource(String name) {
    // The name is resolved against this class, so a name without a leading '/' is looked up beside
    // it.
    return name.length() == 0 ? null : AppUtilities.class.getResourceAsStream(name);
  }

  /** A number in [low, high). */
  static int randomInt(int low, int high) {
    // For example, (3, 7) gives 3 plus nextInt(4), so 3 to 6.
    return high <= low ? low : low + random.nextInt(high - low);
  }

  /** Hex digits to bytes, each XORed with key unless it is 0. */
  static byte[] hexToBytes(String hex, int key, boolean scrambled) {
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      // Each pair of hex digits becomes one byte: "0a" with key 1 gives 10 ^ 1 = 11. An odd last
      // digit is dropped.
      bytes[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ key);
    }
    return bytes;
  }

  static String[] toStringArray(Vector values) {
    String[] array = new String[values.size()];
    values.copyInto(array);
    return array;
  }

  /** True while the SDK has work of its own that the game's frame must wait for: none here. */
  static boolean runPeriodicTasks() {
    return false;
  }

  static void resetState() {
  }

  static void paint(Graphics g) {
    if (SdkMain.loader != null) SdkMain.loader.paint(g);
  }

  static boolean isThrottled() {
    return false;
  }

  static boolean isBlocked() {
    return SdkMain.loader != null && SdkMain.loader.isDirty();
  }

  static byte[] httpRequest(String url, String method, byte[] body) throws IOException {
    HttpConnection connection = (HttpConnection) Connector.open(url);
    InputStream in = null;
    try {
      // The method is set first, while the connection is still being set up, and the body is
      // written before the response is opened.
      connection.setRequestMethod(method);
      if (body != null) {
        OutputStream out = connection.openOutputStream();
        out.write(body);
        closeQuietly(out);
      }
      in = connection.openInputStream();
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      int b;
      while ((b = in.read()) >= 0) data.write(b);
      return data.toByteArray();
    } finally {
      closeQuietly(in);
      // Runs even when the request fails, so the stream and the connection are both released.
      connection.close();
    }
  }

  static boolean handleKey(int x, int y) {
    return SdkMain.loader != null && SdkMain.loader.isPointerOver(x, y);
  }

  static boolean handleClick(int x, int y, int type) {
    return SdkMain.loader != null && SdkMain.loader.contains(x, y);
  }

  /** The SDK's state string (its two locks), searched by SdkMain.isDebugHost for the debug marker. */
  static String getStateToken() {
    // The leading "" makes this string concatenation, not int addition.
    return "" + SdkMain.lockA + SdkMain.lockB;
  }

  /** The device's language, the first part of microedition.locale ("en-US" gives "en"). */
  static String getPlatformVendor() {
    String locale = System.getProperty("microedition.locale");
    if (locale == null) return null;
    int dash = locale.indexOf('-');
    // Falls back to '_' for forms such as "en_GB".
    if (dash < 0) dash = locale.indexOf('_');
    return dash < 0 ? locale : locale.substring(0, dash);
  }

  static Counter[] getCounters() {
    // The shared array itself is returned, so callers change the SDK's counters in place.
    return counters;
  }

  static void collectGarbage() {
    System.gc();
  }
}
