import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A board level's common play: the key cursor and booster row, pieces moving, dying, falling and spawning,
 * the idle hint, the goal counter and the end of the level. GameField (swap) and PathPuzzle (chain) build on it.
 */
public abstract class GameBoard extends Board {
    /**
     * Milliseconds: update advances every tween by the clamped wall-clock time.
     */
    private static final int DIE_TIME = 240;
    private static final int FALL_TIME = 160;
    private static final int HINT_TIME = 3000;
    /**
     * Also the number of inventory slots; slot i shows booster sprite 16 + i and clears with
     * clearWith kind i.
     */
    private static final int BOOSTERS = 7;

    GameDisplay display;
    GridOps layout;
    /** Grid shape: 0 square, 1 diamond, 2 hex. */
    int tileKind;
    /** bit 0: hint shown; bit 1: spare; bit 2: input locked. */
    BitFlags flags = new BitFlags();
    /** Sprite of each piece kind: colours from 0, boosters 16-22, bonus pieces 23-25. */
    int[] spawnPoints = filled(26);
    /** Sprites of the marks: [0] a short path, [2] the selection or a longer path, [4] the hint. */
    int[] extraCounts = filled(5);
    /** Sprites of the lock [1] and blocker [2] marks. */
    int[] effectIds = filled(3);
    /** Sprite of a cell. */
    int baseIcon = -1;
    /** Sprite of the key cursor. */
    int idleIcon = -1;
    Point cursor = new Point();
    boolean menuOpen;
    int selectedIndex = -1;
    boolean shifted;
    /** How many piece colours the level uses. */
    int maxSpawn;
    /** Idle time before the hint shows. */
    Tween hintDelay = new Tween();
    /** How long the hint stays. */
    Tween rechargeTimer = new Tween();
    int turnCounter;
    int total;
    int collected;
    int savedCollected;

    private final Vector dying = new Vector();
    private boolean settling;

    GameBoard(GameDisplay display) {
        this.display = display;
    }

    private static int[] filled(int length) {
        int[] values = new int[length];
        for (int i = 0; i < length; i++) {
            values[i] = -1;
        }
        return values;
    }

    Point mapPoint(Point cell) {
        return layout.rotatePoint(cell);
    }

    /**
     * Puts a random piece on every cell of the map that has none, making no line of three along the grid's lines
     * (each direction and its opposite, as GameField.matchAt counts them); the next colour is tried in turn.
     */
    void computeSpawnPoints() {
        // Cells fill from the top left; makesLine counts only pieces already on the board, so
        // later cells are checked against earlier ones.
        for (int row = 0; row < grid.rows; row++) {
            for (int column = 0; column < grid.columns; column++) {
                Point cell = new Point(column, row);
                if (hasNode(cell) && nodeAt(cell) == null) {
                    Tile tile = tileUnchecked(cell);
                    Tracker piece = addNode(tile);
                    randomColour(piece, cell);
                    piece.motor.smoothed.xCoord = tile.position.x;
                    piece.motor.smoothed.yCoord = tile.position.y;
                }
            }
        }
    }

    /** Gives the piece a random colour; while it makes a line at the cell, the next colour is tried in turn. */
    private void randomColour(Tracker piece, Point cell) {
        piece.stateIndex = Lookup.random(maxSpawn);
        // At most maxSpawn - 1 recolours: with 5 colours and a first draw of 3 it tries 4, 0, 1,
        // 2, keeping the last even if it still makes a line. With two or fewer colours the first
        // draw stands.
        for (int tries = 1; maxSpawn > 2 && tries < maxSpawn && makesLine(piece, cell); tries++) {
            piece.stateIndex = (piece.stateIndex + 1) % maxSpawn;
        }
    }

