/**
 * Keeps the movement state of one object in two BitFlags words and drives it with tweens: a
 * Projectile motor, two PathMovers given the same coefficient array, and two FadeEffects. The
 * constructor registers the motor, rampLeft, fadeIn and rampRight as sources for onEvent, which
 * turns their event ids into the on-ground flag and calls the optional view listener's onShow or
 * onHide. accelerate and brake record a mode and launch the motor with the shared friction and
 * drag. resetIdleTimer advances rampRight only while no side index is set.
 */
public final class Tracker implements EventListener {
  int stateIndex;

  int phase;

  byte mode;

  byte leftSide;

  byte rightSide;

  byte topSide;

  BitFlags stateFlags;

  BitFlags actionFlags;

  float drag;

  FadeEffect fadeIn;

  FadeEffect fadeOut;

  Projectile motor;

  PathMover rampLeft;

  PathMover rampRight;

  Tile surface;

  ViewListener listener;

  float maxSpeed;

  float friction;

  private float[] coefficients;


  final boolean isGrounded() {
    return actionFlags.isBit(FLAG_ON_GROUND);
  }


  final boolean isTurning() {
    return actionFlags.isBit(FLAG_TURNING);
  }


  final void setTurning(final boolean turning) {
    actionFlags.setBit(FLAG_TURNING, turning);
  }


  final void setSkidding(final boolean sliding) {
    actionFlags.setBit(FLAG_SKIDDING, sliding);
  }


  final boolean isJumping() {
    return actionFlags.isBit(FLAG_JUMPING);
  }


  final void setJumping(final boolean jumping) {
    actionFlags.setBit(FLAG_JUMPING, jumping);
  }


  final boolean isBoosting() {
    return actionFlags.isBit(FLAG_BOOSTING);
  }


  final void setBoosting(final boolean boosted) {
    actionFlags.setBit(FLAG_BOOSTING, boosted);
  }


  final void setFlipped(final boolean flipped) {
    actionFlags.setBit(FLAG_FLIPPED, flipped);
  }


  final boolean isCrashed() {
    return actionFlags.isBit(FLAG_ON_CRASHED);
  }


  final void setCrashed(final boolean dead) {
    actionFlags.setBit(FLAG_ON_CRASHED, dead);
  }


  /**
   * A side counts as present when its index is zero or more, so the constructor's -1 means none.
   */
  final boolean hasLeftSide() {
    return (leftSide >= 0) ? true : false;
  }


  final boolean hasRightSide() {
    return (rightSide >= 0) ? true : false;
  }


  final boolean isShielded() {
    return stateFlags.isBit(FLAG_SHIELDED);
  }


  final void setShielded(final boolean shielded) {
    stateFlags.setBit(FLAG_SHIELDED, shielded);
  }


  final boolean isOverheated() {
    return stateFlags.isBit(FLAG_OVERHEATED);
  }


  final void setOverheated(final boolean overheated) {
    stateFlags.setBit(FLAG_OVERHEATED, overheated);
  }


  public Tracker() {
    this.stateFlags = new BitFlags();
    this.actionFlags = new BitFlags();
    // Both flag words start cleared, so every getter reads false until a setter or an event
    // changes it.
    actionFlags.bits = 0;
    stateFlags.bits = 0;
    this.mode = MODE_IDLE;
    this.listener = null;
    this.surface = null;
    // stateIndex and both side indices start at -1, which hasLeftSide and hasRightSide read as
    // absent.
    this.stateIndex = -1;
    this.leftSide = -1;
    this.rightSide = -1;
    this.maxSpeed = 4.0f;
    this.friction = 0.3f;
    this.drag = 0.0003f;
    this.rampLeft = new PathMover();
    // Both ramps receive this one four-entry array and its length.
    this.coefficients = new float[] {1, -0.5f, 0.25f, 0};
    this.motor = new Projectile();
    this.fadeIn = new FadeEffect();
    this.rampRight = new PathMover();
    this.fadeOut = new FadeEffect();
    rampLeft.setPath(coefficients, coefficients.length);
    // route tween events to this tracker
    motor.listener = this;
    rampLeft.listener = this;
    fadeIn.listener = this;
    rampRight.listener = this;
    rampRight.setPath(coefficients, coefficients.length);
  } // end of initializer


  public final void onEvent(final int eid, final Tween tween) {
    switch (eid) {
      case 0:
      // Event 0 from fadeIn counts only while the motor is not running; from the motor or rampLeft
      // it always sets the ground flag, and from rampRight it is ignored.
      if ((tween == fadeIn && !motor.isRunning())
          || (tween == motor) || (tween == rampLeft)) {
        actionFlags.setBit(FLAG_ON_GROUND, true);
        if (listener != null) {
          listener.onShow(this);
        }
      }
      break;

      case 1:
      // Mirrors event 0 with the same source rules, clearing the ground flag and calling onHide
      // instead.
      if ((tween == fadeIn && !motor.isRunning())
          || (tween == motor) || (tween == rampLeft)) {
        actionFlags.setBit(FLAG_ON_GROUND, false);
        if (listener != null) {
          listener.onHide(this);
        }
      }
      break;

      case 4:
      // Event 4 from the motor or either ramp sets bit 8 of actionFlags, one past FLAG_ON_CRASHED
      // (7); fadeIn's event 4 changes nothing.
      if ((tween == motor) || (tween == rampLeft) || (tween == rampRight)) {
        actionFlags.setBit(8, true);
      }
      break;
    }
  } // end of method onEvent


  public final void accelerate(final Vector2D acceleration) {
    // accelerate and brake differ only in the mode they record; both launch with friction 0.3 and
    // drag 0.0003 unless those fields are changed.
    mode = MODE_UP;
    motor.launch(acceleration, friction, drag);
  } // end of method accelerate


  public final void brake(final Vector2D acceleration) {
    mode = MODE_DOWN;
    motor.launch(acceleration, friction, drag);
  } // end of method brake


  public final void resetIdleTimer() {
    // The advance is skipped while rampRight is already running, so repeated calls do not restart
    // it.
    if (!rampRight.isRunning() && !hasRightSide() && !hasLeftSide()) {
      rampRight.advance2(1000.0f);
    }
  } // end of method resetIdleTimer


  /**
   * Hands back the motor's smoothed field itself rather than a copy.
   */
  final Vector2D currentImpulse() {
    return motor.smoothed;
  } // end of method currentImpulse


  // bit fields for flags
  public static final int FLAG_ON_GROUND = 0;

  /**
   * FLAG_SHIELDED equals FLAG_ON_GROUND (0) but indexes stateFlags, not actionFlags, so each
   * constant must be used only with its own flag word.
   */
  public static final int FLAG_SHIELDED = 0;

  public static final int FLAG_OVERHEATED = 1;

  public static final int FLAG_JUMPING = 2;

  public static final int FLAG_BOOSTING = 3;

  public static final int FLAG_TURNING = 4;

  public static final int FLAG_SKIDDING = 5;

  public static final int FLAG_FLIPPED = 6;

  public static final int FLAG_ON_CRASHED = 7;

  // Values of mode
  public static final byte MODE_IDLE = 0;

  public static final byte MODE_DOWN = 1;

  public static final byte MODE_UP = 4;

} // end of class Tracker
