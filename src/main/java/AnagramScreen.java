/*
 * Runs a two-word anagram puzzle. setState picks a message by mode, strips its last space into a
 * letter buffer and shuffles a copy. The player then swaps pairs of letters with keys or taps
 * until the copy matches. onInit reads keys on each call and routes them to the help overlay, the
 * pause menu or the letter cursor. clearBackground draws both rows, a top bar with the
 * misplaced-letter count and the clock, and then the results panel. checkSolved runs after every
 * change and calls finishLevel, which scores the round and writes the results text that
 * clearBackground shows; onConfirm handles the pause menu's hint, skip, help and options entries.
 */
import javax.microedition.lcdui.Graphics;

public final class AnagramScreen extends Menu {
    private long   timer        = 0L;
    private boolean showHelp    = false;
    private int  swapCount      = 0;
    private int  points;
    private boolean hintUsed    = false;

    /**
     * Target letters: the chosen message with its last space removed, so it is one character
     * shorter than the message.
     */
    private static StringBuffer answer;
    /**
     * The player's arrangement; only swaps change it, so it always holds the same letters as
     * answer.
     */
    private static StringBuffer shuffled;
    /**
     * Cell pitch; setState sets it to the letter tile size plus one.
     */
    private static int cellWidth    = 20;
    private static int cellHeight   = 20;
    /**
     * Cursor position, an index into both answer and shuffled.
     */
    private static int selectedIndex3 = -1;
    /**
     * First cell picked for a swap, or -1 when none is picked.
     */
    private static int swapIndex = -1;
    /**
     * Number of letters in the first word; indices below it sit on the upper row, the rest on the
     * lower row.
     */
    private static int spaceIndex   = 5;
    private int topBarHeight    = Layout.heights[0x48];
    private int bottomBarHeight = Layout.heights[0x52];
    /**
     * Time of the last checkSolved call; the results panel and the taps that leave it wait until
     * Menu.delay has passed from it.
     */
    private long startTime;
    private boolean showMenu;
    private boolean solved;
    /**
     * Count of letters not yet in place, recomputed by checkSolved and shown in the top bar.
     */
    private int  moveCount    = 0;
    private String timeText;

    /**
     * Starts a round for mode 0 to 3, each mode selecting one message; the cursor, swap pick, hint
     * flag and clock are reset before the word is built.
     */
    public final void setState(int mode) {
        this.hintUsed = false;
        selectedIndex3 = 0;
        swapIndex = -1;
        GameClock.reset();
        super.setState(mode);
        String tmpAnswer = "";
        cellHeight = Layout.heights[0xd6] + 1;
        cellWidth = Layout.widths[0xd6] + 1;
        // Setting up Answer
        // Depending on level, chosing the word to shuffle
        switch (mode) {
        case 0:
            tmpAnswer = BitmapFont.getMessage(0x124);
            break;
        case 1:
            tmpAnswer = BitmapFont.getMessage(0x125);
            break;
        case 2:
            tmpAnswer = BitmapFont.getMessage(0x126);
            break;
        case 3:
            tmpAnswer = BitmapFont.getMessage(0x127);
            break;
        }
        // The buffer is sized for the message minus one character, and the loop fills it with
        // every character except the one at the last space.
        answer = new StringBuffer(tmpAnswer.length() - 1);
        answer.setLength(tmpAnswer.length() - 1);
        int idx = 0;
        // lastIndexOf finds the last space, so any earlier spaces stay in the answer; that space's
        // position equals the count of characters before it, which becomes spaceIndex. Example: a
        // 5-letter word, a space and a 4-letter word give spaceIndex 5 and a 9-letter answer.
        for (int k = 0; k < tmpAnswer.length(); k++)
            if (k == tmpAnswer.lastIndexOf(' '))
                spaceIndex = k;
            else if (k != tmpAnswer.lastIndexOf(' ')) {
                answer.setCharAt(idx, tmpAnswer.charAt(k));
                idx++;
            }
        shuffled = new StringBuffer(answer.toString());
        char tmp = '\0';
        // For each letter, randomly swap order
        for (int i = 0; i < shuffled.length(); i++) {
            // Both indices are drawn independently from the answer length and may repeat, so the
            // shuffle can leave the answer unchanged; in that case the checkSolved call below ends
            // the round at once.
            int i1 = Lookup.randomIndex(answer.length());
            int i2 = Lookup.randomIndex(answer.length());
            tmp = shuffled.charAt(i1);
            shuffled.setCharAt(i1, shuffled.charAt(i2));
            shuffled.setCharAt(i2, tmp);
        }
        if (!GameState.current.modesVisited[3])
            GameState.current.modesVisited[3] = true;
        checkSolved();
        // State 0x36 queued here is the one onAction chains onward.
        queueUnlock(0x36);
    }

