/**
 * Common superclass of the SDK's entry class (SdkMain).
 */
abstract class Base {

  /** Default numerator of the SDK bit mask: the bundle may override it, the mask is it divided by 3. */
  static final int bitMaskBase = 9;
}
