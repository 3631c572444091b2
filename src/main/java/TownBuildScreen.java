/*
 * Runs the town screen as a state machine on a Menu. State 0 is a 3x3 grid of nine building slots.
 * States 1 and 3 to 9 convert resources using the chosen building's recipe, state 2 lists goods
 * for trade, 11 picks a trade amount, 10 pays for an upgrade, and 12 pages through events
 * collected by RuleSet. setState prepares each state's data, onInit acts on GameCanvas.keyStates
 * and changes GameState.current, and clearBackground paints the current state. Pointer handlers
 * mostly turn taps into the same key flags or set the counters directly, and they rely on frameTop
 * and frameHeight left by the last drawPanelFrame call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most counters and the trade list are static, so they outlive one instance and carry across state
 * changes; layout values are instance fields computed once from Layout and Decor when the object
 * is built.
 */
public final class TownBuildScreen extends Menu {
    /**
     * Top edge and height of the last frame drawn by drawPanelFrame; pointer handlers for the
     * production and upgrade states test taps against these, so they always reflect whatever was
     * painted most recently.
     */
    private static int frameTop;
    private static int frameHeight;
    /**
     * Resource indices offered in the trade list for the current tradeMode, rebuilt on entry to
     * state 2 and shortened in place when a traded entry runs out.
     */
    private static int[] tradeItems;
    /**
     * Row that received the press in state 2, or -1; a release opens the trade dialog only on this
     * same row, and a drag that scrolls resets it so a drag never counts as a tap.
     */
    private static int pressedRow;
    /**
     * Y of the last press or scroll step in the list, the anchor onPointerDragged measures
     * against; -1 disables drag scrolling until the next press on a row.
     */
    private static int pressY = -1;
    /**
     * Set before returning to state 2 from the trade dialog so setState keeps the current list and
     * scroll position instead of rebuilding them.
     */
    private static boolean returningToList = false;
    private Image townImage;
    /**
     * Slot 0 to 8 in the row-major 3x3 grid as clearBackground lays it out;
     * setState(selectedBuilding + 1) opens it, so slot 1 maps to state 2, the market.
     */
    private int selectedBuilding = 0;
    /**
     * Spacing between grid slots in the drawing code; onPointerPressed uses the literal 5 for the
     * same spacing, so taps line up with the drawing only while this value is 5.
     */
    private int slotGap = 5;
    private static int[] tradeTextIds;
    /**
     * Coin value per resource index. A zero price keeps that resource out of the trade list, and
     * index 7, the coin count itself in resources, has price 0.
     */
    private static int[] prices;
    // Per building and level: pairs of resource index and amount per unit (negative amounts are consumed).
    public static int[][][] recipes;
    /**
     * Building whose next level state 10 shows and performUpgrade pays for; set only by
     * openUpgrade.
     */
    private static int upgradeTarget;
    /**
     * Result of RuleSet.collectPending: element 0 is the title drawn in state 12, and each page's
     * message id sits at 2, 4, 6 and so on, giving length / 2 - 1 pages.
     */
    private int[] pendingEvents;
    /**
     * Zero-based page shown in state 12; its text id is pendingEvents[eventIndex * 2 + 2].
     */
    private int eventIndex;
    /**
     * True while the help text from pause item 114 is open; input and painting then go only to
     * PageScroller until key 6 closes it.
     */
    private boolean showingText;
    /**
     * Units to produce in the open production state. setState starts it at 1, or 0 when one unit
     * cannot be afforded; keys, slider taps and the confirm step read or change it.
     */
    private static int produceCount;
    /**
     * Index of the first list row shown; the window covers firstVisible to firstVisible +
     * visibleRows - 1, and the key and drag handlers keep selectedItem inside it.
     */
    private static int firstVisible;
    private static int itemCount;
    /**
     * Whole 28-pixel rows that fit in listAreaHeight.
     */
    private static int visibleRows;
    private static int selectedItem;
    /**
     * 0 sells from resources, 1 buys from marketStock; keys 2 and 3 in the list flip it with
     * (tradeMode + 1) % 2.
     */
    private static int tradeMode;
    /**
     * Units chosen in state 11, kept between 0 and the trade limit by the key handler and reset to
     * 0 whenever state 11 is entered.
     */
    private static int tradeAmount;
    private static long tradeStartTime;
    /**
     * Per-slot text id that state 0 draws as the title of the selected building.
     */
    private static int[] buildingTitles;
    /**
     * Top of the usable area inside the last panel frame and its height, both written by
     * drawPanelFrame and read by the draw method that called it.
     */
    private int contentY = 0;
    private int contentHeight = 0;
    private int headerHeight = 3 * Layout.heights[74];
    private int footerHeight = Layout.heights[82];
    private int centerX = Decor.screenWidth >> 1;
    /**
     * Vertical middle of the grid: the space below the header, an 18-pixel gap and the title row
     * and above the footer, halved and added to that top edge.
     */
    private int centerY = headerHeight + 18 + Layout.heights[68]
            + (Decor.screenHeight - (headerHeight + 18 + Layout.heights[68]) - footerHeight) / 2;
    private int listTopMargin = 24;
    private int listRowOffset = Layout.heights[69] + 6;
    /**
     * Height left for list rows once both margins, the caption row, 12 pixels of padding, the
     * title and frame rows and the footer are taken away; visibleRows divides it by 28.
     */
    private int listAreaHeight = Decor.screenHeight - (listTopMargin << 1) - Layout.heights[69] - 12
            - Layout.heights[68] - Layout.heights[66] - footerHeight;
    /**
     * Equals the frame height drawPanelFrame computes for a body of 102 (102 + 12 plus the two
     * edge heights), so the slider hit test in onPointerPressed matches the panel drawProduction
     * draws.
     */
    private int panelHeight = 114 + Layout.heights[69] + Layout.heights[66];
    /**
     * Same centering between header and footer that drawPanelFrame applies, giving that panel's
     * top edge.
     */
    private int panelY = headerHeight + (Decor.screenHeight - panelHeight - footerHeight - headerHeight) / 2;