    /** The piece at the cell would stand in a line of three or more of its colour. */
    private boolean makesLine(Tracker piece, Point cell) {
        // Directions dir and dir + half must be opposite in the layout's order; with six
        // directions, 0 pairs with 3.
        int half = layout.getCount() >> 1;
        for (int dir = 0; dir < half; dir++) {
            // The 1 is the piece itself, so two alike on one side, or one on each side, already
            // make a line.
            if (1 + sameInRow(piece, cell, dir) + sameInRow(piece, cell, dir + half) >= 3) {
                return true;
            }
        }
        return false;
    }

    /** The pieces of the piece's colour next to the cell, one after another in the direction. */
    private int sameInRow(Tracker piece, Point cell, int dir) {
        int count = 0;
        Point at = layout.shiftPoint(cell, dir);
        Tracker next = nodeAt(at);
        while (next != null && next.stateIndex == piece.stateIndex) {
            count++;
            at = layout.shiftPoint(at, dir);
            next = nodeAt(at);
        }
        return count;
    }

    /** Fades every piece in and picks the first goal kind. */
    void activateAll() {
        for (int i = 0; i < nodes.size(); i++) {
            ((Tracker) nodes.elementAt(i)).fadeIn.start(FALL_TIME * 2);
        }
        settling = true;
        if (display instanceof SceneController) {
            ((SceneController) display).updateTarget();
        }
    }

    int totalValue() {
        return level;
    }

    public void update(float dt) {
        long now = System.currentTimeMillis();
        // Clamped to 0-100 ms, so a pause or a clock set back does not jump or reverse the
        // animations.
        float elapsed = Math.min(100, Math.max(0, now - LastTick.lastTick));
        LastTick.lastTick = now;
        if (hintDelay.isRunning()) {
            hintDelay.advance(elapsed);
            if (!hintDelay.isRunning()) {
                onShow();
            }
        }
        if (rechargeTimer.isRunning()) {
            rechargeTimer.advance(elapsed);
            if (!rechargeTimer.isRunning()) {
                onHide();
            }
        }
        updateUnits(elapsed);
        if (settling && isIdle()) {
            settling = false;
            boolean moves = hasPendingMoves();
            onHide();
            // Up to 20 reshuffles; shuffle sets settling again, so if none finds a move the search
            // repeats on the next idle frame.
            for (int tries = 0; !moves && tries < 20; tries++) {
                shuffle();
                moves = hasPendingMoves();
                onHide();
            }
        }
    }

    public void updateUnits(float dt) {
        for (int i = 0; i < nodes.size(); i++) {
            Tracker piece = (Tracker) nodes.elementAt(i);
            piece.motor.advance(dt);
            piece.fadeIn.advance(dt);
            piece.fadeOut.advance(dt);
            piece.rampLeft.advance(dt);
            piece.rampRight.advance(dt);
        }
        boolean removed = false;
        for (int i = dying.size() - 1; i >= 0; i--) {
            Tracker piece = (Tracker) dying.elementAt(i);
            if (!piece.fadeOut.isRunning()) {
                dying.removeElementAt(i);
                // A skidding piece survives its fade: it stops skidding and keeps its cell.
                if (piece.actionFlags.isBit(Tracker.FLAG_SKIDDING)) {
                    piece.setSkidding(false);
                } else {
                    removeNode(piece.surface);
                    onUnitKilled(piece);
                    removed = true;
                }
            }
        }
        if (removed) {
            placeUnits();
        }
    }

    /** Nothing moves, fades or dies. */
    public boolean isIdle() {
        if (!dying.isEmpty()) {
            return false;
        }
        for (int i = 0; i < nodes.size(); i++) {
            Tracker piece = (Tracker) nodes.elementAt(i);
            if (piece.isGrounded() || piece.motor.isRunning() || piece.fadeIn.isRunning()) {
                return false;
            }
        }
        return true;
    }

    /** A legal move exists; also prepares the hint that onShow shows. */
    abstract boolean hasPendingMoves();