    /**
     * Returns the left x of a letter cell, centring each word's row on the screen. Example:
     * screenWidth 240, cellWidth 20, spaceIndex 5, 9 letters: index 0 gives 120 - 50 = 70, index 5
     * gives 120 - 40 = 80, index 8 gives 140.
     */
    private static int scrollBy(int index) {
        if (index < spaceIndex)
            return Decor.screenWidth / 2 - spaceIndex * cellWidth / 2
                    + index * cellWidth;
        return Decor.screenWidth / 2
                - (shuffled.length() * cellWidth - spaceIndex * cellWidth) / 2
                + (index - spaceIndex) * cellWidth;
    }

    /**
     * Returns the top y of a cell: the upper row starts half a cell above screen centre and the
     * lower row starts directly below it.
     */
    private static int letterY(int index) {
        return index < spaceIndex ? -cellHeight / 2 + Decor.screenHeight / 2
                : cellHeight / 2 + Decor.screenHeight / 2;
    }

    /**
     * With help showing, only the page scroller and the close key run. Once solved, the clock
     * stops and key 6 leaves through ScreenRouter after Menu.delay. With the menu flag set, key 7
     * leaves through ScreenRouter with -2, and key 6 closes the menu and resumes the clock.
     */
    public final void onInit() {
        if (!solved && showHelp) {
            PageScroller.update();
            handleInput();
            return;
        }
        if (solved) {
            GameClock.pause();
            // Key 6 is only consumed after the delay, so an early press stays set until the delay
            // elapses.
            if (GameCanvas.keyStates[6]
                    && startTime + (long) Menu.delay < System
                            .currentTimeMillis()) {
                GameCanvas.keyStates[6] = false;
                ScreenRouter.navigate(-1, 9, state);
            }
        } else if (showMenu)
            if (GameCanvas.keyStates[7]) {
                GameCanvas.keyStates[7] = false;
                ScreenRouter.navigate(-2, 9, state);
            } else if (GameCanvas.keyStates[6]) {
                GameCanvas.keyStates[6] = false;
                showMenu = false;
               GameClock.resume();
            }
        // Letter input still runs while the menu flag is set, since this test only checks solved.
        if (!solved)
            handleInput();
        if (0L != 0L && System.currentTimeMillis() > 100L)
            timer = 0L;
        super.onInit();
    }

