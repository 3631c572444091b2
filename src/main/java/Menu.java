/*
 * An abstract menu screen that shows a scrolling list of message ids and a queue of popups.
 * setItems builds the list. The removed flags, the order array of remaining indices, cursor and
 * topIndex then track it, and moveCursor, scrollBy and the pointer handlers move them. update
 * reads GameCanvas.keyStates, and a subclass's onConfirm decides whether a choice closes the list
 * by nulling itemIds. Popup ids wait in pending for paintPending and tick, and armRepeat with tick
 * delays a hint until no list or message is open. Static fields share pointer, drag and hint-timer
 * state across all menus.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Menu {
    /**
     * Set by a press that arrives while a popup is queued. The drag and release handlers ignore
     * input until the next press clears it.
     */
    public static boolean inputLocked = false;
    public static int delay = 1500;
    /**
     * Message ids of the rows, indexed by original position. Null means no list is active, and the
     * pointer, paint and confirm paths then skip the list.
     */
    public int[] itemIds;
    /**
     * Removed items keep their slot in itemIds and labels; this flag makes every row walk skip
     * them.
     */
    public boolean[] removed;
    /**
     * Original indices of the items still present, in ascending order. Scroll and drag code work
     * on positions in this array and map back through it.
     */
    public int[] order;
    public String[] labels;
    protected int color = 0;
    public static int scrollPos = 0;

    public static final int[] codeSetA = {7, 17, 113, 114, 117};
    public static final int[] codeSetB = {6, 12, 17, 113, 114, 117};
    public static final int[] codeSetC = {227, 113, 114, 128, 117};
    public static final int[] codeSetD = {45, 113, 114, 128, 117};
    public static final int[] codeSetE = {-2, -3, -4};
    public static final int[] codeSetF = {111, 113, 119, 122, 116, 909, 125, 114, 121, 126, 117};
    public static final int[] codeSetG = {901, -2, -3, -4, 121, 125, 130};
    public static final int[] codeSetH = {-5, 26, 27};

    public static int pointerX = -1;
    public static int pointerY = -1;
    /**
     * Y of the press that landed on a row, or -1. A drag steps the list one row for each rowHeight
     * of travel from this anchor.
     */
    private static int dragStartY = -1;

    /**
     * Cache for drawScrollingText: the last message id and y it laid out, with its measured width
     * and current x.
     */
    private int currentId;
    private int currentY;
    private int currentWidth;
    private int currentX;
    private int scrollStep;
    private boolean scrollForward;
    /**
     * Counts calls spent waiting at either end of a marquee run; the direction flips once the
     * count reaches 20.
     */
    private int pauseTicks;

    public int state;
    /**
     * Original index of the row under the last press, or -1. A release confirms only on that same
     * row, and paintList highlights it.
     */
    int selectedIndex;
    int visibleCount;
    /**
     * Original index of the focused item, which is passed to onConfirm. It is -1 before moveCursor
     * has placed it or when the list is empty.
     */
    int cursor;
    /**
     * Original index of the first drawn row; rows are drawn from here onward, skipping removed
     * ones.
     */
    int topIndex;
    int itemCount;
    int rowHeight;
    int style;
    int listHeight;

    /**
     * Queue of popup ids. paintPending shows the head, and tick removes it when key 6 or 4 is set.
     */
    public Vector pending;
    private static long repeatDeadline = 0L;
    /**
     * Hint id that tick will queue after repeatDeadline, or -1. It is static, so all menus share
     * one pending hint.
     */
    private static int repeatKey = -1;
    public int messageId;
    private boolean messageReady;
    /**
     * Wrapped lines shared by the popup, title and message painters. Each rewraps when its text
     * differs from BitmapFont.currentText, and showMessage always rewraps.
     */
    private short[] textLines;

    public Menu() {
        this.currentId = -1;
        this.scrollStep = 2;
        this.scrollForward = true;
        this.pauseTicks = 0;
        this.selectedIndex = -1;
        // Row height is one Layout text height plus 6 pixels, and the list area leaves out 64
        // pixels of the screen height.
        this.rowHeight = Layout.heights[51] + 6;
        this.style = -1;
        this.listHeight = Decor.screenHeight - 64;
        this.pending = new Vector(5);
        this.messageId = -1;
        this.messageReady = false;
        // The static delay and the armed hint are reset too, so a newly built menu never inherits
        // a hint timer from the previous one.
        delay = 1500;
        this.pending.removeAllElements();
        repeatKey = -1;
    }

    /**
     * Keys and pointer coordinates are cleared so that input meant for the old state is not acted
     * on by the new one.
     */
    public void setState(int newState) {
        GameCanvas.clearKeys();
        pointerX = -1;
        pointerY = -1;
        this.state = newState;
    }

    public void onInit() {
    }

    public void clearBackground(Graphics g) {
        g.setColor(this.color);
        g.setClip(0, 0, Decor.screenWidth, Decor.screenHeight);
        g.fillRect(0, 0, Decor.screenWidth, Decor.screenHeight);
    }

    public void onPointerPressed(int x, int y) {
        inputLocked = false;
        pointerX = x;
        pointerY = y;
        // While a popup is showing, the press stands in for key 4, which tick treats as dismissal.
        // The lock then blocks the drag and release of this same touch.
        if (!this.pending.isEmpty()) {
            GameCanvas.keyStates[4] = true;
            inputLocked = true;
        }

        if (this.itemIds != null) {
            this.selectedIndex = -1;
            dragStartY = -1;
            // The list is centred vertically; style 100 centres it in the area below y 108. For a
            // 320-pixel screen with 4 rows of 26, the normal startY is (320-104)>>1 = 108, and
            // style 100 gives 108+((320-108-104)>>1) = 162.
            int visible = Math.min(this.itemCount, this.visibleCount);
            int startY;
            if (this.style == 100) {
                startY = 108 + ((Decor.screenHeight - 108 - (visible * this.rowHeight)) >> 1);
            } else {
                startY = (Decor.screenHeight - (visible * this.rowHeight)) >> 1;
            }

            if (y > startY && y < startY + (visible * this.rowHeight)) {
                // The row number counts visible rows only, so the walk from topIndex skips removed
                // slots to find the original index. With startY 108, rowHeight 26 and y 150, row
                // is 1.
                int row = (y - startY) / this.rowHeight;
                int idx = this.topIndex;
                int count = 0;
                while (count < visible) {
                    if (!this.removed[idx]) {
                        if (count == row) {
                            // The first press on a row moves the cursor to it. Either way the row
                            // becomes selectedIndex and the drag anchor, and the method returns
                            // before the bottom-bar check.
                            if (this.cursor == idx) {
                                this.selectedIndex = idx;
                                dragStartY = y;
                                return;
                            }
                            this.cursor = idx;
                            this.selectedIndex = idx;
                            dragStartY = y;
                            return;
                        }
                        count++;
                    }
                    idx++;
                }
            } else if (y < startY) {
                scrollBy(1);
            } else if (this.style == 100 || y < Decor.screenHeight - Decor.barHeight) {
                scrollBy(-1);
            }
        }

        // Outside style 100 the bottom bar acts as two soft keys, handled by update: the left half
        // sets key 7 and the right half sets key 6.
        if (y > Decor.screenHeight - Decor.barHeight && this.style != 100) {
            if (x < Decor.screenWidth / 2) {
                GameCanvas.keyStates[7] = true;
            } else {
                GameCanvas.keyStates[6] = true;
            }
        }
    }

    public void onPointerDragged(int x, int y) {
        if (inputLocked) {
            return;
        }
        if (this.itemIds == null || !this.pending.isEmpty()) return;
        // Only travel of more than a full row counts. Dragging upward from y 200 to 140 with
        // rowHeight 26 gives diff 2 and steps -2, which shows later items.
        if (dragStartY != -1 && Math.abs(dragStartY - y) > this.rowHeight) {
            int diff = (dragStartY - y) / this.rowHeight;
            if (diff == 0) return;

            int steps = -diff;
            int topPos = 0;
            int curPos = 0;
            int visible = Math.min(this.order.length, this.visibleCount);

            // The scan stops at the cursor, so topPos is found only when topIndex is at or before
            // the cursor in order, which moveCursor and scrollBy keep.
            int i = 0;
            while (i < this.order.length) {
                if (this.order[i] == this.topIndex) topPos = i;
                if (this.order[i] == this.cursor) {
                    curPos = i;
                    break;
                }
                i++;
            }

            // Positive steps first scroll the view toward the start, pulling the cursor onto the
            // last visible row if it fell below. Steps left over once the top is reached move the
            // cursor toward the bottom of the view.
            if (steps > 0) {
                if (topPos > 0) {
                    while (steps > 0 && topPos > 0) {
                        topPos--;
                        steps--;
                    }
                    this.topIndex = this.order[topPos];
                    if (this.cursor > this.order[topPos + visible - 1]) {
                        curPos = topPos + visible - 1;
                        this.cursor = this.order[curPos];
                    }
                }
                if (steps > 0) {
                    while (steps > 0 && curPos < topPos + visible - 1) {
                        curPos++;
                        steps--;
                    }
                    this.cursor = this.order[curPos];
                }
            } else if (steps < 0) {
                int remaining = -steps;
                if (topPos < this.order.length - visible) {
                    while (remaining > 0 && topPos < this.order.length - visible) {
                        topPos++;
                        remaining--;
                    }
                    this.topIndex = this.order[topPos];
                    if (this.cursor < this.order[topPos]) {
                        curPos = topPos;
                        this.cursor = this.order[curPos];
                    }
                }
                if (remaining > 0) {
                    while (remaining > 0 && curPos > topPos) {
                        curPos--;
                        remaining--;
                    }
                    this.cursor = this.order[curPos];
                }
            }

            // The anchor moves here so the next step is measured afresh. Clearing selectedIndex
            // keeps the release after a drag from confirming.
            dragStartY = y;
            this.selectedIndex = -1;
            return;
        }

        // A drag that began off the rows scrolls one step per drag event, using the same above and
        // below zones as a press.
        if (dragStartY == -1) {
            int startY;
            int visible = Math.min(this.itemCount, this.visibleCount);
            if (this.style == 100) {
                startY = 108 + ((Decor.screenHeight - 108 - (visible * this.rowHeight)) >> 1);
            } else {
                startY = (Decor.screenHeight - (visible * this.rowHeight)) >> 1;
            }
            if (y < startY) {
                scrollBy(1);
            } else if (this.style == 100 || y < Decor.screenHeight - Decor.barHeight) {
                scrollBy(-1);
            }
        }
    }

    /**
     * A release confirms only when it lands on the row the press selected. The press already moved
     * the cursor there, so onConfirm gets that item, and a true result closes the list.
     */
    public void onPointerReleased(int x, int y) {
        if (inputLocked) {
            return;
        }
        if (this.itemIds != null) {
            int startY;
            int visible = Math.min(this.itemCount, this.visibleCount);
            if (this.style == 100) {
                startY = 108 + ((Decor.screenHeight - 108 - (visible * this.rowHeight)) >> 1);
            } else {
                startY = (Decor.screenHeight - (visible * this.rowHeight)) >> 1;
            }

            if (y > startY && y < startY + (visible * this.rowHeight)) {
                int row = (y - startY) / this.rowHeight;
                int idx = this.topIndex;
                int count = 0;
                while (count < visible) {
                    if (!this.removed[idx]) {
                        if (count == row) {
                            if (this.selectedIndex == idx && onConfirm(this.cursor, this.style, this.itemIds[this.cursor])) {
                                GameCanvas.clearKeys();
                                this.itemIds = null;
                            }
                            this.selectedIndex = -1;
                            return;
                        }
                        count++;
                    }
                    idx++;
                }
            }
            this.selectedIndex = -1;
        }
    }

    /**
     * Moves the view by up to amount positions in order, positive toward the start, and puts the
     * cursor on the new top row. It does nothing when all items fit. With 10 items, 4 visible,
     * topPos 5 and amount -3, topPos stops at 6.
     */
    private void scrollBy(int amount) {
        if (this.order.length <= this.visibleCount) {
            return;
        }

        int topPos = 0;
        int i = 0;
        while (i < this.order.length) {
            if (this.order[i] == this.topIndex) {
                topPos = i;
                break;
            }
            i++;
        }

        int visible = Math.min(this.order.length, this.visibleCount);
        if (amount > 0) {
            if (topPos > 0) {
                while (amount > 0 && topPos > 0) {
                    topPos--;
                    amount--;
                }
                this.topIndex = this.order[topPos];
                this.cursor = this.order[topPos];
            }
        } else if (amount < 0) {
            int remaining = -amount;
            if (topPos < this.order.length - visible) {
                while (remaining > 0 && topPos < this.order.length - visible) {
                    topPos++;
                    remaining--;
                }
                this.topIndex = this.order[topPos];
                this.cursor = this.order[topPos];
            }
        }
    }

    /**
     * Draws a message as a marquee, redoing the layout only when id or y change. Text narrower
     * than the screen is centred and still. Wider text starts at x 0 and slides left by scrollStep
     * per call until its right end is inside the screen. It then waits 20 calls, slides right
     * until x is above 0, waits again, and repeats. Width 300 on a 240 screen with step 2 stops at
     * x -62 after 31 calls.
     */
    public final void drawScrollingText(Graphics g, int id, int y, int col) {
        if (this.currentId != id || this.currentY != y) {
            this.currentWidth = BitmapFont.measureMessage(id);
            this.currentId = id;
            this.currentY = y;
            if (this.currentWidth < Decor.screenWidth) {
                this.currentX = (Decor.screenWidth - this.currentWidth) >> 1;
            } else {
                this.currentX = 0;
                this.scrollForward = true;
                this.pauseTicks = 0;
            }
        }

        BitmapFont.drawMessage(g, this.currentId, this.currentX, this.currentY, col);
        if (this.currentWidth > Decor.screenWidth) {
            if (this.scrollForward) {
                if (this.currentX + this.currentWidth < Decor.screenWidth) {
                    if (this.pauseTicks == 20) {
                        this.pauseTicks = 0;
                        this.scrollForward = false;
                    } else {
                        this.pauseTicks++;
                    }
                } else {
                    this.currentX -= this.scrollStep;
                }
            } else if (this.currentX > 0) {
                if (this.pauseTicks == 20) {
                    this.scrollForward = true;
                    this.pauseTicks = 0;
                } else {
                    this.pauseTicks++;
                }
            } else {
                this.currentX += this.scrollStep;
            }
        }
    }

    /**
     * Starts a fresh list: nothing removed, order is 0..n-1, labels cleared and top at 0, and
     * moveCursor(1) from -1 lands on index 0. visibleCount subtracts two Layout heights from
     * listHeight, so 256 minus 30 with rowHeight 26 gives 8 rows. With an empty array the cursor
     * stays -1.
     */
    public void setItems(int[] items, int newStyle) {
        this.itemIds = items;
        this.itemCount = items.length;
        this.topIndex = 0;
        this.visibleCount = (this.listHeight - Layout.heights[66] - Layout.heights[69]) / this.rowHeight;
        this.removed = new boolean[items.length];
        this.order = new int[items.length];

        int i = 0;
        while (i < items.length) {
            this.order[i] = i;
            i++;
        }

        this.labels = new String[items.length];
        this.style = newStyle;
        this.cursor = -1;
        moveCursor(1);
    }

    /**
     * Drops index from order, flags it and decrements itemCount once; a repeat call only resets
     * the cursor. Either way the cursor returns to the first remaining item. The index must lie
     * inside the arrays.
     */
    public final void removeItem(int index) {
        if (!this.removed[index]) {
            int[] newOrder = new int[this.order.length - 1];
            int pos = 0;
            int i = 0;
            while (i < this.order.length) {
                if (this.order[i] != index) {
                    newOrder[pos++] = this.order[i];
                }
                i++;
            }
            this.order = newOrder;
            this.removed[index] = true;
            this.itemCount--;
        }
        this.cursor = -1;
        moveCursor(1);
    }

    /**
     * A non-null label replaces the message text for that row in paintList.
     */
    public final void setLabel(int index, String label) {
        this.labels[index] = label;
    }

    /**
     * Rows are laid out around the normal centred startY and drawn from topIndex, skipping removed
     * slots. A label overrides the message text, and the pressed row is highlighted. An exception
     * while drawing rows is printed, and the scroll arrows are still drawn.
     */
    public void paintList(Graphics g) {
        if (this.itemIds == null) return;

        int visible = Math.min(this.itemCount, this.visibleCount);
        int startY = (Decor.screenHeight - (visible * this.rowHeight)) >> 1;
        BitmapFont.pageIndex = BitmapFont.fontMode;
        Decor.clearPanel(g);
        Decor.drawBars(g, -1, 19);
        Decor.drawHeader(g, 32, this.listHeight);

        int count = 0;
        int idx = this.topIndex;
        try {
            while (count < visible) {
                if (!this.removed[idx]) {
                    String text = BitmapFont.getMessage(this.itemIds[idx]);
                    if (this.labels[idx] != null) {
                        text = this.labels[idx];
                    }
                    Decor.drawTitledBar(g, (Decor.screenWidth - 160) / 2, startY + (count * this.rowHeight), 160, text, idx == this.selectedIndex);
                    count++;
                }
                idx++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Arrows appear only when items overflow. The up arrow shows when the top is past position
        // 0 in order, and the down arrow when rows remain below the last visible one.
        if (this.itemCount > this.visibleCount) {
            BitmapFont.pageIndex = 0;
            int topPos = 0;
            int i = 0;
            while (i < this.order.length) {
                if (this.order[i] == this.topIndex) {
                    topPos = i;
                    break;
                }
                i++;
            }

            if (topPos > 0) {
                BitmapFont.drawString(g, "\u25b2", Decor.screenWidth / 2, startY, 9);
            }

            if (topPos + this.visibleCount < this.itemCount) {
                BitmapFont.drawString(g, "\u25bc", Decor.screenWidth / 2, startY + ((count - 1) * this.rowHeight) + Layout.heights[51], 1);
            }
        }
    }

    /**
     * Pauses the game clock on every call and handles at most one key. Keys 0 and 1 are swallowed,
     * and key 4 (also clearing key 7) confirms the cursor item. Otherwise key 6 calls onConfirm
     * with index and item set to -1. A true result clears keys and closes the list.
     */
    public void update() {
        GameClock.pause();

        if (GameCanvas.keyStates[0]) {
            GameCanvas.keyStates[0] = false;
            return;
        }

        if (GameCanvas.keyStates[1]) {
            GameCanvas.keyStates[1] = false;
            return;
        }

        if (GameCanvas.keyStates[4]) {
            GameCanvas.keyStates[4] = false;
            GameCanvas.keyStates[7] = false;

            if (onConfirm(this.cursor, this.style, this.itemIds[this.cursor])) {
                GameCanvas.clearKeys();
                this.itemIds = null;
            }
        } else {
            if (GameCanvas.keyStates[7]) {
            }

            if (GameCanvas.keyStates[6]) {
                GameCanvas.keyStates[6] = false;
                if (onConfirm(-1, this.style, -1)) {
                    GameCanvas.clearKeys();
                    this.itemIds = null;
                }
            }
        }
    }

    /**
     * Hook for subclasses; true means the choice was handled and the list should close. The base
     * version never closes it.
     */
    public boolean onConfirm(int index, int style, int itemId) {
        return false;
    }

    /**
     * Steps the cursor by direction, skipping removed slots and wrapping. Below 0 it restarts from
     * the end going back, and past the end it restarts from -1 going forward. It ends because
     * itemCount > 0 means some slot is not removed.
     */
    public final void moveCursor(int direction) {
        if (this.itemCount == 0) {
            return;
        }
        this.cursor += direction;

        while (this.cursor >= 0 && this.cursor < this.removed.length && this.removed[this.cursor]) {
            this.cursor += direction;
        }

        if (this.cursor < 0) {
            this.cursor = this.removed.length;
            moveCursor(-1);
            return;
        }

        if (this.cursor >= this.removed.length) {
            this.cursor = -1;
            moveCursor(1);
            return;
        }

        // topIndex then follows the cursor. A cursor above the view becomes the top, and a cursor
        // past the last visible row makes the top the slot visibleCount rows back. With 4 visible,
        // nothing removed, top 0 and cursor 5, the count is 6 and the top becomes 2.
        if (this.cursor < this.topIndex) {
            this.topIndex = this.cursor;
            return;
        }

        int count = 1;
        int i = this.topIndex;
        while (i < this.cursor) {
            if (!this.removed[i]) {
                count++;
            }
            i++;
        }

        if (count > this.visibleCount) {
            int visCount = 0;
            i = this.cursor;
            while (i >= 0) {
                if (!this.removed[i]) {
                    visCount++;
                }
                if (visCount == this.visibleCount) {
                    this.topIndex = i;
                    return;
                }
                i--;
            }
        }
    }

    public abstract int[] buildItems();

    /**
     * Queues a hint only once, and only when it is unshown, hints are enabled and hints are not
     * suppressed. The flag is set at queue time, and the clock stays paused until tick dismisses
     * the hint.
     */
    public final boolean queueUnlock(int id) {
        if (!GameState.current.hintShown[id] && GameState.current.hintsEnabled && !GameState.current.hintsSuppressed) {
            GameState.current.hintShown[id] = true;
            this.pending.addElement(new Integer(id));
            GameClock.pause();
            return true;
        }
        return false;
    }

    /**
     * The head id selects a row of StoryData.storyRegionsA, whose first entry is the message. Id
     * 57 is composed instead from messages 731 and 732 plus GameState.modeIndex. Lines are
     * rewrapped only when missing or when BitmapFont.currentText differs.
     */
    public final void paintPending(Graphics g) {
        if (!this.pending.isEmpty()) {
            int key = ((Integer) this.pending.elementAt(0)).intValue();
            String text = BitmapFont.getMessage(StoryData.storyRegionsA[key][0]);
            if (key == 57) {
                text = new StringBuffer().append(BitmapFont.getMessage(731)).append("^\"\"").append(BitmapFont.getMessage(732 + GameState.modeIndex)).append("\"\"").toString();
            }

            if (this.textLines == null || !BitmapFont.currentText.equals(text)) {
                this.textLines = BitmapFont.wrapText(text, Decor.screenWidth);
            }

            int totalHeight = this.textLines.length * BitmapFont.getLineHeight();
            Decor.drawSeparator(g, 0, (Decor.screenHeight - totalHeight) >> 1, Decor.screenWidth, totalHeight);
            BitmapFont.pageIndex = 0;
            BitmapFont.drawWrappedText(g, this.textLines, 0, new int[]{0, 0, Decor.screenWidth, Decor.screenHeight}, 5);
            Decor.drawBars(g, -1, 16);
        }
    }

    /**
     * Key 6 or 4 dismisses the head popup, passes its id to onAction and resumes the clock.
     */
    public final void tick() {
        if (!this.pending.isEmpty() && (GameCanvas.keyStates[6] || GameCanvas.keyStates[4])) {
            GameCanvas.keyStates[6] = false;
            GameCanvas.keyStates[4] = false;
            int action = ((Integer) this.pending.elementAt(0)).intValue();
            this.pending.removeElementAt(0);
            onAction(action);
            GameClock.resume();
        }

        // A due hint is queued only when no list and no message are open; otherwise its deadline
        // moves 300 ms on and it is retried.
        if (repeatKey != -1 && System.currentTimeMillis() > repeatDeadline) {
            if (this.itemIds == null && this.messageId == -1) {
                queueUnlock(repeatKey);
                repeatKey = -1;
            } else {
                repeatDeadline += 300;
            }
        }
    }

    /**
     * Arms key to be queued after delayMs. Only one key is held, so a new one replaces it, and
     * re-arming the same key keeps its first deadline. Once past the first check the result is
     * always true.
     */
    public static boolean armRepeat(int key, int delayMs) {
        if (!GameState.current.hintsEnabled || GameState.current.hintShown[key] || GameState.current.hintsSuppressed) {
            return false;
        }
        if (key == repeatKey) {
            return !GameState.current.hintShown[key];
        }
        repeatKey = key;
        repeatDeadline = System.currentTimeMillis() + delayMs;
        return !GameState.current.hintShown[key];
    }

    /**
     * Hook called with the id of each dismissed popup.
     */
    public void onAction(int action) {
    }

    /**
     * paintPending draws id 57 with the composed text.
     */
    public final void queueSave() {
        this.pending.addElement(new Integer(57));
    }

    public final void queueResume() {
        this.pending.addElement(new Integer(60));
    }

    public final void paintTitle(Graphics g) {
        if (this.textLines == null || !BitmapFont.currentText.equals(BitmapFont.getMessage(229))) {
            // Wrapped to nine tenths of the screen width, which is 216 pixels on a 240-pixel
            // screen.
            this.textLines = BitmapFont.wrapMessage(229, ((Decor.screenWidth * 9) / 10));
        }

        Decor.drawMenu(g, this.textLines);
        Decor.drawBars(g, 2, 5);
    }

    /**
     * The text is message id + 776 with "^^" appended. Setting messageReady to false makes
     * handleMessages wait for key 6 or 7.
     */
    public final void showMessage(int id) {
        this.messageId = id;
        this.textLines = BitmapFont.wrapText(new StringBuffer().append(BitmapFont.getMessage(id + 776)).append("^^").toString(), Decor.screenWidth);
        this.messageReady = false;
    }

    /**
     * Drawn while messageId is set, at the shared static scrollPos.
     */
    public final void paintMessage(Graphics g) {
        if (this.messageId != -1) {
            Decor.drawList(g, -1, this.textLines, scrollPos, 2, 5);
        }
    }

    /**
     * Works in two phases. Before a choice, key 6 closes the message. Key 7 swaps in message 823,
     * stores tryPurchase(0) in AppBootstrap.bootFlag with MainMenu.enabled off during the call,
     * and marks the message ready. Once ready and MainMenu.enabled, a true flag calls
     * MainMenu.scrollBy with the id, adds inventory for ids 0 and 1 and puts 61 at the head of
     * pending. A false flag puts 62 there instead. Then the message closes.
     */
    public final void handleMessages() {
        if (this.messageReady) {
            if (MainMenu.enabled) {
                if (AppBootstrap.bootFlag) {
                    MainMenu.scrollBy(this.messageId);
                    if (LevelScreen.inventory != null) {
                        if (this.messageId == 0) {
                            LevelScreen.inventory[0] += 25;
                        } else if (this.messageId == 1) {
                            LevelScreen.inventory[1] += 20;
                            LevelScreen.inventory[2] += 10;
                            LevelScreen.inventory[3] += 5;
                            LevelScreen.inventory[4] += 2;
                            LevelScreen.inventory[5] += 2;
                            LevelScreen.inventory[6]++;
                        }
                    }
                    this.pending.insertElementAt(new Integer(61), 0);
                } else {
                    this.pending.insertElementAt(new Integer(62), 0);
                }

                this.messageId = -1;
                this.messageReady = false;
                return;
            }
        } else {
            if (GameCanvas.keyStates[6]) {
                GameCanvas.keyStates[6] = false;
                this.messageId = -1;
            } else if (GameCanvas.keyStates[7]) {
                GameCanvas.keyStates[7] = false;
                this.textLines = BitmapFont.wrapMessage(823, Decor.screenWidth);
                MainMenu.enabled = false;
                this.messageReady = true;
                AppBootstrap.bootFlag = GameState.current.tryPurchase(0);
                MainMenu.enabled = true;
            }
        }
    }

    public abstract void onActivate();
}
