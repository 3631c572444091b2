/*
 * Drives the game through Phone in both unpaid and paid modes. It checks which shop, score and
 * link items appear, that a paid offer grants 25 of resource 14, and that a refused purchase shows
 * message 794.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class BillingTest {

  @After
  public void unpaidAgain() {
    Account.paid = false;
  }

  /**
   * Uses a new profile with resource 14 set to 0, so the menu opened by key 6 offers a purchase
   * instead of a hint.
   */
  private static void anagramMenuWithoutHints(String profile) {
    Phone.boot();
    Phone.profile(profile);
    GameState.current.resources[14] = 0;
    Phone.open(9, 1);
    Phone.closeTips();
    Phone.key(6);
    Phone.closeTips();
  }

  @Test
  public void unpaidHidesTheShopScoresAndLinksAndMakesNoOffer() {
    Phone.boot();
    Phone.open(2, 0);
    assertFalse(Phone.hasItem(909));
    assertFalse(Phone.hasItem(116));
    assertFalse(Phone.hasItem(125));
    assertTrue(Phone.hasItem(111));
    anagramMenuWithoutHints("UNPAID");
    assertFalse("no hint item to buy", Phone.hasItem(45));
    // Deletes the profile this test made.
    SaveSlotManager.removeCurrent();
  }

  @Test
  public void paidTheShopSellsHintsAndAnOfferGrantsItsReward() {
    Account.paid = true;
    Phone.boot();
    Phone.profile("PAYER");
    Phone.open(2, 0);
    Phone.tapItem(909);
    assertEquals(14, ScreenManager.currentScreen.state);
    Phone.key(7);
    Phone.frames(2);
    // Resource 14 rises from 0 to 25 after the confirm key and two frames.
    assertEquals(25, GameState.current.resources[14]);
    assertEquals(BitmapFont.getMessage(793), MainMenu.title);

    anagramMenuWithoutHints("OFFERED");
    Phone.tapItem(45);
    assertEquals("the offer", 0, ScreenManager.currentScreen.messageId);
    Phone.key(7);
    Phone.frames(2);
    assertEquals(25, GameState.current.resources[14]);
    // The offer queues entry 61 as the first pending item.
    assertEquals(new Integer(61), ScreenManager.currentScreen.pending.elementAt(0));
    SaveSlotManager.removeCurrent();
    // Steps back to the earlier PAYER profile and deletes it as well.
    SaveSlotManager.selectPrevious();
    SaveSlotManager.removeCurrent();
  }

  @Test
  public void aRefusedPurchaseShowsTheRefusal() {
    Phone.boot();
    Phone.open(2, 14);
    Phone.key(7);
    Phone.frames(2);
    assertEquals(BitmapFont.getMessage(794), MainMenu.title);
    assertEquals(12, ScreenManager.currentScreen.state);
  }
}
