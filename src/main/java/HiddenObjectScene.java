import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HiddenObjectScene extends Menu {

	private int offsetY = 0;
	private Vector hitTimes = new Vector(4); // timestamps of the most recent finds (max 4)
	private Vector missTimes = new Vector(3); // timestamps of recent misses (max 3)

	private static final int[] bgFrameTable = {
		0, 1, 2, 3, 0, 3, 2, 1
	};

	private int levelIndex;        // Index of current level being played
	private int objectCount;       // Number of objects in current level
	private int foundCount;        // Number of objects found so far in current level

	/**
	 * Each object takes four ints: tile id (also the index into Layout.widths and Layout.heights),
	 * map x, map y, and a flag. Only a nonzero flag makes the object findable.
	 */
	private static int[][] levelObjects; // level object data: [level][obj*4+field]
	private static int[] levelNameIds = {}; // level name string IDs for progress display
	/**
	 * Bit oi of entry li marks object oi of level li as found. Shifts use only the low five bits
	 * of the count, so a level needs at most 32 objects for each to get its own bit.
	 */
	private static int[] current_obj;   // per-level bitmask of found objects
	private boolean gameOver;

	private long endTime;     // Time when level was completed
	private String resultText; // formatted time result string

	private boolean showingMenu; // true when the menu overlay is showing

	private long releaseTime = 0;

	private int lastPointerX;
	private int lastPointerY;

	private Image backgroundImage;
	// overlay image drawn over the hidden objects
	private Image overlayImage;

	// Player cursor position on screen
	private int[] cursorPos = new int[2];
	// Player view position scrolling the map
	private int[] viewPos = new int[2];
	private int mapWidth;
	private int mapHeight;
	private int maxViewY = Layout.heights[72]; // top bound for viewPos y scrolling
	private int bottomBarHeight = Layout.heights[82] + Layout.heights[81]; // bottom bar height reserved for UI

	private boolean dialogOpen;   // Help dialog popup showing
	private boolean usedHint = false; // Hint was used
	private int missCount = 0;      // Total wrong clicks (for bonus calculation)
	private int scoreBonus;        // Score earned for the finished scene
	private int totalObjects; // total objects to find across all levels

	private int hintX = -1;         // hint x offset (-1=off)
	private int hintY = -1;         // hint y offset
	private long hintStartTime; // time hint started
	private int hintIndex;          // index of hinted object

	private long penaltyUntil = 0;  // ms timestamp when miss penalty expires
	private static int remainingObjects; // objects still to find across all levels

	@Override
	public final void setState(int state) {
		super.setState(state);
		viewPos[0] = 0;
		viewPos[1] = maxViewY;
		levelObjects = LevelData.objects[state];
		levelIndex = -1;
		objectCount = 0;
		missCount = 0;
		foundCount = 0;
		advanceLevel();
		// Allocated after advanceLevel, which doesn't read it.
		current_obj = new int[levelObjects.length];
		remainingObjects = 0;
		// Counts nonzero flags across all levels, while objectCount counts only flag 1 per level.
		for (int li = 0; li < levelObjects.length; li++) {
			for (int oi = 0; oi < levelObjects[li].length / 4; oi++) {
				if (levelObjects[li][oi * 4 + 3] != 0) {
					remainingObjects++;
				}
			}
		}
		totalObjects = remainingObjects;
		GameClock.reset();
		if (!GameState.current.modesVisited[0]) {
			GameState.current.modesVisited[0] = true;
		}
		// bgFrameTable has eight entries, so state must be 0..7. Different states may share one
		// background.
		offsetY = Layout.sceneOffsets[bgFrameTable[this.state]];   // Y offset for the gameplay scene
		// which background frame to show
		try {
			backgroundImage = Image.createImage("/ispybg" + bgFrameTable[this.state] + ".jpg");
			overlayImage = Image.createImage("/ispybg" + bgFrameTable[this.state] + ".png");
			mapHeight = backgroundImage.getHeight();
			mapWidth = backgroundImage.getWidth();
		} catch (Exception e) {
			e.printStackTrace();
		}
		cursorPos[0] = Decor.screenWidth / 2;
		cursorPos[1] = Decor.screenHeight / 2;
		if (state == 0) {
			Menu.armRepeat(0, 1000);
		}
	}

	@Override
	public final void onAction(int action) {
		if (gameOver) {
			return;
		}
		switch (action) {
		case 0:
			Menu.armRepeat(1, 2000);
			break;
		case 1:
			for (int ci = 0; ci < levelObjects[levelIndex].length / 4; ci++) {
				if (levelObjects[levelIndex][ci * 4 + 3] != 0 && (current_obj[levelIndex] & 1 << ci) == 0) {
					// Distance from the cursor to the object's centre. An object at x=100, width
					// 40, with viewPos 0 and the cursor at 120, gives 100+1+0-120+20 = 1.
					hintX = levelObjects[levelIndex][ci * 4 + 1] + 1 + viewPos[0] - cursorPos[0] + Layout.widths[levelObjects[levelIndex][ci * 4 + 0]] / 2;
					hintY = levelObjects[levelIndex][ci * 4 + 2] + 1 + viewPos[1] + offsetY - cursorPos[1] + Layout.heights[levelObjects[levelIndex][ci * 4 + 0]] / 2;
					hintIndex = ci;
					hintStartTime = System.currentTimeMillis();
					break;
				}
			}

			break;
		case 2:
			Menu.armRepeat(4, 5000);
			break;
		case 5:
			Menu.armRepeat(6, 10000);
			break;
		}
	}

	public HiddenObjectScene(int levelIndex) {
		levelObjects = LevelData.objects[levelIndex];
		levelNameIds = LevelData.nameIds[levelIndex];
		state = levelIndex;
	}

	@Override
	public final void onInit() {
		// With the help dialog open, the hint animation, penalty expiry and menu handling all
		// wait.
		if (!gameOver && dialogOpen) {
			PageScroller.update();
			updateInput();
			return;
		}
		// Check if miss penalty timer expired
		if (penaltyUntil != 0 && System.currentTimeMillis() > penaltyUntil) {
			penaltyUntil = 0;
		}
		if (hintX != -1) { // a hint is active: scroll towards the hinted object for one second
			if (System.currentTimeMillis() - hintStartTime < 1000) {
				// Moving a third of the remaining distance each frame approaches the object
				// without overshooting. The offset is recomputed below from the new positions.
				scrollBy(hintX / 3);
				scrollVertical(hintY / 3);
				hintX = levelObjects[levelIndex][1 + hintIndex * 4] + 1 + viewPos[0] - cursorPos[0] + Layout.widths[levelObjects[levelIndex][0 + hintIndex * 4]] / 2;
				hintY = levelObjects[levelIndex][2 + hintIndex * 4] + 1 + viewPos[1] + offsetY - cursorPos[1] + Layout.heights[levelObjects[levelIndex][0 + hintIndex * 4]] / 2;
			} else {
				if (pending.isEmpty()) {
					Effects.slowMotion = true;
					Effects.startRings(levelObjects[levelIndex][1 + hintIndex * 4] + 1 + viewPos[0] + Layout.widths[levelObjects[levelIndex][0 + hintIndex * 4]] / 2,
							levelObjects[levelIndex][2 + hintIndex * 4] + 1 + viewPos[1] + offsetY + Layout.heights[levelObjects[levelIndex][0 + hintIndex * 4]] / 2);
					hintX = -1;
				} else {
					hintStartTime = System.currentTimeMillis();
				}
			}
		}
		if (gameOver) {
			GameClock.pause();
			// Gated on endTime + Menu.delay so an early press can't skip the result panel.
			if (GameCanvas.keyStates[6] && endTime + Menu.delay < System.currentTimeMillis()) {
				GameCanvas.keyStates[6] = false;
				if (state == 0) {
					ScreenManager.setScreen(5, 2);
				} else {
					ScreenRouter.navigate(-1, 7, state);
				}
			}
		} else // showing menu:
		if (showingMenu) {
			GameClock.pause();
			if (GameCanvas.keyStates[7]) {
				GameCanvas.keyStates[7] = false;
				if (state == 0) {
					ScreenManager.setScreen(2, 0);
				} else {
					ScreenRouter.navigate(-2, 7, state);
				}
			} else if (GameCanvas.keyStates[6]) {
				// "Continue" pressed — resume
				GameCanvas.keyStates[6] = false;
				showingMenu = false;
				GameClock.resume();
			}
		}
		if (!gameOver && !showingMenu) {
			updateInput();
		}
		if (0L != 0L && System.currentTimeMillis() > 100L) {
			releaseTime = 0;
		}
		super.onInit();
	}

	@Override
	public final void clearBackground(Graphics g) {
		super.clearBackground(g);
		// draw background
		g.drawImage(this.backgroundImage, viewPos[0], viewPos[1], 0);
		// draw objects that are not yet found
		for (int li = levelObjects.length - 1; li >= 0; li--) {
			for (int oi = levelObjects[li].length / 4 - 1; oi >= 0; oi--) {
				if ((current_obj[li] & 1 << oi) == 0) {
					Decor.drawTile(g, viewPos[0] + levelObjects[li][1 + oi * 4], viewPos[1] + offsetY + levelObjects[li][2 + oi * 4], levelObjects[li][0 + oi * 4]);
				}
			}
		}
		// draw obj mask
		g.drawImage(this.overlayImage, viewPos[0], viewPos[1], 0);
		// draw cursor
		if (Layout.showCursor && penaltyUntil == 0) {
			Decor.drawTile(g, cursorPos[0], cursorPos[1], 56);
		}

		// Draw top status bar (remaining objects and elapsed time)
		{
			Graphics gr = g;
			// The status bar splits at three quarters of the width: the remaining count on the
			// left, the clock on the right.
			int halfW = Decor.screenWidth * 3 / 4;
			Decor.tileHorizontal(gr, 0, 0, halfW, 71);
			Decor.tileHorizontal(gr, halfW, 0, Decor.screenWidth - halfW, 72);
			// top bar decorations
			Decor.drawTile(gr, -Layout.widths[73] / 2, 0, 73);
			Decor.drawTile(gr, halfW - Layout.widths[73] / 2, 0, 73);
			Decor.drawTile(gr, Decor.screenWidth - Layout.widths[73] / 2, 0, 73);
			BitmapFont.pageIndex = BitmapFont.fontMode;
			BitmapFont.drawString(gr, BitmapFont.getMessage(911) + " " + remainingObjects, halfW / 2, Layout.heights[72] / 2, 5);
			BitmapFont.drawString(gr, GameClock.formatTime(), halfW + (Decor.screenWidth - halfW) / 2, Layout.heights[72] / 2, 5);
		}

		Decor.drawBottomBar(g);
		BitmapFont.pageIndex = 0;
		if (!gameOver) {
			// show level name + progress
			BitmapFont.drawString(g, BitmapFont.getMessage(levelNameIds[levelIndex]) + " " + foundCount + "/" + objectCount,
					Decor.screenWidth / 2, Decor.screenHeight - Layout.heights[82] - Layout.heights[81] / 2, 5);
		}
		Decor.drawStatusBar(g);

		if (dialogOpen) {
			PageScroller.paint(g, -1, 16);
		} else if (!gameOver) {
			Decor.drawRightButton(g, 8);
		} else {
			// Draw result screen
			if (gameOver && endTime + Menu.delay < System.currentTimeMillis()) {
				pending.removeAllElements();
				Decor.clearPanel(g);
				Decor.drawRightButton(g, 16);

				Decor.drawHeader(g, 72, Decor.screenHeight - Layout.heights[82] - 144);
				int _cy = 72 + (Layout.heights[69] + 6);

				Decor.drawSubtitle(g, _cy, 222);
				_cy += (Layout.heights[68] + 6);
				BitmapFont.pageIndex = 0;
				Menu.scrollPos = BitmapFont.drawScrollableText(g, MainMenu.title, MainMenu.textLines2, Menu.scrollPos,
						new int[] { 0, _cy, Decor.screenWidth, Decor.screenHeight - Layout.heights[82] - 72 - Layout.heights[66] - 6 }, 5);
			}
		}
		if (showingMenu) {
			paintTitle(g);
		}
	}

	private void updateInput() {
		if (dialogOpen) {
			// -- DialogBox Input --
			if (GameCanvas.keyStates[6]) { // -- FIRE: close dialog --
				GameCanvas.keyStates[6] = false;
				dialogOpen = false;
				Menu.scrollPos = 0;
				GameCanvas.clearKeys();
				GameClock.resume();
			}
			return;
		}

		// -- Scene Input --
		int ie = 1; // base scroll speed
		if (AppBootstrap.bstEnabled) {
			// Grows by a third each frame, capped at 20. Integer division means values below 3
			// never grow.
			if ((GameCanvas.idleCounter += GameCanvas.idleCounter / 3) > 20) { GameCanvas.idleCounter = 20; }
			ie = GameCanvas.idleCounter;
		} else {
			// timed acceleration: slower at start, faster as held
			if (System.currentTimeMillis() > GameCanvas.lastKeyTime + 800) { ie = 8; }
			else if (System.currentTimeMillis() > GameCanvas.lastKeyTime + 600) { ie = 4; }
			else if (System.currentTimeMillis() > GameCanvas.lastKeyTime + 200) { ie = 2; }
		}

		// An else-if chain, so one action per frame, and direction keys win over fire.
		if (GameCanvas.keyStates[3]) {
			scrollBy(ie);
		} else if (GameCanvas.keyStates[2]) {
			scrollBy(-ie);
		} else if (GameCanvas.keyStates[0]) {
			scrollVertical(-ie);

		} else if (GameCanvas.keyStates[1]) {
			scrollVertical(ie);
		} else if (GameCanvas.keyStates[4] || GameCanvas.keyStates[7]) { // Fire: try to find an object under the cursor
			GameCanvas.keyStates[4] = false;
			GameCanvas.keyStates[7] = false;
			tryFindObject(cursorPos[0], cursorPos[1]);
		} else if (GameCanvas.keyStates[6]) {
			// Right soft key pressed: open the pause menu
			GameCanvas.keyStates[6] = false;
			GameClock.pause();
			setItems(Menu.codeSetD, 3);
			queueUnlock(5);
			if ((GameState.current.resources[14] > 0 && 0 == 0) || (Store.isEnabled() && Store.isOfferAvailable(0))) {
				setLabel(0, BitmapFont.getMessage(45) + " x" + GameState.current.resources[14]); // hint
			} else {
				removeItem(0);
			}
			if((Store.isEnabled() && Store.isOfferAvailable(0)) || GameState.current.skipCount > 0){
				setLabel(3, BitmapFont.getMessage(128) + " x" + GameState.current.skipCount);
			}else{
				removeItem(3);
			}
		} else if (GameCanvas.keyStates[11]) {
			gameOver = true;
			finishLevel();
		}
	}

	private void tryFindObject(int clickX, int clickY) {
		// ignore taps in the top HUD strip or the bottom HUD strip
		if (clickY < maxViewY || clickY > Decor.screenHeight - bottomBarHeight - 1) {
			return;
		}
		if (gameOver) {
			return;
		}
		// tapping is blocked during miss penalty
		if (penaltyUntil != 0) {
			return;
		}
		int prevFound = foundCount;

		for (int oi = 0; oi < levelObjects[levelIndex].length / 4; oi++) {
			// The click is turned into map coordinates. Only the first matching object is taken.
			if (levelObjects[levelIndex][oi * 4 + 3] != 0 && (current_obj[levelIndex] & 1 << oi) == 0
					// 10px padding on each side so objects are easier to tap
					&& pointInRect(clickX - viewPos[0], clickY - viewPos[1] - offsetY, levelObjects[levelIndex][1 + oi * 4] - 10,
							levelObjects[levelIndex][2 + oi * 4] - 10, Layout.widths[levelObjects[levelIndex][0 + oi * 4]] + 20, Layout.heights[levelObjects[levelIndex][0 + oi * 4]] + 20)) {
				// clicked this object
				current_obj[levelIndex] |= 1 << oi;
				foundCount++;
				remainingObjects--;
				Effects.slowMotion = false;
				Effects.startRings(clickX, clickY);
				queueUnlock(2);
				long now = GameClock.getElapsed();
				// five finds within 30 seconds unlock an achievement
				if (hitTimes.size() == 4) {
					if ((now - ((Long)hitTimes.elementAt(0)).longValue()) <= 30000) {
						GameState.current.fastFindsAchieved = true;
						GameState.current.checkAchievements();
					}
					hitTimes.removeElementAt(0);
				}
				hitTimes.addElement(new Long(now));
				hintX = -1;
				break;

			}
		}
		// A miss is counted only while no menu items, popups or dialog are up, so taps meant for
		// those never add a miss.
		if (prevFound == foundCount && this.itemIds == null && pending.isEmpty() && !dialogOpen) {
			// miss
			AppBootstrap.playFeedback(8);
			missCount++;
			// track miss timestamps, apply 1.5s penalty after a fourth miss within 3s
			long missNow = System.currentTimeMillis();
			if(missTimes.size() < 3){
				missTimes.addElement(new Long(missNow));
			} else {
				long old = ((Long)missTimes.elementAt(0)).longValue();
				missTimes.removeElementAt(0);
				if(missNow - old < 3000){
					penaltyUntil = missNow + 1500;
				}
				missTimes.addElement(new Long(missNow));
			}
		} else {
			AppBootstrap.playFeedback(7);
		}

		// level done?
		if (foundCount == objectCount) {
			// advance to next level
			if (!advanceLevel()) {
				gameOver = true;
				finishLevel();
			}
		}
	}

	@Override
	public final void onPointerPressed(int x, int y) {
		// While popups are queued, a tap becomes key state 4 instead of a scene tap.
		if (!pending.isEmpty()) {
			GameCanvas.keyStates[4] = true;
			return;
		}
		// Once the result panel is visible, any tap acts as the exit key.
		if (gameOver && endTime + Menu.delay < System.currentTimeMillis()) {
			GameCanvas.keyStates[6] = true;
			return;
		}

		super.onPointerPressed(x, y);
		if (dialogOpen) {
			return;
		}
		if (this.itemIds == null || !pending.isEmpty()) {
			// begin potential world drag (no click action yet; just record state)
			lastPointerX = x;
			lastPointerY = y;
			cursorPos[0] = x;
			cursorPos[1] = y;
			Menu.pointerX = x;
			Menu.pointerY = y;
			lastPointerY = y;
		}
	}

	@Override
	public final void onPointerDragged(int x, int y) {
		super.onPointerDragged(x, y);
		if (dialogOpen) {
			return;
		}
		if (this.itemIds == null || !pending.isEmpty()) {
			// drag the world
			int dx = lastPointerX - x;
			int dy = lastPointerY - y;
			viewPos[0] -= dx;
			viewPos[1] -= dy;
			// Constrain map bounds
			if (viewPos[1] > maxViewY) {
				viewPos[1] = maxViewY;
			}
			if (viewPos[0] > 0) {
				viewPos[0] = 0;
			}
			if (viewPos[0] + mapWidth < Decor.screenWidth) {
				viewPos[0] = Decor.screenWidth - mapWidth;
			}
			if (viewPos[1] + mapHeight < Decor.screenHeight - bottomBarHeight) {
				viewPos[1] = Decor.screenHeight - mapHeight - bottomBarHeight;
			}
			lastPointerX = x;
			lastPointerY = y;
			cursorPos[0] = x;
			cursorPos[1] = y;
		}
	}

	@Override
	public final void onPointerReleased(int x, int y) {

		// let super handle popup behaviors
		if (this.itemIds != null && pending.isEmpty()) {
			super.onPointerReleased(x, y);
			return;
		}
		super.onPointerReleased(x, y);
		if (dialogOpen) {
			return;
		}

		// a release close to the press point counts as a tap
		if ((x - Menu.pointerX) * (x - Menu.pointerX) + (y - Menu.pointerY) * (y - Menu.pointerY) <= 20) {
			tryFindObject(x, y);
		}
		// Reset so a later release isn't measured against a stale press.
		Menu.pointerX = -1;
	}

	public static boolean pointInRect(int x, int y, int rectX, int rectY, int rectW, int rectH) {
		if (rectX <= x && rectY <= y && rectX + rectW >= x && rectY + rectH >= y) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Move to next level that has objects to find.
	 * 
	 * @return true if a level was loaded, false if all done
	 */
	private boolean advanceLevel() {
		// Starts from levelIndex+1, so setState must set -1 first. Levels with no flag-1 objects
		// are skipped, and false means every level is used up.
		do {
			levelIndex++;
			if (levelIndex > levelObjects.length - 1) {
				return false;
			}
			foundCount = 0;
			objectCount = 0;
			for (int oi = 0; oi < levelObjects[levelIndex].length / 4; oi++) {
				// Only flag value 1 counts here, while the other loops accept any nonzero flag.
				if (levelObjects[levelIndex][oi * 4 + 3] == 1) {
					objectCount++;
				}
			}
		} while (objectCount == 0);
		return true;
	}

	@Override
	public final boolean onConfirm(int ctx, int msgType, int result) {
		if (msgType == 3) {

			switch (result) {
			case -1:
				GameClock.resume();
				return true;
			case 114: { // show help text panel
				dialogOpen = true;
				Menu.scrollPos = 0;
				GameClock.pause();
				MainMenu.title = BitmapFont.getMessage(924);
				MainMenu.textLines2 = BitmapFont.wrapMessage(924, Decor.screenWidth);
				int _pt = 24 + Layout.heights[69] + 6;
				int _pb = Decor.screenHeight - Layout.heights[82] - 24 - Layout.heights[66] - 6;
				PageScroller.prepare(0, _pt, Decor.screenWidth, _pb - _pt, MainMenu.title, 1, 114);
				return true;
			}
			case 128: // skip the scene
				if (GameState.current.skipCount > 0) {
					// Skipping still runs finishLevel, so the scene is scored with the objects
					// found so far.
					GameState.current.skipCount--;
					GameState.current.save();
					gameOver = true;
					finishLevel();
					return true;
				} else {
					showMessage(6);
					return true;
				}
			case 113: // open options menu
				{
					setItems(Menu.codeSetE, 10);
					this.removeItem(1);
					return false;
				}
			case 45: // reveal next object
				// The hint is spent before the search, even if no unfound object remains.
				// hintsUsed rises only when one is found.
				if (GameState.current.resources[14] > 0 && 0 == 0) {
					GameState.current.resources[14]--;
					usedHint = true;
					for (int oi = 0; oi < levelObjects[levelIndex].length / 4; oi++) {
					if (levelObjects[levelIndex][oi * 4 + 3] != 0 && (current_obj[levelIndex] & 1 << oi) == 0) {
						hintX = levelObjects[levelIndex][1 + oi * 4] + 1 + viewPos[0] - cursorPos[0] + Layout.widths[levelObjects[levelIndex][0 + oi * 4]] / 2;
						hintY = levelObjects[levelIndex][2 + oi * 4] + 1 + viewPos[1] + offsetY - cursorPos[1] + Layout.heights[levelObjects[levelIndex][0 + oi * 4]] / 2;
						hintIndex = oi;
						hintStartTime = System.currentTimeMillis();
						GameState.current.hintsUsed++;
						break;
						}
				}
					GameClock.resume();
					return true;
				} else if(!(GameState.current.resources[14] > 0 && 0 == 0)){
					if (Store.isEnabled() && Store.isOfferAvailable(0)) {
						showMessage(0);
						return true;
					}
				}
				return true;
			case 117:
				showingMenu = true;
				GameClock.pause();
				return true;
			default:
				return true;
			}
		} else if (msgType == 10) { // options menu
			switch (result) {
			case -1: // back to the pause menu
				setItems(Menu.codeSetD, 3);
				if ((GameState.current.resources[14] > 0 && 0 == 0) || (Store.isEnabled() && Store.isOfferAvailable(0))) {
					setLabel(0, BitmapFont.getMessage(45) + " " + GameState.current.resources[14]);
				} else {
					removeItem(0);
				}
				if((Store.isEnabled() && Store.isOfferAvailable(0)) || GameState.current.skipCount > 0){
					setLabel(3, BitmapFont.getMessage(128) + " x" + GameState.current.skipCount);
				}else{
					removeItem(3);
				}
				return false;
			case -2:
				AppBootstrap.toggleSound();
				return false;
			case -4:
				GameState.current.hintsEnabled = !GameState.current.hintsEnabled;
				return false;
			}
			return false;
		}
		return true;
	}

	@Override
	public final int[] buildItems() {
		return new int[] { 4 };
	}

	/**
	 * The cursor moves freely until it is 20 px from an edge. Then the map scrolls while it still
	 * covers the screen, and once the map is exhausted the cursor goes on, held to
	 * 0..screenWidth-1.
	 */
	private void scrollBy(int delta ) {
		if (delta > 0) {
			if (cursorPos[0] + delta < Decor.screenWidth - 20) {
				cursorPos[0] += delta;
			} else if (viewPos[0] + mapWidth - delta >= Decor.screenWidth) {
				viewPos[0] -= delta;
			} else if (cursorPos[0] < Decor.screenWidth - 1) {
				cursorPos[0] = Math.min(Decor.screenWidth - 1, cursorPos[0] + delta);
			}
		} else {
			int m = -delta;
			if (cursorPos[0] - m <= 20) {
				// The map scrolls only while viewPos[0] stays at or below 0.
				if (viewPos[0] < -m) {
					viewPos[0] += m;
				} else if (cursorPos[0] > 0) {
					cursorPos[0] = Math.max(0, cursorPos[0] - m);
				}
			} else {
				cursorPos[0] -= m;
			}
		}
	}

	private void scrollVertical(int delta) {
		if (delta < 0) {
			int m = -delta;
			// Moving up keeps the cursor 20 px below the top bar, then scrolls the map until
			// viewPos[1] would pass maxViewY.
			if (cursorPos[1] - m > maxViewY + 20) {
				cursorPos[1] -= m;
			} else if (viewPos[1] < maxViewY - m) {
				viewPos[1] += m;
			} else if (cursorPos[1] > maxViewY) {
				cursorPos[1] = Math.max(maxViewY, cursorPos[1] - m);
			}
		} else {
			// Moving down: mirror of scrollBy
			if (cursorPos[1] + delta >= Decor.screenHeight - 20 - bottomBarHeight) {
				// Near bottom edge: try to scroll the map first
				if (viewPos[1] + mapHeight - delta >= Decor.screenHeight - bottomBarHeight) {
					viewPos[1] -= delta;
				} else if (cursorPos[1] < Decor.screenHeight - bottomBarHeight - 1) {
					cursorPos[1] = Math.min(Decor.screenHeight - bottomBarHeight - 1, cursorPos[1] + delta);
				}
			} else {
				cursorPos[1] += delta;
			}
		}
	}

	private void finishLevel() {
		AppBootstrap.playFeedback(1);
		endTime = System.currentTimeMillis(); // the result panel is shown after a short delay from this time

		if(!usedHint){
			GameState.current.sceneWithoutHint = true;
		}
		scoreBonus = 0;
		// time bonus
		if (totalObjects - (int) GameClock.getElapsed() / 10000 > 0) {
			scoreBonus += 10 * (totalObjects - (int) GameClock.getElapsed() / 10000);
		}
		// few misses achievement
		if(missCount <=3 ){
			GameState.current.fewMissesAchieved = true;
		}
		GameState.current.checkAchievements();

		// score calc
		if (totalObjects - (missCount << 2) > 0) {
			scoreBonus += 20 * (totalObjects - (missCount << 2));
		}
		scoreBonus += totalObjects * 20;
		GameState.current.totalScore += scoreBonus;

		// The second call's result decides whether the result panel waits longer. The loop reads
		// 43 entries, so the array must have at least that many.
		boolean[] result = GameState.current.checkAchievements();
		for (int ai = 0; ai < 43; ai++) {
			if (result[ai]) {
				Menu.delay = 4000;
				break;
			}
		}
		resultText = GameClock.formatTime(); // result formatted text
		String title;

		title = "" + BitmapFont.getMessage(223);
		title = title + " " + resultText + "^";
		title = title + BitmapFont.getMessage(224);
		title = title + " " + totalObjects + "^";
		title = title + BitmapFont.getMessage(225);
		title = title + " " + missCount + "^";
		title = title + BitmapFont.getMessage(232);
		title = MainMenu.title = title + " " + scoreBonus;
		MainMenu.textLines2 = BitmapFont.wrapText(title, Decor.screenWidth);
	}

	@Override
	public final void onActivate() {
		// Returns early when an overlay, the result screen or a menu is already up, so no second
		// pause menu is opened.
		if (dialogOpen || showingMenu || gameOver || this.itemIds != null) {
			return;
		}
		GameClock.pause();
		GameCanvas.clearKeys();
		setItems(Menu.codeSetD, 3);
		if ((GameState.current.resources[14] > 0 && 0 == 0) || (Store.isEnabled() && Store.isOfferAvailable(0))) {
			setLabel(0, BitmapFont.getMessage(45) + " x" + GameState.current.resources[14]);
		} else {
			removeItem(0);
		}
		if((Store.isEnabled() && Store.isOfferAvailable(0)) || GameState.current.skipCount > 0){
			setLabel(3, BitmapFont.getMessage(128) + " x" + GameState.current.skipCount);
		}else{
			removeItem(3);
		}
	}
}