    static {
        int[][] buildingLevelNames = {{7017000}, new int[0], {10025000, 10026000}, {6025000, 6026000},
                {11025000, 11026000, 11027000}, {12027000, 12028000, 12029000, 12030000}, {9025000, 9026000},
                {5026000, 5027000, 5028000}, {-1, 8023000, 8024000, 8025000, 8026000, 8027000, 8028000, 8029000}};
        int[][] buildingDescriptions = {{7012000}, new int[0], {10016000, 10019000, 10017000, 10018000},
                {6016000, 6019000, 6017000, 6018000}, {11017000, 11020000, 11018000, 11019000},
                {12018000, 12021000, 12019000, 12020000}, {9016000, 9019000, 9017000, 9018000},
                {5017000, 5020000, 5018000, 5019000}, {8018000}};
        int[] marketTitles = {16014000, 16015000, 16016000, 16017000};
        int[] marketHints = {16010000, 16011000, 16012000, 16013000};
        tradeTextIds = new int[]{16004000, 16005000, 16006000, 16007000};
        // Prices are coins per unit: selling 3 units of index 2 (price 2) credits 6 coins.
        prices = new int[]{1, 1, 2, 2, 2, 6, 8, 0, 2, 2, 8, 4, 10, 24, 5, 7, 15, 25, 50, 70, 100, 0, 0, 0, 0, 0, 30, 0,
                0, 100, 0, 0, 300, 0};
        // Rows are indexed by building, then level. Building 2 at level 0 reads {0, -2, 8, 1}:
        // each unit uses 2 of resource 0 and yields 1 of resource 8. Building 0 holds only the
        // coin income collectIncome adds (1, 10, 20 or 40 by level), and building 8 lists what
        // collectIncome grants, one more resource kind per level starting from 14.
        recipes = new int[][][]{{{7, 1}, {7, 10}, {7, 20}, {7, 40}}, {{0, 0}}, {{0, -2, 8, 1}, {0, -1, 8, 1}},
                {{1, -2, 9, 1}, {1, -1, 9, 1}}, {{2, -2, 3, -2, 10, 1}, {2, -1, 3, -1, 10, 1}},
                {{2, -2, 8, -2, 10, -2, 13, 1}, {2, -1, 8, -1, 10, -1, 13, 1}}, {{4, -2, 11, 1}, {4, -1, 11, 1}},
                {{0, -2, 11, -2, 12, 1}, {0, -1, 11, -1, 12, 1}},
                {{14, 1}, {14, 1, 15, 1}, {14, 1, 15, 1, 16, 1}, {14, 1, 15, 1, 16, 1, 17, 1},
                {14, 1, 15, 1, 16, 1, 17, 1, 18, 1}, {14, 1, 15, 1, 16, 1, 17, 1, 18, 1, 19, 1},
                {14, 1, 15, 1, 16, 1, 17, 1, 18, 1, 19, 1, 20, 1}}};
        upgradeTarget = 0;
        int[] itemNames = {4033000, 4029000, 4004000, 4010000, 4007000, 4013000, 4006000, 4016000, 4018000, 4002000,
                4015000, 4012000, 4001000, 4009000, 4025000, 4028000, 4022000, 4026000, 4027000, 4024000, 4023000,
                4032000, 4008000, 4017000, 4034000, 4019000, 4020000, 4014000, 4021000, 4005000, 4031000, 4011000,
                4030000, 4003000};
        int[] resourceNames = {14010000, 14011000, 14012000, 14013000, 14014000, 14015000, 14016000};
        int[] buildingNames = {1013000, 1014000, 1015000, 1016000, 1017000, 1018000, 1019000, 1020000, 1021000};
        int[] upgradeMessages = {7003000, 7013000, 7018000, -1, -1, -1, 10006000, 10020000, 10027000, 6006000,
                6020000, 6027000, 11006000, 11021000, 11028000, 12006000, 12022000, 12031000, 9006000, 9020000,
                9027000, 5006000, 5021000, 5029000, 8003000, 8019000, 8030000};
        int[] tradeMessages = {15033000, 15034000, 15035000, 15036000, 15037000, 15038000, 15039000, 15040000,
                15041000, 15032000};
        int[] tradeHints = {15020000, 15021000, 15022000, 15023000, 15024000, 15025000, 15026000, 15027000,
                15028000, 15019000};
        produceCount = 0;
        firstVisible = 0;
        itemCount = 0;
        visibleRows = 0;
        selectedItem = 0;
        tradeMode = 0;
        tradeAmount = 0;
        tradeStartTime = 0L;
        int[] eventNames = {17002000, 17003000, 17004000, 17005000, 17006000, 17007000, 17008000};
        buildingTitles = new int[]{65, 73, 66, 67, 68, 69, 70, 71, 72};
    }

