/*
 * Runs a match-three board on top of GameBoard. A touch holds a tile in slots[0], and touching or
 * dragging onto another tile starts a swap with swapTiles, which only sets both pieces moving and
 * queues an Edge in pendingMoves. updateUnits settles each queued edge through trySwap, and while
 * the board is idle it rescans every cell for runs. matchAt and countRun gather runs of three or
 * more into groups, with the static target holding the colour of the run being walked, and
 * resolveGroups activates, rewards and clears them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Core match-3 board logic.
 * Handles the two-slot drag model, move validation, swaps, and match resolution.
 */
public class GameField extends GameBoard {
    /**
     * Index 0 is the tile the touch selected, index 1 the neighbour it was dragged onto and
     * swapped with; setSlot marks each stored tile with setLocked(true) and clearSlot releases it.
     */
    private Tile[] slots;
    Edge selection;
    /**
     * Swaps started by swapTiles that have not been settled yet; each Edge keeps both tiles and
     * whether a swap that forms no match should be undone.
     */
    private Vector pendingMoves;
    /**
     * Runs collected by countRun, each a Vector of Tracker; resolveGroups empties it after
     * handling them.
     */
    private Vector groups;

    /**
     * Colour (stateIndex) of the run or pattern being tested, -1 while none is fixed yet; countRun
     * and ShapeBoard.tryPlaceAt reset it before each walk because addToRun and matchesPiece set it
     * from the first coloured piece they accept.
     */
    public static int target;

    GameField(GameDisplay game) {
        super(game);
        slots = new Tile[2];
        selection = new Edge();
        pendingMoves = new Vector();
        groups = new Vector();
        int i = 0;
        while (i < 2) {
            slots[i] = null;
            i++;
        }
    }

    /**
     * Draws tiles and units first, then two optional overlays, and the cursor last so it stays on
     * top. Each overlay is centred on its tile: with position.x 40, a width of 16 and offsetX 5,
     * the image is drawn at x 37.
     */
    public void paint(Graphics g) {
        g.setColor(0);

        drawTiles(g);
        drawUnits(g);
        Graphics graphics = g;
        GameField board = this;
        // Overlay on the held selection, skipped when extraCounts[2] is -1.
        if (slots[0] != null) {
            int typeIndex = board.extraCounts[2];
            if (typeIndex != -1) {
                Tile tile = board.slots[0];
                Tile tileRef = tile;
                Point tilePos = tileRef.position;
                int drawX = tilePos.x - Layout.widths[typeIndex] / 2;
                int drawX2 = drawX + board.offsetX;
                int drawY = tilePos.y - Layout.heights[typeIndex] / 2;
                int drawY2 = drawY + board.offsetY;
                Decor.drawTile(graphics, drawX2, drawY2, typeIndex);
            }
        }
        Graphics g2 = g;
        GameField board2 = this;
        // Overlay on both selection tiles, drawn only with flag bit 0 set, rechargeTimer running,
        // both ends of selection filled and extraCounts[4] not -1.
        boolean flagActive = flags.isBit(0);
        if (flagActive && board2.rechargeTimer.isRunning() && board2.selection.from != null && board2.selection.to != null) {
            int typeIndex = board2.extraCounts[4];
            if (typeIndex != -1) {
                Tile fromTile = board2.selection.from;
                Tile toTile = board2.selection.to;
                Tile fromRef = fromTile;
                Point fromPos = fromRef.position;
                int drawX = fromPos.x - Layout.widths[typeIndex] / 2;
                int drawX2 = drawX + board2.offsetX;
                int drawY = fromPos.y - Layout.heights[typeIndex] / 2;
                int drawY2 = drawY + board2.offsetY;
                Decor.drawTile(g2, drawX2, drawY2, typeIndex);
                Tile toRef = toTile;
                Point toPos = toRef.position;
                int toX = toPos.x - Layout.widths[typeIndex] / 2;
                int toX2 = toX + board2.offsetX;
                int toY = toPos.y - Layout.heights[typeIndex] / 2;
                int toY2 = toY + board2.offsetY;
                Decor.drawTile(g2, toX2, toY2, typeIndex);
            }
        }

        drawCursor(g);
    }

    public void update(float dt) {
        super.update(dt);
    }