    /**
     * Repaints the whole screen on each call: the play area between the bars, the top bar split at
     * three quarters, every letter cell, the soft buttons and then at most one overlay.
     */
    public final void clearBackground(Graphics g) {
        g.setColor(Decor.fillColor);
        g.fillRect(0, topBarHeight, Decor.screenWidth,
                Decor.screenHeight - topBarHeight - bottomBarHeight);

        // The left three quarters hold the misplaced-letter count and the rest holds the clock;
        // the three 0x49 tiles below are centred on the left edge, the split and the right edge.
        int barW = Decor.screenWidth * 3 / 4;
        Decor.tileHorizontal(g, 0, 0, barW, 71);
        Decor.tileHorizontal(g, barW, 0, Decor.screenWidth - barW, 72);
        Decor.drawTile(g, -Layout.widths[0x49] / 2, 0, 0x49);
        Decor.drawTile(g, barW - Layout.widths[0x49] / 2, 0, 0x49);
        Decor.drawTile(g, Decor.screenWidth - Layout.widths[0x49] / 2, 0, 0x49);
        BitmapFont.pageIndex = BitmapFont.fontMode;
        BitmapFont.drawString(g,
                BitmapFont.getMessage(0x38f) + " " + moveCount,
                barW / 2, Layout.heights[0x48] / 2, 5);
        BitmapFont.drawString(g, GameClock.formatTime(),
                barW + (Decor.screenWidth - barW) / 2, Layout.heights[0x48] / 2, 5);
        Decor.drawStatusBar(g);

        for (int i = shuffled.length() - 1; i >= 0; i--) {
            int x = scrollBy(i);
            int y = letterY(i);
            // Frame 215 marks a letter already at its answer position, and 214 marks any other
            // letter.
            int frame = shuffled.charAt(i) == answer.charAt(i) ? 215 : 214;
            g.setClip(0, 0, Decor.screenWidth, Decor.screenHeight);
            Decor.drawTile(g, x, y, frame);
            BitmapFont.drawChar(g, shuffled.charAt(i), x + cellWidth / 2, y
                    + cellHeight / 2, 5);
            // The cursor tile is drawn at the cell centre, and only while Layout.showCursor is
            // set.
            if (i == selectedIndex3) {
                g.setClip(0, 0, Decor.screenWidth, Decor.screenHeight);
                if (Layout.showCursor) {
                    Decor.drawTile(g, x + cellWidth / 2, y + cellHeight / 2, 56);
                }
            }
            if (i == swapIndex) {
                g.setClip(0, 0, Decor.screenWidth, Decor.screenHeight);
                Decor.drawTile(g, x, y, 216);
            }
        }
        g.setClip(0, 0, Decor.screenWidth, Decor.screenHeight);
        if (!solved) {
            Decor.drawRightButton(g, 8);
            // The left button appears only once a first letter has been picked for a swap.
            if (swapIndex != -1 && Layout.showCursor)
                Decor.drawLeftButton(g, 915);
        }
        // The help overlay returns early, so neither the results panel nor the menu title is drawn
        // under it.
        if (showHelp) {
            PageScroller.paint(g, -1, 16);
            return;
        }
        // Results appear only after Menu.delay has passed since startTime; the text comes from
        // MainMenu.title and textLines2, which finishLevel fills.
        if (solved
                && startTime + (long) Menu.delay < System.currentTimeMillis()) {
            pending.removeAllElements();
            short[] lines = MainMenu.textLines2;
            Decor.clearPanel(g);
            Decor.drawRightButton(g, 16);
            Decor.drawHeader(g, 72, Decor.screenHeight - Layout.heights[0x52] - 144);
            int headerY = 72 + (Layout.heights[0x45] + 6);
            Decor.drawSubtitle(g, headerY, 222);
            int textY = headerY + (Layout.heights[0x44] + 6);
            BitmapFont.pageIndex = 0;
            Menu.scrollPos = BitmapFont.drawScrollableText(g, MainMenu.title, lines,
                    Menu.scrollPos, new int[] { 0, textY, Decor.screenWidth,
                            Decor.screenHeight - Layout.heights[0x52] - 72
                                    - Layout.heights[0x42] - 6 }, 5);
        } else if (showMenu)
            paintTitle(g);
    }

    /**
     * Key 6 closes the help page, resets the shared scroll position and pending keys, and restarts
     * the clock that opening help paused.
     */
    private void handleHelpScroll() {
        if (GameCanvas.keyStates[6]) {
            GameCanvas.keyStates[6] = false;
            showHelp = false;
            Menu.scrollPos = 0;
            GameCanvas.clearKeys();
            GameClock.resume();
        }
    }

