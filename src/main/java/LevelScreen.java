/*
 * Runs one puzzle level from loading to the result screen. loadLevel reads a level file under
 * /levels/ into a SceneController, picks a board class from the loader's version and width fields,
 * gives the board fixed icon ids, and centers it below the top bar. Each onInit call reads key
 * states to move or act on the board, drive the pause and quit menus or the help scroller, and,
 * after endLevel, write results back to GameState.current once and wait for confirmation.
 * clearBackground paints the board, the top bar with progress and threshold bars, and the result
 * summary. Pointer handlers turn touches into key states or board-local coordinates. Most state is
 * static, so loadLevel must run before any other member reads gameState.
 */
import javax.microedition.lcdui.Graphics;

public final class LevelScreen extends Menu {
	/**
	 * parseLevelIndex matches characters 5 to 7 of a level name against these codes. The position
	 * of the match becomes levelIndex, which selects the entry set in
	 * GameState.current.levelsDone.
	 */
	public static final String[] levelCodes = new String[]{"1-0", "2-0", "2-1", 
       "3-0", "3-1", "3-2", "4-0", "4-1", "4-2", "4-3", "5-0", "5-1", "5-2", "5-3", 
       "5-4", "6-0", "6-1", "6-2", "6-3", "6-4", "6-5", "7-0", "7-1", "7-2", "7-3", 
       "7-4", "7-5", "7-6"};
    /**
     * Scales how much the threshold drains on each playing onInit call.
     */
    public static float frameScale;
    static int sessionCounter;
    /**
     * Becomes true when the level ends (always next to an endLevel call). It switches onInit,
     * clearBackground and touches to the result screen, and setState clears it.
     */
    public static boolean levelRunning;
    /**
     * Scene for the current level, replaced by each loadLevel. Nearly every method dereferences
     * gameState.cursor.
     */
    public static SceneController gameState;
    public static int coinsCollected;
    public static int bonusScore;
    /**
     * Seven counts copied from resources 14 to 20 in that order; written back to the same slots
     * when the result is applied.
     */
    public static int[] inventory;
    /**
     * Copy of inventory used to detect changes in onInit. After any change it is overwritten with
     * an exact copy of inventory.
     */
    private static int[] inventorySnapshot;
    private static final long[] intervals = new long[]{4000L, 6000L, 10000L, 9000L, 7000L, 8000L, 5000L};
    /**
     * Index into levelCodes for the loaded level, or 0 when the name matches no code.
     */
    private static int levelIndex = 0;
    /**
     * Set by endLevel and cleared by the first onInit call that sees it, so results are written
     * back and saved once per ending.
     */
    private static boolean resultPending = false;
    private static int rewardTotal;
    /**
     * Time endLevel ran. The result screen ignores confirmation until startTime + delay has
     * passed.
     */
    private static long startTime;
    /**
     * Cleared by setState. If it is still false when endLevel runs, levelWonInOneGo is recorded.
     */
    public static boolean sessionActive = false;
    /**
     * Clock text captured on each playing call and shown in the result summary.
     */
    private String statusText;
    private boolean inventoryChanged = false;
    /**
     * This screen's own quit prompt, opened by command 117. It is separate from
     * gameState.cursor.menuOpen, which belongs to the board.
     */
    private boolean menuOpen;
    /**
     * While true, only the help text scroller runs and is drawn. Command 114 enters it and key 6
     * leaves it.
     */
    private boolean confirmMode;
    /**
     * Coin count seen on the last change check in onInit.
     */
    private int lastCoins;
    /**
     * Top and bottom bands that clearBackground leaves unfilled around the board area.
     */
    private int topInset = Layout.heights[72];
    private int bottomInset = Layout.heights[82];

    /**
     * Resets the level counters and copies the seven inventory resources, so GameState.current
     * must already be loaded.
     */
    public LevelScreen() {
        coinsCollected = 0;
        bonusScore = 0;
        inventory = new int[]{GameState.current.resources[14], GameState.current.resources[15], GameState.current.resources[16], GameState.current.resources[17], GameState.current.resources[18], GameState.current.resources[19], GameState.current.resources[20]};
        inventorySnapshot = new int[]{GameState.current.resources[14], GameState.current.resources[16], GameState.current.resources[20], GameState.current.resources[19], GameState.current.resources[17], GameState.current.resources[18], GameState.current.resources[15]};
        long[] negatedIntervals = new long[]{-intervals[0], -intervals[2], -intervals[6], -intervals[5], -intervals[3], -intervals[4], -intervals[1]};
    }