    /**
     * Settles queued swaps before the base class moves units, then, once nothing is moving or
     * pending, scans every cell so runs formed after pieces settle are also resolved.
     */
    public void updateUnits(float dt) {
        GameField board = this;
        if (!board.pendingMoves.isEmpty()) {
            int i = 0;
            while (i < board.pendingMoves.size()) {
                Edge pending = (Edge) board.pendingMoves.elementAt(i);
                boolean grounded = pending.from.getPiece().isGrounded();
                // An edge is settled once neither piece is grounded; the i-- keeps the index on
                // the element that slid into the removed position.
                if (!grounded && !pending.to.getPiece().isGrounded()) {
                    pending.from.getPiece().setJumping(false);
                    pending.to.getPiece().setJumping(false);
                    board.trySwap(pending.from, pending.to, pending.passable);
                    board.pendingMoves.removeElement(pending);
                    i--;
                }
                i++;
            }
        }
        super.updateUnits(dt);
        if (isIdle()) {
            GameField board2 = this;
            boolean anyMatches = false;

            Point checkPos = new Point();
            checkPos.y = 0;
            while (true) {
                Grid gridRef = board2.grid;
                if (checkPos.y >= gridRef.rows) {
                    break;
                }
                checkPos.x = 0;
                while (true) {
                    Grid gridRef2 = board2.grid;
                    if (checkPos.x >= gridRef2.columns) {
                        break;
                    }
                    if (board2.matchAt(checkPos)) {
                        anyMatches = true;
                    }
                    checkPos.x++;
                }
                checkPos.y++;
            }
            if (anyMatches) {
                board2.resolveGroups();
            }
        }
    }

    public final boolean isIdle() {
        return pendingMoves.isEmpty() && super.isIdle();
    }

    /**
     * Returns true at the first node whose tile origin passes tryPlaceAt. The tryPlaceAt defined
     * here always returns false, so the result is false unless a subclass overrides it; the search
     * stops at the first hit, so any side effect of tryPlaceAt comes from that position.
     */
    final boolean hasPendingMoves() {
        GameField board = this;
        boolean foundImmediateMove = false;
        if (!board.nodes.isEmpty()) {
            int i = 0;
            while (true) {
                if (i >= board.nodes.size()) {
                    break;
                }
                Tracker node = (Tracker) board.nodes.elementAt(i);
                Tile tile = node.surface;
                Tile tileRef = tile;
                Point pos = tileRef.origin;
                boolean canPlace = board.tryPlaceAt(pos);
                if (canPlace) {
                    foundImmediateMove = true;
                    break;
                }
                i++;
            }
        }
        boolean hasImmediate = foundImmediateMove;
        if (hasImmediate) {
            return true;
        }
        return false;
    }

    /**
     * Only touch 0 is handled, and nothing happens while flag bit 2 is set; the touched node must
     * not be jumping and must have neither side.
     */
    public void onTouchMove(int x, int y, int touchId, int pointerId) {
        super.onTouchMove(x, y, touchId, pointerId);
        if (flags.isBit(2)) {
            return;
        }
        if (touchId == 0) {
            Point gridPos = layout.transformPoint(new Point(x, y));
            Point targetPos = gridPos;
            GameField board = this;
            Tracker targetNode = board.nodeAt(targetPos);
            if (targetNode != null && !targetNode.isJumping() && !targetNode.hasLeftSide() && !targetNode.hasRightSide()) {
                Tile slotTile = board.slots[0];
                if (slotTile != null) {
                    Tile currentSurface = targetNode.surface;
                    if (slotTile != currentSurface) {
                        // Touching another tile while one is selected tries to swap the two.
                        Tracker removedPiece = slotTile.getPiece();
                        // The selection is released before the swap is tried, and
                        // notifyUnitRemoved checks the old piece's cell for a run straight away.
                        board.clearSlot(0);
                        board.notifyUnitRemoved(removedPiece);
                        GridOps layoutRef = board.layout;
                        Point tilePos = slotTile.origin;
                        Point fromPos = targetPos;
                        Point toPos = tilePos;
                        // If canMove refuses the pair or swapTiles rejects a jumping piece,
                        // control falls through with slot 0 empty and the touched tile becomes the
                        // new selection.
                        boolean canMove = layoutRef.canMove(fromPos, toPos);
                        if (canMove) {
                            Tile tile2 = removedPiece.surface;
                            Tile tileRef3 = targetNode.surface;
                            boolean swapped = board.swapTiles(tile2, tileRef3, true);
                            if (swapped) {
                                return;
                            }
                        }
                    }
                }
                // Reached with an empty slot after a first touch or a failed swap; touching the
                // tile already held changes nothing.
                Tile currentSlot = board.slots[0];
                if (currentSlot == null) {
                    board.setSlot(0, targetNode.surface);
                    board.clearSlot(1);
                    board.notifyUnitSpawned(targetNode);
                }
            }
        }
    }

