/*
 * Checks BitmapFont wrapping and message lookup and the TypedValidator field rules, each after
 * Phone.boot.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TextTest {

  @Test
  public void wrapKeepsLinesWithinTheWidthAndBreaksAtCaret() {
    Phone.boot();
    String text = "Swap two neighbouring pieces to make a line of three or more of one colour.";
    short[] lines = BitmapFont.wrapText(text, 120);
    assertTrue(lines.length > 3);
    for (int i = 0; i + 1 < lines.length; i++) {
      // Each entry starts a line and the next bounds it; when a line breaks at a space, that space
      // is left out before measuring against 120.
      int end = text.charAt(lines[i + 1] - 1) == ' ' ? lines[i + 1] - 1 : lines[i + 1];
      assertTrue(BitmapFont.measureText(text, lines[i], end) <= 120);
    }
    short[] forced = BitmapFont.wrapText("ONE^TWO", 300);
    // The caret forces a break even within 300, so two lines give three offsets.
    assertEquals(3, forced.length);
  }

  @Test
  public void aMessageWithoutTextShowsItsKey() {
    Phone.boot();
    assertEquals("Play", BitmapFont.getMessage(111));
    // A number with no text falls back to its key, T_ followed by the number.
    assertEquals("T_998", BitmapFont.getMessage(998));
  }

  @Test
  public void formFieldRulesAcceptAndRefuse() {
    Phone.boot();
    // transform returns null to accept and non-null to refuse; an empty field with true gives the
    // bundle's KEY_29 text.
    assertEquals(ResourceBundle.get(ResourceBundle.KEY_29), new TypedValidator(5, true).transform(""));
    assertNull(new TypedValidator(5, false).transform(""));
    assertNull(new TypedValidator(0, true).transform("123"));
    assertNotNull(new TypedValidator(0, true).transform("12a"));
    assertNull(new TypedValidator(2, true).transform("ann@mail.org"));
    assertNotNull(new TypedValidator(2, true).transform("ann"));
    assertNull(new TypedValidator(4, true).transform("pass_123"));
    assertNotNull(new TypedValidator(4, true).transform("abc"));
    assertNotNull(new TypedValidator(4, true).transform("pass word"));
  }
}