    /**
     * Clears both end flags before delegating, so a newly set state starts in play mode, then
     * resets the clock. The checks below read this.state after super.setState has run: state 0
     * queues unlock 13, state 1 queues unlock 23, and other states queue nothing.
     */
    public void setState(int newState) {
        sessionActive = false;
        levelRunning = false;
        super.setState(newState);
        GameClock.reset();
        if (this.state == 0) {
            queueUnlock(13);
        } else if (this.state == 1) {
            queueUnlock(23);
        }

    }

    /**
     * Chains timed actions. 16 arms 17 with 1000, 17 re-arms itself with 5000, 20 arms 21 with
     * 1000, and 21 arms 22 with 20000. Other action ids do nothing.
     */
    public void onAction(int action) {
        switch(action) {
        case 16:
            armRepeat(17, 1000);
            break;
        case 17:
            armRepeat(17, 5000);
            break;
        case 20:
            armRepeat(21, 1000);
            break;
        case 21:
            armRepeat(22, 20000);
        }

    }

    /**
     * Builds the whole level scene. Board choice: with version 1, width 0 gives ShapeBoard, 1
     * gives TetrisScreen and 2 gives BlockPuzzleScreen. With other versions, width 0 gives
     * HelpScreen and 2 gives Gameplay.
     */
    public static void loadLevel(String levelName) {
        gameState = new SceneController();
        gameState.hud = new LevelLoader();
        gameState.hud.loadLevel("/levels/" + levelName);
        levelIndex = parseLevelIndex(levelName);
        if (gameState.hud.version == 1) {
            switch(gameState.hud.width) {
            case 0:
                gameState.cursor = new ShapeBoard(gameState);
                break;
            case 1:
                gameState.cursor = new TetrisScreen(gameState);
                break;
            case 2:
                gameState.cursor = new BlockPuzzleScreen(gameState);
            }
        } else {
            switch(gameState.hud.width) {
            case 0:
                gameState.cursor = new HelpScreen(gameState);
                break;
            case 1:
            default:
                break;
            case 2:
                gameState.cursor = new Gameplay(gameState);
            }
        }

        // Icon ids set on spawnPoints 16 to 22 and 23 to 25 match those clearBackground draws for
        // scene states 16 to 22 and 23 to 25 (165 + state - 23).
        GameBoard board = gameState.cursor;
        board.spawnPoints[23] = 165;
        board.spawnPoints[24] = 166;
        board.spawnPoints[25] = 167;
        board.spawnPoints[15] = -1;
        board.spawnPoints[16] = 209;
        board.spawnPoints[17] = 212;
        board.spawnPoints[18] = 206;
        board.spawnPoints[19] = 210;
        board.spawnPoints[20] = 211;
        board.spawnPoints[21] = 208;
        board.spawnPoints[22] = 207;
        board.extraCounts[3] = 205;
        board.extraCounts[4] = 148;
        // tileKind 0, 1 or 2 selects one of three fixed sets of five ids. Any other value leaves
        // those entries as the board set them.
        switch(board.tileKind) {
        case 0:
            board.extraCounts[0] = 130;
            board.extraCounts[2] = 131;
            board.effectIds[1] = 132;
            board.effectIds[2] = 135;
            board.baseIcon = 137;
            break;
        case 1:
            board.extraCounts[0] = 149;
            board.extraCounts[2] = 150;
            board.effectIds[1] = 151;
            board.effectIds[2] = 154;
            board.baseIcon = 156;
            break;
        case 2:
            board.extraCounts[0] = 139;
            board.extraCounts[2] = 140;
            board.effectIds[1] = 141;
            board.effectIds[2] = 144;
            board.baseIcon = 146;
        }

        board.spawnPoints[0] = 168;
        board.spawnPoints[1] = 169;
        board.spawnPoints[2] = 170;
        board.spawnPoints[3] = 171;
        board.spawnPoints[4] = 172;
        board.spawnPoints[5] = 173;
        board.spawnPoints[6] = 174;
        board.idleIcon = 56;
        // The map must be loaded before spawn points are computed and nodes activated below,
        // because those steps work on the loaded grid.
        gameState.cursor.loadMap(gameState.hud.title);
        gameState.cursor.maxSpawn = gameState.hud.pageCount;
        gameState.cursor.hintDelay.start(gameState.hud.startIndex);
        gameState.cursor.turnCounter = 0;
        gameState.cursor.computeSpawnPoints();
        gameState.cursor.activateAll();
        gameState.cursor.flags.setBit(1, false);
        gameState.cursor.flags.setBit(2, false);
        // The level's indexMap must already hold key 28. Its value is replaced with the board's
        // totalValue only when the two differ.
        int totalValue = gameState.cursor.totalValue();
        Integer stored = (Integer)gameState.hud.indexMap.get(new Integer(28));
        if (stored.intValue() != totalValue) {
            gameState.hud.indexMap.put(new Integer(28), new Integer(totalValue));
        }

        // total is the denominator of the progress bar and the value collected is set to when the
        // level ends.
        gameState.cursor.total = gameState.cursor.totalValue();
        LastTick.lastTick = System.currentTimeMillis();

        // Center the board horizontally, measuring from the middle column(s)
        Point column = new Point();
        column.y = 1;
        int columns = gameState.cursor.grid.columns;
        int boardWidth;
        if (columns % 2 == 0) {
            column.x = columns / 2 - 1;
            int leftX = gameState.cursor.mapPoint(column).x;
            column.x++;
            boardWidth = leftX + gameState.cursor.mapPoint(column).x;
        } else {
            column.x = columns / 2;
            boardWidth = gameState.cursor.mapPoint(column).x << 1;
        }
        // boardWidth is twice the x of the board's center. For example, 4 columns whose columns 1
        // and 2 map to x 40 and 80 give 120, and so do 5 columns whose column 2 maps to 60. On a
        // 240-wide screen that gives offsetX = (240 - 120) / 2 - 1 = 59.
        gameState.cursor.offsetX = ((Decor.screenWidth - boardWidth) >> 1) - 1;

        // Center the board vertically below the top bar, measuring from the middle row(s)
        Point row = new Point();
        row.x = 1;
        int rows = gameState.cursor.grid.rows;
        int boardHeight;
        if (rows % 2 == 0) {
            row.y = rows / 2 - 1;
            int topY = gameState.cursor.mapPoint(row).y;
            row.y++;
            boardHeight = topY + gameState.cursor.mapPoint(row).y;
        } else {
            row.y = rows / 2;
            boardHeight = gameState.cursor.mapPoint(row).y << 1;
        }
        // Rows are centered in the space below the top bar. For example, a screen height of 320, a
        // bar height of 40 and a boardHeight of 200 give 40 + (80 >> 1) - 1 = 79.
        gameState.cursor.offsetY = Layout.heights[164] + ((Decor.screenHeight - Layout.heights[164] - boardHeight) >> 1) - 1;
        // The cursor starts at the top of the middle column and the loop walks down to the first
        // node. The middle column must therefore hold a node, or the loop does not end.
        gameState.cursor.cursor = new Point(gameState.cursor.grid.columns / 2, 0);

        while(!gameState.cursor.hasNode(gameState.cursor.cursor)) {
            gameState.cursor.cursor.y++;
        }

    }