    /**
     * Handles a drag while a tile is held: column and row are mapped through layout.transformPoint
     * the same way onTouchMove maps its touch point.
     */
    public void initGrid(int column, int row) {
        super.initGrid(column, row);
        if (flags.isBit(2)) {
            return;
        }
        if (slots[0] != null) {
            Point gridPos = layout.transformPoint(new Point(column, row));
            GameField board = this;
            Tracker targetNode = board.nodeAt(gridPos);
            if (targetNode != null && !targetNode.isJumping() && !targetNode.hasLeftSide() && !targetNode.hasRightSide()) {
                Tile targetTile = targetNode.surface;
                Tile firstSlot = board.slots[0];
                // Dragging onto a neighbour swaps it in as the second slot.
                if (board.slots[1] == null && targetTile != firstSlot) {
                    GridOps layoutRef = board.layout;
                    if (layoutRef.canMove(gridPos, firstSlot.origin) && board.swapTiles(targetTile, firstSlot, true)) {
                        // Slot 1 records the neighbour so a release or a drag back can find it;
                        // the queued swap carries revertIfNoMatch true.
                        board.setSlot(1, targetTile);
                        return;
                    }
                }
                // Dragging back onto the first tile undoes that swap.
                if (board.slots[1] != null && targetTile == firstSlot && board.swapTiles(board.slots[1], firstSlot, false)) {
                    // The reverse swap is queued with revertIfNoMatch false, so settling it never
                    // swaps the pieces a third time.
                    board.clearSlot(1);
                }
            }
        }
    }

    /**
     * Ends a drag that swapped into slot 1. Both slots are cleared before trySwap, which leaves
     * any tile whose isLocked is true alone; the call is skipped while either piece is still
     * jumping.
     */
    public void onTouchRelease(int x, int y, int touchId, int pointerId) {
        super.onTouchRelease(x, y, touchId, pointerId);
        if (flags.isBit(2)) {
            return;
        }

        Tile tile2 = slots[1];
        Tile slot1Tile = tile2;
        if (slot1Tile != null) {
            Tile tile1 = slots[0];
            Tile firstSlotTile = tile1;
            Tile secondSlotTile = slot1Tile;
            Tracker firstPiece = firstSlotTile.getPiece();
            Tracker secondPiece = secondSlotTile.getPiece();
            clearSlot(0);
            clearSlot(1);
            boolean firstJumping = firstPiece.isJumping();
            if (!firstJumping) {
                boolean secondJumping = secondPiece.isJumping();
                if (!secondJumping) {
                    trySwap(secondSlotTile, firstSlotTile, true);
                }
            }
        }
    }

    final void onHide() {
        super.onHide();
        selection.clear();
    }

    final void onShow() {
        super.onShow();
    }

    /**
     * Checks the removed node's cell for runs and resolves them, or calls placeUnits when there
     * are none, before passing the node on; a null node goes straight to the base class.
     */
    final void notifyUnitRemoved(Tracker node) {
        if (node != null) {
            Tracker n = node;
            GameField board = this;
            Tile nodeSurface = n.surface;
            Point pos = nodeSurface.origin;
            boolean hasMatch = board.matchAt(pos);
            if (hasMatch) {
                board.resolveGroups();
            } else {
                board.placeUnits();
            }
        }
        super.notifyUnitRemoved(node);
    }

    // Resolves a finished swap; with revertIfNoMatch set, a swap that forms no match is swapped back.
    private void trySwap(Tile srcTile, Tile dstTile, boolean revertIfNoMatch) {
        // srcMatched is computed first and the destination check is the left operand of ||, so
        // both matchAt calls always run and runs through either tile reach groups. Without a match
        // and with the revert flag, the pieces are swapped back with the flag cleared so the
        // return swap is not undone again.
        if (!srcTile.isLocked() && !dstTile.isLocked()) {
            if (revertIfNoMatch) {
                boolean srcMatched = matchAt(srcTile.origin);
                boolean anyMatch = matchAt(dstTile.origin) || srcMatched;
                if (!anyMatch) {
                    swapTiles(srcTile, dstTile, false);
                    return;
                }
                resolveGroups();
                // Called after resolveGroups, with each tile already holding the piece that moved
                // onto it.
                onSwapMatched(srcTile.getPiece());
                onSwapMatched(dstTile.getPiece());
            } else {
                boolean srcMatched = matchAt(srcTile.origin);
                boolean anyMatch = matchAt(dstTile.origin) || srcMatched;
                if (anyMatch) {
                    resolveGroups();
                    onSwapMatched(srcTile.getPiece());
                    onSwapMatched(dstTile.getPiece());
                }
            }
        }
    }

