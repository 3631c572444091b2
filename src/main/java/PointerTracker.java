/**
 * Single-touch pointer state machine.
 * Tracks press, drag and release, double taps, and fling velocity with smoothing.
 */
public final class PointerTracker {
    private static boolean swipeEnabled;
    private static boolean tapMoveEnabled;
    private static boolean paused;
    /**
     * tapSlop is the movement ignored after a press on both axes; swipeSlop is the distance within
     * which a second tap counts as a double tap.
     */
    private static int tapSlop;
    private static int swipeSlop;

    private static int lastX;
    private static int lastY;

    /**
     * Input waiting for step: -1 none, -2 a press already reported, otherwise the action code 0, 1
     * or 2 last given to update.
     */
    private static int state;
    private static long lastTime;

    public static int mode;

    public static int prevMode;
    private static int dx;
    private static int dy;

    private static int prevX;
    public static int prevY;
    public static int curX;
    public static int curY;
    private static int accumX;
    private static int accumY;

    private static long lastTapTime;
    private static int tapX;
    private static int tapY;

    private static int gesture;
    private static long startTime;
    private static int hitX;
    private static int hitY;
    private static boolean dragging;
    private static int velX;

    public static int velY;

    static {
        swipeEnabled = true;
        tapMoveEnabled = true;
        paused = false;
        tapSlop = 10;
        swipeSlop = 40;
        lastX = 0;
        lastY = 0;
        state = -1;
        mode = -1;
        dx = 0;
        dy = 0;
        accumX = 0;
        accumY = 0;
        lastTapTime = 0L;
        gesture = -1;
        dragging = false;
    }

    /**
     * Records the latest position and action for the next step. Action 2 arriving while 0 or 1 is
     * pending becomes 1, and action 1 while 2 is pending stays 2. After a press (states 1 and -2),
     * an action 2 that moved less than tapSlop on both axes is dropped: from 100,100 a move to
     * 105,108 is ignored while 112,100 is taken.
     */
    public static final void update(int x, int y, int action) {
        switch (state) {
            case 0:
                lastX = x;
                lastY = y;
                state = action;
                if (action == 2) {
                    state = 1;
                    return;
                }
                return;
            case 1:
                if (tapMoveEnabled && action == 2) {
                    int moveDx2 = x - lastX;
                    int moveDy2 = y - lastY;
                    if (Math.abs(moveDx2) < tapSlop && Math.abs(moveDy2) < tapSlop) {
                        return;
                    }
                }
                lastX = x;
                lastY = y;
                state = action;
                if (action == 2) {
                    state = 1;
                    return;
                }
                return;
            case 2:
                lastX = x;
                lastY = y;
                if (action != 1) {
                    state = action;
                    return;
                }
                state = 2;
                return;
            case -2:
                if (tapMoveEnabled && action == 2) {
                    int moveDx3 = x - lastX;
                    int moveDy3 = y - lastY;
                    if (Math.abs(moveDx3) < tapSlop && Math.abs(moveDy3) < tapSlop) {
                        return;
                    }
                }
                lastX = x;
                lastY = y;
                state = action;
                return;
            case -1:
                lastX = x;
                lastY = y;
                state = action;
                return;
            default:
                return;
        }
    }

    /**
     * Call once per frame after update. Copies the pending position into curX and curY with dx and
     * dy as previous minus new (cur 100 to 90 gives dx 10) and turns state into mode; pending 0
     * and 1 become -1 and -2 so each is reported once.
     */
    public static final void step() {
        long frameTime = System.currentTimeMillis();
        lastTime = frameTime;
        if (mode != 0) {
            prevX = curX;
            prevY = curY;
            dx = prevX - lastX;
            dy = prevY - lastY;
            curX = lastX;
            curY = lastY;
        } else {
            prevX = lastX;
            curX = lastX;
            prevY = lastY;
            curY = lastY;
        }
        if (state != -1 && state != -2) {
            prevMode = mode;
            switch (state) {
                case 0:
                    mode = 0;
                    break;
                case 1:
                    accumY = 0;
                    accumX = 0;
                    mode = 1;
                    break;
                case 2:
                    mode = 2;
                    // Each frame adds the delta and drops a third, truncating: from 0 with dx 9
                    // twice, 9 becomes 6, then 15 becomes 10.
                    accumX += dx;
                    accumY += dy;
                    accumX -= accumX / 3;
                    accumY -= accumY / 3;
                    break;
            }
            if (state == 0) {
                state = -1;
            }
            if (state == 1) {
                state = -2;
            }
        } else if (mode == 0) {
            prevMode = mode;
        }
        // Velocity decays by an eighth per step (40, 35, 30). A press stops it once the last tap
        // is over 70 ms old, a drag holds it at zero, and the release after a drag sets it from
        // the accumulators, zeroed when both axes are under 15.
        if (swipeEnabled) {
            if (velX != 0) {
                velX = (velX * 7) / 8;
            }
            if (velY != 0) {
                velY = (velY * 7) / 8;
            }
            boolean draggingActive = mode == 1;
            if (draggingActive) {
                dragging = false;
                hitX = curX;
                hitY = curY;
                if (startTime == -1) {
                    startTime = lastTime;
                }
                boolean moving = velX != 0 || velY != 0;
                if (moving && lastTime - lastTapTime > 70) {
                    velX = 0;
                    velY = 0;
                    return;
                }
                return;
            }
            boolean dragActive = mode == 2;
            if (dragActive) {
                dragging = true;
                velX = 0;
                velY = 0;
                return;
            }
            boolean idleAfterDrag = mode == 0 && prevMode != 0;
            if (idleAfterDrag) {
                if (dragging) {
                    velX += accumX;
                    velY += accumY;
                    if (Math.abs(velX) < 15 && Math.abs(velY) < 15) {
                        velX = 0;
                        velY = 0;
                    }
                } else {
                    velX = 0;
                    velY = 0;
                }
                startTime = -1;
            }
        }
    }

    /**
     * A tap within 300 ms and within swipeSlop on both axes of the previous one sets gesture 0 and
     * clears lastTapTime, so a third quick tap starts a new pair.
     */
    public static final void onTap(int x, int y) {
        long now = System.currentTimeMillis();
        boolean doubleTap = now - lastTapTime < 300 && Math.abs(tapX - x) < swipeSlop && Math.abs(tapY - y) < swipeSlop;
        if (doubleTap) {
            lastTapTime = 0L;
            gesture = 0;
        } else {
            gesture = -1;
            lastTapTime = System.currentTimeMillis();
        }
        tapX = x;
        tapY = y;
    }

    /**
     * Half-open test on the last press point: with rx 10 and rw 20, hitX 10 is inside and 30 is
     * not.
     */
    public static final boolean contains(int rx, int ry, int rw, int rh) {
        boolean hitInsideX = hitX < rx + rw && rx <= hitX;
        boolean hitInsideY = hitY < ry + rh && ry <= hitY;
        return hitInsideX && hitInsideY;
    }

    /**
     * Looks only at velY.
     */
    public static final boolean isMoving() {
        return !(velY == 0);
    }
}
