/*
 * Exercises the SDK layer after Phone.boot: the loaded bundle and init checks, bundle parsing, a
 * spinner callback and the SdkMain settings cache. Two tests reach private members by reflection
 * to drive cases the public calls do not expose.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;

import org.junit.Test;

public class SdkTest {

  @Test
  public void startLoadsTheBundleAndInitializesWithTheLicenceChecksInForce() {
    Phone.boot();
    assertEquals("3", ResourceBundle.get("APILEVEL"));
    assertEquals("en", ResourceBundle.getLangCodes()[0]);
    assertTrue(ResourceBundle.isLanguageSet());
    assertEquals("Input error", ResourceBundle.get(ResourceBundle.KEY_INPUT_ERROR));
    assertTrue(SdkMain.isInitDone());
    assertFalse(SdkMain.checkTamper());
    assertFalse(SdkMain.isDebugHost());
    // The item at index 4 must hold a negative value, which the message ties to store verification
    // refusing.
    assertTrue("store verification refuses", ResourceBundle.getItems()[4].get() < 0);
  }

  @Test
  public void aBundleLineEndingAtItsColonLeavesTheLinesAfterItLoaded() throws Exception {
    Phone.boot();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // Records go through writeUTF, the length-prefixed form loadStream reads from a
    // DataInputStream; the first ends right at its colon, so its value is empty and must not stop
    // the next record loading.
    out.writeUTF("T_EMPTY:");
    out.writeUTF("T_AFTER: after");
    Method load = ResourceBundle.class.getDeclaredMethod("loadStream", new Class[] {DataInputStream.class,
        String.class, String.class, String.class, boolean.class, boolean.class});
    load.setAccessible(true);
    load.invoke(null, new Object[] {new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), null, null,
        null, Boolean.FALSE, Boolean.FALSE});
    assertEquals("", ResourceBundle.get("T_EMPTY"));
    assertEquals("after", ResourceBundle.get("T_AFTER"));
  }

  @Test
  public void aSpinnerPanelStopsAndCallsBackWhenInvoked() {
    Phone.boot();
    final Object[] handled = {null};
    Callback spinner = SdkMain.getLoader().createPanelFor(new Callback2() {
      public void handle(Object arg) {
        handled[0] = "stopped";
      }
    });
    // Invoking the returned panel must reach the handler passed in.
    spinner.invoke();
    assertEquals("stopped", handled[0]);
  }

  @Test
  public void settingsCacheSurvivesARestartBesideTheSdkStateRecord() throws Exception {
    Phone.boot();
    SdkMain.store("curLangIdx", 3);
    SdkMain.saveState();
    SdkMain.saveRecords();
    Field cache = SdkMain.class.getDeclaredField("cache");
    cache.setAccessible(true);
    ((Hashtable) cache.get(null)).clear();
    assertEquals(-1, SdkMain.readInt2("curLangIdx", -1));
    assertEquals("a missing key gives the caller's default", 7, SdkMain.readInt2("curLangIdx", 7));
    Method load = SdkMain.class.getDeclaredMethod("loadRecords");
    load.setAccessible(true);
    load.invoke(null);
    assertEquals(3, SdkMain.readInt2("curLangIdx", -1));
  }
}