    public final void onShow(Tracker node) {
        // Nodes shown with mode 4 start out jumping, which keeps them out of swaps, runs and touch
        // selection while the flag stays set.
        if (node.mode == 4) {
            node.setJumping(true);
        }
        super.onShow(node);
    }

    public final void onHide(Tracker node) {
        super.onHide(node);
    }

    /**
     * Starts each piece moving towards the other tile's position and swaps the tile-to-piece and
     * piece-to-tile links together so they stay consistent; the outcome is decided later in
     * updateUnits from the queued Edge. Returns false without changes when either piece is
     * jumping.
     */
    private boolean swapTiles(Tile srcTile, Tile dstTile, boolean revertIfNoMatch) {
        if (!srcTile.getPiece().isJumping()) {
            boolean targetJump = dstTile.getPiece().isJumping();
            if (!targetJump) {
                Tracker selectedNode = srcTile.piece;
                Tracker targetNode = dstTile.piece;
                Vector2D targetPosVec = new Vector2D(dstTile.position.x, dstTile.position.y);
                selectedNode.accelerate(targetPosVec);
                Vector2D selectedTargetVec = new Vector2D(srcTile.position.x, srcTile.position.y);
                targetNode.accelerate(selectedTargetVec);

                srcTile.piece = targetNode;
                dstTile.piece = selectedNode;

                selectedNode.surface = dstTile;
                targetNode.surface = srcTile;

                Edge moveEdge = new Edge(srcTile, dstTile, revertIfNoMatch);
                pendingMoves.addElement(moveEdge);
                return true;
            }
            return false;
        }
        return false;
    }

    private boolean matchAt(Point pos) {
        boolean matchedAny = false;

        // countRun walks both ways along a line, so only the first half of the directions is
        // needed, for example dirs 0 to 3 of 8. A run is counted without collecting and walked
        // again with collect only when it reaches 3, so shorter runs add no group and mark no
        // piece crashed.
        int matchCount = layout.getCount() >> 1;

        int dir = 0;
        while (true) {
            if (dir >= matchCount) {
                break;
            }
            int runCount = countRun(pos, dir, false);
            if (runCount >= 3) {
                countRun(pos, dir, true);
                matchedAny = true;
            }
            dir++;
        }

        // An overheated piece matches any colour, and target is taken from the first coloured
        // piece met. Walking the remaining directions starts each line from the other side, so a
        // wildcard between two differently coloured runs can complete either one.
        Tracker node = nodeAt(pos);
        if (node != null) {
            boolean overheated = node.isOverheated();
            if (overheated) {
                int totalExtra = layout.getCount();
                while (dir < totalExtra) {
                    int runCount2 = countRun(pos, dir, false);
                    if (runCount2 >= 3) {
                        countRun(pos, dir, true);
                        matchedAny = true;
                    }
                    dir++;
                }
            }
        }
        return matchedAny;
    }

    /**
     * Walks from pos along dir, then from the neighbour of pos in the opposite direction, so pos
     * is counted once; returns 0 when pos itself cannot start a run. Resetting target here lets
     * each run take the colour of its first non-overheated piece.
     */
    private int countRun(Point pos, int dir, boolean collect) {
        Vector collector = null;
        if (collect) {
            collector = new Vector();
            Vector collectorRef = collector;
            groups.addElement(collectorRef);
        }
        int count = 0;
        Point startPos = pos;
        Point cur = new Point(startPos);
        target = -1;
        while (true) {
            Point probe = cur;
            GameField board = this;
            Tracker node = board.nodeAt(probe);
            boolean blocked = addToRun(collector, node);
            if (!blocked) {
                break;
            }
            probe = cur;
            // setCell is handed cur and the step repeats until addToRun fails, so the walk relies
            // on it moving cur one cell along dir.
            board.layout.setCell(probe, dir, 1);
            count++;
        }

        if (count == 0) {
            return count;
        }

        int n = layout.getCount();
        // With 8 directions, dir 1 pairs with (4 + 1) % 8 = 5.
        int oppositeDir = (n >> 1) + dir;
        oppositeDir %= n;

        GridOps layoutOps = layout;
        Point basePos = pos;
        Point current2 = new Point(layoutOps.shiftPoint(basePos, oppositeDir));

        while (true) {
            Point probe2 = current2;
            GameField board2 = this;
            Tracker node2 = board2.nodeAt(probe2);
            boolean blocked2 = addToRun(collector, node2);
            if (!blocked2) {
                break;
            }
            GridOps layoutOps2 = board2.layout;
            Point probe3 = current2;
            int writeDir = oppositeDir;
            layoutOps2.setCell(probe3, writeDir, 1);
            count++;
        }

        return count;
    }