    /**
     * Computes and records the reward. The time bonus is 10 × (2 × collected − elapsed / 10000),
     * kept only when positive. For example, 30 collected after 125000 ms gives 10 × (60 − 12) =
     * 480; adding 300 for pieces and 5 coins × 25 gives 905.
     */
    static void endLevel() {
        resultPending = true;
        startTime = System.currentTimeMillis();
        rewardTotal = 0;
        gameState.cursor.collected = gameState.cursor.total;
        if (10 * ((gameState.cursor.collected << 1) - (int)GameClock.getElapsed() / 10000) > 0) {
            rewardTotal += 10 * ((gameState.cursor.collected << 1) - (int)GameClock.getElapsed() / 10000);
        }

        rewardTotal += gameState.cursor.collected * 10 + coinsCollected * 25;
        AppBootstrap.playFeedback(1);
        GameState.current.totalScore += rewardTotal;
        // Marks the level found by parseLevelIndex as done, which means index 0 when no code
        // matched.
        GameState.current.levelsDone[levelIndex] = true;
        if (!sessionActive) {
            GameState.current.levelWonInOneGo = true;
        }

        // The result is read at indexes 0 to 42.
        boolean[] completed = GameState.current.checkAchievements();

        // Any completion holds the result screen a little longer
        for(int i = 0; i < 43; ++i) {
            if (completed[i]) {
                delay = 4000;
                return;
            }
        }
    }