    /**
     * Acts on at most one key per call, checked in a fixed order, and clears the key it acts on so
     * that it fires only once.
     */
    private void handleInput() {
        if (showHelp) {
            handleHelpScroll();
        } else {
            if (GameCanvas.keyStates[3]) {
                GameCanvas.keyStates[3] = false;
                // Right wraps from the last letter back to 0; left wraps from 0 to the last
                // letter.
                selectedIndex3 = (selectedIndex3 + 1) % answer.length();
            } else if (GameCanvas.keyStates[2]) {
                GameCanvas.keyStates[2] = false;
                selectedIndex3--;
                if (selectedIndex3 < 0)
                    selectedIndex3 = answer.length() - 1;
            } else if (GameCanvas.keyStates[0] || GameCanvas.keyStates[1]) {
                GameCanvas.keyStates[0] = false;
                GameCanvas.keyStates[1] = false;
                // Up and down jump to the other row, keeping the offset from the row's middle and
                // clamping into that row. Example: spaceIndex 5, 9 letters, index 1: mirrored is 2
                // - 1 = 1, so the new index is 2 + 5 - 1 = 6; from 6 the reverse gives 2 - 1 = 1
                // again.
                if (selectedIndex3 < spaceIndex) {
                    int mirrored = spaceIndex / 2 - selectedIndex3;
                    selectedIndex3 = (answer.length() - spaceIndex) / 2
                            + spaceIndex - mirrored;
                    selectedIndex3 = Math.min(selectedIndex3,
                            answer.length() - 1);
                    selectedIndex3 = Math.max(selectedIndex3, spaceIndex);
                } else {
                    int mirrored = (answer.length() - spaceIndex) / 2
                            - (selectedIndex3 - spaceIndex);
                    selectedIndex3 = spaceIndex / 2 - mirrored;
                    selectedIndex3 = Math.min(selectedIndex3, spaceIndex - 1);
                    selectedIndex3 = Math.max(selectedIndex3, 0);
                }
            } else if (GameCanvas.keyStates[4] || GameCanvas.keyStates[7]) {
                GameCanvas.keyStates[4] = false;
                GameCanvas.keyStates[7] = false;
                // The first press only records the pick. The second press swaps the two letters,
                // and each one that lands in place starts rings at its cell and plays feedback 4.
                if (swapIndex == -1) {
                    swapIndex = selectedIndex3;
                } else {
                    char temp = shuffled.charAt(selectedIndex3);
                    shuffled.setCharAt(selectedIndex3, shuffled
                            .charAt(swapIndex));
                    shuffled.setCharAt(swapIndex, temp);
                    if (shuffled.charAt(selectedIndex3) == answer
                            .charAt(selectedIndex3)) {
                        Effects.slowMotion = false;
                        Effects.startRings(scrollBy(selectedIndex3),
                                letterY(selectedIndex3));
                        AppBootstrap.playFeedback(4);
                    }
                    if (shuffled.charAt(swapIndex) == answer
                            .charAt(swapIndex)) {
                        Effects.slowMotion = false;
                        Effects.startRings(scrollBy(swapIndex),
                                letterY(swapIndex));
                        AppBootstrap.playFeedback(4);
                    }
                    swapIndex = -1;
                    // Every completed swap counts toward the score, including one where both picks
                    // are the same cell.
                    swapCount++;
                }
                // Runs after a pick as well as after a swap, so moveCount and startTime are
                // refreshed on every press.
                checkSolved();
            } else if (GameCanvas.keyStates[6]) {
                GameCanvas.keyStates[6] = false;
                // Opens the pause menu. Item 0 shows the hint count only when hints remain or the
                // account has credit, and item 3 shows the skip count only when skips remain or
                // the account has credit; otherwise each item is removed.
                setItems(Menu.codeSetD, 3);
                queueUnlock(5);
                if ((GameState.current.resources[14] > 0 && 0L == 0L)
                        || (Account.isSignedIn() && Account.hasCredit(0)))
                    setLabel(
                            0,
                            BitmapFont.getMessage(45)
                                    + " x"
                                    + GameState.current.resources[14]);
                else
                    removeItem(0);
                if ((Account.isSignedIn() && Account.hasCredit(0))
                        || GameState.current.skipCount > 0)
                    setLabel(3,
                            BitmapFont.getMessage(128)
                                    + " x" + GameState.current.skipCount);
                else
                    removeItem(3);
                GameClock.pause();
            } else if (GameCanvas.keyStates[11]) {
                // Key 11 ends the round as solved without checking the letters.
                solved = true;
                finishLevel();
            }
        }

    }

    /**
     * Counts mismatched positions into moveCount and stamps startTime; with no mismatches the
     * round is scored.
     */
    private void checkSolved() {
        moveCount = 0;
        solved = true;
        startTime = System.currentTimeMillis();
        for (int i = 0; i < shuffled.length(); i++)
            if (shuffled.charAt(i) != answer.charAt(i)) {
                solved = false;
                moveCount++;
            }
        if (solved)
            finishLevel();
    }

