/*
 * Boot leaves the main menu at state 17; one key and two frames then leave the current screen at
 * state 0 with sound on.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

  @Test
  public void startReachesTheSoundPromptThenTheMainMenu() {
    Phone.boot();
    assertTrue(Phone.bootScreen instanceof MainMenu);
    assertEquals(17, Phone.bootState);
    Phone.open(2, 17);
    Phone.key(7);
    Phone.frames(2);
    assertEquals(0, ScreenManager.currentScreen.state);
    assertTrue(AppBootstrap.soundOn);
  }
}