    /** Gives every plain piece a new random colour, making no line of three as computeSpawnPoints does. */
    private void shuffle() {
        for (int i = 0; i < nodes.size(); i++) {
            Tracker piece = (Tracker) nodes.elementAt(i);
            // Blocked, overheated and bonus pieces keep their colour; locked ones are recoloured.
            if (!piece.hasRightSide() && !piece.isOverheated() && piece.phase == 0) {
                randomColour(piece, piece.surface.origin);
            }
        }
        settling = true;
    }

    /** Fills empty cells, bottom row first; true when something moved. */
    boolean placeUnits() {
        boolean placed = false;
        // Bottom row first: a piece pulled down leaves its old cell empty, and that higher row is
        // filled later in the same pass.
        for (int row = grid.rows - 1; row >= 0; row--) {
            for (int column = 0; column < grid.columns; column++) {
                if (placeAt(new Point(column, row))) {
                    placed = true;
                }
            }
        }
        return placed;
    }

    /** Pulls the nearest piece above down into an empty cell, or spawns a new one there. */
    boolean placeAt(Point cell) {
        if (!hasNode(cell) || nodeAt(cell) != null || tileUnchecked(cell).isLocked()) {
            return false;
        }
        Tile target = tileUnchecked(cell);
        // Holes in the map are skipped, so pieces fall across them.
        for (Point above = new Point(cell.x, cell.y - 1); above.y >= 0; above.y--) {
            if (!hasNode(above)) {
                continue;
            }
            Tracker piece = nodeAt(above);
            if (piece == null) {
                continue;
            }
            // A piece that cannot fall ends the search; nothing above it drops, and a new piece
            // spawns in this cell instead.
            if (piece.hasRightSide() || piece.isJumping() || piece.isTurning() || dying.contains(piece)
                    || tileUnchecked(above).isLocked()) {
                break;
            }
            tileUnchecked(above).piece = null;
            target.piece = piece;
            piece.surface = target;
            piece.brake(new Vector2D(target.position.x, target.position.y));
            settling = true;
            return true;
        }
        Tracker piece = addNode(target);
        piece.stateIndex = Lookup.random(maxSpawn);
        piece.motor.smoothed.xCoord = target.position.x;
        // Starts 2 × max(1, the screen y of cell (0, 0)) above its cell: with that y at 20, 40
        // above.
        piece.motor.smoothed.yCoord = target.position.y - 2 * Math.max(1, mapPoint(new Point(0, 0)).y);
        piece.brake(new Vector2D(target.position.x, target.position.y));
        settling = true;
        return true;
    }

    /**
     * Starts removing a matched piece: true when it goes away. A locked piece is unlocked instead,
     * a bonus piece also clears around it, and blockers beside it lose one step.
     */
    boolean tryActivate(Tracker piece) {
        // A dying piece is never counted twice; this also keeps clearWith from taking the
        // triggering piece again.
        if (piece == null || dying.contains(piece)) {
            return false;
        }
        // A locked piece loses its lock, stays on the board and is not counted.
        if (piece.hasLeftSide()) {
            piece.leftSide = -1;
            display.onEvent(1, 6, piece);
            AppBootstrap.playFeedback(4);
            return false;
        }
        dying.addElement(piece);
        piece.fadeOut.start(DIE_TIME);
        display.onEvent(1, 4, piece);
        Point origin = piece.surface.origin;
        Point[] around = layout.cornersOf(origin);
        for (int i = 0; i < layout.getCount(); i++) {
            Tracker next = nodeAt(new Point(origin.x + around[i].x, origin.y + around[i].y));
            // Each neighbouring blocker loses one step; feedback plays once its count falls below
            // 0.
            if (next != null && next.hasRightSide() && --next.rightSide < 0) {
                AppBootstrap.playFeedback(4);
            }
        }
        int bonus = piece.phase;
        // Cleared before the bonus fires, so the fading piece no longer counts for hasReadyUnit or
        // draws its bonus.
        piece.phase = 0;
        if (bonus >= 23 && bonus <= 25) {
            display.onEvent(0, bonus == 23 ? 2 : 3, piece);
            // 23 clears the neighbours, 24 the row, 25 every piece of its colour; the piece itself
            // is counted by the caller.
            addProgress(clearWith(bonus == 23 ? 1 : bonus == 24 ? 2 : 4, piece));
        }
        return true;
    }