    /**
     * After the results delay, any tap acts as key 6. Otherwise a tap on a letter cell moves the
     * cursor there and sets key 4, so the next handleInput call treats it as a pick or a swap.
     */
    public final void onPointerPressed(int x, int y) {
        if (solved && startTime + (long) Menu.delay < System.currentTimeMillis())
            GameCanvas.keyStates[6] = true;
        else {
            super.onPointerPressed(x, y);
            if (!solved && !showHelp) {
                // Cells are tested from last to first, the same order they are drawn in, and the
                // first hit wins.
                for (int idx = shuffled.length() - 1; idx >= 0; idx--)
                    // Checking if user clicked any tile
                    if (HiddenObjectScene.pointInRect(x, y, scrollBy(idx), letterY(idx),
                                    Layout.widths[0xd6], Layout.heights[0xd6])) {
                        selectedIndex3 = idx;
                        GameCanvas.keyStates[4] = true;
                        break;
                    }
            }
        }
    }

    /**
     * Handles menu choices: type 3 is the pause menu built with codeSetD, and type 10 is the
     * options menu built with codeSetE. Returns false for option 113 and for every type-10 choice,
     * and true otherwise.
     */
    public final boolean onConfirm(int scrollDir2, int type, int selection) {
        boolean skipDefault = true;
        if (type == 3)
            switch (selection) {
            case -1:
               GameClock.resume();
                break;

            case 45:
                // Hint: spends one of resources[14], marks the round as hinted and fixes the first
                // misplaced position i. It swaps i with the first place at or after i where the
                // answer holds the letter now at i; since every earlier position already matches,
                // that place lies after i.
                if (GameState.current.resources[14] > 0 && 0L == 0L) {
                    GameState.current.resources[14]--;
                    hintUsed = true;
                    selectedIndex3 = -1;
                    for (int i = 0; i < shuffled.length(); i++)
                        if (shuffled.charAt(i) != answer.charAt(i)
                                && selectedIndex3 == -1) {
                            selectedIndex3 = i;
                            swapIndex = answer.toString().indexOf(
                                    shuffled.charAt(i), selectedIndex3);
                            char temp = shuffled.charAt(selectedIndex3);
                            shuffled.setCharAt(selectedIndex3, shuffled
                                    .charAt(swapIndex));
                            shuffled.setCharAt(swapIndex, temp);
                            if (shuffled.charAt(selectedIndex3) == answer
                                    .charAt(selectedIndex3)) {
                                Effects.slowMotion = false;
                                Effects.startRings(scrollBy(selectedIndex3),
                                        letterY(selectedIndex3));
                            }
                            if (shuffled.charAt(swapIndex) == answer
                                    .charAt(swapIndex)) {
                                Effects.slowMotion = false;
                                Effects.startRings(scrollBy(swapIndex),
                                        letterY(swapIndex));
                            }
                            // A hint swap is not added to swapCount, and the clock resumes before
                            // the solved check.
                            swapIndex = -1;
                            GameClock.resume();
                            checkSolved();
                            return true;
                        }
                } else if (GameState.current.resources[14] <= 0
                        && Account.isSignedIn() && Account.hasCredit(0))
                    showMessage(0);
                break;

            case 128:
                // Skip: spends one skipCount, saves the game state and ends the round as solved;
                // with no skips left, message 6 is shown.
                if (GameState.current.skipCount > 0) {
                    GameState.current.skipCount--;
                    GameState.current.save();
                    solved = true;
                    finishLevel();
                } else {
                    showMessage(6);
                }
                break;

            case 113:
                // Options replace the pause menu with codeSetE as type 10, without its item 1.
                setItems(Menu.codeSetE, 10);
                removeItem(1);
                skipDefault = false;
                break;

            case 114:
                // Help pauses the clock and loads message 925 as the title and as lines wrapped to
                // the screen width. The page is sized between a header 24 pixels from the top and
                // the bottom bar.
                showHelp = true;
                Menu.scrollPos = 0;
                GameClock.pause();
                MainMenu.title = BitmapFont.getMessage(925);
                MainMenu.textLines2 = BitmapFont.wrapMessage(925,
                        Decor.screenWidth);
                int top = 24 + Layout.heights[0x45] + 6;
                int bottom = Decor.screenHeight - Layout.heights[0x52]
                        - 24 - Layout.heights[0x42] - 6;
                int h = bottom - top;
                PageScroller.prepare(0, top, Decor.screenWidth, h, MainMenu.title,
                        1, 114);
                break;

            case 117:
                showMenu = true;
               GameClock.pause();
                break;
            }
        else if (type == 10) {
            switch (selection) {
            case -4:
                GameState.current.hintsEnabled = !GameState.current.hintsEnabled;
                break;
            case -2:
                AppBootstrap.toggleSound();
                break;
            case -1:
                // Rebuilds the pause menu with the same item rules as key 6 in handleInput.
                setItems(Menu.codeSetD, 3);
                queueUnlock(5);
                if ((GameState.current.resources[14] > 0 && 0L == 0L)
                        || (Account.isSignedIn() && Account.hasCredit(0)))
                    setLabel(
                            0,
                            BitmapFont.getMessage(45)
                                    + " x"
                                    + GameState.current.resources[14]);
                else
                    removeItem(0);
                if ((Account.isSignedIn() && Account.hasCredit(0))
                        || GameState.current.skipCount > 0)
                    setLabel(3,
                            BitmapFont.getMessage(128)
                                    + " x"
                                    + GameState.current.skipCount);
                else
                    removeItem(3);
                break;
            }
            skipDefault = false;
        }
        return skipDefault;
    }