    /**
     * Loads the building strip, nine equal-width images side by side; a load failure is only
     * printed, leaving townImage unset. The value 15130049 goes to the inherited color field.
     */
    public TownBuildScreen() {
        this.color = 15130049;
        try {
            this.townImage = Image.createImage("/townbuilds.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only action 41 is handled, passing repeat code 42 and 10 to Menu.armRepeat.
     */
    public final void onAction(int i2) {
        if (i2 == 41) {
            Menu.armRepeat(42, 10);
        }
    }

    /**
     * Prepares data for the entered state after the inherited setState has switched it. Production
     * and market states first check that the building exists and divert to the upgrade screen
     * otherwise; every path that does not divert ends with queueUnlock(41).
     */
    public final void setState(int i2) {
        super.setState(i2);
        if (i2 > 0 && i2 < 10 && i2 != 2) {
            produceCount = 1;
            int level = GameState.current.buildingLevels[i2 - 1];
            // A level of -1 marks an unbuilt building; the upgrade screen for its first level is
            // opened and the rest of setup is skipped.
            if (level == -1) {
                openUpgrade(i2 - 1);
                return;
            }
            int[] recipe = recipes[i2 - 1][level];
            // Starts from one unit and drops to zero if any input cannot cover it; a positive
            // amount gives a negative requirement, so outputs never fail this check.
            for (int i4 = 0; i4 < recipe.length; i4 += 2) {
                if (GameState.current.resources[recipe[i4]] < (-recipe[i4 + 1]) * produceCount) {
                    produceCount = 0;
                }
            }
            // Tries Menu.armRepeat(45, 10) and arms 49 only when that returns false.
            if (!Menu.armRepeat(45, 10)) {
                Menu.armRepeat(49, 10);
            }
        }
        // Slot 1 is the market. If it is unbuilt, the upgrade screen opens; otherwise the list is
        // kept or rebuilt depending on returningToList.
        if (i2 == 2) {
            if (GameState.current.buildingLevels[i2 - 1] == -1) {
                openUpgrade(1);
                return;
            }
            BitmapFont.pageIndex = 0;
            if (returningToList) {
                int[] stock = tradeMode == 0 ? GameState.current.resources : GameState.current.marketStock;
                // Drop the entry that can no longer be traded.
                if (stock[tradeItems[selectedItem]] <= 0 || prices[tradeItems[selectedItem]] <= 0) {
                    // Copies every other index across: list {0, 2, 5} with selectedItem 2 becomes
                    // {0, 2}, and itemCount ends at 2.
                    int[] remaining = new int[tradeItems.length - 1];
                    itemCount = 0;
                    for (int i7 = 0; i7 < tradeItems.length; i7++) {
                        if (i7 != selectedItem) {
                            remaining[itemCount++] = tradeItems[i7];
                        }
                    }
                    tradeItems = remaining;
                    // Pulls selection and window back inside the shorter list: selection 2 of 2
                    // items becomes 1, and a window that would run past the end is shifted to end
                    // on the last item.
                    if (selectedItem >= itemCount) {
                        selectedItem = itemCount - 1;
                    }
                    if (itemCount <= visibleRows) {
                        firstVisible = 0;
                    }
                    if (firstVisible != 0 && firstVisible + visibleRows > itemCount) {
                        firstVisible = itemCount - visibleRows;
                    }
                }
                returningToList = false;
            } else {
                // First entry or a mode change: collects every index whose stock in the chosen
                // array and whose price are both positive, in index order, then copies them into
                // an exactly sized tradeItems.
                firstVisible = 0;
                visibleRows = 0;
                selectedItem = 0;
                itemCount = 0;
                int[] stock = tradeMode == 0 ? GameState.current.resources : GameState.current.marketStock;
                int[] found = new int[stock.length];
                for (int i9 = 0; i9 < stock.length; i9++) {
                    if (stock[i9] > 0 && prices[i9] > 0) {
                        found[itemCount++] = i9;
                    }
                }
                tradeItems = new int[itemCount];
                for (int i11 = 0; i11 < itemCount; i11++) {
                    tradeItems[i11] = found[i11];
                }
                // Whole rows only; a listAreaHeight of 150 gives 5 visible rows.
                visibleRows = this.listAreaHeight / 28;
                queueUnlock(58);
            }
        }
        if (i2 == 11) {
            // Each visit to the trade dialog starts from zero units.
            tradeAmount = 0;
        }
        if (i2 == 12) {
            // Events are fetched once on entry, so paging in state 12 works on a fixed array.
            this.pendingEvents = RuleSet.collectPending();
            this.eventIndex = 0;
        }
        // On the grid, queueUnlock(48) is tried only when resources[8] is positive and
        // queueUnlock(47) returns false.
        if (i2 == 0 && GameState.current.resources[8] > 0 && !queueUnlock(47)) {
            queueUnlock(48);
        }
        queueUnlock(41);
    }

    /**
     * Opens state 10 for a building only while a next level exists in Layout.ruleData; at the last
     * level nothing happens, and the caller's state stays as it is.
     */
    private void openUpgrade(int building) {
        if (GameState.current.buildingLevels[building] < Layout.ruleData[building].length - 1) {
            upgradeTarget = building;
            setState(10);
            queueUnlock(43);
        }
    }

    /**
     * Next-level costs come from Layout.ruleData[building][level + 1] as pairs of resource index
     * and amount; level -1 reads row 0, the cost to build. Returns false at the last level or at
     * the first resource that falls short, so a row with no pairs is affordable.
     */
    private static boolean canAffordUpgrade(int building) {
        int level = GameState.current.buildingLevels[building];
        if (level < Layout.ruleData[building].length - 1) {
            for (int i2 = 0; i2 < Layout.ruleData[building][level + 1].length; i2 += 2) {
                if (GameState.current.resources[Layout.ruleData[building][level + 1][i2]]
                        < Layout.ruleData[building][level + 1][i2 + 1]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Charges the next-level cost, raises the level, then returns to the grid; the affordability
     * check comes first, so the charge never takes more of a resource than is held.
     */
    private void performUpgrade() {
        if (canAffordUpgrade(upgradeTarget)) {
            AppBootstrap.playFeedback(6);
            int level = GameState.current.buildingLevels[upgradeTarget];
            if (level < Layout.ruleData[upgradeTarget].length - 1) {
                for (int i1 = 0; i1 < Layout.ruleData[upgradeTarget][level + 1].length; i1 += 2) {
                    GameState.current.resources[Layout.ruleData[upgradeTarget][level + 1][i1]] -=
                            Layout.ruleData[upgradeTarget][level + 1][i1 + 1];
                }
            }
            // recalculate runs after the level change and before the rules are applied, the same
            // order production and trade use.
            GameState.current.buildingLevels[upgradeTarget]++;
            GameState.current.recalculate();
            // The grid is entered first so that, if RuleSet.applyRules reports something new, the
            // event pages in state 12 replace it.
            setState(0);
            if (RuleSet.applyRules()) {
                setState(12);
            }
            // Building 3 also queues unlock 44 after its upgrade.
            if (upgradeTarget == 3) {
                queueUnlock(44);
            }
        }
    }

    /**
     * Acts on GameCanvas.keyStates for the current state. Most handled keys are cleared after use,
     * so one press acts once. The count keys in production and trade states are left set, so
     * holding them keeps changing the count, with steps growing with time since
     * GameCanvas.lastKeyTime.
     */
    public final void onInit() {
        if (showingText) {
            // While the help text is open, PageScroller handles scrolling, and only key 6 is
            // checked, to close it and reset Menu.scrollPos.
            PageScroller.update();
        }
        if (showingText) {
            if (GameCanvas.keyStates[6]) {
                GameCanvas.keyStates[6] = false;
                showingText = false;
                Menu.scrollPos = 0;
                GameCanvas.clearKeys();
            }
            return;
        }
        switch (state) {
            case 0:
                if (GameCanvas.keyStates[2]) {
                    GameCanvas.keyStates[2] = false;
                    // Previous slot with wrap-around: adding 9 before the modulo keeps the value
                    // positive, so slot 0 goes to 8.
                    this.selectedBuilding--;
                    this.selectedBuilding += 9;
                    this.selectedBuilding %= 9;
                    return;
                }
                if (GameCanvas.keyStates[3]) {
                    GameCanvas.keyStates[3] = false;
                    this.selectedBuilding++;
                    this.selectedBuilding %= 9;
                    return;
                }
                if (GameCanvas.keyStates[0]) {
                    GameCanvas.keyStates[0] = false;
                    // Adding 6 modulo 9 equals subtracting 3, one row up in the row-major grid
                    // with wrap-around: slot 1 goes to 7.
                    this.selectedBuilding += 6;
                    this.selectedBuilding %= 9;
                    return;
                }
                if (GameCanvas.keyStates[1]) {
                    GameCanvas.keyStates[1] = false;
                    // Adding 3 moves one row down, wrapping slot 7 back to slot 1.
                    this.selectedBuilding += 3;
                    this.selectedBuilding %= 9;
                    return;
                }
                // Keys 4 and 7 both confirm and open state selectedBuilding + 1; key 6 opens the
                // pause menu instead.
                if (!GameCanvas.keyStates[4] && !GameCanvas.keyStates[7]) {
                    if (GameCanvas.keyStates[6]) {
                        GameCanvas.keyStates[6] = false;
                        openPauseMenu();
                    }
                    return;
                }
                GameCanvas.keyStates[4] = false;
                GameCanvas.keyStates[7] = false;
                setState(this.selectedBuilding + 1);
                return;
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: {
                // Holding a key longer speeds up the counter.
                int i2 = 1;
                // The step is 1 within 200 ms of GameCanvas.lastKeyTime, then 2, then 5 after 600
                // ms and 10 after 800 ms.
                if (System.currentTimeMillis() > GameCanvas.lastKeyTime + 800L) {
                    i2 = 10;
                } else if (System.currentTimeMillis() > GameCanvas.lastKeyTime + 600L) {
                    i2 = 5;
                } else if (System.currentTimeMillis() > GameCanvas.lastKeyTime + 200L) {
                    i2 = 2;
                }
                if (GameCanvas.keyStates[6]) {
                    GameCanvas.keyStates[6] = false;
                    setState(0);
                    return;
                }
                if (GameCanvas.keyStates[2]) {
                    // Lowering stops above zero: with produceCount 3 and step 5 nothing changes,
                    // so a positive count stays at least 1.
                    if (produceCount > i2) {
                        produceCount -= i2;
                    }
                    return;
                }
                if (GameCanvas.keyStates[3]) {
                    int i3 = GameState.current.buildingLevels[state - 1];
                    int[] iArr = recipes[state - 1][i3];
                    // Only recipes whose first amount is consumed can be raised, and each input
                    // must cover produceCount + step units: at 2 per unit, count 4 and step 1 need
                    // 10 in stock.
                    if (iArr[1] < 0) {
                        for (int i4 = 0; i4 < iArr.length; i4 += 2) {
                            if (GameState.current.resources[iArr[i4]] < (-iArr[i4 + 1]) * (produceCount + i2)) {
                                return;
                            }
                        }
                        produceCount += i2;
                    }
                    return;
                }
                if (!GameCanvas.keyStates[4] && !GameCanvas.keyStates[7]) {
                    return;
                }
                GameCanvas.keyStates[7] = false;
                GameCanvas.keyStates[4] = false;
                // With nothing affordable, confirm only shows message 4, and only when Store
                // reports availability and ownership of item 0; no resources change.
                if (produceCount == 0) {
                    if (Store.isAvailable() && Store.isOwned(0)) {
                        showMessage(4);
                    }
                } else {
                    int i5 = GameState.current.buildingLevels[state - 1];
                    // Each pair adds amount times produceCount, so inputs fall and outputs rise
                    // together: 3 units of {0, -2, 8, 1} take 6 of resource 0 and add 3 of
                    // resource 8.
                    int[] iArr2 = recipes[state - 1][i5];
                    for (int i6 = 0; i6 < iArr2.length; i6 += 2) {
                        GameState.current.resources[iArr2[i6]] += iArr2[i6 + 1] * produceCount;
                    }
                    GameState.current.recalculate();
                }
                // RuleSet.applyRules runs even when nothing was produced; a true result leads to
                // the event pages instead of the grid.
                if (RuleSet.applyRules()) {
                    setState(12);
                    return;
                }
                setState(0);
                return;
            }
            case 2:
                // Key 0 moves the selection up; on the window's first row it scrolls the window up
                // by one instead, unless the window is already at the top.
                if (GameCanvas.keyStates[0]) {
                    GameCanvas.keyStates[0] = false;
                    if (selectedItem > firstVisible) {
                        selectedItem--;
                        return;
                    }
                    if (firstVisible > 0) {
                        firstVisible--;
                        selectedItem--;
                    }
                    return;
                }
                if (GameCanvas.keyStates[1]) {
                    GameCanvas.keyStates[1] = false;
                    // Key 1 moves down within the window, or scrolls it when the selection is on
                    // the last visible row and more items follow; the final check keeps
                    // selectedItem inside the list.
                    if (selectedItem - firstVisible < visibleRows - 1) {
                        selectedItem++;
                    } else if (firstVisible + visibleRows < itemCount) {
                        firstVisible++;
                        selectedItem++;
                    }
                    if (selectedItem > itemCount - 1) {
                        selectedItem = itemCount - 1;
                    }
                    return;
                }
                if (!GameCanvas.keyStates[2] && !GameCanvas.keyStates[3]) {
                    if (!GameCanvas.keyStates[4] && !GameCanvas.keyStates[7]) {
                        if (GameCanvas.keyStates[6]) {
                            GameCanvas.keyStates[6] = false;
                            setState(0);
                        }
                        return;
                    }
                    GameCanvas.keyStates[4] = false;
                    GameCanvas.keyStates[7] = false;
                    setState(11);
                    return;
                }
                // Keys 2 and 3 both flip between selling and buying; setState(2) rebuilds the list
                // because returningToList is false here.
                GameCanvas.keyStates[2] = false;
                GameCanvas.keyStates[3] = false;
                tradeMode++;
                tradeMode %= 2;
                setState(2);
                queueUnlock(59);
                return;
            case 10:
                if (GameCanvas.keyStates[6]) {
                    GameCanvas.keyStates[6] = false;
                    setState(0);
                    return;
                }
                if (!GameCanvas.keyStates[7] && !GameCanvas.keyStates[4]) {
                    return;
                }
                GameCanvas.keyStates[4] = false;
                GameCanvas.keyStates[7] = false;
                // performUpgrade repeats the same check, so an unaffordable confirm does nothing.
                if (canAffordUpgrade(upgradeTarget)) {
                    performUpgrade();
                }
                return;
            case 11: {
                int i7 = 1;
                // Same acceleration as production, with steps of 1, 2, 4 and 8.
                if (System.currentTimeMillis() > GameCanvas.lastKeyTime + 800L) {
                    i7 = 8;
                } else if (System.currentTimeMillis() > GameCanvas.lastKeyTime + 600L) {
                    i7 = 4;
                } else if (System.currentTimeMillis() > GameCanvas.lastKeyTime + 200L) {
                    i7 = 2;
                }
                if (GameCanvas.keyStates[6]) {
                    GameCanvas.keyStates[6] = false;
                    // Going back keeps the list as it was, through returningToList, instead of
                    // rebuilding it.
                    returningToList = true;
                    setState(2);
                    return;
                }
                if (!GameCanvas.keyStates[4] && !GameCanvas.keyStates[7]) {
                    if (GameCanvas.keyStates[3]) {
                        // Entry 7 is read as index 0; other entries are used as they are.
                        int item = 0;
                        if (tradeItems[selectedItem] != 7) {
                            item = tradeItems[selectedItem];
                        }
                        int max;
                        // The limit when selling is the units held. When buying, it is the smaller
                        // of what the coins pay for and what the market holds: 25 coins at price 4
                        // with 10 in stock gives min(6, 10) = 6.
                        if (tradeMode == 0) {
                            max = GameState.current.resources[item];
                        } else {
                            max = Math.min(GameState.current.resources[7] / prices[item],
                                    GameState.current.marketStock[item]);
                        }
                        tradeAmount += i7;
                        if (tradeAmount > max) {
                            tradeAmount = max;
                        }
                        return;
                    }
                    // Lowering never passes zero; a step larger than tradeAmount is ignored.
                    if (GameCanvas.keyStates[2] && tradeAmount >= i7) {
                        tradeAmount -= i7;
                    }
                    return;
                }
                GameCanvas.keyStates[4] = false;
                GameCanvas.keyStates[7] = false;
                // Confirming zero units while buying goes straight back to the list; zero units
                // while selling runs the exchange below with no effect.
                if (tradeAmount == 0 && tradeMode != 0) {
                    GameCanvas.keyStates[6] = false;
                    returningToList = true;
                    setState(2);
                } else {
                    // Selling gives coins for goods, buying the reverse.
                    int sign = 1;
                    if (tradeMode == 0) {
                        sign = -1;
                    }
                    int item = 0;
                    if (tradeItems[selectedItem] != 7) {
                        item = tradeItems[selectedItem];
                    }
                    // Selling 3 units at price 2 (sign -1) removes 3 from resources, adds 6 coins
                    // to resources[7] and adds 3 to marketStock; buying reverses all three.
                    GameState.current.resources[item] += sign * tradeAmount;
                    GameState.current.resources[7] -= sign * prices[item] * tradeAmount;
                    GameState.current.marketStock[item] -= sign * tradeAmount;
                    GameState.current.recalculate();
                }
                if (RuleSet.applyRules()) {
                    setState(12);
                    return;
                }
                // Without new events the list returns, and setState(2) drops the entry if it can
                // no longer be traded.
                returningToList = true;
                setState(2);
                return;
            }
            case 12:
                if (GameCanvas.keyStates[2]) {
                    GameCanvas.keyStates[2] = false;
                    if (eventIndex > 0) {
                        eventIndex--;
                        return;
                    }
                    // Stepping back from the first page wraps to the last, index length / 2 - 2:
                    // with 8 entries (3 pages) that is page index 2.
                    eventIndex = (pendingEvents.length / 2) - 2;
                    return;
                }
                if (GameCanvas.keyStates[3]) {
                    GameCanvas.keyStates[3] = false;
                    // Without events there is no page to step to.
                    if (pendingEvents.length / 2 > 1) {
                        eventIndex++;
                        // Forward wraps modulo the page count, length / 2 - 1, so with 3 pages
                        // index 2 returns to 0.
                        eventIndex %= (pendingEvents.length / 2) - 1;
                    }
                    return;
                }
                if (GameCanvas.keyStates[6]) {
                    GameCanvas.keyStates[6] = false;
                    setState(0);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Adds row index of GameState.marketRestock to marketStock element by element; the row must be
     * at least as long as marketStock, and recalculate is not called here.
     */
    public static void addMarketStock(int index) {
        for (int i3 = 0; i3 < GameState.current.marketStock.length; i3++) {
            GameState.current.marketStock[i3] += GameState.marketRestock[index][i3];
        }
    }

    /**
     * Adds the coin amount of building 0's current level, the second value of its recipe, to
     * resources[7]. It then adds every pair of building 8's level, only if that building is built,
     * before a single recalculate; at building 0 level 2, 20 coins are added.
     */
    public static void collectIncome() {
        GameState.current.resources[7] += recipes[0][GameState.current.buildingLevels[0]][1];
        int level = GameState.current.buildingLevels[8];
        if (level != -1) {
            for (int i3 = 0; i3 < recipes[8][level].length; i3 += 2) {
                GameState.current.resources[recipes[8][level][i3]] += recipes[8][level][i3 + 1];
            }
        }
        GameState.current.recalculate();
    }

    /**
     * Paints the nine building images behind every state, then that state's overlay; with help
     * text open, only PageScroller paints on top.
     */
    public final void clearBackground(Graphics graphics) {
        super.clearBackground(graphics);
        Decor.drawGlyphGrid(graphics);
        int height = this.townImage.getHeight();
        // Each slot shows one ninth of the strip, taken from x = width * slot in the image.
        int width = this.townImage.getWidth() / 9;
        for (int i2 = 0; i2 < 9; i2++) {
            // Column i % 3 and row i / 3 are shifted by -1, 0 or +1 slot pitch from the center:
            // with width 40, gap 5 and centerX 120, slot 0 starts at x = -45 + 120 - 20 = 55.
            int x = ((i2 % 3) - 1) * (width + this.slotGap) + this.centerX - (width >> 1);
            int y = ((i2 / 3) - 1) * (height + this.slotGap) + this.centerY - (height >> 1);
            graphics.drawRegion(this.townImage, width * i2, 0, width, height, 0, x, y, 0);
        }
        if (showingText) {
            PageScroller.paint(graphics, -1, 16);
            return;
        }
        switch (state) {
            case 0: {
                Decor.drawStatusBar(graphics);
                Decor.drawRightButton(graphics, 8);
                Decor.drawDivider(graphics, this.headerHeight + 18);
                drawScrollingText(graphics, buildingTitles[this.selectedBuilding],
                        this.headerHeight + 18 + Layout.heights[68] / 2 - 1, 4);
                int height2 = this.townImage.getHeight();
                int width2 = this.townImage.getWidth() / 9;
                for (int i4 = 0; i4 < 9; i4++) {
                    int i7 = ((i4 % 3) - 1) * (width2 + this.slotGap) + this.centerX - (width2 >> 1);
                    int i8 = ((i4 / 3) - 1) * (height2 + this.slotGap) + this.centerY - (height2 >> 1);
                    // Unbuilt slots (negative level) get a tile overlay inset by 2 pixels.
                    if (GameState.current.buildingLevels[i4] < 0) {
                        Decor.tileRect(graphics, i7 + 2, i8 + 2, width2 - 4, height2 - 4, 65);
                    }
                    // The selection is marked by four corner tiles, each placed using that tile's
                    // own width or height from Layout.
                    if (i4 == this.selectedBuilding) {
                        Decor.drawTile(graphics, i7, i8, 49);
                        Decor.drawTile(graphics, i7 + width2 - Layout.widths[50], i8, 50);
                        Decor.drawTile(graphics, i7 + width2 - Layout.widths[50],
                                i8 + height2 - Layout.heights[48], 48);
                        Decor.drawTile(graphics, i7, i8 + height2 - Layout.heights[47], 47);
                    }
                }
                return;
            }
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                drawProduction(graphics);
                return;
            case 2:
                drawUnitList(graphics);
                break;
            case 10:
                drawUpgrade(graphics);
                return;
            case 11: {
                // Trade dialog: a line with the mode label, item icon and amount, then a slider
                // and the coin total; the confirm button appears only when at least one unit can
                // be traded.
                drawPanelFrame(graphics, -1, 66);
                Decor.drawRightButton(graphics, 3);
                int item = 0;
                if (tradeItems[selectedItem] != 7) {
                    item = tradeItems[selectedItem];
                }
                int top = this.contentY;
                BitmapFont.pageIndex = 0;
                String str3 = BitmapFont.getMessage(tradeMode == 0 ? 13 : 14) + " \u25c4 ";
                String str4 = " x" + tradeAmount + " \u25ba";
                int i40 = Decor.glyphIndex[item];
                int measureText3 = BitmapFont.measureText(str3, 0, str3.length());
                int measureText4 = BitmapFont.measureText(str4, 0, str4.length());
                int total = measureText3 + Layout.widths[i40] + measureText4;
                // The three pieces are measured first so the whole line can be centered at x =
                // (screen width - total) / 2.
                int i41 = Decor.screenWidth - total >> 1;
                BitmapFont.drawString(graphics, str3, i41, top + 9, 4);
                Decor.drawTile(graphics, i41 + measureText3, top + (18 - Layout.heights[i40]) / 2, i40);
                BitmapFont.drawString(graphics, str4, i41 + total - measureText4, top + 9, 4);
                top += 24;
                int barWidth = Decor.screenWidth - 20 - Layout.widths[73];
                Decor.tileHorizontal(graphics, 10 + Layout.widths[73] / 2, top, barWidth, 71);
                Decor.drawTile(graphics, 10, top, 73);
                Decor.drawTile(graphics, Decor.screenWidth - 10 - Layout.widths[73], top, 73);
                int max;
                if (tradeMode == 0) {
                    max = GameState.current.resources[item];
                } else {
                    max = Math.min(GameState.current.resources[7] / prices[item],
                            GameState.current.marketStock[item]);
                }
                // The knob offset is tradeAmount scaled from 0..max onto the track: 5 of 20 on a
                // 160-pixel track sits 40 pixels in. With max 0 the knob stays at 0, and no
                // division happens.
                int track = barWidth - Layout.widths[80];
                int knob = 0;
                boolean canTrade = max > 0;
                if (max > 0) {
                    knob = Math.abs(tradeAmount) * track / max;
                }
                Decor.drawAligned(graphics, knob + 10 + Layout.widths[80] / 2, top + Layout.heights[71] / 2,
                        80, 4);
                int i45 = top + (Layout.heights[71] + 6);
                int i47 = Decor.glyphIndex[7];
                String message2;
                // Buying puts message 110 before the coin icon; selling shows only a space.
                if (tradeMode == 0) {
                    message2 = " ";
                } else {
                    message2 = BitmapFont.getMessage(110) + " ";
                }
                // The coin total is units times price.
                String str5 = " x" + (tradeAmount * prices[item]);
                int measureText5 = BitmapFont.measureText(message2, 0, message2.length());
                int measureText6 = BitmapFont.measureText(str5, 0, str5.length());
                int total2 = measureText5 + Layout.widths[i47] + measureText6;
                int i48 = Decor.screenWidth - total2 >> 1;
                BitmapFont.drawString(graphics, message2, i48, i45 + 9, 4);
                Decor.drawTile(graphics, i48 + measureText5, i45 + (18 - Layout.heights[i47]) / 2, i47);
                BitmapFont.drawString(graphics, str5, i48 + total2 - measureText6, i45 + 9, 4);
                if (canTrade) {
                    Decor.drawLeftButton(graphics, 2);
                }
                return;
            }
            case 12:
                drawStory(graphics);
                return;
            default:
                break;
        }
    }

    /**
     * In the list, a vertical drag scrolls by whole 28-pixel rows; in other states a drag acts
     * like a new press. Nothing happens while help text is shown, or while the inherited itemIds
     * is set and pending is empty.
     */
    public final void onPointerDragged(int i2, int i3) {
        super.onPointerDragged(i2, i3);
        if (itemIds != null && pending.isEmpty() || showingText) {
            return;
        }
        if (state != 2) {
            onPointerPressed(i2, i3);
            return;
        }
        if (pressY != -1 && Math.abs(pressY - i3) > 28) {
            // Row count truncates toward zero: dragging from y 200 to 140 gives 60 / 28 = 2 rows,
            // so i5 is -2 and the window moves forward two rows.
            int rows = (pressY - i3) / 28;
            if (rows != 0) {
                int i5 = -rows;
                int min = Math.min(tradeItems.length, visibleRows);
                // Dragging down first scrolls the window back toward the top and pulls the
                // selection inside it, then spends any steps left moving the selection down, no
                // further than the last visible row.
                if (i5 > 0) {
                    if (firstVisible > 0) {
                        for (; i5 > 0 && firstVisible > 0; i5--) {
                            firstVisible--;
                        }
                        if (selectedItem > firstVisible + min - 1) {
                            selectedItem = firstVisible + min - 1;
                        }
                    }
                    if (i5 > 0) {
                        for (; i5 > 0 && selectedItem < firstVisible + min - 1; i5--) {
                            selectedItem++;
                        }
                    }
                } else if (i5 < 0) {
                    // Dragging up mirrors this: the window advances until it shows the last item,
                    // the selection is kept at or after the first visible row, and leftover steps
                    // move the selection up.
                    int i6 = -i5;
                    if (firstVisible < tradeItems.length - min) {
                        for (; i6 > 0 && firstVisible < tradeItems.length - min; i6--) {
                            firstVisible++;
                        }
                        if (selectedItem < firstVisible) {
                            selectedItem = firstVisible;
                        }
                    }
                    if (i6 > 0) {
                        for (; i6 > 0 && selectedItem > firstVisible; i6--) {
                            selectedItem--;
                        }
                    }
                }
                // Moving the anchor to the current y lets later drag events count from here, and
                // clearing pressedRow stops the release from opening the trade dialog.
                pressY = i3;
                pressedRow = -1;
            }
        }
    }

    /**
     * Depending on state, turns taps into the key flags onInit reads, or edits the selection and
     * counts directly; it returns early under the same conditions as dragging.
     */
    public final void onPointerPressed(int i2, int i3) {
        super.onPointerPressed(i2, i3);
        if (showingText) {
            return;
        }
        if (itemIds != null && pending.isEmpty()) {
            return;
        }
        switch (state) {
            case 0: {
                int height = this.townImage.getHeight();
                int width = this.townImage.getWidth() / 9;
                for (int i4 = 0; i4 < 9; i4++) {
                    // The first tap on a slot selects it; a second tap on the selected slot opens
                    // its state.
                    if (HiddenObjectScene.pointInRect(i2, i3, ((i4 % 3) - 1) * (width + 5) + this.centerX - (width >> 1),
                            ((i4 / 3) - 1) * (height + 5) + this.centerY - (height >> 1), width, height)) {
                        if (i4 == this.selectedBuilding) {
                            setState(i4 + 1);
                            return;
                        }
                        this.selectedBuilding = i4;
                        return;
                    }
                }
                return;
            }
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // A tap above the frame, or below it but above the footer band, acts as key 6 and
                // goes back; inside the frame only the slider panel area reacts.
                if (i3 >= frameTop && (i3 <= frameTop + frameHeight || i3 >= Decor.screenHeight - this.footerHeight)) {
                    if (i3 >= this.panelY && i3 <= this.panelY + this.panelHeight) {
                        // Taps within the bottom bar height are ignored here.
                        if (i3 > Decor.screenHeight - Decor.barHeight) {
                            return;
                        }
                        int start = 10 + Layout.widths[80] / 2;
                        int track = Decor.screenWidth - 20 - Layout.widths[73] - Layout.widths[80];
                        int[] iArr = recipes[state - 1][GameState.current.buildingLevels[state - 1]];
                        // The slider limit is the smallest count any input can cover, starting
                        // from 10000, so a recipe with no inputs is capped there.
                        int max = 10000;
                        for (int i7 = 0; i7 < iArr.length; i7 += 2) {
                            if (iArr[i7 + 1] < 0) {
                                max = Math.min(GameState.current.resources[iArr[i7]] / (-iArr[i7 + 1]), max);
                            }
                        }
                        // Left of the track start, the count drops by one but not below 1; right
                        // of its end, it rises by one up to max.
                        int offset = i2 - start;
                        if (offset <= 0) {
                            if (--produceCount <= 0) {
                                produceCount = 1;
                            }
                            return;
                        }
                        if (offset >= track) {
                            if (++produceCount > max) {
                                produceCount = max;
                            }
                            return;
                        }
                        // Inside the track the count is proportional: offset 100 on a 200-pixel
                        // track with max 50 gives 25.
                        produceCount = offset * max / track;
                        return;
                    }
                    return;
                }
                GameCanvas.keyStates[6] = true;
                return;
            case 2: {
                // Half the space a text line leaves in a 28-pixel row, used to center each row's
                // hit box on its text.
                int i8 = 28 - BitmapFont.getLineHeight() >> 1;
                // Taps above the first row's text band, on the caption, act as key 2 and switch
                // between selling and buying.
                if (i3 < this.listTopMargin + this.listRowOffset + BitmapFont.getLineHeight()) {
                    GameCanvas.keyStates[2] = true;
                    return;
                }
                pressedRow = -1;
                pressY = -1;
                // Finds the visible row under the tap; it becomes selected and is remembered in
                // pressedRow and pressY for the release or a following drag.
                for (int i9 = firstVisible; i9 < tradeItems.length && i9 < firstVisible + visibleRows; i9++) {
                    if (HiddenObjectScene.pointInRect(i2, i3, 0,
                            this.listTopMargin + this.listRowOffset + (i9 + 1 - firstVisible) * 28 - i8,
                            Decor.screenWidth, 28)) {
                        if (selectedItem == i9) {
                            pressedRow = i9;
                            pressY = i3;
                            return;
                        }
                        selectedItem = i9;
                        pressedRow = i9;
                        pressY = i3;
                        return;
                    }
                }
                return;
            }
            case 10:
                // In the upgrade dialog, taps inside the frame or the footer band do nothing here;
                // any other tap acts as key 6.
                if (i3 >= frameTop && (i3 <= frameTop + frameHeight || i3 >= Decor.screenHeight - this.footerHeight)) {
                    return;
                }
                GameCanvas.keyStates[6] = true;
                return;
            case 11: {
                // Same slider mapping as production, limited by the trade maximum: units held when
                // selling, or the lesser of affordable and stocked units when buying.
                if (i3 > Decor.screenHeight - Decor.barHeight) {
                    return;
                }
                int start = 10 + Layout.widths[80] / 2;
                int track = Decor.screenWidth - 20 - Layout.widths[73] - Layout.widths[80];
                int item = 0;
                if (tradeItems[selectedItem] != 7) {
                    item = tradeItems[selectedItem];
                }
                int max;
                if (tradeMode == 0) {
                    max = GameState.current.resources[item];
                } else {
                    max = Math.min(GameState.current.resources[7] / prices[item],
                            GameState.current.marketStock[item]);
                }
                int offset = i2 - start;
                if (offset <= 0) {
                    if (--tradeAmount <= 0) {
                        tradeAmount = 1;
                    }
                    return;
                }
                if (offset >= track) {
                    if (++tradeAmount > max) {
                        tradeAmount = max;
                    }
                    return;
                }
                tradeAmount = offset * max / track;
                return;
            }
            case 12:
                // The band that matches the panel drawStory draws, from y 64 to screen height
                // minus footer minus 64, turns pages: left half back, right half forward. Taps
                // outside it close the pages.
                if (i3 > 64 && i3 < 64 + Decor.screenHeight - this.footerHeight - 128) {
                    if (i2 < Decor.screenWidth / 2) {
                        GameCanvas.keyStates[2] = true;
                        return;
                    }
                    GameCanvas.keyStates[3] = true;
                    return;
                }
                GameCanvas.keyStates[6] = true;
                return;
            default:
                return;
        }
    }

    /**
     * Completes a tap in the list: a release opens the trade dialog only on the row that was both
     * pressed and selected, and most other releases clear pressedRow. The inherited handler runs
     * only under the early-return condition.
     */
    public final void onPointerReleased(int i2, int i3) {
        if (itemIds != null && pending.isEmpty() || showingText) {
            super.onPointerReleased(i2, i3);
            return;
        }
        if (state == 2) {
            int i4 = 28 - BitmapFont.getLineHeight() >> 1;
            for (int i5 = firstVisible; i5 < tradeItems.length && i5 < firstVisible + visibleRows; i5++) {
                if (HiddenObjectScene.pointInRect(i2, i3, 0,
                        this.listTopMargin + this.listRowOffset + (i5 + 1 - firstVisible) * 28 - i4,
                        Decor.screenWidth, 28) && selectedItem == i5) {
                    // A release on the selected row that was not the pressed one returns without
                    // clearing pressedRow.
                    if (pressedRow == i5) {
                        setState(11);
                    }
                    return;
                }
            }
            pressedRow = -1;
        }
    }

    /**
     * Draws a framed panel centered between header and footer and records where its content
     * starts. A bodyHeight of -1 fills that space less 16 pixels; otherwise the frame is the body
     * plus 12 pixels of padding and both edge heights. A title adds its row plus 6.
     */
    private void drawPanelFrame(Graphics graphics, int title, int bodyHeight) {
        int i4;
        if (bodyHeight == -1) {
            i4 = Decor.screenHeight - this.headerHeight - this.footerHeight - 16;
        } else {
            i4 = bodyHeight + 12 + Layout.heights[69] + Layout.heights[66];
        }
        if (title != -1) {
            i4 += Layout.heights[68] + 6;
        }
        // Centering example: header 30, footer 20, screen 320 and frame 150 give top = 30 + (320 -
        // 150 - 20 - 30) / 2 = 90.
        int top = this.headerHeight + (Decor.screenHeight - i4 - this.footerHeight - this.headerHeight) / 2;
        Decor.clearPanel(graphics);
        Decor.drawStatusBar(graphics);
        Decor.drawHeader(graphics, top, i4);
        this.contentY = top + Layout.heights[69] + 6;
        this.contentHeight = i4 - Layout.heights[69] - Layout.heights[66] - 12;
        if (title != -1) {
            Decor.drawSubtitle(graphics, this.contentY, title);
            this.contentY += Layout.heights[68] + 6;
            this.contentHeight -= Layout.heights[68] + 6;
        }
        // Stored for the pointer handlers, which test taps against the last frame painted.
        frameTop = top;
        frameHeight = i4;
    }

    /**
     * Production panel. A recipe with inputs gets a count line, a slider and the input totals for
     * the chosen count; one without inputs shows text message 93 plus the building index, and its
     * outputs.
     */
    private void drawProduction(Graphics graphics) {
        int i9 = GameState.current.buildingLevels[state - 1];
        int[] iArr = recipes[state - 1][i9];
        drawPanelFrame(graphics, -1, 102);
        Decor.drawRightButton(graphics, 3);
        BitmapFont.pageIndex = 0;
        int inputs = 0;
        int outputs = 0;
        // Counts pairs by sign: negative amounts are inputs, zero or positive amounts are outputs.
        for (int i12 = 0; i12 < recipes[state - 1][i9].length / 2; i12++) {
            if (recipes[state - 1][i9][(i12 << 1) + 1] < 0) {
                inputs++;
            } else {
                outputs++;
            }
        }
        int i14 = this.contentY;
        if (inputs > 0) {
            String str = BitmapFont.getMessage(15) + " \u25c4 ";
            String str2 = " x" + produceCount + " \u25ba";
            // The line's icon is the resource of the recipe's last pair, which is the product in
            // every recipe with inputs in the table above.
            int i15 = Decor.glyphIndex[recipes[state - 1][i9][recipes[state - 1][i9].length - 2]];
            int measureText = BitmapFont.measureText(str, 0, str.length());
            int measureText2 = BitmapFont.measureText(str2, 0, str2.length());
            int total = measureText + Layout.widths[i15] + measureText2;
            int i16 = Decor.screenWidth - total >> 1;
            BitmapFont.drawString(graphics, str, i16, i14 + 9, 4);
            Decor.drawTile(graphics, i16 + measureText, i14 + (18 - Layout.heights[i15]) / 2, i15);
            BitmapFont.drawString(graphics, str2, i16 + total - measureText2, i14 + 9, 4);
            i14 += 24;
            int barWidth = Decor.screenWidth - 20 - Layout.widths[73];
            Decor.tileHorizontal(graphics, 10 + Layout.widths[73] / 2, i14, barWidth, 71);
            Decor.drawTile(graphics, 10, i14, 73);
            Decor.drawTile(graphics, Decor.screenWidth - 10 - Layout.widths[73], i14, 73);
            // Maximum producible count, the same computation onPointerPressed uses; 0 is replaced
            // by 1 only for the knob division, while canProduce keeps the real answer.
            int i18 = 10000;
            for (int i19 = 0; i19 < iArr.length; i19 += 2) {
                if (iArr[i19 + 1] < 0) {
                    i18 = Math.min(GameState.current.resources[iArr[i19]] / (-iArr[i19 + 1]), i18);
                }
            }
            boolean canProduce = i18 > 0;
            int track = barWidth - Layout.widths[80];
            if (i18 == 0) {
                i18 = 1;
            }
            Decor.drawAligned(graphics, Math.abs(produceCount) * track / i18 + 10 + Layout.widths[80] / 2,
                    i14 + Layout.heights[71] / 2, 80, 4);
            int i22 = i14 + (Layout.heights[71] + 6);
            BitmapFont.drawMessage(graphics, 110, Decor.screenWidth / 2, i22 + 9, 5);
            i22 += 24;
            // Stats are passed as (amount, resource) pairs, the reverse of recipe order, with
            // amounts already multiplied by produceCount and still negative.
            int[] iArr2 = new int[inputs << 1];
            int i24 = 0;
            for (int i25 = 0; i25 < iArr.length; i25 += 2) {
                if (iArr[i25 + 1] < 0) {
                    iArr2[(i24 << 1) + 1] = iArr[i25];
                    iArr2[i24 << 1] = iArr[i25 + 1] * produceCount;
                    i24++;
                }
            }
            Decor.drawStats(graphics, iArr2, i22, 3);
            if (canProduce) {
                Decor.drawLeftButton(graphics, 2);
            }
            return;
        }
        short[] lines = BitmapFont.wrapMessage(93 + state - 1, Decor.screenWidth - 10);
        BitmapFont.drawWrappedText(graphics, lines, 0,
                new int[]{0, i14, Decor.screenWidth, i14 + BitmapFont.getLineHeight() * lines.length}, 5);
        int i26 = i14 + BitmapFont.getLineHeight() * lines.length;
        // Outputs go to drawStats the same way, with their per-unit amounts.
        int[] iArr3 = new int[outputs << 1];
        int i27 = 0;
        for (int i28 = 0; i28 < iArr.length; i28 += 2) {
            if (iArr[i28 + 1] >= 0) {
                iArr3[(i27 << 1) + 1] = iArr[i28];
                iArr3[i27 << 1] = iArr[i28 + 1];
                i27++;
            }
        }
        Decor.drawStats(graphics, iArr3, i26, 3);
    }

    /**
     * Upgrade dialog for upgradeTarget: the building image on the left and, from the screen
     * center, one row per cost pair with the required amount and the amount held.
     */
    private void drawUpgrade(Graphics graphics) {
        int nextLevel = GameState.current.buildingLevels[upgradeTarget] + 1;
        int count = Layout.ruleData[upgradeTarget][nextLevel].length / 2;
        // Title 11 is used for a first build and 12 for a further level; the body fits a heading
        // row plus one 18-pixel row per cost, plus 6.
        drawPanelFrame(graphics, GameState.current.buildingLevels[upgradeTarget] < 0 ? 11 : 12, (count + 1) * 18 + 6);
        if (canAffordUpgrade(upgradeTarget)) {
            Decor.drawLeftButton(graphics, 2);
        }
        Decor.drawRightButton(graphics, 3);
        graphics.drawRegion(this.townImage, this.townImage.getWidth() / 9 * upgradeTarget, 0,
                this.townImage.getWidth() / 9, this.townImage.getHeight(), 0, 10,
                this.contentY + (this.contentHeight - this.townImage.getHeight()) / 2, 0);
        BitmapFont.pageIndex = 0;
        int i31 = this.contentY;
        int column = Decor.screenWidth / 2;
        BitmapFont.drawMessage(graphics, 110, column, i31, 0);
        // Cost rows start about 21 pixels below the heading; the cast truncates the fraction.
        int i33 = (int) (i31 + 21.599999999999998);
        for (int i34 = 0; i34 < count; i34++) {
            int i35 = Layout.ruleData[upgradeTarget][nextLevel][(i34 << 1) + 1];
            int i36 = Layout.ruleData[upgradeTarget][nextLevel][i34 << 1];
            Decor.drawTile(graphics, column, i33 + i34 * 18 + (18 - Layout.heights[Decor.glyphIndex[i36]]) / 2,
                    Decor.glyphIndex[i36]);
            // Each row reads x, the cost, then the held amount in parentheses, e.g. x5 (3) when 3
            // of 5 are held.
            BitmapFont.drawString(graphics, "x" + i35 + " (" + GameState.current.resources[i36] + ")", column + 20,
                    i33 + i34 * 18 + (18 - BitmapFont.getLineHeight()) / 2, 0);
        }
    }

    /**
     * Full-height list panel: a caption naming the mode between arrows, one 28-pixel row per
     * visible item, and arrows when more rows lie above or below.
     */
    private void drawUnitList(Graphics graphics) {
        Decor.clearPanel(graphics);
        Decor.drawHeader(graphics, this.listTopMargin,
                Decor.screenHeight - (this.listTopMargin << 1) - this.footerHeight);
        Decor.drawCaption(graphics, this.listTopMargin + this.listRowOffset,
                "\u25c4 " + BitmapFont.getMessage(tradeMode == 1 ? 14 : 13) + " \u25ba");
        Decor.drawBars(graphics, 2, 3);
        int[] iArr = tradeMode == 0 ? GameState.current.resources : GameState.current.marketStock;
        // Space left below the whole rows is split so the rows sit vertically centered: 150 pixels
        // with 5 rows leaves 0, and 160 puts 5 above.
        int i4 = this.listAreaHeight - visibleRows * 28 >> 1;
        BitmapFont.pageIndex = 0;
        for (int i5 = firstVisible; i5 < tradeItems.length && i5 < firstVisible + visibleRows; i5++) {
            // Item names are message 31 plus the resource index.
            String message = BitmapFont.getMessage(31 + tradeItems[i5]);
            // An icon that fails to draw is skipped so the row's text still appears.
            try {
                Decor.drawTile(graphics, 8,
                        i4 + this.listTopMargin + this.listRowOffset + (i5 + 1 - firstVisible) * 28,
                        Decor.glyphIndex[tradeItems[i5]]);
            } catch (Exception e) {
            }
            // The count is appended only when above 1, and the price is right-aligned 8 pixels
            // from the edge.
            BitmapFont.drawString(graphics,
                    message + (iArr[tradeItems[i5]] > 1 ? " x" + iArr[tradeItems[i5]] : ""), 36,
                    i4 + this.listTopMargin + this.listRowOffset + (i5 + 1 - firstVisible) * 28, 0);
            BitmapFont.drawString(graphics, prices[tradeItems[i5]] + "", Decor.screenWidth - 8,
                    i4 + this.listTopMargin + this.listRowOffset + (i5 + 1 - firstVisible) * 28, 2);
        }
        if (firstVisible > 0) {
            int arrowY = i4 + this.listTopMargin + this.listRowOffset + 28 - (28 - BitmapFont.getLineHeight() >> 1);
            BitmapFont.drawString(graphics, "\u25b2", Decor.screenWidth - 8, arrowY + 3, 10);
        }
        if (firstVisible + visibleRows < itemCount) {
            int arrowY = i4 + this.listTopMargin + this.listRowOffset + 28 * (visibleRows + 1)
                    - (28 - BitmapFont.getLineHeight() >> 1);
            BitmapFont.drawString(graphics, "\u25bc", Decor.screenWidth - 8, arrowY - 3, 2);
        }
    }

    /**
     * Event pages for state 12: the title from pendingEvents[0], then a page counter, the wrapped
     * page text between two side tiles and, when available, the page's rule cells. With length 2
     * or less, message 826 is shown instead.
     */
    private void drawStory(Graphics graphics) {
        int i2 = 64 + Layout.heights[69] + 6;
        Decor.clearPanel(graphics);
        Decor.drawStatusBar(graphics);
        Decor.drawRightButton(graphics, 16);
        Decor.drawHeader(graphics, 64, Decor.screenHeight - this.footerHeight - 128);
        Decor.tileHorizontal(graphics, 0, i2, Decor.screenWidth, 68);
        drawScrollingText(graphics, this.pendingEvents[0], i2 + Layout.heights[68] / 2 - 1, 4);
        int i3 = i2 + (Layout.heights[68] + 6);
        BitmapFont.pageIndex = 0;
        if (this.pendingEvents.length > 2) {
            BitmapFont.drawString(graphics, BitmapFont.getMessage(17) + " " + (eventIndex + 1) + "/"
                    + (this.pendingEvents.length / 2 - 1), Decor.screenWidth / 2, i3, 1);
            i3 += 18;
            int margin = Layout.widths[45] + 16;
            short[] wrapMessage = BitmapFont.wrapMessage(this.pendingEvents[(eventIndex << 1) + 2],
                    Decor.screenWidth - (margin << 1));
            BitmapFont.drawWrappedText(graphics, wrapMessage, 0,
                    new int[]{0, i3, Decor.screenWidth, i3 + wrapMessage.length * BitmapFont.getLineHeight()}, 5);
            Decor.drawTile(graphics, 4,
                    i3 + (wrapMessage.length * BitmapFont.getLineHeight() - Layout.heights[45]) / 2, 45);
            Decor.drawTile(graphics, Decor.screenWidth - 4 - Layout.widths[46],
                    i3 + (wrapMessage.length * BitmapFont.getLineHeight() - Layout.heights[46]) / 2, 46);
            // Cells are drawn only if RuleSet returns some and every second value, the resource
            // index in drawStats order, is at most 13; otherwise the page ends after its text.
            int[] ruleCells = RuleSet.getRuleCells(this.pendingEvents[(eventIndex << 1) + 2]);
            if (ruleCells == null) {
                return;
            }
            for (int i6 = 0; i6 < ruleCells.length / 2; i6++) {
                if (ruleCells[(i6 << 1) + 1] > 13) {
                    return;
                }
            }
            int i7 = i3 + (wrapMessage.length * BitmapFont.getLineHeight() + 6);
            BitmapFont.drawMessage(graphics, 110, Decor.screenWidth / 2, i7 + 9, 5);
            i7 += 24;
            if (ruleCells != null) {
                Decor.drawStats(graphics, ruleCells, i7, 3);
            }
            return;
        }
        i3 += 18;
        int margin = Layout.widths[45] + 16;
        short[] lines = BitmapFont.wrapMessage(826, Decor.screenWidth - (margin << 1));
        BitmapFont.drawWrappedText(graphics, lines, 0,
                new int[]{0, i3, Decor.screenWidth, i3 + lines.length * BitmapFont.getLineHeight()}, 5);
    }

    /** The town's pause menu (style 2), without Upgrade when the selected building cannot be upgraded. */
    private void openPauseMenu() {
        setItems(Menu.codeSetB, 2);
        // An unbuilt building (level -1) also loses item 1, and the top level is judged by the
        // length of its recipes row.
        if (GameState.current.buildingLevels[this.selectedBuilding] >= 0
                && GameState.current.buildingLevels[this.selectedBuilding]
                < recipes[this.selectedBuilding].length - 1) {
            return;
        }
        removeItem(1);
    }

    /**
     * Handles pause-menu picks (i3 is 2) and the menu opened by item 113 (i3 is 10) by item code
     * i4. The result is false for items 6 and 113 and for every pick from menu 10, and true
     * otherwise.
     */
    public final boolean onConfirm(int i2, int i3, int i4) {
        boolean handled = true;
        if (i3 == 2) {
            switch (i4) {
                case 6:
                    ScreenRouter.navigate(-1, 10, 0);
                    handled = false;
                    break;
                case 12:
                    openUpgrade(this.selectedBuilding);
                    break;
                case 17:
                    setState(12);
                    break;
                case 113:
                    // Item 113 swaps in Menu.codeSetE as menu 10 and removes its item 1.
                    setItems(Menu.codeSetE, 10);
                    removeItem(1);
                    handled = false;
                    break;
                case 114: {
                    // Item 114 opens message 927 as paged text: the clock is paused, and
                    // showingText routes input to PageScroller. The page fits between a 24-pixel
                    // margin plus frame edge at the top and the footer area at the bottom.
                    showingText = true;
                    Menu.scrollPos = 0;
                    GameClock.pause();
                    MainMenu.title = BitmapFont.getMessage(927);
                    MainMenu.textLines2 = BitmapFont.wrapMessage(927, Decor.screenWidth);
                    int top = 24 + Layout.heights[69] + 6;
                    int bottom = Decor.screenHeight - Layout.heights[82] - 24 - Layout.heights[66] - 6;
                    int height = bottom - top;
                    PageScroller.prepare(0, top, Decor.screenWidth, height, MainMenu.title, 1, 114);
                    break;
                }
                case 117:
                    ScreenManager.setScreen(2, 0);
                    break;
                default:
                    break;
            }
        } else if (i3 == 10) {
            // Item -4 flips hints, -2 flips sound, and -1 returns to the pause menu.
            switch (i4) {
                case -4:
                    GameState.current.hintsEnabled = !GameState.current.hintsEnabled;
                    break;
                case -2:
                    AppBootstrap.toggleSound();
                    break;
                case -1:
                    openPauseMenu();
                    break;
                default:
                    break;
            }
            handled = false;
        }
        return handled;
    }

    /**
     * No item list is built here; the menus come from setItems in openPauseMenu and onConfirm.
     */
    public final int[] buildItems() {
        return null;
    }

    /**
     * Nothing happens on activation; setState prepares each state instead.
     */
    public final void onActivate() {
    }
}
