/*
 * Runs the game's front-end menu screens as a state machine built on Menu. setState(state) builds
 * the screen for that state: an item list, wrapped text, a page scroller, the achievement grid or
 * an on-screen keyboard. It then reads a paint mode and two drawing parameters for the state from
 * the static tables. onInit runs the per-state logic and first calls handleInput, while update and
 * the pointer handlers feed it input. clearBackground and paintList draw whatever setState chose.
 * Keys arrive as flags in GameCanvas.keyStates, and each handler clears the flag it acts on so no
 * later handler repeats it. The static fields (busy flag, title, wrapped lines, error details from
 * showError) are shared by all these methods.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends Menu
{
    /**
     * Busy flag. setState (states 11, 13, 15) and onConfirm (item 116) clear it before blocking
     * score, reset or purchase work and set it again afterwards. onInit acts on those states only
     * once it is true again.
     */
    public static volatile boolean enabled;
    /**
     * Read in pairs by state: entry state*2 goes to selectedAction and state*2+1 to selectedParam.
     * For example, state 4 reads entries 8 and 9, giving 4 and 5, and state 14 reads entries 28
     * and 29, giving 14 and 19. The 36 entries cover states 0 to 17.
     */
    private static int[] optionLinks = {-1,-1,-1,19,-1,19,-1,19,4,5,4,5,-1,-1,-1,-1,-1,19,-1,19,-1,-1,-1,-1,-1,-1,-1,-1,14,19,-1,-1,-1,-1,4,5};
    /**
     * Paint mode per state, read only for states below its length of 18. Mode 5 uses the page
     * scroller (states 8 and 9), mode 4 the achievement grid (state 10), modes 1 and 3 a wrapped
     * text list and mode 2 the keyboard (state 3). Mode 0 draws only the background in
     * clearBackground.
     */
    private static int[] optionFlags = {0, 0, 0, 2, 1, 1, 1, 1, 5, 5, 4, 3, 3, 3, 3, 3, 0, 1};
    /**
     * First drawing parameter for the current screen, passed to Decor and PageScroller. For the
     * keyboard it is 2 while the typed name can be saved and -1 while it cannot, and confirm in
     * state 3 is ignored at -1.
     */
    private static int selectedAction;
    /**
     * Second drawing parameter. In state 12 it holds lastSelection instead of the table value, and
     * -1 there stops key 6 from leaving the screen.
     */
    private static int selectedParam;
    /**
     * Name typed on the keyboard screen, at most 15 characters. It is reset to empty each time
     * state 3 is entered.
     */
    private static String inputText;
    /**
     * The 28 keyboard keys laid out as a 7 by 4 grid: 26 letters, a space and a final delete key
     * at index 27.
     */
    private static String alphabet;
    /**
     * Shared cursor. On the keyboard it is the focused key, in the range 0 to 27. In state 1 it is
     * compared with 0 to decide whether confirm toggles sound.
     */
    private static int cursorIndex;
    /**
     * Paint mode copied from optionFlags by setState; clearBackground switches on it.
     */
    private static int screenMode;
    /**
     * Screen heading. Other code sets it before state 12, which wraps it into textLines2; onInit
     * also writes the score table into it.
     */
    public static String title;
    /**
     * Wrapped text lines of the current screen, drawn by the list, grid and scroller painters.
     */
    public static short[] textLines2;
    /**
     * Loaded once from /menubg.jpg on the first setState. If loading fails, the stack trace is
     * printed and the field stays null.
     */
    private Image backgroundImage;
    /**
     * Value state 12 copies into selectedParam. States 11, 13 and 15 set it to 19 before moving
     * on, so back is allowed there.
     */
    private int lastSelection;
    /**
     * Current help page, 0 to 6. onInit also passes it to scrollBy as the reward index after a
     * successful purchase.
     */
    private static int helpPage;
    /**
     * Height of the bottom bar, subtracted from screen height in every layout calculation here.
     */
    private int footerHeight;
    /**
     * Score table read in state 11; each row needs at least four columns. Column 0 is printed
     * before ". ", column 1 is compared with "empty", column 2 is pushed right by dots, and "*" in
     * column 3 marks the row with arrows.
     */
    private String[][] scoreRows;
    /**
     * Set by showError. With it, back on screen 8 leaves the application instead of returning to
     * the main list.
     */
    private static boolean hasError;
    /**
     * True only when showError received non-null urlPart and timerPart. It enables the verify path
     * of confirm on screen 8.
     */
    private static boolean hasErrorDetail;
    /**
     * The four showError arguments in order: title, urlPart, timerPart, messagePart. Index 3, when
     * non-null, is handed to Links.isAllowed before exiting.
     */
    private static String[] errorDetails;
    /**
     * Title from showError that screen 8 shows instead of message 127 while hasError is set.
     */
    private static String pendingTitle;
    
    public MainMenu() {
        // -1 until a flow sets it, so state 12 entered first keeps its back key locked.
        this.lastSelection = -1;
        this.footerHeight = Layout.heights[82];
    }
    
    /**
     * Resets input, scroll and the list, builds the content of the new state, and only then fills
     * screenMode and the drawing parameters and records this.state. Callers switch screens by
     * calling it, including from inside onInit and onConfirm.
     */
    public final void setState(final int state) {
        // Drops any key flags still set so the press that opened this screen does not also act on
        // it.
        GameCanvas.clearKeys();
        // State 17 asks whether to enable sound, so it does not start the sound itself.
        if (state != 17 && !AppBootstrap.mutedOnStart) {
            AppBootstrap.playSound(0, -1);
        }
        MapScreen.currentStage = 0;
        Menu.scrollPos = 0;
        cursorIndex = 0;
        // Clearing style and itemIds makes paintList draw nothing for states that build no list;
        // states 0, 1, 2 and 16 restore them through setItems.
        this.style = -1;
        this.itemIds = null;
        this.order = null;
        try {
            // The image is kept across states, so only the first call reads the resource.
            if (this.backgroundImage == null) {
                this.backgroundImage = Image.createImage("/menubg.jpg");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // The base class must see the new state before the items are set up below.
        super.setState(state);
        switch (state) {
            case 0: {
                // Main list, style 100. Entries are hidden by index: entry 3 without a session,
                // entry 4 without config flag 2, entry 6 without flag 256, and entry 5 unless the
                // config is licensed and slot 0 checks out. Entry 8 is hidden always.
                this.setItems(Menu.codeSetF, 100);
                if (!AppBootstrap.hasSession) {
                    this.removeItem(3);
                }
                if (!Config.hasFlag(2L)) {
                    this.removeItem(4);
                }
                this.removeItem(8);
                if (!Config.hasFlag(256L)) {
                    this.removeItem(6);
                }
                if (!Config.isLicensed() || !Config.checkSlot(0)) {
                    this.removeItem(5);
                    break;
                }
                break;
            }
            case 1: {
                // Settings list, style 101. Entries 2, 4 and 5 are always hidden, and entry 6 too
                // when Enter.counter is 1.
                this.setItems(Menu.codeSetG, 101);
                if (Enter.counter == 1) {
                    this.removeItem(6);
                }
                this.removeItem(2);
                this.removeItem(4);
                this.removeItem(5);
                break;
            }
            case 2: {
                // Save slot list, style 102. Entry 2 is hidden unless more than one slot exists.
                this.setItems(Menu.codeSetH, 102);
                if (SaveSlotManager.size() <= 1) {
                    this.removeItem(2);
                    break;
                }
                break;
            }
            case 4: {
                title = BitmapFont.getMessage(118);
                textLines2 = BitmapFont.wrapMessage(118, Decor.screenWidth);
                break;
            }
            case 5: {
                title = BitmapFont.getMessage(29);
                textLines2 = BitmapFont.wrapMessage(29, Decor.screenWidth);
                break;
            }
            case 8: {
                // An error title from showError takes priority over the standard screen 8 text.
                if (hasError && pendingTitle != null) {
                    title = pendingTitle;
                }
                else {
                    title = BitmapFont.getMessage(127);
                    final int verPos;
                    // Splices message 1 in where "[V]" begins. A dot goes in front when
                    // SdkMain.checkTamper() is true and after it when SdkMain.isDebugHost() is
                    // true.
                    if ((verPos = title.indexOf("[V]")) != -1) {
                        title = title.substring(0, verPos) + "" + (SdkMain.checkTamper() ? "." : "") + BitmapFont.getMessage(1) + (SdkMain.isDebugHost() ? "." : "") + title.substring(verPos + "%ss%".length());
                    }
                }
                textLines2 = BitmapFont.wrapText(title, Decor.screenWidth);
                // Scroller area between header and footer. For example, with height 320,
                // heights[69] 20, heights[82] 30 and heights[66] 20, it runs from 50 to 240, so
                // 190 pixels tall.
                final int topY = 24 + Layout.heights[69] + 6;
                final int bottomY = Decor.screenHeight - Layout.heights[82] - 24 - Layout.heights[66] - 6;
                final int contentHeight = bottomY - topY;
                PageScroller.prepare(0, topY, Decor.screenWidth, contentHeight, title, 1, -1);
                break;
            }
            case 9: {
                title = BitmapFont.getMessage(918);
                textLines2 = BitmapFont.wrapMessage(918, Decor.screenWidth);
                final int topY2 = 24 + Layout.heights[69] + 6;
                final int bottomY2 = Decor.screenHeight - Layout.heights[82] - 24 - Layout.heights[66] - 6;
                final int contentHeight2 = bottomY2 - topY2;
                PageScroller.prepare(0, topY2, Decor.screenWidth, contentHeight2, title, 1, -1);
                break;
            }
            case 10: {
                AchievementGrid.initLayout();
                break;
            }
            case 11: {
                // Score work runs only with config flag 2 and mode 1. It writes the current total,
                // commits and saves once if the total is positive and not yet recorded, then reads
                // the table. Any CodeException leaves scoreRows as it was.
                enabled = false;
                textLines2 = BitmapFont.wrapMessage(823, Decor.screenWidth);
                if (Config.hasFlag(2L) && Config.getMode() == 1) {
                    GameState.current.writeScore("scores", GameState.current.totalScore);
                    if (GameState.current.totalScore > 0 && !GameState.current.hasScore("scores")) {
                        try {
                            GameState.current.commitScore("scores");
                            if (!GameState.current.saved) {
                                GameState.current.saved = true;
                                GameState.current.save();
                            }
                        }
                        catch (CodeException ex3) {}
                    }
                    try {
                        this.scoreRows = GameState.current.readTable("scores", 0, 3, 3, 3);
                    }
                    catch (CodeException ex4) {}
                }
                // Raised again once the work is done so onInit can turn scoreRows into text.
                enabled = true;
                break;
            }
            case 12: {
                // Uses whatever title the caller set just before switching here.
                textLines2 = BitmapFont.wrapText(title, Decor.screenWidth);
                break;
            }
            case 13: {
                enabled = false;
                textLines2 = BitmapFont.wrapMessage(823, Decor.screenWidth);
                try {
                    // Resets GameState. A CodeException is ignored, and onInit still moves on to
                    // state 10.
                    GameState.current.reset();
                }
                catch (CodeException ex5) {}
                enabled = true;
                break;
            }
            case 14: {
                helpPage = 0;
                // Help page text is message 776 plus the page number, followed by "^^".
                textLines2 = BitmapFont.wrapText(new StringBuffer().append(BitmapFont.getMessage(776 + helpPage)).append("^^").toString(), Decor.screenWidth);
                break;
            }
            case 15: {
                textLines2 = BitmapFont.wrapMessage(823, Decor.screenWidth);
                enabled = false;
                // Purchase result is kept in bootFlag; onInit reads it to choose the message and
                // decide whether to grant the page's reward.
                AppBootstrap.bootFlag = GameState.current.tryPurchase(0);
                enabled = true;
                break;
            }
            case 16: {
                // One row per entry in Enter.tagNames. The ids stay 0, so paintList shows setLabel
                // text rather than messages.
                final int[] levelIds = new int[Enter.counter];
                this.setItems(levelIds, 111);
                for (int i = 0; i < levelIds.length; ++i) {
                    this.setLabel(i, Enter.tagNames[i]);
                }
                break;
            }
            case 17: {
                title = BitmapFont.getMessage(840);
                textLines2 = BitmapFont.wrapMessage(840, Decor.screenWidth);
                break;
            }
        }
        // States 0 to 17 take values from the tables; other states keep the previous mode and
        // parameters.
        if (MainMenu.optionFlags.length > state) {
            MainMenu.screenMode = MainMenu.optionFlags[state];
            MainMenu.selectedAction = MainMenu.optionLinks[state << 1];
            MainMenu.selectedParam = MainMenu.optionLinks[(state << 1) + 1];
            if (state == 12) {
                MainMenu.selectedParam = this.lastSelection;
            }
            else if (state == 8) {
                // With spritesEnabled, screen 8 uses 124 as its first parameter, and an error with
                // details uses 2 instead.
                if (AppBootstrap.spritesEnabled) {
                    MainMenu.selectedAction = 124;
                }
                if (MainMenu.hasError && MainMenu.hasErrorDetail) {
                    MainMenu.selectedAction = 2;
                }
            }
            else if (state == 3) {
                // Entering the keyboard always starts with an empty name, so saving stays disabled
                // (-1) until a letter is typed.
                MainMenu.inputText = "";
                if (SaveSlotManager.containsEntry(MainMenu.inputText) || MainMenu.inputText.length() == 0) {
                    MainMenu.selectedAction = -1;
                }
                else {
                    MainMenu.selectedAction = 2;
                }
            }
        }
        this.state = state;
    }
    
    /**
     * Runs the per-state logic, then handleInput, then the per-state key handling, and finally the
     * base class. Busy states 15, 13 and 11 do nothing until enabled is true again, and then move
     * on with setState.
     */
    public final void onInit() {
        if (MainMenu.screenMode == 5) {
            // Scroller screens (8 and 9) advance the page scroller before any key is handled.
            PageScroller.update();
        }
        else if (this.state == 15) {
            if (MainMenu.enabled) {
                // Message 794 is shown after a failed purchase. On success, the reward for the
                // current help page is granted and message 793 is shown.
                MainMenu.title = BitmapFont.getMessage(794);
                if (AppBootstrap.bootFlag) {
                    scrollBy(MainMenu.helpPage);
                    MainMenu.title = BitmapFont.getMessage(793);
                }
                this.lastSelection = 19;
                this.setState(12);
            }
        }
        else if (this.state == 13) {
            if (MainMenu.enabled) {
                this.lastSelection = 19;
                this.setState(10);
            }
        }
        else if (this.state == 11) {
            if (!MainMenu.enabled) {
                return;
            }
            // Also waits for the inherited pending queue to empty before building the score text.
            if (!pending.isEmpty()) {
                return;
            }
            // The score text is built in font page 0, so measurements match how state 12 draws it.
            BitmapFont.pageIndex = 0;
            if (this.scoreRows != null) {
                // Width for one score row: nine tenths of the screen, in integer arithmetic before
                // it becomes a float.
                final float charWidth = Decor.screenWidth * 9 / 10;
                String entries = "";
                int j = 0;
                for (int i = 0; i < this.scoreRows.length; ++i) {
                    // Rows whose column 1 is "empty" are skipped and do not count toward the
                    // limit.
                    if (!"empty".equalsIgnoreCase(this.scoreRows[i][1])) {
                        // number of dots that fill the gap between name and score
                        final int numDots = (int)(charWidth - BitmapFont.measureText((this.scoreRows[i][0] + ". " + this.scoreRows[i][1] + this.scoreRows[i][2]), 0, (this.scoreRows[i][0] + ". " + this.scoreRows[i][1] + this.scoreRows[i][2]).length())) / BitmapFont.measureText(".", 0, 1);
                        String dotString = "";
                        for (int k = 0; k < numDots - 1; ++k) {
                            dotString += ".";
                        }
                        if (this.scoreRows[i][3].equals("*")) {
                            // Rows marked "*" are wrapped in arrow characters. Each row ends with
                            // "^".
                            entries = entries + "\u25ba" + this.scoreRows[i][0] + ". " + this.scoreRows[i][1] + dotString + this.scoreRows[i][2] + "\u25c4" + "^";
                        }
                        else {
                            entries = entries + this.scoreRows[i][0] + ". " + this.scoreRows[i][1] + dotString + this.scoreRows[i][2] + "^";
                        }
                        // Stops after nine shown rows.
                        if (++j > 8) {
                            break;
                        }
                    }
                }
                MainMenu.title = entries;
                this.lastSelection = 19;
                this.setState(12);
            }
            else {
                // No table was read (flag 2 off, mode not 1, or the read failed), so return to the
                // main list.
                this.setState(0);
            }
        }
        this.handleInput();
        // Key handling per state. Key 6 goes back, mostly to state 0, and key 7 confirms. Each
        // handler clears the flag before acting.
        final MainMenu mainMenu = this;
        switch (mainMenu.state) {
            case 1: {
                if (GameCanvas.keyStates[4] || GameCanvas.keyStates[7]) {
                    GameCanvas.keyStates[4] = false;
                    GameCanvas.keyStates[7] = false;
                    // In the settings screen, confirm toggles sound only while the cursor is 0.
                    if (MainMenu.cursorIndex == 0) {
                        AppBootstrap.toggleSound();
                        break;
                    }
                    break;
                }
                else if (GameCanvas.keyStates[6]) {
                    GameCanvas.keyStates[6] = false;
                    mainMenu.setState(0);
                    break;
                }
                break;
            }
            case 2: {
                if (GameCanvas.keyStates[4]) {
                    GameCanvas.keyStates[4] = false;
                    // Cursor 1 opens the keyboard for a new slot and cursor 2 opens the delete
                    // prompt (state 5).
                    if (MainMenu.cursorIndex == 1) {
                        mainMenu.setState(3);
                        break;
                    }
                    if (MainMenu.cursorIndex == 2) {
                        mainMenu.setState(5);
                        break;
                    }
                    break;
                }
                else if (GameCanvas.keyStates[6]) {
                    GameCanvas.keyStates[6] = false;
                    mainMenu.setState(0);
                    break;
                }
                break;
            }
            case 3: {
                // Confirm saves the typed name as a new record only while the name is non-empty
                // and unused, then returns to the slot list.
                if (GameCanvas.keyStates[7] && MainMenu.selectedAction != -1) {
                    GameCanvas.keyStates[7] = false;
                    SaveSlotManager.addRecord(MainMenu.inputText);
                    mainMenu.setState(2);
                }
                if (GameCanvas.keyStates[6]) {
                    GameCanvas.keyStates[6] = false;
                    mainMenu.setState(2);
                    break;
                }
                break;
            }
            case 4: {
                if (GameCanvas.keyStates[6]) {
                    GameCanvas.keyStates[6] = false;
                    mainMenu.setState(0);
                    break;
                }
                if (GameCanvas.keyStates[7]) {
                    GameCanvas.keyStates[7] = false;
                    // Exit prompt: confirm destroys the application.
                    Enter.instance.destroyApp(true);
                    break;
                }
                break;
            }
            case 5: {
                if (GameCanvas.keyStates[6]) {
                    GameCanvas.keyStates[6] = false;
                    mainMenu.setState(2);
                    break;
                }
                if (GameCanvas.keyStates[7]) {
                    GameCanvas.keyStates[7] = false;
                    // Delete prompt: confirm removes the current slot and returns to the slot
                    // list.
                    SaveSlotManager.removeCurrent();
                    mainMenu.setState(2);
                    break;
                }
                break;
            }
            case 8: {
                if (GameCanvas.keyStates[7]) {
                    GameCanvas.keyStates[7] = false;
                    // With spritesEnabled, confirm passes Config.getShareCode() to Links and
                    // exits. When there is no code, it only clears spritesEnabled.
                    if (AppBootstrap.spritesEnabled) {
                        String unlockCode;
                        if ((unlockCode = Config.getShareCode()) != null) {
                            Links.isAllowed(unlockCode);
                            Enter.instance.destroyApp(true);
                            Enter.running = false;
                        }
                        else {
                            AppBootstrap.spritesEnabled = false;
                        }
                    }
                    else if (MainMenu.hasError && MainMenu.hasErrorDetail) {
                        // Error with details: verifies parts 1 and 2, ignoring any exception, and
                        // passes part 3 to Links when present, then exits the application.
                        try {
                            Links.verify(MainMenu.errorDetails[1], MainMenu.errorDetails[2]);
                        }
                        catch (Exception ex2) {}
                        if (MainMenu.errorDetails[3] != null) {
                            Links.isAllowed(MainMenu.errorDetails[3]);
                        }
                        Enter.instance.destroyApp(true);
                        Enter.running = false;
                        break;
                    }
                    break;
                }
                if (GameCanvas.keyStates[6]) {
                    GameCanvas.keyStates[6] = false;
                    // While an error is shown, back also leaves the application instead of
                    // returning to the main list.
                    if (MainMenu.hasError) {
                        if (MainMenu.errorDetails[3] != null) {
                            Links.isAllowed(MainMenu.errorDetails[3]);
                        }
                        Enter.instance.destroyApp(true);
                        Enter.running = false;
                        break;
                    }
                    mainMenu.setState(0);
                    break;
                }
                break;
            }
            case 9: {
                if (GameCanvas.keyStates[6]) {
                    GameCanvas.keyStates[6] = false;
                    mainMenu.setState(0);
                    break;
                }
                break;
            }
            case 10: {
                if (GameCanvas.keyStates[6]) {
                    GameCanvas.keyStates[6] = false;
                    mainMenu.setState(0);
                    break;
                }
                // The grid's confirm, which paints as the left button, resets progress only when
                // the config is unlocked and there is no progress yet.
                if (GameCanvas.keyStates[7] && Config.isUnlocked()) {
                    GameCanvas.keyStates[7] = false;
                    if (!GameState.current.hasProgress()) {
                        mainMenu.setState(13);
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            case 12: {
                if (GameCanvas.keyStates[6]) {
                    GameCanvas.keyStates[6] = false;
                    // Back is ignored while selectedParam is -1, which happens when lastSelection
                    // was never set.
                    if (MainMenu.selectedParam != -1) {
                        mainMenu.setState(0);
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            case 14: {
                if (GameCanvas.keyStates[4] || GameCanvas.keyStates[7]) {
                    GameCanvas.keyStates[4] = false;
                    GameCanvas.keyStates[7] = false;
                    // Confirm on a help page starts the purchase in state 15.
                    mainMenu.setState(15);
                    break;
                }
                else if (GameCanvas.keyStates[6]) {
                    GameCanvas.keyStates[6] = false;
                    mainMenu.setState(0);
                    break;
                }
                break;
            }
            case 17: {
                if (GameCanvas.keyStates[6]) {
                    GameCanvas.keyStates[6] = false;
                    // Sound prompt: back turns sound off and confirm turns it on. Confirm starts
                    // playback only when sound was muted at start, since setState skipped it for
                    // state 17.
                    AppBootstrap.soundOn = false;
                    mainMenu.setState(0);
                    break;
                }
                if (GameCanvas.keyStates[7]) {
                    GameCanvas.keyStates[7] = false;
                    AppBootstrap.soundOn = true;
                    if (AppBootstrap.mutedOnStart) {
                        AppBootstrap.playSound(0, -1);
                    }
                    mainMenu.setState(0);
                    break;
                }
                break;
            }
        }
        super.onInit();
    }
    
    /**
     * Draws the background at the top-left (anchor TOP | LEFT) and then the content chosen by
     * screenMode.
     */
    public final void clearBackground(final Graphics graphics) {
        graphics.drawImage(this.backgroundImage, 0, 0, 20);
        switch (MainMenu.screenMode) {
            case 5: {
                PageScroller.paint(graphics, MainMenu.selectedAction, MainMenu.selectedParam);
                return;
            }
            case 4: {
                BitmapFont.pageIndex = 0;
                AchievementGrid.paint(graphics, MainMenu.textLines2);
                // Shows the left button under the same condition that lets state 10 confirm a
                // reset.
                if (Config.isUnlocked() && !GameState.current.hasProgress()) {
                    Decor.drawLeftButton(graphics, 123);
                    return;
                }
                return;
            }
            case 1:
            case 3: {
                // Help pages get a titled header with arrows around message 909, hinting at left
                // and right paging.
                if (this.state == 14) {
                    // The painters return the adjusted scroll position, which is stored back into
                    // Menu.scrollPos.
                    MainMenu.scrollPos = Decor.drawTitledList(graphics, "\u25c4 " + BitmapFont.getMessage(909) + " " + '\u25ba', MainMenu.textLines2, MainMenu.scrollPos, MainMenu.selectedAction, MainMenu.selectedParam);
                    return;
                }
                MainMenu.scrollPos = Decor.drawList(graphics, -1, MainMenu.textLines2, MainMenu.scrollPos, MainMenu.selectedAction, MainMenu.selectedParam);
                return;
            }
            case 2: {
                Decor.clearPanel(graphics);
                Decor.drawBars(graphics, MainMenu.selectedAction, 16);
                Decor.drawHeader(graphics, 24, Decor.screenHeight - this.footerHeight - 48);
                Decor.drawCaption(graphics, 42, MainMenu.inputText);
                // Keyboard area starts below the caption. The same formulas are repeated in
                // onPointerPressed, so both must change together to keep taps on the right keys.
                int startY = 42 + Layout.heights[68] + 6;
                final int listHeight = Decor.screenHeight - startY - this.footerHeight - 24 - Layout.heights[66] - 6;
                graphics.setColor(Decor.highlightColor);
                BitmapFont.pageIndex = 0;
                // on-screen keyboard: 7 columns by 4 rows
                for (int i = 0; i < MainMenu.alphabet.length(); ++i) {
                    final int row = i / 7;
                    final int col = i % 7;
                    // Key centers sit in the middle of each cell. For example, with width 240,
                    // column 2 is at 240 / 7 * 2 + 240 / 14 = 68 + 17 = 85.
                    final int x = Decor.screenWidth / 7 * col + Decor.screenWidth / 14;
                    final int y = startY + listHeight / 4 * row + listHeight / 8;
                    // The clip limits drawing to the 24 by 24 cell around the key center and stays
                    // set after the loop.
                    graphics.setClip(x - 12, y - 12, 24, 24);
                    if (i == MainMenu.cursorIndex) {
                        Decor.drawIconBackground(graphics, x - 12, y - 12, 24, 24);
                        BitmapFont.drawChar(graphics, MainMenu.alphabet.charAt(i), x, y, 5);
                    }
                    else {
                        BitmapFont.drawChar(graphics, MainMenu.alphabet.charAt(i), x, y, 5);
                    }
                }
            }
        }
    }
    
    /**
     * Moves selection or edits text for states 2, 3, 10 and 14 and clears each key flag it uses.
     * onInit calls it before its own key handling.
     */
    private void handleInput() {
        switch (this.state) {
            case 0:
            case 1: {
                return;
            }
            case 2: {
                if (GameCanvas.keyStates[2]) {
                    GameCanvas.keyStates[2] = false;
                    // When selectPrevious reports -1, the last slot is activated explicitly.
                    if (SaveSlotManager.selectPrevious() == -1) {
                        SaveSlotManager.activate(SaveSlotManager.size() - 1);
                        break;
                    }
                    return;
                }
                if (GameCanvas.keyStates[3]) {
                    GameCanvas.keyStates[3] = false;
                    if (SaveSlotManager.selectNext() == -1) {
                        SaveSlotManager.activate(0);
                        return;
                    }
                }
                return;
            }
            case 3: {
                if (GameCanvas.keyStates[0]) {
                    GameCanvas.keyStates[0] = false;
                    // Up moves one row back and wraps to the bottom row. For example, 3 - 7 = -4,
                    // plus 28 gives 24.
                    MainMenu.cursorIndex -= 7;
                    if (MainMenu.cursorIndex < 0) {
                        MainMenu.cursorIndex += 28;
                    }
                }
                if (GameCanvas.keyStates[1]) {
                    GameCanvas.keyStates[1] = false;
                    // Down, left and right wrap the same way within 0 to 27. For example, 27 + 1
                    // becomes 0, and 0 - 1 becomes 27.
                    MainMenu.cursorIndex = (MainMenu.cursorIndex + 7) % 28;
                }
                if (GameCanvas.keyStates[2]) {
                    GameCanvas.keyStates[2] = false;
                    --MainMenu.cursorIndex;
                    if (MainMenu.cursorIndex < 0) {
                        MainMenu.cursorIndex = 27;
                    }
                }
                if (GameCanvas.keyStates[3]) {
                    GameCanvas.keyStates[3] = false;
                    MainMenu.cursorIndex = (MainMenu.cursorIndex + 1) % 28;
                }
                if (GameCanvas.keyStates[4]) {
                    GameCanvas.keyStates[4] = false;
                    // the last key deletes the last character
                    if (MainMenu.cursorIndex != 27) {
                        // Letters and space are appended only below 15 characters. Delete on an
                        // empty name does nothing.
                        if (MainMenu.inputText.length() < 15) {
                            MainMenu.inputText += MainMenu.alphabet.charAt(MainMenu.cursorIndex);
                        }
                    }
                    else if (MainMenu.inputText.length() > 0) {
                        MainMenu.inputText = MainMenu.inputText.substring(0, MainMenu.inputText.length() - 1);
                    }
                    // Saving is enabled (2) only for a non-empty name that SaveSlotManager does
                    // not already hold.
                    if (!SaveSlotManager.containsEntry(MainMenu.inputText) && MainMenu.inputText.length() != 0) {
                        MainMenu.selectedAction = 2;
                        break;
                    }
                    MainMenu.selectedAction = -1;
                    return;
                }
                break;
            }
            case 10: {
                AchievementGrid.update();
                return;
            }
            case 14: {
                if (GameCanvas.keyStates[2]) {
                    GameCanvas.keyStates[2] = false;
                    do {
                        // Moves back one page, wrapping 0 to 6, and skips pages hasHelpPage
                        // rejects. Page 6 is always accepted, so the loop ends.
                        MainMenu.helpPage = (MainMenu.helpPage - 1 + 7) % 7;
                    } while (!hasHelpPage());
                    textLines2 = BitmapFont.wrapText(new StringBuffer().append(BitmapFont.getMessage(776 + helpPage)).append("^^").toString(), Decor.screenWidth);
                    return;
                }
                if (GameCanvas.keyStates[3]) {
                    GameCanvas.keyStates[3] = false;
                    do {
                        MainMenu.helpPage = (MainMenu.helpPage + 1) % 7;
                    } while (!hasHelpPage());
                    textLines2 = BitmapFont.wrapText(new StringBuffer().append(BitmapFont.getMessage(776 + helpPage)).append("^^").toString(), Decor.screenWidth);
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Turns taps into key flags for the keyboard and help screens, forwards to the grid in state
     * 10, and always passes the event on to Menu.
     */
    public final void onPointerPressed(final int x, final int y) {
        if (this.state != 0) {
            if (this.state == 3) {
                int startY = 42 + Layout.heights[68] + 6;
                final int listHeight = Decor.screenHeight - startY - this.footerHeight - 24 - Layout.heights[66] - 6;
                for (int i = 0; i < MainMenu.alphabet.length(); ++i) {
                    final int row = i / 7;
                    final int col = i % 7;
                    final int ix = Decor.screenWidth / 7 * col + Decor.screenWidth / 14;
                    final int iy = startY + listHeight / 4 * row + listHeight / 8;
                    // A tapped key becomes the cursor, and a raised key 4 makes the next
                    // handleInput type it.
                    if (HiddenObjectScene.pointInRect(x, y, ix - 12, iy - 12, 24, 24)) {
                        MainMenu.cursorIndex = i;
                        GameCanvas.keyStates[4] = true;
                        super.onPointerPressed(x, y);
                        return;
                    }
                }
                super.onPointerPressed(x, y);
                return;
            }
            if (this.state == 10) {
                AchievementGrid.onPress(x, y);
            }
            else if (this.state == 14 && y > 24 && y < 24 + Decor.screenHeight - Layout.heights[82] - 48) {
                if (x > Decor.screenWidth / 2) {
                    GameCanvas.keyStates[3] = true;
                }
                else {
                    GameCanvas.keyStates[2] = true;
                }
            }
        }
        super.onPointerPressed(x, y);
    }
    
    public final void onPointerReleased(final int x, final int y) {
        if (this.state == 10) {
            AchievementGrid.onRelease();
            return;
        }
        super.onPointerReleased(x, y);
    }
    
    /**
     * Returns no items; lists are supplied through setItems.
     */
    public final int[] buildItems() {
        return null;
    }
    
    public final void paintList(final Graphics graphics) {
        // Background centered horizontally at the top (anchor TOP | HCENTER) behind the list.
        graphics.drawImage(this.backgroundImage, Decor.screenWidth >> 1, 0, 17);
        if (this.itemIds == null) {
            return;
        }
        // Rows drawn are limited to what fits on screen.
        final int count = Math.min(this.itemCount, this.visibleCount);
        BitmapFont.pageIndex = BitmapFont.fontMode;
        int topY;
        if (this.style == 100) {
            // The main list is centered in the space below the top 108 pixels. For example, with
            // height 320, 5 rows and row height 30, that gives 108 + ((320 - 108 - 150) >> 1) =
            // 139.
            topY = 108 + (Decor.screenHeight - 108 - count * this.rowHeight >> 1);
        }
        else if (this.style == 111 && Enter.lastIndex == -1) {
            Decor.drawHeader(graphics, 32, this.listHeight);
            topY = Decor.screenHeight - count * this.rowHeight >> 1;
        }
        else {
            Decor.drawBars(graphics, -1, 19);
            Decor.drawHeader(graphics, 32, this.listHeight);
            topY = Decor.screenHeight - count * this.rowHeight >> 1;
        }
        int index = this.topIndex;
        int i = 0;
        while (i < count) {
            // Walks from topIndex, skipping removed entries, until count rows are drawn. The row
            // index i counts only visible rows.
            if (!this.removed[index]) {
                String text = BitmapFont.getMessage(this.itemIds[index]);
                // A label set with setLabel replaces the message text of the id.
                if (this.labels[index] != null) {
                    text = this.labels[index];
                }
                Decor.drawTitledBar(graphics, (Decor.screenWidth - 160) / 2, topY + i * this.rowHeight, 160, text, index == this.selectedIndex);
                ++i;
            }
            ++index;
        }
        if (this.itemCount > this.visibleCount) {
            if (this.style == 100) {
                BitmapFont.pageIndex = BitmapFont.fontMode;
            }
            else {
                BitmapFont.pageIndex = 0;
            }
            int baseIndex = 0;
            // Finds where topIndex sits in order, to tell whether rows lie above it (up arrow) or
            // below the window (down arrow).
            for (int j = 0; j < this.order.length; ++j) {
                if (this.order[j] == this.topIndex) {
                    baseIndex = j;
                    break;
                }
            }
            if (baseIndex > 0) {
                BitmapFont.drawString(graphics, "\u25b2", Decor.screenWidth / 2, topY, 9);
            }
            if (baseIndex + this.visibleCount < this.itemCount) {
                BitmapFont.drawString(graphics, "\u25bc", Decor.screenWidth / 2, topY + (i - 1) * this.rowHeight + Layout.heights[51], 1);
            }
        }
    }
    
    /**
     * While Enter.lastIndex is -1 and the style 111 list is shown, the game clock is paused and
     * only up, down and select work. Otherwise Menu handles input, and the slot list also reacts
     * to keys 3 and 2.
     */
    public final void update() {
        if (this.style == 111 && Enter.lastIndex == -1) {
            GameClock.pause();
            if (GameCanvas.keyStates[0]) {
                GameCanvas.keyStates[0] = false;
                this.moveCursor(-1);
                return;
            }
            if (GameCanvas.keyStates[1]) {
                GameCanvas.keyStates[1] = false;
                this.moveCursor(1);
                return;
            }
            if (GameCanvas.keyStates[4]) {
                GameCanvas.keyStates[4] = false;
                // A true result from onConfirm means the screen was replaced, so remaining keys
                // are dropped and the list is hidden.
                if (this.onConfirm(this.cursor, this.style, this.itemIds[this.cursor])) {
                    GameCanvas.clearKeys();
                    this.itemIds = null;
                }
                return;
            }
            return;
        }
        else {
            super.update();
            if (this.style != 102) {
                return;
            }
            if (GameCanvas.keyStates[3]) {
                GameCanvas.keyStates[3] = false;
                // When selectNext reports -1, the slot at size() - 1 is activated. When
                // selectPrevious reports -1, slot 0 is.
                if (SaveSlotManager.selectNext() == -1) {
                    SaveSlotManager.activate(SaveSlotManager.size() - 1);
                    return;
                }
            }
            else if (GameCanvas.keyStates[2]) {
                GameCanvas.keyStates[2] = false;
                if (SaveSlotManager.selectPrevious() == -1) {
                    SaveSlotManager.activate(0);
                    return;
                }
            }
        }
    }
    
    /**
     * Installs a fresh list: every entry visible, order as identity and no labels. The cursor
     * starts at -1 and moveCursor(1) moves it to the first entry.
     */
    public final void setItems(final int[] items, final int style) {
        this.style = style;
        this.itemIds = items;
        this.itemCount = items.length;
        this.topIndex = 0;
        if (style != 100) {
            // Rows that fit below the 108-pixel top and above the footer. For example, (320 - 30 -
            // 12 - 108) / 30 = 5. The main list style ignores the footer.
            this.visibleCount = (Decor.screenHeight - this.footerHeight - 12 - 108) / this.rowHeight;
        }
        else {
            this.visibleCount = (Decor.screenHeight - 12 - 108) / this.rowHeight;
        }
        this.removed = new boolean[items.length];
        this.order = new int[items.length];
        for (int i = 0; i < items.length; ++i) {
            this.order[i] = i;
        }
        this.labels = new String[items.length];
        this.cursor = -1;
        this.moveCursor(1);
    }
    
    /**
     * Acts on a chosen item id according to the list style and returns true when the caller should
     * clear keys and drop the list, as update's first-run branch does.
     */
    public final boolean onConfirm(final int index, final int menuStyle, final int itemId) {
        switch (menuStyle) {
            case 100: {
                switch (itemId) {
                    case -1: {
                        this.setState(4);
                        return true;
                    }
                    case 111: {
                        AppBootstrap.showLoading();
                        // Starts play on screen 5 when no stage is stored, otherwise on screen 3
                        // at the stored stage index.
                        if (GameState.current.stageIndex == -1) {
                            ScreenManager.setScreen(5, 0);
                            return true;
                        }
                        ScreenManager.setScreen(3, 0 + GameState.current.stageIndex);
                        return true;
                    }
                    case 113: {
                        this.setState(1);
                        return false;
                    }
                    case 114: {
                        this.setState(9);
                        return true;
                    }
                    case 116: {
                        if (Config.hasFlag(2L)) {
                            // In modes 0 and 2 the score is written and committed here, then the
                            // table text goes to Links, and the app is destroyed only if
                            // Links.isAllowed returns true. Mode 1 shows the table in state 11
                            // instead.
                            if (Config.getMode() == 0 || Config.getMode() == 2) {
                                enabled = false;
                                textLines2 = BitmapFont.wrapMessage(823, Decor.screenWidth);
                                GameState.current.writeScore("scores", GameState.current.totalScore);
                                if (GameState.current.totalScore > 0 && !GameState.current.hasScore("scores")) {
                                    try {
                                        GameState.current.commitScore("scores");
                                        if (!GameState.current.saved) {
                                            GameState.current.saved = true;
                                            GameState.current.save();
                                        }
                                    }
                                    catch (CodeException ex2) {}
                                }
                                enabled = true;
                                if (Links.isAllowed(GameState.current.readText("scores", 0, 3, 3, 3))) {
                                    Enter.instance.destroyApp(false);
                                }
                                return false;
                            }
                            else if (Config.getMode() == 1) {
                                this.setState(11);
                            }
                        }
                        return true;
                    }
                    case 117: {
                        this.setState(4);
                        return true;
                    }
                    case 119: {
                        this.setState(10);
                        return true;
                    }
                    case 121: {
                        Links.isAllowed(Config.getShareCode());
                        Enter.instance.destroyApp(true);
                        Enter.running = false;
                        return false;
                    }
                    case 122: {
                        if (Links.isAllowed(GameState.current.getShareText())) {
                            Enter.instance.destroyApp(false);
                        }
                        return false;
                    }
                    case 125: {
                        if (Links.isAllowed(GameState.current.getShareUrl())) {
                            Enter.instance.destroyApp(false);
                        }
                        return false;
                    }
                    case 126: {
                        this.setState(8);
                        return true;
                    }
                    case 909: {
                        this.setState(14);
                        return true;
                    }
                    default: {
                        return false;
                    }
                }
            }
            case 101: {
                switch (itemId) {
                    case -4: {
                        // Hints are toggled in GameState; the list itself is not rebuilt.
                        GameState.current.hintsEnabled = !GameState.current.hintsEnabled;
                        return false;
                    }
                    case -3: {
                        return false;
                    }
                    case -2: {
                        AppBootstrap.toggleSound();
                        return false;
                    }
                    case -1: {
                        this.setState(0);
                        return false;
                    }
                    case 130: {
                        // Opens the list built from Enter.tagNames, as in state 16.
                        final int[] levelIds = new int[Enter.counter];
                        this.setItems(levelIds, 111);
                        for (int i = 0; i < levelIds.length; ++i) {
                            this.setLabel(i, Enter.tagNames[i]);
                        }
                        return false;
                    }
                    case 901: {
                        this.setState(2);
                        return false;
                    }
                    default: {
                        return false;
                    }
                }
            }
            case 102: {
                switch (itemId) {
                    case -5: {
                        AppBootstrap.showLoading();
                        if (SaveSlotManager.selectNext() == -1) {
                            SaveSlotManager.activate(0);
                        }
                        return false;
                    }
                    case -1: {
                        this.setState(1);
                        return false;
                    }
                    case 26: {
                        this.setState(3);
                        return true;
                    }
                    case 27: {
                        this.setState(5);
                        return true;
                    }
                    case 123: {
                        return false;
                    }
                    default: {
                        return false;
                    }
                }
            }
            case 111: {
                // Enter.lastIndex before the choice decides the next screen: -1 means first run,
                // so the sound prompt follows, otherwise the settings list.
                final int priorLang = Enter.lastIndex;
                if (index != -1) {
                    Enter.lastIndex = index;
                    // A chosen row (index not -1) is stored, the font is reloaded and the settings
                    // are saved.
                    AppBootstrap.loadFont(true);
                    AppBootstrap.saveSettings();
                }
                if (priorLang == -1) {
                    this.setState(17);
                }
                else {
                    this.setState(1);
                }
                return false;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Says whether help page helpPage may be shown. Page 5 needs the game not yet unlocked. Pages
     * 7 to 15 need their building below the last level in Layout.ruleData. All others are always
     * allowed.
     */
    private static boolean hasHelpPage() {
        switch (MainMenu.helpPage) {
            case 5: {
                if (!GameState.current.unlocked) {
                    return true;
                }
                return false;
            }
            case 6: {
                return true;
            }
            case 7: {
                if (Layout.ruleData[1].length - 1 > GameState.current.buildingLevels[1]) {
                    return true;
                }
                return false;
            }
            case 8: {
                if (Layout.ruleData[0].length - 1 > GameState.current.buildingLevels[0]) {
                    return true;
                }
                return false;
            }
            case 9: {
                if (Layout.ruleData[2].length - 1 > GameState.current.buildingLevels[2]) {
                    return true;
                }
                return false;
            }
            case 10: {
                if (Layout.ruleData[3].length - 1 > GameState.current.buildingLevels[3]) {
                    return true;
                }
                return false;
            }
            case 11: {
                if (Layout.ruleData[4].length - 1 > GameState.current.buildingLevels[4]) {
                    return true;
                }
                return false;
            }
            case 12: {
                if (Layout.ruleData[5].length - 1 > GameState.current.buildingLevels[5]) {
                    return true;
                }
                return false;
            }
            case 13: {
                if (Layout.ruleData[6].length - 1 > GameState.current.buildingLevels[6]) {
                    return true;
                }
                return false;
            }
            case 14: {
                if (Layout.ruleData[7].length - 1 > GameState.current.buildingLevels[7]) {
                    return true;
                }
                return false;
            }
            case 15: {
                if (Layout.ruleData[8].length - 1 > GameState.current.buildingLevels[8]) {
                    return true;
                }
                return false;
            }
            default: {
                return true;
            }
        }
    }
    
    public final void onActivate() {
    }
    
    /**
     * Grants the reward with the given index to GameState and saves it, whatever the index.
     * Buildings rise only below their top level. For example, with ruleData[1] of length 4, a
     * level of 2 becomes 3, and a level of 3 stays.
     */
    public static void scrollBy(final int reward) {
        switch (reward) {
            case 0: {
                GameState.current.resources[14] += 25;
                break;
            }
            case 1: {
                GameState.current.resources[15] += 20;
                GameState.current.resources[16] += 10;
                GameState.current.resources[17] += 5;
                GameState.current.resources[18] += 2;
                GameState.current.resources[19] += 2;
                GameState.current.resources[20]++;
                break;
            }
            case 2: {
                GameState.current.resources[6] += 50;
                GameState.current.resources[7] += 100;
                break;
            }
            case 3: {
                GameState.current.resources[0] += 100;
                GameState.current.resources[1] += 75;
                GameState.current.resources[2] += 50;
                GameState.current.resources[3] += 35;
                GameState.current.resources[4] += 25;
                GameState.current.resources[5] += 25;
                break;
            }
            case 4: {
                GameState.current.resources[8] += 50;
                GameState.current.resources[9] += 40;
                GameState.current.resources[10] += 30;
                GameState.current.resources[11] += 25;
                GameState.current.resources[12] += 15;
                GameState.current.resources[13] += 10;
                break;
            }
            case 5: {
                GameState.current.unlocked = true;
                break;
            }
            case 6: {
                GameState.current.skipCount += 5;
                break;
            }
            case 7: {
                if (Layout.ruleData[1].length - 1 > GameState.current.buildingLevels[1]) {
                    GameState.current.buildingLevels[1]++;
                }
                break;
            }
            case 8: {
                if (Layout.ruleData[0].length - 1 > GameState.current.buildingLevels[0]) {
                    GameState.current.buildingLevels[0]++;
                }
                break;
            }
            case 9: {
                if (Layout.ruleData[2].length - 1 > GameState.current.buildingLevels[2]) {
                    GameState.current.buildingLevels[2]++;
                }
                break;
            }
            case 10: {
                if (Layout.ruleData[3].length - 1 > GameState.current.buildingLevels[3]) {
                    GameState.current.buildingLevels[3]++;
                }
                break;
            }
            case 11: {
                if (Layout.ruleData[4].length - 1 > GameState.current.buildingLevels[4]) {
                    GameState.current.buildingLevels[4]++;
                }
                break;
            }
            case 12: {
                if (Layout.ruleData[5].length - 1 > GameState.current.buildingLevels[5]) {
                    GameState.current.buildingLevels[5]++;
                }
                break;
            }
            case 13: {
                if (Layout.ruleData[6].length - 1 > GameState.current.buildingLevels[6]) {
                    GameState.current.buildingLevels[6]++;
                }
                break;
            }
            case 14: {
                if (Layout.ruleData[7].length - 1 > GameState.current.buildingLevels[7]) {
                    GameState.current.buildingLevels[7]++;
                }
                break;
            }
            case 15: {
                if (Layout.ruleData[8].length - 1 > GameState.current.buildingLevels[8]) {
                    GameState.current.buildingLevels[8]++;
                }
                break;
            }
        }
        GameState.current.save();
    }
    
    /**
     * Records an error for screen 8 and switches there through ScreenManager. hasErrorDetail needs
     * both urlPart and timerPart non-null. spritesEnabled is cleared so the confirm key reaches
     * the error branch.
     */
    public static void showError(final String title, final String urlPart, final String timerPart, final String messagePart) {
        MainMenu.hasError = true;
        MainMenu.errorDetails = null;
        MainMenu.hasErrorDetail = false;
        (MainMenu.errorDetails = new String[4])[0] = title;
        MainMenu.errorDetails[1] = urlPart;
        MainMenu.errorDetails[2] = timerPart;
        MainMenu.errorDetails[3] = messagePart;
        MainMenu.hasErrorDetail = (urlPart != null && timerPart != null);
        AppBootstrap.spritesEnabled = false;
        // A null title keeps any earlier pendingTitle.
        if (title != null) {
            MainMenu.pendingTitle = title;
        }
        ScreenManager.setScreen(2, 8);
    }
    
    /**
     * The base class sees the drag first, and the grid also scrolls in state 10.
     */
    public final void onPointerDragged(final int x, final int y) {
        super.onPointerDragged(x, y);
        if (this.state == 10) {
            AchievementGrid.onDrag(y);
        }
    }
    
    static {
        MainMenu.enabled = false;
        MainMenu.selectedAction = 0;
        MainMenu.selectedParam = 0;
        MainMenu.inputText = "";
        // 28 characters, matching the 7 by 4 grid and the wrap values 27 and 28 in handleInput.
        MainMenu.alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ \u25c4";
        MainMenu.cursorIndex = 0;
        MainMenu.screenMode = 0;
        MainMenu.helpPage = 0;
        MainMenu.hasError = false;
        MainMenu.hasErrorDetail = false;
        MainMenu.errorDetails = null;
        MainMenu.pendingTitle = null;
    }
}