    /**
     * Clears with booster or bonus kind: 0 the piece alone, 1 its neighbours, 2 its row, 3 its column,
     * 4 every piece of its colour, 5 every lock and blocker, 6 two rings around it. Returns how many went.
     */
    private int clearWith(int kind, Tracker piece) {
        Point origin = piece.surface.origin;
        int cleared = 0;
        for (int i = nodes.size() - 1; i >= 0; i--) {
            Tracker other = (Tracker) nodes.elementAt(i);
            Point at = other.surface.origin;
            int dx = Math.abs(at.x - origin.x);
            int dy = Math.abs(at.y - origin.y);
            boolean hit;
            switch (kind) {
                // Distances are in grid columns and rows whatever the tile kind: kind 1 hits a 3 ×
                // 3 block, kind 6 a 5 × 5 block.
                case 1: hit = dx <= 1 && dy <= 1; break;
                case 2: hit = dy == 0; break;
                case 3: hit = dx == 0; break;
                case 4: hit = other.stateIndex == piece.stateIndex; break;
                case 6: hit = dx <= 2 && dy <= 2; break;
                case 5:
                    if (other.hasLeftSide() || other.hasRightSide()) {
                        other.leftSide = -1;
                        other.rightSide = -1;
                        cleared++;
                    }
                    hit = false;
                    break;
                default: hit = false; break;
            }
            // Blocked pieces are never cleared by an area; they lose steps only through
            // tryActivate's neighbour pass.
            if (hit && !other.hasRightSide() && tryActivate(other)) {
                cleared++;
            }
        }
        return cleared;
    }

    /** Counts cleared pieces toward the goal and the goal kind's bar; reaching the total ends the level. */
    void addProgress(int count) {
        if (count <= 0) {
            return;
        }
        collected += count;
        if (count >= 3) {
            // One coin per piece beyond two: clearing 5 gives 3.
            LevelScreen.coinsCollected += count - 2;
        }
        if (display instanceof SceneController) {
            SceneController scene = (SceneController) display;
            // Each piece fills 4% of the bar, so 25 pieces fill it.
            scene.threshold += 0.04F * count;
            if (scene.threshold >= 1.0F) {
                grant(scene.state);
                scene.updateTarget();
            }
        }
        // levelRunning is set before endLevel and checked first, so endLevel runs only once;
        // collected never shows more than total.
        if (collected >= total && !LevelScreen.levelRunning) {
            collected = total;
            LevelScreen.levelRunning = true;
            LevelScreen.endLevel();
        }
    }

    /** The goal kind's reward: 16-22 one booster, 23-25 a bonus piece. */
    private void grant(int kind) {
        if (kind >= 16 && kind < 16 + BOOSTERS && LevelScreen.inventory != null) {
            LevelScreen.inventory[kind - 16]++;
        } else if (kind >= 23 && kind <= 25 && !nodes.isEmpty()) {
            Tracker piece = (Tracker) nodes.elementAt(Lookup.random(nodes.size()));
            // The random pick may be blocked or dying; then no bonus is placed this time.
            if (!piece.hasRightSide() && !dying.contains(piece)) {
                piece.phase = kind;
                display.onEvent(1, 4, piece);
            }
        }
    }

    void onSwapMatched(Tracker piece) {
        turnCounter++;
        if (piece != null) {
            display.onEvent(0, 4, piece);
        }
        restartHint();
    }