    /**
     * Each call consumes the key states it handles. Key 11 ends the level at once with everything
     * collected and the coin count set equal to the collected count.
     */
    public void onInit() {
        if (GameCanvas.keyStates[11]) {
            GameCanvas.keyStates[11] = false;
            gameState.cursor.collected = gameState.cursor.total;
            coinsCollected = gameState.cursor.collected;
            levelRunning = true;
            endLevel();
        }

        // While the help text is shown, only the scroller updates, and this branch skips
        // super.onInit. Key 6 resets the scroll, clears keys and resumes the clock.
        if (!levelRunning && this.confirmMode) {
            PageScroller.update();
            if (GameCanvas.keyStates[6]) {
                GameCanvas.keyStates[6] = false;
                this.confirmMode = false;
                scrollPos = 0;
                GameCanvas.clearKeys();
                GameClock.resume();
            }

        } else {
            if (levelRunning) {
                // The one-time write-back: inventory[i] returns to resource 14 + i, coins add to
                // resource 7 and may raise bestCoins.
                if (resultPending) {
                    resultPending = false;
                    GameState.current.resources[14] = inventory[0];
                    GameState.current.resources[16] = inventory[2];
                    GameState.current.resources[20] = inventory[6];
                    GameState.current.resources[19] = inventory[5];
                    GameState.current.resources[17] = inventory[3];
                    GameState.current.resources[18] = inventory[4];
                    GameState.current.resources[15] = inventory[1];
                    GameState.current.resources[7] += coinsCollected;
                    if (GameState.current.bestCoins < coinsCollected) {
                        GameState.current.bestCoins = coinsCollected;
                    }

                    // States 0 to 6 add the collected count to the resource of the same index. Any
                    // other state adds nothing.
                    switch(this.state) {
                    case 0:
                        GameState.current.resources[0] += gameState.cursor.collected;
                        break;
                    case 1:
                        GameState.current.resources[1] += gameState.cursor.collected;
                        break;
                    case 2:
                        GameState.current.resources[2] += gameState.cursor.collected;
                        break;
                    case 3:
                        GameState.current.resources[3] += gameState.cursor.collected;
                        break;
                    case 4:
                        GameState.current.resources[4] += gameState.cursor.collected;
                        break;
                    case 5:
                        GameState.current.resources[5] += gameState.cursor.collected;
                        break;
                    case 6:
                        GameState.current.resources[6] += gameState.cursor.collected;
                    }

                    GameState.current.save();
                }

                // The clock stays paused on the result screen. Key 6 counts only after delay has
                // passed since endLevel; it then leaves for screen 3 at the current map stage.
                GameClock.pause();
                if (GameCanvas.keyStates[6] && startTime + (long)delay < System.currentTimeMillis()) {
                    GameCanvas.keyStates[6] = false;
                    gameState.cursor.collected = gameState.cursor.total;
                    TownBuildScreen.collectIncome();
                    ScreenManager.setScreen(3, MapScreen.currentStage);
                }
            } else {
                if (gameState.cursor.menuOpen || this.menuOpen) {
                    GameClock.pause();
                }

                // In the quit prompt, key 7 leaves the level and key 6 closes the prompt and
                // resumes play.
                if (this.menuOpen) {
                    if (GameCanvas.keyStates[7]) {
                        GameCanvas.keyStates[7] = false;
                        ScreenManager.setScreen(3, MapScreen.currentStage);
                    } else if (GameCanvas.keyStates[6]) {
                        GameCanvas.keyStates[6] = false;
                        this.menuOpen = false;
                        GameClock.resume();
                    }
                } else if (!this.menuOpen) {
                    if (GameCanvas.keyStates[6]) {
                        GameCanvas.keyStates[6] = false;
                        // Key 6 closes the board's own menu if it is open. Otherwise it opens the
                        // pause menu and stops the clock.
                        if (gameState.cursor.menuOpen) {
                            gameState.cursor.toggleMenu();
                        } else {
                            // Pause menu rule, repeated in onConfirm and onActivate: item 0 is
                            // removed when inventory[0] is empty and the account lacks item 0.
                            // Item 3 shows the skip count when the account has item 0 or skips
                            // remain, and is removed otherwise.
                            setItems(codeSetC, 4);
                            if (inventory[0] <= 0 && (!Account.hasItems() || !Account.hasItem(0))) {
                                removeItem(0);
                            }

                            if (Account.hasItems() && Account.hasItem(0) || GameState.current.skipCount > 0) {
                                setLabel(3, BitmapFont.getMessage(128) + " x" + GameState.current.skipCount);
                            } else {
                                removeItem(3);
                            }

                            GameClock.pause();
                        }
                    }

                    // Keys 0 to 3 move the board cursor. Key 1 moves down and key 2 moves up, and
                    // each key is consumed so one press gives one move.
                    if (GameCanvas.keyStates[1]) {
                        GameCanvas.keyStates[1] = false;
                        gameState.cursor.moveDown();
                    }

                    if (GameCanvas.keyStates[0]) {
                        GameCanvas.keyStates[0] = false;
                        gameState.cursor.moveLeft();
                    }

                    if (GameCanvas.keyStates[2]) {
                        GameCanvas.keyStates[2] = false;
                        gameState.cursor.moveUp();
                    }

                    if (GameCanvas.keyStates[3]) {
                        GameCanvas.keyStates[3] = false;
                        gameState.cursor.moveRight();
                    }

                    if (GameCanvas.keyStates[4]) {
                        GameCanvas.keyStates[4] = false;
                        gameState.cursor.activateSelected();
                    }

                    // Key 7 activates the selection only while the board menu is open; otherwise
                    // key 7 is left untouched here.
                    if (GameCanvas.keyStates[7] && gameState.cursor.menuOpen) {
                        GameCanvas.keyStates[7] = false;
                        gameState.cursor.activateSelected();
                    }

                    GameClock.formatTime();

                    // Stops at the first slot that differs from the snapshot.
                    for(int i = 0; i < 7; ++i) {
                        if (inventory[i] != inventorySnapshot[i]) {
                            this.inventoryChanged = true;
                            break;
                        }
                    }

                    // Brings all three trackers up to date, so the next call compares against the
                    // current values.
                    if (this.inventoryChanged || coinsCollected != this.lastCoins || gameState.cursor.collected != gameState.cursor.savedCollected) {
                        this.lastCoins = coinsCollected;
                        gameState.cursor.savedCollected = gameState.cursor.collected;
                        System.arraycopy(inventory, 0, inventorySnapshot, 0, 7);
                        this.inventoryChanged = false;
                    }

                    this.statusText = GameClock.formatTime();
                    SceneController scene = gameState;
                    // Drains threshold by 0.0015 × frameScale per call, with a floor of 0.001. For
                    // example, from 0.5 with frameScale 1 it reaches the floor after 333 calls.
                    scene.threshold -= 0.0015F * frameScale;
                    if (scene.threshold < 0.001F) {
                        scene.threshold = 0.001F;
                    }

                    gameState.cursor.update(1.0F);
                }

                // Each hint is armed on every playing call while it is unshown, hints are enabled
                // and its board condition holds.
                if (!GameState.current.hintShown[26] && GameState.current.hintsEnabled && GameState.current.bonusUnlocked) {
                    armRepeat(26, 1500);
                }

                if (!GameState.current.hintShown[27] && GameState.current.hintsEnabled && gameState.cursor.hasReadyUnit()) {
                    armRepeat(27, 1500);
                }

                if (!GameState.current.hintShown[28] && GameState.current.hintsEnabled && gameState.cursor.hasFlaggedUnit()) {
                    armRepeat(28, 1500);
                }
            }

            // Reached by both the playing and the result branches, but not by the help text
            // branch.
            super.onInit();
        }
    }

