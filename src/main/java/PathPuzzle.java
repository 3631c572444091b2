/*
 * Runs a puzzle board where the player drags across adjacent units of matching kind to build a
 * chain held in path. onTouchMove starts the chain or extends it and sets the prevKey flag bit
 * when the touch is accepted. While that bit is set, initGrid extends or trims the chain and sets
 * nextKey if the chain changed. onTouchRelease then commits through rollNewTypes, and touching the
 * chain's end again also commits. hasPendingMoves floods outward through countConnected,
 * collecting units in marked, which draw paints and clearMarks resets. While flag bit 2 is set,
 * all touch handling is skipped.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class PathPuzzle extends GameBoard {
	/**
	 * Values written into a unit's phase by commitPath; BONUS_NONE also means the single bonus has
	 * already been handed out.
	 */
	private static final int BONUS_NONE = 0;
	private static final int BONUS_SMALL = 23;
	private static final int BONUS_MEDIUM = 24;
	private static final int BONUS_LARGE = 25;
	private static final int STATE_STRIKING = 3;
	/**
	 * Bit of a unit's actionFlags that keeps countConnected from counting that unit.
	 */
	private static final int FLAG_CAN_RECYCLE = 6;
	/**
	 * CHAIN_SMALL is the minimum chain that commits. Lengths up to MAX_CHAIN_SIZE get no bonus, up
	 * to MID_CHAIN_SIZE get small, up to BIG_CHAIN_SIZE get medium, and longer get large; for
	 * example 7 units give BONUS_SMALL, 9 give BONUS_MEDIUM and 11 give BONUS_LARGE.
	 */
	private static final int CHAIN_SMALL = 3;
	private static final int MAX_CHAIN_SIZE = 5;
	private static final int MID_CHAIN_SIZE = 8;
	private static final int BIG_CHAIN_SIZE = 10;
	/**
	 * Indexes into extraCounts that pick tile indexes; a stored -1 means that tile is not drawn.
	 */
	private static final int EXTRA_SPAWN = 0;
	private static final int EXTRA_MATCH = 2;
	private static final int EXTRA_JUMP = 4;

	/**
	 * The chain in drag order; every unit in it has turning and boosting set, and turning is how
	 * the handlers test membership.
	 */
	private Vector path = new Vector();
	/**
	 * The first non-overheated unit of the chain. Other non-overheated units must share its
	 * stateIndex, while overheated units join regardless of kind.
	 */
	private Tracker anchor;
	/**
	 * Units visited by countConnected, each with flipped set until clearMarks.
	 */
	private Vector marked = new Vector();
	/**
	 * Bit indexes into flags: prevKey means a touch was accepted, and nextKey means a drag changed
	 * the chain and release should commit.
	 */
	private int nextKey = 8;
	private int prevKey = 9;

	PathPuzzle(GameDisplay display) {
		super(display);
	}

	public final void onInit() {
		super.onInit();
		this.path.removeAllElements();
	}

	public final void notifyUnitSpawned(Tracker unit) {
		super.notifyUnitSpawned(unit);
		// The unlock is queued only once the chain has three or more units; markRetreating calls
		// this after each append.
		if (this.path.size() < CHAIN_SMALL)
			return;
		ScreenManager.currentScreen.queueUnlock(14);
	}

	public void paint(Graphics g) {
		g.setColor(0);
		drawTiles(g);
		drawUnits(g);
		this.draw(g, this);
		this.drawPath(g, this);
		this.drawCursor(g);
	}

	/**
	 * Centres tile extraCounts[EXTRA_JUMP] on each marked unit, only while flag bit 0 is set and
	 * rechargeTimer runs. For a unit at x 40 with tile width 16 and offsetX 0, the tile's left
	 * edge is 32.
	 */
	private void draw(Graphics g, PathPuzzle puzzle) {
		if (puzzle.flags.isBit(0) == false)
			return;
		if (puzzle.rechargeTimer.isRunning() == false)
			return;
		if (puzzle.marked.isEmpty())
			return;
		int requiredActionIndex = puzzle.extraCounts[EXTRA_JUMP];
		if (requiredActionIndex == -1)
			return;
		for (int index = 0; index < puzzle.marked.size(); ++index) {
			Tracker trackerAtIndex = (Tracker) puzzle.marked
					.elementAt(index);
			int x = (int) trackerAtIndex.currentImpulse().xCoord;
			int y = (int) trackerAtIndex.currentImpulse().yCoord;
			short tileWidth = Layout.widths[requiredActionIndex];
			short tileHeight = Layout.heights[requiredActionIndex];
			Decor.drawTile(g, x - tileWidth / 2 + puzzle.offsetX, y
					- tileHeight / 2 + puzzle.offsetY, requiredActionIndex);
		}
	}

	private void drawPath(Graphics g, PathPuzzle puzzle) {
		if (puzzle.path.isEmpty())
			return;
		for (int index = 0; index < puzzle.path.size(); ++index) {
			Tracker trackerAtIndex = (Tracker) puzzle.path.elementAt(index);
			if (trackerAtIndex.isTurning() == false)
				continue;
			// A chain of one or two shows the EXTRA_SPAWN tile; once a third unit joins, every
			// chain unit switches to the EXTRA_MATCH tile.
			int drawActionIndex = (puzzle.path.size() > 2) ? puzzle.extraCounts[EXTRA_MATCH]
					: puzzle.extraCounts[EXTRA_SPAWN];
			if (drawActionIndex == -1)
				continue;
			Point screenPosition = new Point(
					(int) trackerAtIndex.currentImpulse().xCoord,
					(int) trackerAtIndex.currentImpulse().yCoord);
			Decor.drawTile(
					g,
					screenPosition.x - Layout.widths[drawActionIndex] / 2
							+ puzzle.offsetX,
					screenPosition.y - Layout.heights[drawActionIndex] / 2
							+ puzzle.offsetY, drawActionIndex);
		}
	}

	public void update(float deltaTime) {
		super.update(deltaTime);
	}

	public void updateUnits(float deltaTime) {
		super.updateUnits(deltaTime);
	}

	/**
	 * Reports whether any node seeds a same-kind group of at least CHAIN_SMALL. Marks are cleared
	 * between seeds, but on success the found group stays in marked for draw to show.
	 */
	public final boolean hasPendingMoves() {
		if (this.nodes.isEmpty()) {
			return false;
		}
		this.clearMarks();
		for (int index = 0; index < this.nodes.size(); ++index) {
			Tracker tracker = (Tracker) this.nodes.elementAt(index);
			int connectedCount = this.countConnected(this.marked,
					tracker.surface.origin, -1);
			if (connectedCount >= CHAIN_SMALL) {
				return true;
			}
			this.clearMarks();
		}
		return false;
	}

	public void initGrid(int x, int y) {
		super.initGrid(x, y);
		if (this.flags.isBit(2)) {
			return;
		}
		// While a drag is active, touching a free unit tries to append it. Touching an earlier
		// chain cell trims everything after it: with path A,B,C,D, touching B gives removeIndex 2,
		// so C and D are dropped. Any change sets nextKey so that release commits.
		if (this.flags.isBit(this.prevKey)) {
			Point cell = this.layout.transformPoint(new Point(x, y));
			boolean modified = false;
			Tracker unit = this.nodeAt(cell);
			if (unit != null) {
				if (!unit.isJumping() && !unit.hasRightSide() && !unit.isShielded()) {
					if (!unit.isTurning()) {
						if (this.markRetreating(unit)) {
							modified = true;
						}
					} else {
						// The touched unit is turning, so it is in path and path is not empty.
						Tracker last = (Tracker) this.path.elementAt(this.path.size() - 1);
						if (!last.surface.origin.equals(cell)) {
							int removeIndex = -1;
							// The loop stops before the last entry, because touching the end
							// itself trims nothing.
							for (int i = 0; i < this.path.size() - 1; ++i) {
								Tracker entry = (Tracker) this.path.elementAt(i);
								if (entry.surface.origin.equals(cell)) {
									removeIndex = i + 1;
									break;
								}
							}
							if (removeIndex >= 0) {
								// Entries are collected first and removed afterwards, so indexes
								// do not shift under the loop; each removal also runs placeUnits
								// through notifyUnitRemoved.
								Vector removed = new Vector();
								for (int i = removeIndex; i < this.path.size(); ++i) {
									Tracker entry = (Tracker) this.path.elementAt(i);
									entry.setTurning(false);
									entry.setBoosting(false);
									if (this.anchor != null && this.anchor.equals(entry)) {
										this.anchor = null;
									}
									this.notifyUnitRemoved(entry);
									removed.addElement(entry);
								}
								for (int i = 0; i < removed.size(); ++i) {
									this.path.removeElement(removed.elementAt(i));
								}
								modified = true;
							}
						}
					}
				}
			}
			if (modified) {
				this.flags.setBit(this.nextKey, true);
			}
		}
	}

	public void onTouchMove(int x, int y, int action, int index) {
		super.onTouchMove(x, y, action, index);
		if (this.flags.isBit(2)) {
			return;
		}
		// Both bits are cleared on every move, so prevKey ends up set only if this touch is
		// accepted.
		this.flags.setBit(this.nextKey, false);
		this.flags.setBit(this.prevKey, false);
		if (action != 0) {
			return;
		}
		Point cell = this.layout.transformPoint(new Point(x, y));
		boolean allow = false;
		Tracker unit = this.nodeAt(cell);
		if (unit == null) {
			allow = false;
		} else if (!unit.isJumping() && !unit.hasRightSide() && !unit.isShielded()) {
			if (!unit.isTurning()) {
				// If the unit cannot extend the current chain, the whole chain is dropped and the
				// unit starts a fresh one.
				if (!this.markRetreating(unit)) {
					if (!this.path.isEmpty()) {
						for (int i = 0; i < this.path.size(); ++i) {
							Tracker entry = (Tracker) this.path.elementAt(i);
							entry.setTurning(false);
							entry.setBoosting(false);
							this.notifyUnitRemoved(entry);
						}
						this.path.removeAllElements();
					}
					// Path is now empty, so markRetreating resets anchor and accepts the unit.
					this.markRetreating(unit);
				}
				allow = true;
			} else {
				Tracker last = (Tracker) this.path.elementAt(this.path.size() - 1);
				if (!last.surface.origin.equals(cell)) {
					int removeIndex = -1;
					for (int i = 0; i < this.path.size() - 1; ++i) {
						Tracker entry = (Tracker) this.path.elementAt(i);
						if (entry.surface.origin.equals(cell)) {
							removeIndex = i + 1;
							break;
						}
					}
					if (removeIndex < 0) {
						allow = false;
					} else {
						Vector removed = new Vector();
						for (int i = removeIndex; i < this.path.size(); ++i) {
							Tracker entry = (Tracker) this.path.elementAt(i);
							entry.setTurning(false);
							entry.setBoosting(false);
							if (this.anchor != null && this.anchor.equals(entry)) {
								this.anchor = null;
							}
							this.notifyUnitRemoved(entry);
							removed.addElement(entry);
						}
						for (int i = 0; i < removed.size(); ++i) {
							this.path.removeElement(removed.elementAt(i));
						}
						allow = true;
					}
				} else {
					last = (Tracker) this.path.elementAt(this.path.size() - 1);
					// Touching the end again commits; a chain under three is not committed and
					// still counts as accepted.
					if (cell.equals(last.surface.origin) && this.rollNewTypes()) {
						allow = false;
					} else {
						allow = true;
					}
				}
			}
		} else {
			allow = false;
		}
		if (!allow) {
			return;
		}
		this.flags.setBit(this.prevKey, true);
	}

	public void onTouchRelease(int x, int y, int action, int index) {
		super.onTouchRelease(x, y, action, index);
		if (this.flags.isBit(2)) {
			return;
		}
		this.flags.setBit(this.prevKey, false);
		// A commit happens only if a drag changed the chain, which initGrid signals through
		// nextKey.
		if (this.flags.isBit(this.nextKey)) {
			this.flags.setBit(this.nextKey, false);
			this.rollNewTypes();
		}
	}

	public final void onShow() {
		super.onShow();
	}

	public final void onHide() {
		super.onHide();
		// Clearing here leaves no unit flipped after the board is hidden.
		this.clearMarks();
	}

	public final void notifyUnitRemoved(Tracker unit) {
		if (unit != null) {
			// placeUnits runs before the base notification, and only for a real unit.
			this.placeUnits();
		}
		super.notifyUnitRemoved(unit);
	}

	public final void onUnitKilled(Tracker unit) {
		super.onUnitKilled(unit);
	}

	/**
	 * Returns false when the unit cannot follow the chain's last cell per layout.canMove, or when
	 * a non-overheated unit differs in kind from anchor. It returns true and leaves path unchanged
	 * when the unit is already turning.
	 */
	private boolean markRetreating(Tracker unit) {
		if (this.path.isEmpty()) {
			this.anchor = null;
		} else {
			Tracker last = (Tracker) this.path.elementAt(this.path.size() - 1);
			if (!this.layout.canMove(last.surface.origin, unit.surface.origin)) {
				return false;
			}
			if (!unit.isOverheated() && this.anchor != null && this.anchor.stateIndex != unit.stateIndex) {
				return false;
			}
		}
		// An empty chain whose first unit is overheated has no anchor, so the next non-overheated
		// unit becomes it.
		if (this.anchor == null && !unit.isOverheated()) {
			this.anchor = unit;
		}
		if (unit != null && !unit.isTurning()) {
			unit.setTurning(true);
			unit.setBoosting(true);
			this.path.addElement(unit);
			this.notifyUnitSpawned(unit);
		}
		return true;
	}

	private boolean rollNewTypes() {
		Tracker endUnit = (Tracker) this.path.elementAt(this.path.size() - 1);
		if (endUnit.stateIndex == PathPuzzle.STATE_STRIKING) {
			return this.commitPath();
		}
		return this.commitPath();
	}

	/**
	 * Commits only chains of at least CHAIN_SMALL. Chains longer than MAX_CHAIN_SIZE also set
	 * bonusUnlocked. The bonus goes to the first entry whose tryActivate returns true, and
	 * progress is added for the full length before path is emptied.
	 */
	private boolean commitPath() {
		if (this.path.size() < CHAIN_SMALL) {
			return false;
		}
		int bonusLevel = BONUS_NONE;
		int pathLength = this.path.size();
		if (pathLength <= MAX_CHAIN_SIZE) {
			bonusLevel = BONUS_NONE;
		} else {
			GameState.current.bonusUnlocked = true;
			bonusLevel = (pathLength <= MID_CHAIN_SIZE) ? BONUS_SMALL
					: ((pathLength <= BIG_CHAIN_SIZE) ? BONUS_MEDIUM
							: BONUS_LARGE);
		}
		for (int i = 0; i < this.path.size(); ++i) {
			Tracker entry = (Tracker) this.path.elementAt(i);
			entry.setTurning(false);
			entry.setBoosting(false);
			if (this.tryActivate(entry) && bonusLevel != BONUS_NONE) {
				entry.setSkidding(true);
				entry.phase = bonusLevel;
				bonusLevel = BONUS_NONE;
			}
		}
		this.addProgress(this.path.size());
		this.path.removeAllElements();
		return true;
	}

	/**
	 * Depth-first count of units sharing targetKind, starting at origin and stepping by the
	 * layout's getCount offsets from cornersOf. Empty cells and units with the recycle bit, a
	 * right side or a shield add 0. An overheated seed adds 0, while later overheated units match
	 * any kind.
	 */
	private int countConnected(Vector visited, Point origin,
			int targetKind) {
		Tracker unit = this.nodeAt(origin);
		if (unit == null) {
			return 0;
		}
		if (!unit.actionFlags.isBit(FLAG_CAN_RECYCLE)
				&& !unit.hasRightSide() && !unit.isShielded()) {
			if (targetKind < 0) {
				if (unit.isOverheated()) {
					return 0;
				}
				targetKind = unit.stateIndex;
			}
			if (!unit.isOverheated() && targetKind >= 0
					&& unit.stateIndex != targetKind) {
				return 0;
			}
			unit.setFlipped(true);
			visited.addElement(unit);
			int count = 1;
			Point[] offsets = this.layout.cornersOf(origin);
			for (int i = 0; i < this.layout.getCount(); ++i) {
				count += this.countConnected(visited,
						new Point(origin.x + offsets[i].x, origin.y + offsets[i].y),
						targetKind);
			}
			return count;
		}
		return 0;
	}

	private void clearMarks() {
		if (this.marked.isEmpty()) {
			return;
		}
		for (int idx = 0; idx < this.marked.size(); ++idx) {
			((Tracker) this.marked.elementAt(idx)).setFlipped(false);
		}
		this.marked.removeAllElements();
	}
}
