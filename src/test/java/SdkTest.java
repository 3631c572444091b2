import static org.junit.Assert.*;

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
    assertTrue("store verification refuses", ResourceBundle.getItems()[4].get() < 0);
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
    Method load = SdkMain.class.getDeclaredMethod("loadRecords");
    load.setAccessible(true);
    load.invoke(null);
    assertEquals(3, SdkMain.readInt2("curLangIdx", -1));
  }
}
