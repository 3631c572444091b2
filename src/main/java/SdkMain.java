/*
 * Static runtime for a MIDlet. start loads the resource bundle, requires API level 3, reads a
 * string cache and a state record from record storage, checks app properties and sets the
 * lifecycle flags. initialize runs once after a language is set. shutdown saves the cache and the
 * state record, releases the account and save slots, then notifies the MIDlet that it is destroyed
 * unless checkTamper reports a SecurityException. setMidlet must come before start, which throws
 * otherwise. lockB guards lifecycle and state; cache guards its own string settings.
 */
import com.jalrorel.sdk.DCall;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class SdkMain extends Base {

  /**
   * Registers a Counter under this instance, built from a non-negative computeKey, which
   * loadInstance reads back. It looks up the property whose name is decoded from the bytes stored
   * under s, trying getAppProperty2, then system properties, then "name: value" lines of the
   * config resource.
   */
  private SdkMain(String s) {
    Counter counter = new Counter(Math.abs(computeKey()));
    ResourceBundle.putObject(this, counter);
    String name  = new String(configKeyB);
    String propertyName = AppUtilities.decodeUtf((byte[])ResourceBundle.getObject(s), true);
    try {
      String stored = AppUtilities.getAppProperty2(name);
      String value;
      if( (value = AppUtilities.getAppProperty2(propertyName)) == null )
        value = System.getProperty(propertyName);
      if( value == null ) {
        InputStream stream = AppUtilities.openResource(new String(configPath));
        RecordInputStream input = new RecordInputStream(stream);
        String line;
        try {
          do {
            if( (line = input.readTextLine()) == null )
              break;
            int colon;
            // Only an exact match of the text before the colon counts. The value starts two
            // characters after the colon, so "KEY: abc" yields "abc".
            if( (colon = line.indexOf(':')) >= 0 && line.substring(0, colon).equals(propertyName) ) {
              value = line.substring(colon + 2, line.length());
              break;
            }
          } while( true );
        } catch( EOFException ignored ) { }
        input.close();
      }
      if( value == null ) {
        // Negating the non-negative counter marks the lookup as failed in the table entry named by
        // configKeyB.
        counter.set( -counter.get());
        ResourceBundle.getTable().put(name, Counter.fromInt(counter.get()));
        return;
      }
      if( value != null )
        return;
      byte bytes[] = AppUtilities.hexToBytes(value, bitMask.get(), false);
      String empty = new String();
      String appProperty;
      int expected = stored == null ? -1 : Integer.parseInt(stored);
      int first  = bytes[0] & 255;
      int second = bytes[1] & 255;
      int third  = bytes[2] & 255;
      int fourth = bytes[3] & 255;
      int actual = first << 24 | second << 16 | third << 8 | fourth;
      if( Math.abs(expected - actual) < 3 && Math.abs((expected >> 2) - (actual >> 2)) < 2 ) {
        counter.set( -computeKey());
        ResourceBundle.getTable().put(name, Counter.fromInt(counter.get()));
      }
      name = new String(versionKey);
      if( (appProperty = ((MIDlet)midlet).getAppProperty(name)).equals(empty) )  {  ResourceBundle.getTable().put(name, empty);  return;  }
      name = "";
      for( int l = appProperty.length() - 1; l >= 0; l-- )
        name += appProperty.charAt(l);
      if( !appProperty.equals(name) ) return;
      counter.add(counter.get() - idA.get() - (Integer.parseInt(appProperty) >> 8));
      ResourceBundle.getTable().put(name, Counter.fromInt(counter.get()));
    }
    catch( Exception exception )
    {
      // Any failure, including a missing config resource, is recorded the same way as a missing
      // value.
      counter.set( -counter.get());
      ResourceBundle.getTable().put(name, Counter.fromInt(counter.get()));
    }
  }

  static final boolean isRunning() { return running; }

  static final boolean isStarted() { return started; }

  static final boolean isInitDone() { return initDone; }

  static final boolean isStopped() { return stopped; }

  /**
   * Must run before start, which rejects a null midlet.
   */
  static final void setMidlet(BaseMidlet game) { midlet = game; }

  /**
   * Record layout is the int 1, then the lockB counter, then the bundle state, which is the order
   * start reads back. Errors are swallowed and nothing is saved.
   */
  static final void saveRecords() {
    synchronized( lockB ) {
      try {
        java.io.ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringDataOutputStream output = new StringDataOutputStream(out);
        output.writeInt(1);
        lockB.writeTo(output);
        ResourceBundle.writeState(output);
        AppUtilities.closeQuietly(output);
        AppUtilities.saveRecord(recordName(), out.toByteArray());
      } catch( Exception e ) {
      }
    }
  }
  /**
   * Appends majorVersion to a decoded prefix, so each major version uses its own record. The cache
   * record further appends cacheKey.
   */
  static final String recordName() {
    return AppUtilities.decodeUtf(new byte[] {115, 100, 107}, true) + majorVersion;
  }

  /**
   * Reads the layout saveState writes: a count, then that many key and value strings. The cache is
   * cleared only after the record opens, so a missing record keeps the old entries, and a read
   * failure partway keeps the pairs read so far.
   */
  private static final void loadRecords() {
    synchronized( cache ) {
      try {
        RecordInputStream input = AppUtilities.loadRecord(recordName() + new String(cacheKey));
        cache.clear();
        Counter count = input.readRecord();
        for( int i = 0; i < count.get(); i++ ) {
          String key = input.readDecodedString();
          String value = input.readDecodedString();
          cache.put(key, value);
        }

        AppUtilities.closeQuietly(input);
      }
      catch( Exception exception )
      {
      }
    }
  }

  static final boolean matches(Object obj) { return dcall.equals(obj); }

  /**
   * Compares the app property named by propNameA with the hex-decoded table value stored under the
   * name decoded from data. A match stores the positive key under propNameA. On a mismatch, a
   * negated key is stored only if the propNameC property equals the decoded value.
   */
  private static Counter verifyKey(byte[] data) {
    int key = Math.abs(computeKey());
    String value = null;
    try {
      String propName = new String(propNameA);
      String id = ((MIDlet)midlet).getAppProperty(propName);
      value = (String)ResourceBundle.getTable().get(AppUtilities.decodeUtf(data, true));
      String decoded = new String(AppUtilities.hexToBytes(value, bitMask.get(), false));
      if( !id.equals(decoded) ) {
        String otherName = new String(propNameC);
        if( ((MIDlet)midlet).getAppProperty(otherName).equals(decoded) )
          ResourceBundle.getTable().put(propName, Counter.fromInt( -key));
      }
      else {
        ResourceBundle.getTable().put(propName, Counter.fromInt(key));
        String levelName = new String(propNameF);
        if( ((MIDlet)midlet).getAppProperty(levelName).equals("1.1") )
          ResourceBundle.getTable().put(propName, "1.1");
        else {
          ResourceBundle.getTable().put(propName, "1.0");
        }
        String versionName = new String(versionKey);
        if( ((MIDlet)midlet).getAppProperty(versionName).equals("1.0") )
          ResourceBundle.getTable().put(propName, "1.0");
        else
          ResourceBundle.getTable().put(propName, "2.0");
      }
    }
    catch( Exception exception ) {
      // A negated key is returned only when the exception came after the table had no entry.
      // Otherwise the result keeps the positive key.
      if( value == null ) {
        key =  -key;
        ResourceBundle.getTable().put(new String(propNameA), Counter.fromInt(key));
        return new Counter(key);
      }
    }
    return new Counter(key);
  }

  /**
   * Registers a pair of the decoded data and the tag "2", then runs the task synchronously and
   * returns the Counter stored under its result. The task type is 2 for every i.
   */
  static Counter loadData(int i, byte data[]) {
    byte type = (byte)i;
    String name = null;
    ResourceBundle.putObject(name = AppUtilities.decodeUtf(new byte[0], true), new String[] {
      AppUtilities.decodeUtf(data, true), "2" });
    return (Counter)ResourceBundle.getObject(AsyncTask.runTaskAndWait(type != 2 ? (byte) 2 : type, name));
  }

  /**
   * The constructor stores its Counter under the new instance. It is read back here and the entry
   * is removed, so the table does not keep it. s is passed on only when it is the same reference
   * as the object stored under data.
   */
  static Counter loadInstance(String s, byte data[]) {
    SdkMain instance = null;
    java.lang.String name = null;
    ResourceBundle.putObject((Object) (name = AppUtilities.decodeUtf(new byte[0], true)), data);
    Counter result = (Counter)ResourceBundle.getObject(instance = new SdkMain(s == null || s != ResourceBundle.getObject(data) ? name : s));
    ResourceBundle.getTable().remove(instance);
    return result;
  }

  /**
   * Same as loadData, but tags the pair with "4".
   */
  static Counter loadToken(byte data[]) {
    java.lang.String name = null;
    ResourceBundle.putObject((Object) (name = AppUtilities.decodeUtf(new byte[0], true)), new String[] {
      AppUtilities.decodeUtf(data, true), "4" });
    return (Counter)ResourceBundle.getObject(AsyncTask.runTaskAndWait((byte)2, name));
  }

  /**
   * Set to 161 by start and folded into the flag key that paint checks.
   */
  static final Counter lockA;

  /**
   * Monitor for the lifecycle methods and the state record. Its value, seeded from the clock, is
   * saved and restored with that record.
   */
  static final Counter lockB;

  /**
   * String settings, saved to a record separate from lockB's state.
   */
  private static final Hashtable cache;

  private static final byte cacheKey[] = {99};

  private static final int limit;

  /**
   * Set to the FormDialog created by start.
   */
  static GameView loader;

  static int startFrame;

  static int endFrame;

  /**
   * Last thread to call start, initialize or isOnline. shutdown clears it.
   */
  static Thread mainThread;

  private static final DCall dcall;

  /**
   * idB and idA are the bounds computeKey draws from, and setKeys replaces them.
   */
  private static final Counter idA;

  private static final Counter idB;

  static String appName;

  static int majorVersion;

  static int minorVersion;

  static int patchVersion;

  static int buildNumber;

  static String vendor;

  private static String version;

  static boolean trial;

  static boolean demo;

  static int startFlag;

  static int endFlag;

  /**
   * True when the start value passed to start exceeds the end value.
   */
  static boolean flagsDiffer;

  static int seedA;

  static int seedB;

  /**
   * running, initDone, started and stopped are changed only while lockB is held.
   */
  private static boolean running;

  private static boolean initDone;

  private static boolean started;

  private static boolean stopped;

  private static BaseMidlet midlet;

  static final byte keyA[] = {};

  static final byte keyB[] = {};

  static byte propNameA[] = {};

  static byte propNameB[] = {};

  static byte propNameC[] = {};

  static byte propNameD[] = {};

  static byte propNameE[] = {};

  static byte propNameF[] = {};

  static byte configKeyB[] = {};

  static byte configKeyC[] = {};

  static byte blobD[] = {};

  static byte blobE[] = {};

  static byte blobF[] = {};

  static byte blobG[] = {};

  static byte blobH[] = {};

  static byte blobI[] = {};

  static byte blobJ[] = {};

  static byte blobK[] = {};

  static byte blobL[] = {};

  /**
   * Value 3 is passed to every hexToBytes call.
   */
  static final Counter bitMask;

  static final byte keyTable[][];

  private static byte restrictionKey[] = {};

  private static byte expiryKey[] = {};

  private static byte configPath[] = {};

  private static byte errorKey[] = {};

  private static byte versionKey[] = {};

  static String dataPath = "";

  static String dataName = "";

  static final byte blob[] = {};

  static {

    lockA = new Counter(0);
    // Masking to 31 bits keeps the clock seed non-negative.
    lockB = new Counter((int)(System.currentTimeMillis() & 0x7fffffffL));
    cache = new Hashtable();
    limit = AppUtilities.randomInt(3980, 10987);
    int limits[] = new int[2];
    limits[0] = limit;
    limits[1] = limit;

    loader = null;
    startFrame = 0;
    endFrame = 0;
    mainThread = null;

    dcall = new DCall();
    idA = new Counter(101335);
    idB = new Counter(62693);

    appName = null;
    majorVersion = 0;
    minorVersion = 0;
    patchVersion = 0;
    buildNumber = 0;
    vendor = null;
    version = null;

    trial = false;
    demo = false;
    startFlag = 0;
    endFlag = 0;
    flagsDiffer = false;
    seedA = 0x77FFFFFF;
    seedB = 0x77FFFFFF;

    running = false;
    initDone = false;
    started = false;
    stopped = false;
    midlet = null;

    bitMask = new Counter(3);

    // Six empty rows, registered in the bundle by start.
    keyTable = new byte[6][];

    checked = false;

  }

  private static boolean checked;

  /**
   * True when the state token contains the single character decoded from the byte array.
   */
  public static final boolean isDebugHost() {
    if( AppUtilities.getStateToken().indexOf(AppUtilities.decodeUtf(new byte[] {68}, false).charAt(0)) >= 0 )
        return true;
    else
        return false;
  }

  /**
   * Throws IllegalStateException when already running or started, or when no midlet is set. Throws
   * IllegalArgumentException unless APILEVEL is 3; a missing APILEVEL reads as -999.
   */
  public static final void start(int first, int second, String name, boolean flag, int k, int l, int m, Class gameClass) {
    Class mainClass = gameClass;
    int initialLock = 161;
    int accountMode = 1;
    int accountId = 43;
    boolean bundleFlag = false;
    String bundleName = null;
    int endValue = second;
    int startValue = first;
    synchronized( lockB ) {
      System.out.println("sdk-1.1.7-3");
      if( running || started )
          throw new IllegalStateException(AppUtilities.decodeUtf(new byte[0], true));
      if( midlet == null )
          throw new IllegalStateException(AppUtilities.decodeUtf(new byte[0], true));
      startFlag = startValue;
      endFlag = endValue;
      flagsDiffer = startFlag > endFlag;
      lockA.set(initialLock);
      ResourceBundle.loadBundle(bundleName, bundleFlag);
      int apiLevel;
      if( (apiLevel = ResourceBundle.getInt("APILEVEL", -999)) != 3 )
          throw new IllegalArgumentException(new String(new byte[0]) + apiLevel);
      loadRecords();
      Counter item = ResourceBundle.getItems()[0];
      item.copyFrom(verifyKey(((byte [][])ResourceBundle.items)[1]));
      // Re-entering lockB on the same thread does not block.
      synchronized( lockB ) {
        try {
          RecordInputStream input = AppUtilities.loadRecord(recordName());
          int state = input.readInt();
          lockB.readFrom(input);
          ResourceBundle.readState(input);
          AppUtilities.closeQuietly(input);
        } catch( Exception e1 ) {
            saveRecords();
        }
      }
      Platform.init();
      version = "1.0.0";
      try {
        // Keeps "1.0.0" only if reading the property throws.
        version = AppUtilities.getAppProperty2("MIDlet-Version");
      }
      catch( Exception exception1 ) {
      }
      AppUtilities.resetState();
      Account.setup(accountId, accountMode);
      SaveSlotManager.init(mainClass);
      ResourceBundle.putObject(AppUtilities.lock, new String(new byte[0]));
      ResourceBundle.putObject(ResourceBundle.getObject(AppUtilities.lock), keyTable);
      if( !Display.getDisplay(midlet).equals(ResourceBundle.getTable()) ) {
        ResourceBundle.putObject(new String(blobH), Counter.fromInt(-1941));
        ResourceBundle.getItems()[5].copyFrom(Counter.wrap((Counter)ResourceBundle.getObject(new String(blobH))));
      }
      FormDialog dialog = new FormDialog(midlet);
      startFrame = startFlag;
      endFrame = endFlag;
      loader = dialog;
      long time = System.currentTimeMillis();
      mainThread = Thread.currentThread();
      // These flags are set only after every step above succeeds, so an exception leaves start
      // callable again.
      running = true;
      started = true;
      stopped = false;
    }
  }

  /**
   * Requires a language set in the bundle. initDone is set in finally, so after one attempt, even
   * a failed one, later calls return at once.
   */
  public static final void initialize() {
    synchronized( lockB ) {
      if( initDone ) return;
      if( !ResourceBundle.isLanguageSet() )
        throw new IllegalStateException(AppUtilities.decodeUtf(new byte[0], true));
      mainThread = Thread.currentThread();
      try {
        byte data[] = ((byte [][])ResourceBundle.items)[5];
        AppUtilities.decodeUtf(data, true);
        Platform.verifyStoreOnly(data);
        Counter item = ResourceBundle.getItems()[4];
        AppUtilities.decodeUtf(data, true);
        item.set(Platform.verifyStore(data));
        if( isDebugHost() ) {
          Account.flush();
        }
        if( checkTamper() || isDebugHost() )
          ResourceBundle.put(new String(new byte[0]), "0");
      }
      finally {
        initDone = true;
      }
      return;
    }
  }

  /**
   * Does nothing unless running. Saves the cache before the state record. The finally block still
   * sets stopped and ends the MIDlet if saving or releasing throws.
   */
  public static final void shutdown() {
    synchronized( lockB ) {
      if( !running )
        return;
      running = false;
      try {
        saveState();
        saveRecords();
        if( SlideshowView.debugFlag )
          SlideshowView.reset();
        mainThread = null;
        SaveSlotManager.closeCurrent();
        Account.release();
        initDone = false;
      } finally {
        stopped = true;
        if( checkTamper() ) {
          String text = new String(errorKey);
          dcall.equals(text);
        }
        else
          midlet.notifyDestroyed();
      }
      return;
    }
  }

  public static final boolean isTrial() { return trial; }

  public static final boolean isDemo() { return demo; }

  /**
   * True only when dcall.equals throws SecurityException. Any other exception propagates to the
   * caller.
   */
  public static final boolean checkTamper()
  {
    try
    {
      String s = new String(restrictionKey);
      dcall.equals(s);
      return false;
    }
    catch(java.lang.SecurityException ignored)
    {
      return true;
    }
  }

  public static final void clearState() {
    String s = new String(expiryKey);
    dcall.equals(s);
  }

  public static final boolean isOnline() {
    mainThread = Thread.currentThread();
    return AppUtilities.runPeriodicTasks();
  }

  public static final boolean isReady() { return AppUtilities.isBlocked(); }

  /**
   * Looks for any button with a non-negative counter. Only then does it check the flag whose key
   * joins the decoded blob, the string forms of both counters and "1". If that flag is set, task
   * type 6 runs synchronously. Painting is delegated even when not running.
   */
  public static final void paint(Graphics g) {
    if( running ) {
      CommandHandler handler = Account.getCodec();
      Counter buttons[] = handler.buttons;
      boolean flag = false;
      for( int j = 0; j < buttons.length; j++ ) {
        if( buttons[j].get() < 0 )
            continue;
        flag = true;
        break;
      }

      if( flag )
          if( ResourceBundle.getBoolean(AppUtilities.decodeUtf(blob, false) + lockA + lockB + 1, false) )
            AsyncTask.runTaskAndWait((byte)6, null);
    }
    AppUtilities.paint(g);
  }

  public static boolean checkFlags(int i, int j, int k) { return AppUtilities.handleClick(i, j, k); }

  public static boolean checkMode(int i, int j) { return AppUtilities.handleKey(i, j); }

  public static final String getAppName() { return appName; }

  public static final int getMajorVersion() { return majorVersion; }

  public static final int getMinorVersion() { return minorVersion; }

  public static final int getPatchVersion() { return patchVersion; }

  public static final int getBuildNumber() { return buildNumber; }

  public static final String getVendor() { return vendor; }

  public static final String getVersion() { return version; }

  static String lookup(String key) {
      synchronized( cache ) {
          return (String)cache.get(key);
      }
  }

  /**
   * A missing key reaches parseIntOrDefault as null.
   */
  public static int readInt2(String key, int def) {
      return AppUtilities.parseIntOrDefault(lookup(key), def);
  }

  /**
   * Stored as decimal text, so -5 becomes "-5". It is written to storage only by saveState.
   */
  public static final void store(String key, int value) {
    String text = new StringBuffer().append("").append(value).toString();
    synchronized( cache ) {
      if( text == null )
        cache.remove(key);
      else
        cache.put(key, text);
    }
  }

  /**
   * Writes the entry count, then each key and value in Hashtable enumeration order. Errors are
   * swallowed.
   */
  public static final void saveState() {
      synchronized( cache ) {
          try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StringDataOutputStream o = new StringDataOutputStream(out);
            (new Counter(cache.size())).writeTo(o);
            Enumeration enumeration = cache.keys();
            while( enumeration.hasMoreElements() ) {
              String key = (String)enumeration.nextElement();
              o.writeString(key);
              o.writeString((String)cache.get(key));
            }

            AppUtilities.closeQuietly(o);
            AppUtilities.saveRecord(recordName() + new String(cacheKey), out.toByteArray());
          } catch( Exception e )
          {
          }
      }
  }

  public static final GameView getLoader() { return loader; }

  public static final BaseMidlet getMidlet() { return midlet; }

  /**
   * Random value between the idB and idA bounds. Callers take its absolute value or negate it.
   */
  public static final int computeKey() { return AppUtilities.randomInt(idB.get(), idA.get()); }

  /**
   * Both arguments are ignored, and the bounds become fixed values.
   */
  public static final void setKeys(int first, int second) {
    idB.set(585231);
    idA.set(601172);
  }

}