    public final int[] buildItems() {
        return (new int[] { 12 });
    }

    public final void onAction(int oldState) {
        // State 0x36, which setState queues, arms 0x37, and 0x37 arms 0x38, each with 1000 passed
        // to Menu.armRepeat.
        if (oldState == 0x36)
            Menu.armRepeat(0x37, 1000);
        else if (oldState == 0x37) {
            Menu.armRepeat(0x38, 1000);
        }
    }

    /**
     * Scores the round in three parts. It gives 10 per letter minus one per 10000 of elapsed
     * clock, plus 20 per swap saved against twice the length, plus 20 per letter; the first two
     * parts count only when positive. Example: 9 letters, elapsed 35000 and 12 swaps give 10*(9-3)
     * + 20*(18-12) + 180 = 360.
     */
    private void finishLevel() {
        if (!hintUsed)
            GameState.current.anagramWithoutHint = true;
        AppBootstrap.playFeedback(1);
        timeText = GameClock.formatTime();
        points = 0;
        if (answer.length() - (int) GameClock.getElapsed() / 10000 > 0)
            points += 10 * (answer.length() - (int) GameClock.getElapsed()
                    / 10000);
        if ((answer.length() << 1) - swapCount > 0)
            points += 20 * ((answer.length() << 1) - swapCount);
        points += 20 * answer.length();
        GameState.current.totalScore += points;
        boolean hasItems[] = GameState.current.checkAchievements();
        // If checkAchievements reports any of the first 43 entries, Menu.delay becomes 4000,
        // holding the results back longer.
        for (int idx = 0; idx < 43; idx++)
            if (hasItems[idx]) {
                Menu.delay = 4000;
                break;
            }

        // Results text joins time, letter count, swaps and points separated by '^', then is
        // wrapped to the screen width for the results panel.
        String tmpText = "";
        tmpText += BitmapFont.getMessage(0xdf) + " " + timeText + "^";
        tmpText += BitmapFont.getMessage(0x38e) + " " + answer.length()
                + "^";
        tmpText += BitmapFont.getMessage(0xe4) + " " + swapCount + "^";
        MainMenu.title = tmpText += BitmapFont.getMessage(0xe8)
                + " " + points;
        MainMenu.textLines2 = BitmapFont.wrapText(tmpText, Decor.screenWidth);
    }

    public final void onActivate() {
        // Opens the pause menu when the screen is activated during play with no help, menu, result
        // or existing items, using the same item rules as key 6.
        if (!showHelp && !showMenu && !solved && itemIds == null) {
            GameClock.pause();
            GameCanvas.clearKeys();
            setItems(Menu.codeSetD, 3);
            if ((GameState.current.resources[14] > 0 && 0L == 0L)
                    || (Account.isSignedIn() && Account.hasCredit(0)))
                setLabel(
                        0,
                        BitmapFont.getMessage(45)
                                + " x"
                                + GameState.current.resources[14]);
            else
                removeItem(0);
            if ((Account.isSignedIn() && Account.hasCredit(0))
                    || GameState.current.skipCount > 0)
                setLabel(3,
                        BitmapFont.getMessage(128)
                                + " x"
                                + GameState.current.skipCount);
            else
                removeItem(3);
        }
    }

}
