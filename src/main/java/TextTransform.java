/**
 * Checks a text a form field holds: returns null when it is accepted, else the message to show.
 */
abstract class TextTransform {
  /**
   * Only a null result accepts the text.
   */
  abstract String transform(String source);
}