    public void notifyUnitSpawned(Tracker piece) {
        display.onTouch(3, piece);
        display.onEvent(0, 1, piece);
        restartHint();
    }

    void notifyUnitRemoved(Tracker piece) {
        restartHint();
    }

    public void onUnitKilled(Tracker piece) {
    }

    /** A move hides the hint and the idle time starts again. */
    private void restartHint() {
        if (flags.isBit(0)) {
            onHide();
        } else {
            hintDelay.start(0);
        }
    }

    /** Shows the hint for a while. */
    void onShow() {
        // hasPendingMoves prepares the hint, so it shows only on a board at rest that has a legal
        // move.
        if (isIdle() && hasPendingMoves()) {
            flags.setBit(0, true);
            rechargeTimer.start(HINT_TIME);
        }
    }

    /** Hides the hint and waits for the next idle time. */
    void onHide() {
        flags.setBit(0, false);
        // Finishing the timer here keeps update from calling onHide again when it would have run
        // out.
        rechargeTimer.finish();
        hintDelay.start(0);
    }

    /** A bonus piece is on the board. */
    boolean hasReadyUnit() {
        for (int i = 0; i < nodes.size(); i++) {
            int phase = ((Tracker) nodes.elementAt(i)).phase;
            if (phase >= 23 && phase <= 25) {
                return true;
            }
        }
        return false;
    }

    /** A locked or blocked piece is on the board. */
    boolean hasFlaggedUnit() {
        for (int i = 0; i < nodes.size(); i++) {
            Tracker piece = (Tracker) nodes.elementAt(i);
            if (piece.hasLeftSide() || piece.hasRightSide()) {
                return true;
            }
        }
        return false;
    }

    /** Pointer press, in board coordinates. */
    public void onTouchMove(int x, int y, int touchId, int pointerId) {
        restartHint();
    }

    /** Pointer drag, in board coordinates. */
    public void initGrid(int x, int y) {
    }

    /** Pointer release, in board coordinates. */
    public void onTouchRelease(int x, int y, int touchId, int pointerId) {
    }

    private void step(Point delta) {
        Point next = new Point(cursor);
        // Walks over holes to the next cell with a node; leaving the board leaves the cursor where
        // it was.
        do {
            next.x += delta.x;
            next.y += delta.y;
            if (next.x < 0 || next.y < 0 || next.x >= width || next.y >= height) {
                return;
            }
        } while (!hasNode(next));
        cursor = next;
    }

    public void moveDown() {
        step(layout.getMin());
    }

    public void moveLeft() {
        step(layout.getMax());
    }

    public void moveUp() {
        if (menuOpen) {
            // Wraps both ways: left from 0, or from no choice, goes to 6; right from 6 goes to 0.
            selectedIndex = selectedIndex <= 0 ? BOOSTERS - 1 : selectedIndex - 1;
        } else {
            step(layout.getOrigin());
        }
    }

    public void moveRight() {
        if (menuOpen) {
            selectedIndex = (selectedIndex + 1) % BOOSTERS;
        } else {
            step(layout.getCenter());
        }
    }

    /** Fire: choose the booster in the open row, use the chosen booster at the cursor, or tap the cursor's piece. */
    public void activateSelected() {
        if (menuOpen) {
            menuOpen = false;
            if (selectedIndex >= 0 && LevelScreen.inventory[selectedIndex] <= 0) {
                selectedIndex = -1;
            }
        } else if (selectedIndex != -1) {
            Tracker piece = nodeAt(cursor);
            // Nothing is spent without a piece under the cursor and stock left; the choice then
            // stays.
            if (piece != null && LevelScreen.inventory[selectedIndex] > 0) {
                LevelScreen.inventory[selectedIndex]--;
                int kind = selectedIndex;
                selectedIndex = -1;
                int cleared = clearWith(kind, piece);
                // For kinds 1-4 and 6 clearWith has already taken an unblocked piece, so this adds
                // nothing; kind 0 relies on it, and kind 5 leaves the piece.
                if (kind != 5 && tryActivate(piece)) {
                    cleared++;
                }
                addProgress(cleared);
                restartHint();
            }
        } else {
            Point at = mapPoint(cursor);
            onTouchMove(at.x, at.y, 0, 1);
            onTouchRelease(at.x, at.y, 0, 1);
        }
    }

