/*
 * Runs a balance puzzle: an object sits on the left pan of a scale, and the player toggles eight
 * weights worth 1 to 128 onto the right pan until their sum equals the object's target from
 * targetSums. State 0 or 1 picks which of the two object sets is played, and levelIndex walks
 * through that set. onInit advances levelIndex each time the animated imbalance settles at zero,
 * and finishLevel scores the run after the last object. scrollBy recomputes the imbalance after
 * every toggle, onInit interpolates it into animOffset, and clearBackground draws the whole screen
 * from that offset and bitStates. Keys, taps and menu choices all feed one shared set of flags
 * (infoShown, helpShown, autoRunning, finished), and these flags decide which of those paths runs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BalanceScreen extends Menu {
    /**
     * Weight of each bit position. Because the weights are powers of two, any target from 0 to 255
     * has exactly one set of weights that sums to it.
     */
    private int[] bitWeights = new int[]{1, 2, 4, 8, 16, 32, 64, 128};
    /**
     * true means that weight is on the right pan; scrollBy, drawBit and the hint all read or write
     * it.
     */
    private boolean[] bitStates = new boolean[8];
    /**
     * Set while a hint shows the solution. It blocks level advance in onInit and is cleared by
     * resetBits after 6000 ms, or on any key or tap.
     */
    private boolean autoRunning = false;
    private long autoStartTime = 0L;
    /**
     * Column 0 to 7 of the keyboard cursor over the weight row.
     */
    private int selectedIndex2 = 0;
    /**
     * Position in levelSlots[state]; it stays -1 until setState runs with a state below 2.
     */
    private int levelIndex = -1;
    /**
     * Imbalance to animate toward, set by scrollBy as sum minus target clamped to -30..30; a
     * positive value lowers the right pan.
     */
    private int pendingOffset = 0;
    /**
     * Imbalance drawn this frame, moving from startOffset to pendingOffset over animDuration
     * milliseconds.
     */
    private int animOffset = 0;
    private int startOffset = 0;
    private long animStartTime = 0L;
    private int animDuration = 1000;
    /**
     * Per state, the tile index of each object to weigh; the row length is the number of levels in
     * that set (9 and 15).
     */
    private static int[][] levelSlots = new int[][]{{21, 22, 24, 27, 29, 23, 25, 26, 28}, {30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44}};
    /**
     * Message ids of the caption shown under each object, parallel to levelSlots.
     */
    private static int[][] levelTexts = new int[][]{{296, 297, 298, 299, 300, 301, 302, 303, 304}, {305, 306, 307, 308, 309, 310, 311, 312, 313, 314, 315, 316, 317, 318, 319}};
    /**
     * Targets for both sets back to back: the first 9 belong to state 0 and the next 15 to state
     * 1, read through target().
     */
    private static int[] targetSums = new int[]{180, 45, 93, 21, 170, 80, 25, 50, 71, 75, 91, 190, 65, 45, 50, 26, 17, 23, 76, 81, 19, 10, 41, 61};
    private boolean finished;
    private long finishTime;
    private String resultText;
    private boolean helpShown;
    /**
     * When the hint was last used. While it is non-zero, the hint entry is kept out of the menu
     * unless Account allows it; onInit clears it 5000 ms later unless a hint is still running.
     */
    private long lastActionTime = 0L;
    private Image background;
    private boolean infoShown;
    /**
     * Set once a hint is used in this run, which withholds the no-hint flag in finishLevel.
     */
    private boolean itemUsed = false;
    private int rewardPoints;
    /**
     * Height of tile 82 at the bottom of the screen, the first band subtracted when the layout is
     * stacked upward.
     */
    private int bottomMargin = Layout.heights[82];
    /**
     * Top of the weight row in screen pixels, computed in setState to match the stack that
     * clearBackground draws; taps from here to touchAreaHeight below pick a weight.
     */
    private static int buttonAreaTop;
    private static int touchAreaHeight;

    public BalanceScreen() {
        this.finished = false;
    }

    /**
     * With the info page open, only the page scroller and input run, and the rest, including
     * super.onInit, is skipped. Otherwise the result and help overlays consume keys 6 and 7 first.
     * Then a hint older than 6 seconds is cleared, and while play is on, input is read and the
     * balance animation advanced.
     */
    public final void onInit() {
        if (!this.finished && this.infoShown) {
            PageScroller.update();
            this.handleInput();
            return;
        } else {
            if (this.finished) {
                GameClock.pause();
                // Key 6 leaves the result panel only after delay ms have passed since finishLevel,
                // the same wait clearBackground applies before drawing the panel.
                if (GameCanvas.keyStates[6] && this.finishTime + delay < System.currentTimeMillis()) {
                    GameCanvas.keyStates[6] = false;
                    ScreenRouter.navigate(-1, 6, this.state);
                }
            } else if (this.helpShown) {
                GameClock.pause();
                if (GameCanvas.keyStates[7]) {
                    GameCanvas.keyStates[7] = false;
                    ScreenRouter.navigate(-2, 6, this.state);
                } else if (GameCanvas.keyStates[6]) {
                    GameCanvas.keyStates[6] = false;
                    this.helpShown = false;
                    GameClock.resume();
                }
            }

            // A hint stays on screen for 6 seconds, then every weight is taken off again.
            if (this.autoRunning && System.currentTimeMillis() - this.autoStartTime > 6000L) {
                this.resetBits();
            }

            if (!this.finished) {
                this.handleInput();
                if (System.currentTimeMillis() - this.animStartTime < this.animDuration) {
                    // Linear interpolation in integer math: moving from 0 toward 30, 500 ms into
                    // the 1000 ms animation gives 0 + 30 * 500 / 1000 = 15.
                    this.animOffset = this.startOffset + (this.pendingOffset - this.startOffset) * (int)(System.currentTimeMillis() - this.animStartTime) / this.animDuration;
                } else {
                    this.animOffset = this.pendingOffset;
                    // balanced: advance to the next weight or finish the level
                    if (!this.autoRunning && !this.finished && this.pendingOffset == 0) {
                        // Advancing happens only once the pan has settled at zero and no hint is
                        // showing, so a hint's solution never counts. On the last index of the set
                        // the level ends; otherwise the next object starts with every weight off.
                        if (this.levelIndex == levelSlots[this.state].length - 1) {
                            this.finished = true;
                            this.finishLevel();
                        } else {
                            ++this.levelIndex;

                            for(int i = 0; i < this.bitStates.length; ++i) {
                                this.bitStates[i] = false;
                            }

                            this.autoStartTime = 0L;
                        }

                        // Recomputes the imbalance against the new object's target; after the last
                        // object levelIndex is unchanged, so the offset stays at zero.
                        this.scrollBy(-1);
                        this.queueResume();
                    }
                }
            }
        }

        // The hint cooldown ends 5 seconds after use, but not while the hint's solution is still
        // on screen.
        if (this.lastActionTime != 0L && System.currentTimeMillis() - this.lastActionTime > 5000L && !this.autoRunning) {
            this.lastActionTime = 0L;
        }

        super.onInit();
    }

    /**
     * Entering a state clears the hint, help and cooldown flags and restarts the clock. States 0
     * and 1 also restart the set from its first object with every weight off and compute its
     * starting imbalance; other states keep levelIndex and the weights as they are.
     */
    public final void setState(int newState) {
        this.lastActionTime = 0L;
        this.autoRunning = false;
        this.autoStartTime = 0L;
        this.itemUsed = false;
        this.helpShown = false;
        super.setState(newState);
        GameClock.reset();
        if (newState < 2) {
            this.levelIndex = 0;
            this.startOffset = 0;
            this.animOffset = 0;
            this.pendingOffset = 0;

            for(int i = 0; i < this.bitStates.length; ++i) {
                this.bitStates[i] = false;
            }

            this.scrollBy(-1);
            if (!GameState.current.modesVisited[1]) {
                GameState.current.modesVisited[1] = true;
            }
        }

        try {
            // If loading fails, the trace is printed and background keeps its earlier value.
            this.background = Image.createImage("/balancebg.jpg");
        } catch (Exception e) {
            e.printStackTrace();
        }

        touchAreaHeight = 37;
        // Same upward stack that clearBackground draws: bottom margin, tile 81, tile 66, a
        // 32-pixel fill band, then tile 69. The result is the top edge of the weight row.
        buttonAreaTop = Decor.screenHeight - this.bottomMargin - Layout.heights[81] - Layout.heights[66] - 32 - Layout.heights[69];
    }

    /** The current object's target: the second set's targets follow the first set's. */
    private int target() {
        // Example: state 1 with levelIndex 0 reads targetSums[1 * 9 + 0] = targetSums[9] = 75.
        return targetSums[this.state * levelSlots[0].length + this.levelIndex];
    }

    /**
     * Toggles weight index unless index is -1, then sums the selected weights and starts a new
     * animation toward their difference from the target. The animation starts from the currently
     * drawn offset, so a toggle made mid-animation does not jump.
     */
    private void scrollBy(int index) {
        if (index != -1) {
            this.bitStates[index] = !this.bitStates[index];
        }

        int sum = 0;

        for(int i = 0; i < this.bitStates.length; ++i) {
            if (this.bitStates[i]) {
                sum += this.bitWeights[i];
            }
        }

        this.startOffset = this.animOffset;
        if (sum == this.target()) {
            this.pendingOffset = 0;
        } else if (sum > this.target()) {
            // Example: target 180 with 128 + 64 selected gives sum 192 and offset 12, while 255
            // against target 21 gives 234, clamped to 30.
            this.pendingOffset = sum - this.target();
            if (this.pendingOffset > 30) {
                this.pendingOffset = 30;
            }
        } else if (sum < this.target()) {
            // This equals sum minus target: target 45 with 32 + 8 + 4 = 44 gives -1, which lifts
            // the right pan one pixel and lowers the left.
            this.pendingOffset = -(-sum + this.target());
            if (this.pendingOffset < -30) {
                this.pendingOffset = -30;
            }
        }

        this.animStartTime = System.currentTimeMillis();
    }

    /**
     * Action 60 only refreshes the imbalance before the base class handles it.
     */
    public final void onAction(int action) {
        if (action == 60) {
            this.scrollBy(-1);
        }

        super.onAction(action);
    }

    /**
     * Draws the whole screen, not only the background: bands stacked up from the bottom, the
     * weight row, the scene image, both pans with the object and weights, the header, the caption
     * and the active overlay. y tracks the top of the last band drawn.
     */
    public final void clearBackground(Graphics g) {
        super.clearBackground(g);
        int y = Decor.screenHeight - this.bottomMargin - Layout.heights[81];
        Decor.tileHorizontal(g, 0, y - Layout.heights[66], Decor.screenWidth, 66);
        y -= Layout.heights[66];
        g.setColor(Decor.fillColor);
        g.fillRect(0, y - 32, Decor.screenWidth, 32);
        y -= 32;
        Decor.tileHorizontal(g, 0, y - Layout.heights[69], Decor.screenWidth, 69);
        y -= Layout.heights[69];

        for(int i = 0; i < 8; ++i) {
            // Each weight is centred in one of eight equal columns: on a 240-pixel screen, weight
            // 3 sits at x = 15 + 90 = 105.
            this.drawBit(g, Decor.screenWidth / 16 + Decor.screenWidth * i / 8, y + touchAreaHeight, i, true);
        }

        if (Layout.showCursor) {
            // The cursor tile sits directly above the selected column, at the same x as the weight
            // it marks.
            Decor.drawTile(g, Decor.screenWidth / 16 + Decor.screenWidth * this.selectedIndex2 / 8, y + touchAreaHeight - Layout.heights[56], 56);
        }

        // Anchor 20 is Graphics.TOP | Graphics.LEFT, and the image is placed one height above y,
        // so its bottom edge meets the top of the weight row.
        g.drawImage(this.background, 0, y - this.background.getHeight(), 20);
        int leftX = Decor.screenWidth / 4 - Layout.widths[1] / 2;
        int rightX = Decor.screenWidth * 3 / 4 - Layout.widths[1] / 2;
        // The pans rest 70 pixels above the weight row; the left pan rises and the right pan sinks
        // by animOffset.
        int panY = y - 60;
        panY -= 10;
        Decor.drawTile(g, leftX, panY - this.animOffset, 1);
        // The object tile is centred on the left pan and overlaps it by 8 pixels, so it moves with
        // the pan.
        Decor.drawTile(g, leftX + Layout.widths[1] / 2 - Layout.widths[levelSlots[this.state][this.levelIndex]] / 2, panY - this.animOffset - Layout.heights[levelSlots[this.state][this.levelIndex]] + 8, levelSlots[this.state][this.levelIndex]);
        Decor.drawTile(g, rightX, panY + this.animOffset, 1);
        short panWidth = Layout.widths[1];
        // Weights stand in three rows on the right pan. Bits 0 to 2 sit at a quarter, a half and
        // three quarters of its width. Bits 3 and 4 sit at thirds, one fifth of the pan height
        // higher. Bits 5 to 7 sit at quarters, two fifths higher.
        int[] weightXs = new int[]{rightX + panWidth / 4, rightX + panWidth / 2, rightX + panWidth * 3 / 4, rightX + panWidth / 3, rightX + (panWidth << 1) / 3, rightX + panWidth / 4, rightX + panWidth / 2, rightX + panWidth * 3 / 4};
        int rise = -(Layout.heights[1] / 5);
        int[] weightYs = new int[]{panY + this.animOffset, panY + this.animOffset, panY + this.animOffset, panY + this.animOffset + rise, panY + this.animOffset + rise, panY + this.animOffset + (rise << 1), panY + this.animOffset + (rise << 1), panY + this.animOffset + (rise << 1)};

        // Drawn from weight 7 down to 0, so the lowest row is painted last and overlaps the rows
        // above it; with onBase false, only weights on the pan appear.
        for(int i = 7; i >= 0; --i) {
            this.drawBit(g, weightXs[i], weightYs[i] + 9, i, false);
        }

        int beamX = Decor.screenWidth / 4;
        // Each support column follows its pan: a stretched tile 4 runs from just below the pan
        // down to the weight row.
        int beamY = panY - this.animOffset + Layout.heights[1];
        Decor.tileRect(g, beamX - Layout.widths[4] / 2, beamY + Layout.heights[0], Layout.widths[4], y - beamY - Layout.heights[0], 4);
        Decor.drawTile(g, beamX, beamY, 2);
        Decor.drawTile(g, beamX - Layout.widths[0] / 2, beamY, 0);
        beamX = Decor.screenWidth * 3 / 4;
        beamY = panY + this.animOffset + Layout.heights[1];
        Decor.tileRect(g, beamX - Layout.widths[4] / 2, beamY + Layout.heights[0], Layout.widths[4], y - beamY - Layout.heights[0], 4);
        Decor.drawTile(g, beamX - Layout.widths[3], beamY, 3);
        Decor.drawTile(g, beamX - Layout.widths[0] / 2, beamY, 0);
        int widthLeft = Decor.screenWidth * 3 / 4;
        Decor.tileHorizontal(g, 0, 0, widthLeft, 71);
        Decor.tileHorizontal(g, widthLeft, 0, Decor.screenWidth - widthLeft, 72);
        Decor.drawTile(g, -Layout.widths[73] / 2, 0, 73);
        Decor.drawTile(g, widthLeft - Layout.widths[73] / 2, 0, 73);
        Decor.drawTile(g, Decor.screenWidth - Layout.widths[73] / 2, 0, 73);
        BitmapFont.pageIndex = BitmapFont.fontMode;
        // The remaining count includes the current object: 9 - 0 = 9 at the first object of set 0.
        BitmapFont.drawString(g, BitmapFont.getMessage(911) + " " + (levelSlots[this.state].length - this.levelIndex), widthLeft / 2, Layout.heights[72] / 2, 5);
        BitmapFont.drawString(g, GameClock.formatTime(), widthLeft + (Decor.screenWidth - widthLeft) / 2, Layout.heights[72] / 2, 5);
        BitmapFont.pageIndex = 0;
        Decor.drawBottomBar(g);
        BitmapFont.pageIndex = 0;
        if (!this.finished) {
            // The caption of the current object is centred in the band of tile 81 just above the
            // bottom margin.
            BitmapFont.drawMessage(g, levelTexts[this.state][this.levelIndex], Decor.screenWidth / 2, Decor.screenHeight - Layout.heights[82] - Layout.heights[81] / 2, 5);
        }

        Decor.drawStatusBar(g);
        // The right button is hidden once the level ends or while a hint runs.
        if (!this.finished && !this.autoRunning) {
            Decor.drawRightButton(g, 8);
        }

        // At most one overlay is drawn, checked in this order: the info page, then the result
        // panel once delay has passed after finishing, then help.
        if (this.infoShown) {
            PageScroller.paint(g, -1, 16);
        } else if (this.finished && this.finishTime + delay < System.currentTimeMillis()) {
            // result panel
            this.pending.removeAllElements();
            short[] lines = MainMenu.textLines2;
            Decor.clearPanel(g);
            Decor.drawRightButton(g, 16);
            Decor.drawHeader(g, 72, Decor.screenHeight - Layout.heights[82] - 144);
            int headerTop = 72 + (Layout.heights[69] + 6);
            Decor.drawSubtitle(g, headerTop, 222);
            int textTop = headerTop + (Layout.heights[68] + 6);
            BitmapFont.pageIndex = 0;
            // Draws the result text built by finishLevel; drawScrollableText returns the updated
            // shared scroll position.
            scrollPos = BitmapFont.drawScrollableText(g, MainMenu.title, lines, scrollPos, new int[]{0, textTop, Decor.screenWidth, Decor.screenHeight - Layout.heights[82] - 72 - Layout.heights[66] - 6}, 5);
        } else if (this.helpShown) {
            this.paintTitle(g);
        }

    }

    /**
     * Draws one weight either in the base row (onBase true, always drawn) or on the pan (only when
     * selected). Weight 7 uses sprite 5, weights 5 and 6 use sprite 9, 3 and 4 use sprite 13, and
     * 0 to 2 use sprite 17. A base slot whose weight is on the pan uses the next sprite instead.
     * Sprite + 2 is a label drawn over it, lowered by 2 * row pixels; row counts down from the
     * group's highest weight, so weight 0 has row 2 and a lift of 4.
     */
    private void drawBit(Graphics g, int x, int y, int index, boolean onBase) {
        if (this.bitStates[index] != onBase || onBase) {
            int sprite;
            int row;
            if (index == 7) {
                sprite = 5;
                row = 0;
            } else if (index > 4) {
                sprite = 9;
                row = 6 - index;
            } else if (index > 2) {
                sprite = 13;
                row = 4 - index;
            } else {
                sprite = 17;
                row = 2 - index;
            }

            if (this.bitStates[index] == onBase) {
                ++sprite;
            }

            int lift = row << 1;
            int halfWidth = Layout.widths[sprite] / 2;
            short height = Layout.heights[sprite];
            int left = x - halfWidth;
            int top = y - height;
            Decor.drawTile(g, left, top, sprite);
            int labelHalfWidth = Layout.widths[sprite + 2] / 2;
            short labelHeight = Layout.heights[sprite + 2];
            int labelLeft = x - labelHalfWidth;
            int labelTop = top + lift - labelHeight;
            Decor.drawTile(g, labelLeft, labelTop, sprite + 2);
        }
    }

    /**
     * Keys are taken one per call in priority order, and each handled key state is cleared so it
     * acts once. While a hint runs, any key only cancels it; with the info page open, only key 6
     * acts, closing the page.
     */
    private void handleInput() {
        if (this.autoRunning && GameCanvas.anyKeyDown()) {
            this.resetBits();
        } else {
            if (this.infoShown) {
                if (GameCanvas.keyStates[6]) {
                    GameCanvas.keyStates[6] = false;
                    this.infoShown = false;
                    scrollPos = 0;
                    GameCanvas.clearKeys();
                    GameClock.resume();
                }
            } else if (GameCanvas.keyStates[3]) {
                GameCanvas.keyStates[3] = false;
                // Keys 3 and 2 move the cursor right and left, wrapping between 7 and 0.
                ++this.selectedIndex2;
                this.selectedIndex2 %= 8;
            } else if (GameCanvas.keyStates[2]) {
                GameCanvas.keyStates[2] = false;
                --this.selectedIndex2;
                if (this.selectedIndex2 < 0) {
                    this.selectedIndex2 = 7;
                }
            } else if (!GameCanvas.keyStates[4] && !GameCanvas.keyStates[7]) {
                // Keys 4 and 7 fall through to the last branch and toggle the selected weight; key
                // 6 opens the in-game menu instead.
                if (GameCanvas.keyStates[6]) {
                    GameCanvas.keyStates[6] = false;
                    this.setItems(codeSetD, 3);
                    this.queueUnlock(5);
                    // The hint entry stays only when a hint is in stock and the cooldown is idle,
                    // or when Account reports a usable charge. The skip entry likewise needs
                    // skipCount above zero or a usable charge. Each kept entry is labelled with
                    // its remaining count.
                    if ((GameState.current.resources[14] <= 0 || this.lastActionTime != 0L) && (!Account.hasCharges() || !Account.canUse(0))) {
                        this.removeItem(0);
                    } else {
                        this.setLabel(0, BitmapFont.getMessage(45) + " x" + GameState.current.resources[14]);
                    }

                    if ((!Account.hasCharges() || !Account.canUse(0)) && GameState.current.skipCount <= 0) {
                        this.removeItem(3);
                    } else {
                        this.setLabel(3, BitmapFont.getMessage(128) + " x" + GameState.current.skipCount);
                    }

                    // The clock stays paused while the menu is open; choosing -1 in onConfirm
                    // resumes it.
                    GameClock.pause();
                    return;
                }

                // Key 11 ends the level at once with the current time.
                if (GameCanvas.keyStates[11]) {
                    this.finished = true;
                    this.finishLevel();
                }
            } else {
                GameCanvas.keyStates[4] = false;
                GameCanvas.keyStates[7] = false;
                this.scrollBy(this.selectedIndex2);
            }

        }
    }

    /**
     * Handles choices from menu 3, the in-game menu, and menu 10, the settings menu opened from
     * it. Returns false for item 113 and for every menu 10 choice, and true otherwise.
     */
    public final boolean onConfirm(int source, int menuId, int itemId) {
        boolean handled = true;
        if (menuId == 3) {
            switch(itemId) {
                case -1:
                    GameClock.resume();
                    break;
                case 45:
                    // A hint needs stock and an idle cooldown; with no stock but a usable Account
                    // charge, message 0 is shown instead.
                    if (GameState.current.resources[14] > 0) {
                        if (this.lastActionTime == 0L) {
                            this.lastActionTime = System.currentTimeMillis();
                            --GameState.current.resources[14];
                            this.itemUsed = true;

                            // select exactly the weights that make up the target
                            for(int i = 0; i < 8; ++i) {
                                // The target's binary digits name the weights: 45 is 101101 in
                                // binary, which turns on weights 1, 4, 8 and 32.
                                this.bitStates[i] = (this.target() >> i & 1) == 1;
                            }

                            // The solution animates to balance, but onInit will not advance while
                            // autoRunning, and resetBits clears the weights after 6 seconds, so
                            // the player must still enter them.
                            this.autoRunning = true;
                            this.autoStartTime = System.currentTimeMillis();
                            this.scrollBy(-1);
                            GameCanvas.clearKeys();
                        }
                    } else if (GameState.current.resources[14] <= 0 && Account.hasCharges() && Account.canUse(0)) {
                        this.showMessage(0);
                    }

                    GameClock.resume();
                    break;
                case 113:
                    // Switches to settings menu 10 with item 1 removed, and reports the choice as
                    // not handled.
                    this.setItems(codeSetE, 10);
                    this.removeItem(1);
                    handled = false;
                    break;
                case 114:
                    this.infoShown = true;
                    scrollPos = 0;
                    GameClock.pause();
                    MainMenu.title = BitmapFont.getMessage(926);
                    MainMenu.textLines2 = BitmapFont.wrapMessage(926, Decor.screenWidth);
                    byte margin = 24;
                    // The page spans from 24 pixels plus tile 69 and a 6-pixel gap below the top,
                    // down to 24 pixels plus tiles 82 and 66 and another 6 pixels above the
                    // bottom.
                    int top = margin + Layout.heights[69] + 6;
                    int bottom = Decor.screenHeight - Layout.heights[82] - margin - Layout.heights[66];
                    bottom -= 6;
                    int height = bottom - top;
                    PageScroller.prepare(0, top, Decor.screenWidth, height, MainMenu.title, 1, 114);
                    break;
                case 117:
                    this.helpShown = true;
                    GameClock.pause();
                    break;
                case 128:
                    // Skipping spends one skip, saves at once and ends the level; with none left,
                    // message 6 is shown instead.
                    if (GameState.current.skipCount > 0) {
                        --GameState.current.skipCount;
                        GameState.current.save();
                        this.finished = true;
                        this.finishLevel();
                    } else {
                        this.showMessage(6);
                    }
                    break;
                default:
                    break;
            }
        } else if (menuId == 10) {
            switch(itemId) {
                case -4:
                    GameState.current.hintsEnabled = !GameState.current.hintsEnabled;
                    break;
                case -2:
                    AppBootstrap.toggleSound();
                    break;
                case -1:
                    // Going back from settings rebuilds menu 3 with the same entry rules that key
                    // 6 uses in handleInput.
                    this.setItems(codeSetD, 3);
                    this.queueUnlock(5);
                    if ((GameState.current.resources[14] <= 0 || this.lastActionTime != 0L) && (!Account.hasCharges() || !Account.canUse(0))) {
                        this.removeItem(0);
                    } else {
                        this.setLabel(0, BitmapFont.getMessage(45) + " x" + GameState.current.resources[14]);
                    }

                    if ((Account.hasCharges() && Account.canUse(0) || GameState.current.skipCount > 0)) {
                        this.setLabel(3, BitmapFont.getMessage(128) + " x" + GameState.current.skipCount);
                    } else {
                        this.removeItem(3);
                    }
                    break;
                default:
                    break;
            }
            handled = false;
        }

        return handled;
    }

    /**
     * Taps mirror keys. A tap cancels a running hint, or presses key 6 to close the info page
     * (right half of the bottom bar) or the result panel. In the weight row it picks a column and
     * presses key 4, so the next handleInput toggles that weight. Anything else goes to the base
     * class.
     */
    public final void onPointerPressed(int x, int y) {
        if (this.autoRunning) {
            this.resetBits();
        } else if (this.infoShown) {
            if (y > Decor.screenHeight - Decor.barHeight && x >= Decor.screenWidth / 2) {
                GameCanvas.keyStates[6] = true;
            }

        } else if (this.finished && this.finishTime + delay < System.currentTimeMillis()) {
            GameCanvas.keyStates[6] = true;
        } else if (!this.helpShown && !this.infoShown && this.pending.isEmpty() && itemIds == null && y > buttonAreaTop && y < buttonAreaTop + touchAreaHeight) {
            // x * 8 / width gives the column: on a 240-pixel screen, a tap at x = 100 gives 800 /
            // 240 = 3.
            this.selectedIndex2 = x << 3;
            this.selectedIndex2 /= Decor.screenWidth;
            GameCanvas.keyStates[4] = true;
        } else {
            super.onPointerPressed(x, y);
        }
    }

    public final int[] buildItems() {
        return new int[]{0, 1, 2};
    }

    /**
     * Scores the level and builds the result text; callers set finished first so that onInit stops
     * play.
     */
    private void finishLevel() {
        this.finishTime = System.currentTimeMillis();
        if (!this.itemUsed) {
            // The no-hint flag is set only if no hint was used during this run.
            GameState.current.scalesWithoutHint = true;
            GameState.current.checkAchievements();
        }

        this.resultText = GameClock.formatTime();
        this.rewardPoints = 0;
        // time bonus: 10 points per weight, minus one per 10 seconds taken
        if (levelSlots[this.state].length - (int)GameClock.getElapsed() / 10000 > 0) {
            this.rewardPoints += 10 * (levelSlots[this.state].length - (int)GameClock.getElapsed() / 10000);
        }

        this.rewardPoints += levelSlots[this.state].length * 20;
        GameState.current.totalScore += this.rewardPoints;
        boolean[] achieved = GameState.current.checkAchievements();

        // If any of the first 43 achievement flags is set, the result panel waits 2500 ms before
        // it can be shown or dismissed; otherwise delay keeps its value.
        for(int i = 0; i < 43; ++i) {
            if (achieved[i]) {
                delay = 2500;
                break;
            }
        }

        // Three result lines (time, object count and points) are joined by ^ before wrapText
        // splits them to the screen width.
        String text = "" + BitmapFont.getMessage(223) + " " + this.resultText + "^";
        text = text + BitmapFont.getMessage(231) + " " + levelSlots[this.state].length + "^";
        text = text + BitmapFont.getMessage(232) + " " + this.rewardPoints;
        MainMenu.textLines2 = BitmapFont.wrapText(MainMenu.title = text, Decor.screenWidth);
        AppBootstrap.playFeedback(1);
    }

    /**
     * Takes every weight off, animates to the resulting imbalance and ends hint mode. Clearing
     * keys keeps the key that cancelled the hint from also acting.
     */
    private void resetBits() {
        for(int i = 0; i < 8; ++i) {
            this.bitStates[i] = false;
        }

        this.scrollBy(-1);
        this.autoRunning = false;
        GameCanvas.clearKeys();
    }

    public final void onActivate() {
        // Opens the in-game menu the way key 6 does, but only when no info page, help, result,
        // open item list or hint is active.
        if (!this.infoShown && !this.helpShown && !this.finished && itemIds == null && !this.autoRunning) {
            GameClock.pause();
            GameCanvas.clearKeys();
            this.setItems(codeSetD, 3);
            if ((GameState.current.resources[14] <= 0 || this.lastActionTime != 0L) && (!Account.hasCharges() || !Account.canUse(0))) {
                this.removeItem(0);
            } else {
                this.setLabel(0, BitmapFont.getMessage(45) + " x" + GameState.current.resources[14]);
            }

            // Without a usable Account charge and with no skips left, the skip entry is removed
            // and labelling is skipped.
            if (!Account.hasCharges() || !Account.canUse(0)) {
                if (GameState.current.skipCount <= 0) {
                    this.removeItem(3);
                    return;
                }
            }

            this.setLabel(3, BitmapFont.getMessage(128) + " x" + GameState.current.skipCount);
        }
    }
}
