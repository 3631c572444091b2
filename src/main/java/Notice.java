/**
 * Holds one notice as public mutable fields: a title, body, tooltip, category, hidden and disabled
 * flags and an opacity; the no-argument constructor leaves the strings and category null, both
 * flags false and opacity at 0xff, the other constructor stores every argument unchecked, and
 * toString appends title and body to Object's default text.
 */
public final class Notice {
  public String title;

  public String body;

  public boolean hidden;

  public boolean disabled;

  public String tooltip;

  public TextTransform category;

  public int opacity;

  public Notice() {
    // default values
    title = null;
    body = null;
    hidden = false;
    disabled = false;
    tooltip = null;
    category = null;
    opacity = 0xff;
  } // end of initializer


  public Notice(final String title, final String body, final boolean hidden,
      final boolean disabled, final String tooltip,
      final TextTransform category, final int opacity) {
    this.title = title;
    this.body = body;
    this.hidden = hidden;
    this.disabled = disabled;
    this.tooltip = tooltip;
    this.category = category;
    this.opacity = opacity;
  } // end of initializer


  public final String toString() {
    return super.toString() + " (" + title + ": " + body + ")";
  } // end of method toString

} // end of class Notice