    /**
     * Paint order matters: fill the play band, draw the board, then draw the top bar over it so
     * the board never covers the bar.
     */
    public void clearBackground(Graphics graphics) {
        graphics.setColor(Decor.fillColor);
        graphics.fillRect(0, this.topInset, Decor.screenWidth, Decor.screenHeight - this.topInset - this.bottomInset);
        gameState.cursor.paint(graphics);
        Decor.tileHorizontal(graphics, 0, 0, Decor.screenWidth, 71);
        Decor.tileHorizontal(graphics, Decor.screenWidth / 3, 0, Decor.screenWidth / 3, 72);
        Decor.drawTile(graphics, Decor.screenWidth / 3 - Layout.widths[73] / 2, 0, 73);
        Decor.drawTile(graphics, (Decor.screenWidth << 1) / 3 - Layout.widths[73] / 2, 0, 73);
        Decor.drawTile(graphics, 0, 0, 163);
        Decor.drawTile(graphics, Decor.screenWidth - Layout.widths[164], 0, 164);
        // Two bars mirror each other. For example, with a screen width of 240 and widths 40 for
        // tiles 163 and 164: barLeft = 39, barWidth = 80 − 39 = 41, barRight = 201.
        int barLeft = Layout.widths[164] - 1;
        int thirdWidth = Decor.screenWidth / 3;
        int barWidth = thirdWidth - barLeft;
        int barRight = Decor.screenWidth - Layout.widths[163] + 1;
        short barTop = Layout.heights[71];
        Decor.tileHorizontal(graphics, barLeft, barTop, barWidth, 158);
        Decor.tileHorizontal(graphics, barRight - barWidth, barTop, barWidth, 158);
        Decor.drawTile(graphics, barLeft + barWidth, barTop, 162);
        Decor.drawTile(graphics, barRight - barWidth - Layout.widths[161], barTop, 161);
        // Progress grows rightward from barLeft. For example, 15 of 30 collected with barWidth 41
        // gives 20. total must be non-zero here.
        int progressWidth = gameState.cursor.collected * barWidth / gameState.cursor.total;
        // The threshold bar grows leftward from barRight, in proportion to scene.threshold.
        int thresholdWidth = (int)((float)barWidth * gameState.threshold);
        Decor.tileHorizontal(graphics, barLeft, barTop, progressWidth, 159);
        Decor.tileHorizontal(graphics, barRight - thresholdWidth, barTop, thresholdWidth, 160);
        int leftIcon = Decor.glyphIndex[this.state];
        int rightIcon = 209;
        // Matches the icon ids given to spawnPoints in loadLevel. States outside 16 to 25 keep
        // 209.
        switch(gameState.state) {
        case 16:
            rightIcon = 209;
            break;
        case 17:
            rightIcon = 212;
            break;
        case 18:
            rightIcon = 206;
            break;
        case 19:
            rightIcon = 210;
            break;
        case 20:
            rightIcon = 211;
            break;
        case 21:
            rightIcon = 208;
            break;
        case 22:
            rightIcon = 207;
            break;
        case 23:
        case 24:
        case 25:
            rightIcon = 165 + gameState.state - 23;
        }

        // Icons sit horizontally centered in corner tiles 163 and 164, and each is lowered by the
        // amount the tile is taller than it is wide.
        Decor.drawAligned(graphics, Layout.widths[163] / 2, Layout.widths[163] / 2 + (Layout.heights[163] - Layout.widths[163]), leftIcon, 5);
        Decor.drawAligned(graphics, Decor.screenWidth - Layout.widths[164] / 2, Layout.widths[164] / 2 + (Layout.heights[164] - Layout.widths[164]), rightIcon, 5);
        Decor.drawAligned(graphics, (Decor.screenWidth << 1) / 3 + Layout.widths[73] / 2, Layout.heights[72] / 2, 202, 4);
        BitmapFont.drawString(graphics, GameClock.formatTime(), Decor.screenWidth / 2, Layout.heights[72] / 2, 5);
        BitmapFont.drawString(graphics, "" + gameState.cursor.collected, Layout.widths[163], Layout.heights[72] / 2, 4);
        BitmapFont.drawString(graphics, "" + coinsCollected, Decor.screenWidth - Layout.widths[164], Layout.heights[72] / 2, 6);
        Decor.drawStatusBar(graphics);
        // Softkeys: with the board menu open, 900 is on the left and 3 on the right; otherwise 8
        // is on the right.
        if (gameState.cursor.menuOpen) {
            Decor.drawLeftButton(graphics, 900);
            Decor.drawRightButton(graphics, 3);
        } else {
            Decor.drawRightButton(graphics, 8);
        }

        String summary;
        if (this.confirmMode) {
            PageScroller.paint(graphics, -1, 16);
        } else if (levelRunning && startTime + (long)delay < System.currentTimeMillis()) {
            summary = BitmapFont.getMessage(223) + " " + this.statusText + "^";
            summary = summary + BitmapFont.getMessage(31 + this.state) + " " + gameState.cursor.collected + "^";
            summary = summary + BitmapFont.getMessage(38) + " " + coinsCollected;
            short[] lines = BitmapFont.wrapText(summary, Decor.screenWidth);
            Decor.clearPanel(graphics);
            Decor.drawRightButton(graphics, 16);
            Decor.drawHeader(graphics, 72, Decor.screenHeight - Layout.heights[82] - 144);
            int textTop = 72 + (Layout.heights[69] + 6);
            Decor.drawSubtitle(graphics, textTop, 222);
            textTop += Layout.heights[68] + 6;
            BitmapFont.pageIndex = 0;
            // The scroll position returned by drawWrappedText is kept for the next paint.
            scrollPos = BitmapFont.drawWrappedText(graphics, lines, scrollPos, new int[]{0, textTop, Decor.screenWidth, Decor.screenHeight - Layout.heights[82] - 72 - Layout.heights[66] - 6}, 5);
        } else if (this.menuOpen) {
            paintTitle(graphics);
        }

    }