    public void toggleMenu() {
        menuOpen = !menuOpen;
        if (menuOpen && selectedIndex < 0) {
            selectedIndex = 0;
        } else if (!menuOpen) {
            selectedIndex = -1;
        }
    }

    public void paint(Graphics g) {
    }

    private void drawCentered(Graphics g, int x, int y, int sprite) {
        if (sprite >= 0) {
            Decor.drawTile(g, x - Layout.widths[sprite] / 2 + offsetX, y - Layout.heights[sprite] / 2 + offsetY, sprite);
            g.setClip(0, 0, Decor.screenWidth, Decor.screenHeight);
        }
    }

    void drawTiles(Graphics g) {
        for (int row = 0; row < grid.rows; row++) {
            for (int column = 0; column < grid.columns; column++) {
                Tile tile = grid.cellAt(row, column);
                if (tile.state >= 0) {
                    drawCentered(g, tile.position.x, tile.position.y, baseIcon);
                }
            }
        }
    }

    void drawUnits(Graphics g) {
        for (int i = 0; i < nodes.size(); i++) {
            Tracker piece = (Tracker) nodes.elementAt(i);
            // Dying pieces blink in steps of 40: hidden at fade times 40-79, 120-159 and so on.
            if (dying.contains(piece) && ((int) piece.fadeOut.time / 40) % 2 == 1) {
                continue;
            }
            int x = (int) piece.motor.smoothed.xCoord;
            int y = (int) piece.motor.smoothed.yCoord;
            if (piece.stateIndex >= 0 && piece.stateIndex < spawnPoints.length) {
                drawCentered(g, x, y, spawnPoints[piece.stateIndex]);
            }
            if (piece.phase >= 23 && piece.phase <= 25) {
                drawCentered(g, x, y, spawnPoints[piece.phase]);
            }
            if (piece.hasLeftSide()) {
                drawCentered(g, x, y, effectIds[1]);
            }
            if (piece.hasRightSide()) {
                drawCentered(g, x, y, effectIds[2]);
            }
        }
    }

    /** The key cursor, and the booster row while it is open. */
    void drawCursor(Graphics g) {
        if (Layout.showCursor && !menuOpen) {
            Point at = mapPoint(cursor);
            drawCentered(g, at.x, at.y, idleIcon);
        }
        if (menuOpen) {
            // The booster row is 36 px tall, 50 px plus sprite 70's height from the top; on a 240
            // px screen the slots are 33 px wide, 231 px in all.
            int top = 50 + Layout.heights[70];
            int slotWidth = (Decor.screenWidth - 8) / BOOSTERS;
            g.setClip(0, 0, Decor.screenWidth, Decor.screenHeight);
            g.setColor(Decor.fillColor);
            g.fillRect(4, top, slotWidth * BOOSTERS, 36);
            for (int i = 0; i < BOOSTERS; i++) {
                int x = 4 + i * slotWidth;
                if (i == selectedIndex) {
                    g.setColor(Decor.highlightColor);
                    g.fillRect(x, top, slotWidth, 36);
                }
                int sprite = spawnPoints[16 + i];
                Decor.drawTile(g, x + (slotWidth - Layout.widths[sprite]) / 2, top + 2, sprite);
                g.setClip(0, 0, Decor.screenWidth, Decor.screenHeight);
                BitmapFont.drawString(g, "" + LevelScreen.inventory[i], x + slotWidth / 2, top + 34, 9);
            }
        }
    }
}