    /**
     * Returns whether node continues the run. Null, jumping, boosting, locked-surface, right-sided
     * and shielded nodes stop it, as does a colour other than target unless the node is
     * overheated. A node already marked crashed by an earlier group still counts but is not added
     * again, so a piece where two runs cross belongs to one group only.
     */
    private static boolean addToRun(Vector vec, Tracker node) {
        if (node != null && !node.isJumping() && !node.isBoosting()) {
            Tile surface = node.surface;
            boolean locked = surface.isLocked();
            if (!locked && !node.hasRightSide() && !node.isShielded()) {
                if (target < 0 && !node.isOverheated()) {
                    target = node.stateIndex;
                }
                if (node.stateIndex != target && !node.isOverheated()) {
                    return false;
                }
                if (!node.isCrashed() && vec != null) {
                    vec.addElement(node);
                    node.setCrashed(true);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns false when nothing was collected. Bonus by group size: 3 gives none, 4 gives 23, 5
     * gives 24, 6 or more gives 25. It goes to the first piece for which tryActivate returns true
     * and is then zeroed, so each group rewards at most one piece. Every crashed mark is cleared,
     * and addProgress receives the group's piece count.
     */
    private boolean resolveGroups() {
        if (groups.isEmpty()) {
            return false;
        }
        int i = 0;
        while (i < groups.size()) {
            Vector run = (Vector) groups.elementAt(i);
            int runSize = run.size();
            int bonus = 0;
            if (runSize > 3) {
                if (runSize <= 4) {
                    bonus = 0 + 23;
                } else if (runSize > 5) {
                    bonus = 0 + 25;
                } else {
                    bonus = 0 + 24;
                }
            }
            int j = 0;
            while (j < run.size()) {
                Tracker piece = (Tracker) run.elementAt(j);
                piece.setCrashed(false);
                boolean dropped = tryActivate(piece);
                if (dropped & (bonus != 0)) {
                    piece.setSkidding(true);
                    int bonusRef = bonus;
                    piece.phase = bonusRef;
                    bonus = 0;
                }
                j++;
            }
            addProgress(run.size());
            i++;
        }
        groups.removeAllElements();
        return true;
    }

    /**
     * Fails for the tile already held, for null and when isAvailable is true; otherwise marks the
     * tile with setLocked(true) and stores it.
     */
    private boolean setSlot(int index, Tile tile) {
        if (slots[index] == tile) {
            return false;
        }
        if (tile == null) {
            return false;
        }
        boolean locked = tile.isAvailable();
        if (locked) {
            return false;
        }
        boolean flag = true;
        tile.setLocked(flag);
        slots[index] = tile;
        return true;
    }

    /**
     * Undoes setSlot's mark; returns false for an empty slot.
     */
    private boolean clearSlot(int index) {
        Tile tile = slots[index];
        if (tile == null) {
            return false;
        }
        tile.setLocked(false);
        slots[index] = null;
        return true;
    }

    /**
     * No move patterns at this level; ShapeBoard overrides this with its pattern search.
     */
    boolean tryPlaceAt(Point pos) {
        return false;
    }

    /**
     * Checks one cell of a move pattern. A set bit index in spec.first means the cell needs a
     * piece without a right side, without a left side if it is the moving cell spec.third, and
     * either overheated or of colour target, the first such piece fixing target. A clear bit is a
     * free cell, except the destination spec.second, which needs a node with neither side.
     */
    static boolean matchesPiece(Tracker node, IntTriple spec, int index) {
        if ((spec.first & (1 << index)) == 0) {
            if (index != spec.second) {
                return true;
            }
            if (node != null && !node.hasRightSide() && !node.hasLeftSide()) {
                return true;
            }
            return false;
        }
        if (node != null && !node.hasRightSide()) {
            if (index == spec.third && node.hasLeftSide()) {
                return false;
            }
            if (node.isOverheated()) {
                return true;
            }
            if (target >= 0) {
                if (target == node.stateIndex) {
                    return true;
                }
                return false;
            }
            target = node.stateIndex;
            return true;
        }
        return false;
    }
}