    /**
     * Touches reach the board only when no menu items are set or pending is not empty. On the
     * result screen after the delay, any tap presses key 6.
     */
    public void onPointerPressed(int x, int y) {
        super.onPointerPressed(x, y);
        if (!Menu.inputLocked) {
            if (!this.confirmMode) {
                if (itemIds == null || !pending.isEmpty()) {
                    if (levelRunning && startTime + (long)delay < System.currentTimeMillis()) {
                        GameCanvas.keyStates[6] = true;
                    } else if (gameState.cursor.menuOpen) {
                        GameBoard board = gameState.cursor;
                        int rowTop = 50 + Layout.heights[70];
                        // Seven equal slots span the screen inside a 4-pixel margin. For example,
                        // a width of 240 gives slot width 33, so slot 2 starts at x = 70. When
                        // slots overlap, the last matching slot wins.
                        int slotWidth = (Decor.screenWidth - 2 * 4) / 7;
                        int hitSlot = -1;

                        for(int slot = 0; slot < 7; ++slot) {
                            if (HiddenObjectScene.pointInRect(x, y, slot * slotWidth + 4, rowTop, slotWidth, 36)) {
                                hitSlot = slot;
                            }
                        }

                        // A miss inside the slot row or on the bottom bar is ignored. Any other
                        // miss presses key 6, which closes the board menu on the next onInit.
                        if (hitSlot == -1) {
                            if (y >= rowTop && (y <= rowTop + 36 || y >= Decor.screenHeight - Decor.barHeight)) {
                                return;
                            }

                            GameCanvas.keyStates[6] = true;
                            return;
                        }

                        // Tapping the selected slot again activates it; tapping another slot only
                        // selects it.
                        if (hitSlot == board.selectedIndex) {
                            GameCanvas.keyStates[4] = true;
                        } else {
                            board.selectedIndex = hitSlot;
                        }
                    } else if (gameState.cursor.selectedIndex != -1) {
                        // With an item selected, the tap is converted to a grid cell. Only a cell
                        // that holds a node moves the cursor and activates.
                        Point cell = gameState.cursor.layout.transformPoint(new Point(x - gameState.cursor.offsetX, y - gameState.cursor.offsetY));
                        if (gameState.cursor.hasNode(cell)) {
                            gameState.cursor.cursor = cell;
                            GameCanvas.keyStates[4] = true;
                        }
                    } else {
                        // Otherwise the press starts a touch gesture in board-local coordinates.
                        gameState.cursor.onTouchMove(x - gameState.cursor.offsetX, y - gameState.cursor.offsetY, 0, 1);
                    }

                }
            }
        }
    }

