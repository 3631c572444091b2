/*
 * Drives a puzzle field on a HexGrid. It adds a table of fourteen patterns used to look for a
 * move, plus cursor moves that skip empty cells and wrap around. tryPlaceAt slides a two-row
 * window of eight cells from an origin in three orientations. For the first pattern that matches
 * every cell, it sets selection.from and selection.to to two cells inside that window. Most other
 * methods pass straight to GameField.
 */
import javax.microedition.lcdui.Graphics;

public final class BlockPuzzleScreen extends GameField {
	/**
	 * Each entry holds a pattern in first that is handed to matchesPiece, and two window cell
	 * numbers in second and third.
	 */
	private IntTriple pieces[];

	public BlockPuzzleScreen(GameDisplay m) {
		super(m);
		pieces = new IntTriple[14];
		layout = new HexGrid();
		layout.setMode(0x10);
		tileKind = 2;
		for (int i = 0; i < pieces.length; i++) {
			pieces[i] = new IntTriple();
		}
		// Patterns are written in binary; second and third each give a window cell as row times
		// four plus column.
		pieces[0].first = Integer.parseInt("10100100", 2);
		pieces[0].second = 1;
		pieces[0].third = 5;
		pieces[1].first = Integer.parseInt("10101000", 2);
		pieces[1].second = 1;
		pieces[1].third = 4;
		pieces[2].first = Integer.parseInt("11000010", 2);
		pieces[2].second = 2;
		pieces[2].third = 6;
		pieces[3].first = Integer.parseInt("11000100", 2);
		pieces[3].second = 2;
		pieces[3].third = 5;
		pieces[4].first = Integer.parseInt("01101000", 2);
		pieces[4].second = 0;
		pieces[4].third = 4;
		pieces[5].first = Integer.parseInt("00111000", 2);
		pieces[5].second = 1;
		pieces[5].third = 4;
		pieces[6].first = Integer.parseInt("10000110", 2);
		pieces[6].second = 4;
		pieces[6].third = 0;
		pieces[7].first = Integer.parseInt("01000110", 2);
		pieces[7].second = 4;
		pieces[7].third = 1;
		pieces[8].first = Integer.parseInt("00101100", 2);
		pieces[8].second = 6;
		pieces[8].third = 2;
		pieces[9].first = Integer.parseInt("00011100", 2);
		pieces[9].second = 6;
		pieces[9].third = 3;
		pieces[10].first = Integer.parseInt("01001010", 2);
		pieces[10].second = 5;
		pieces[10].third = 1;
		pieces[11].first = Integer.parseInt("00101010", 2);
		pieces[11].second = 5;
		pieces[11].third = 2;
		pieces[12].first = Integer.parseInt("1101", 2);
		pieces[12].second = 2;
		pieces[12].third = 3;
		pieces[13].first = Integer.parseInt("1011", 2);
		pieces[13].second = 1;
		pieces[13].third = 0;
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	public final void update(float dt) {
		super.update(dt);
	}

	public final void updateUnits(float dt) {
		super.updateUnits(dt);
	}

	public final boolean placeUnits() {
		return super.placeUnits();
	}

	public final void onTouchMove(int cx, int cy, int margin, int aux) {
		super.onTouchMove(cx, cy, margin, aux);
	}

	public final void initGrid(int rows, int cols) {
		super.initGrid(rows, cols);
	}

	public final void onTouchRelease(int cx, int cy, int margin, int aux) {
		super.onTouchRelease(cx, cy, margin, aux);
	}

	/**
	 * Tests three orientations for each pattern in order and returns at the first full match, so
	 * earlier patterns and orientations take priority; returns false when none fits. Cells are
	 * visited row by row and numbered k = 0 to 7 for matchesPiece.
	 */
	public final boolean tryPlaceAt(Point origin) {
		for (int i = 0; i < pieces.length; i++) {
			boolean flag = true;
			IntTriple piece = pieces[i];
			// target is shared static state and is cleared before every orientation is tried.
			GameField.target = -1;
			Point pos = new Point(origin);
			// First orientation: rows run in direction 1, and the second row starts one step from
			// origin in direction 0.
			rows1: for (int j = 0, k = 0; j < 2; j++) {
				for (int l = 0; l < 4; l++) {
					Tracker cell = nodeAt(pos);
					pos = layout.shiftPoint(pos, 1);
					if (!matchesPiece(cell, piece, k++)) {
						flag = false;
						break rows1;
					}
				}
				pos = layout.shiftPoint(origin, 0);
			}

			if (flag) {
				piece = pieces[i];
				pos = new Point(origin);
				// Turns a cell number into a position: third & 3 steps along the row and third >>
				// 2 steps across. Example: third 5 gives 1 step along and 1 across, which is cell
				// 5 of the window.
				layout.setCell(pos, 1, piece.third & 3);
				layout.setCell(pos, 0, piece.third >> 2);
				selection.from = tileUnchecked(pos);
				pos = new Point(origin);
				layout.setCell(pos, 1, piece.second & 3);
				layout.setCell(pos, 0, piece.second >> 2);
				selection.to = tileUnchecked(pos);
				return true;
			}
			flag = true;
			piece = pieces[i];
			GameField.target = -1;
			pos = new Point(origin);
			// Second orientation uses rows in direction 2 with a row step in direction 3; the
			// third orientation uses 3 and 2.
			rows2: for (int j = 0, k = 0; j < 2; j++) {
				for (int l = 0; l < 4; l++) {
					Tracker cell = nodeAt(pos);
					pos = layout.shiftPoint(pos, 2);
					if (!matchesPiece(cell, piece, k++)) {
						flag = false;
						break rows2;
					}
				}
				pos = layout.shiftPoint(origin, 3);
			}

			if (flag) {
				piece = pieces[i];
				pos = new Point(origin);
				layout.setCell(pos, 2, piece.third & 3);
				layout.setCell(pos, 3, piece.third >> 2);
				selection.from = tileUnchecked(pos);
				pos = new Point(origin);
				layout.setCell(pos, 2, piece.second & 3);
				layout.setCell(pos, 3, piece.second >> 2);
				selection.to = tileUnchecked(pos);
				return true;
			}
			flag = true;
			piece = pieces[i];
			GameField.target = -1;
			pos = new Point(origin);
			rows3: for (int j = 0, k = 0; j < 2; j++) {
				for (int l = 0; l < 4; l++) {
					Tracker cell = nodeAt(pos);
					pos = layout.shiftPoint(pos, 3);
					if (!matchesPiece(cell, piece, k++)) {
						flag = false;
						break rows3;
					}
				}
				pos = layout.shiftPoint(origin, 2);
			}

			if (flag) {
				piece = pieces[i];
				pos = new Point(origin);
				layout.setCell(pos, 3, piece.third & 3);
				layout.setCell(pos, 2, piece.third >> 2);
				selection.from = tileUnchecked(pos);
				pos = new Point(origin);
				layout.setCell(pos, 3, piece.second & 3);
				layout.setCell(pos, 2, piece.second >> 2);
				selection.to = tileUnchecked(pos);
				return true;
			}
		}
		return false;
	}

	public final void moveDown() {
		super.moveDown();
	}

	/**
	 * Unless the menu is open, steps the cursor one cell at a time until it reaches a cell with a
	 * node. If it leaves the grid first, it keeps stepping in the paired direction until it leaves
	 * again and settles on the last node it passed, so the cursor wraps. shifted picks the pair: 5
	 * then 2 normally, 4 then 1 when set.
	 */
	public final void moveUp() {
		if (menuOpen) {
			super.moveUp();
		} else if (!shifted) {
			do {
				layout.setCell(cursor, 5, 1);
				if (cursor.x < 0 || cursor.y < 0 || cursor.x >= width || cursor.y >= height) {
					break;
				}
				if (hasNode(cursor)) {
					return;
				}
			} while (true);
			// Holds the wrap target; it keeps its initial value when no node is passed.
			Point last = new Point();
			do {
				layout.setCell(cursor, 2, 1);
				if (cursor.x < 0 || cursor.y < 0 || cursor.x >= width || cursor.y >= height) {
					break;
				}
				if (hasNode(cursor)) {
					last.x = cursor.x;
					last.y = cursor.y;
				}
			} while (true);
			cursor.x = last.x;
			cursor.y = last.y;
		} else {
			do {
				layout.setCell(cursor, 4, 1);
				if (cursor.x < 0 || cursor.y < 0 || cursor.x >= width || cursor.y >= height) {
					break;
				}
				if (hasNode(cursor)) {
					return;
				}
			} while (true);
			Point last = new Point();
			do {
				layout.setCell(cursor, 1, 1);
				if (cursor.x < 0 || cursor.y < 0 || cursor.x >= width || cursor.y >= height) {
					break;
				}
				if (hasNode(cursor)) {
					last.x = cursor.x;
					last.y = cursor.y;
				}
			} while (true);
			cursor.x = last.x;
			cursor.y = last.y;
		}
	}

	/**
	 * Same search as moveUp, with direction pairs 1 then 4, or 2 then 5 when shifted.
	 */
	public final void moveRight() {
		if (menuOpen) {
			super.moveRight();
		} else if (!shifted) {
			do {
				layout.setCell(cursor, 1, 1);
				if (cursor.x < 0 || cursor.y < 0 || cursor.x >= width || cursor.y >= height) {
					break;
				}
				if (hasNode(cursor)) {
					return;
				}
			} while (true);
			Point last = new Point();
			do {
				layout.setCell(cursor, 4, 1);
				if (cursor.x < 0 || cursor.y < 0 || cursor.x >= width || cursor.y >= height) {
					break;
				}
				if (hasNode(cursor)) {
					last.x = cursor.x;
					last.y = cursor.y;
				}
			} while (true);
			cursor.x = last.x;
			cursor.y = last.y;
		} else {
			do {
				layout.setCell(cursor, 2, 1);
				if (cursor.x < 0 || cursor.y < 0 || cursor.x >= width || cursor.y >= height) {
					break;
				}
				if (hasNode(cursor)) {
					return;
				}
			} while (true);
			Point last = new Point();
			do {
				layout.setCell(cursor, 5, 1);
				if (cursor.x < 0 || cursor.y < 0 || cursor.x >= width || cursor.y >= height) {
					break;
				}
				if (hasNode(cursor)) {
					last.x = cursor.x;
					last.y = cursor.y;
				}
			} while (true);
			cursor.x = last.x;
			cursor.y = last.y;
		}
	}

	public final void moveLeft() {
		super.moveLeft();
	}
}