    /**
     * Drags go to the board in the same board-local coordinates, under the same conditions as
     * presses.
     */
    public void onPointerDragged(int x, int y) {
        super.onPointerDragged(x, y);
        if (!Menu.inputLocked) {
            if (!this.confirmMode) {
                if (itemIds == null || !pending.isEmpty()) {
                    gameState.cursor.initGrid(x - gameState.cursor.offsetX, y - gameState.cursor.offsetY);
                }
            }
        }
    }

    /**
     * Ends the touch gesture in board-local coordinates, under the same conditions as presses.
     */
    public void onPointerReleased(int x, int y) {
        super.onPointerReleased(x, y);
        if (!Menu.inputLocked) {
            if (!this.confirmMode) {
                if (itemIds == null || !pending.isEmpty()) {
                    gameState.cursor.onTouchRelease(x - gameState.cursor.offsetX, y - gameState.cursor.offsetY, 0, 1);
                }
            }
        }
    }

    /**
     * Returns false for command 113 and for every menu 10 command; returns true otherwise.
     */
    public boolean onConfirm(int index, int menuId, int command) {
        boolean handled = true;
        if (menuId == 4) {
            switch(command) {
            case -1:
                GameClock.resume();
                break;
            case 113:
                // Switches to the settings menu (id 10) and removes its item 1.
                setItems(codeSetE, 10);
                removeItem(1);
                handled = false;
                break;
            case 114: {
                this.confirmMode = true;
                scrollPos = 0;
                GameClock.pause();
                // The help text is message 922 for version 1 levels and 921 for others, followed
                // by message 920 after a "^" line break.
                MainMenu.textLines2 = BitmapFont.wrapText(MainMenu.title = BitmapFont.getMessage(gameState.hud.version == 1 ? 922 : 921) + "^" + BitmapFont.getMessage(920), Decor.screenWidth);
                int top = 24 + Layout.heights[69] + 6;
                int bottom = Decor.screenHeight - Layout.heights[82] - 24 - Layout.heights[66] - 6;
                int height = bottom - top;
                PageScroller.prepare(0, top, Decor.screenWidth, height, MainMenu.title, 1, 114);
                break;
            }
            case 117:
                this.menuOpen = true;
                GameClock.pause();
                break;
            case 128:
                // A skip costs one stored skip and is saved before the level ends with everything
                // collected. With no skips left, message 6 is shown.
                if (GameState.current.skipCount > 0) {
                    GameState.current.skipCount--;
                    GameState.current.save();
                    gameState.cursor.collected = gameState.cursor.total;
                    coinsCollected = gameState.cursor.collected;
                    levelRunning = true;
                    endLevel();
                } else {
                    showMessage(6);
                }
                break;
            case 227:
                // Closes the board's menu and queues unlock 19.
                gameState.cursor.toggleMenu();
                queueUnlock(19);
                break;
            default:
                break;
            }
        } else if (menuId == 10) {
            switch(command) {
            case -4:
                GameState.current.hintsEnabled = !GameState.current.hintsEnabled;
                GameState.current.save();
                break;
            case -2:
                AppBootstrap.toggleSound();
                break;
            // Back from settings, the pause menu is rebuilt with the same item rules used in
            // onInit.
            case -1:
                setItems(codeSetC, 4);
                if (inventory[0] <= 0 && (!Account.hasItems() || !Account.hasItem(0))) {
                    removeItem(0);
                }

                if (Account.hasItems() && Account.hasItem(0) || GameState.current.skipCount > 0) {
                    setLabel(3, BitmapFont.getMessage(128) + " x" + GameState.current.skipCount);
                } else {
                    removeItem(3);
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
     * Three fixed item ids.
     */
    public int[] buildItems() {
        return new int[]{5, 6, 7};
    }

    /**
     * Reads characters 5 to 7 of the name. For example, "xxxxx3-1" yields "3-1", which is index 4.
     * Names shorter than 8 characters throw inside the try, and both that case and no match return
     * 0.
     */
    private static int parseLevelIndex(String levelName) {
        try {
            String code = levelName.substring(5, 8);

            for(int i = 0; i < levelCodes.length; ++i) {
                if (code.equals(levelCodes[i])) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Opens the pause menu only during play with no menu, prompt or help text showing: it pauses
     * the clock, clears keys and applies the same item rules as onInit.
     */
    public void onActivate() {
        if (!gameState.cursor.menuOpen && !this.confirmMode && !this.menuOpen && !levelRunning && itemIds == null) {
            GameClock.pause();
            GameCanvas.clearKeys();
            setItems(codeSetC, 4);
            if (inventory[0] <= 0 && (!Account.hasItems() || !Account.hasItem(0))) {
                removeItem(0);
            }

            if (Account.hasItems() && Account.hasItem(0) || GameState.current.skipCount > 0) {
                setLabel(3, BitmapFont.getMessage(128) + " x" + GameState.current.skipCount);
                return;
            }

            removeItem(3);
        }
    }
}
