/*
 * Runs the world map screen: a draggable map image with stage nodes, a focus that moves among
 * those nodes, a horizontal strip of entries for the focused stage, and overlay panels for pending
 * rules, stage results and a text popup. setState picks the stage and its hub node id. onInit runs
 * each pass and reads the key flags in GameCanvas.keyStates, and the pointer handlers turn touches
 * into those same flags or into focus and scroll changes. Choosing an entry goes through scrollBy
 * or cycleNode to loadNode, which records a target screen and a follow-up node id in
 * pendingNodeId. onInit then saves GameState and switches screen, and groupOf maps the follow-up
 * id back to its stage hub. All drawing happens in clearBackground, which paints the map and then
 * one overlay chosen by the same flags onInit checks.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends Menu, so while the inherited item list (itemIds) is shown, the pointer handlers here
 * return early and leave input to it.
 */
public final class MapScreen extends Menu {
	/**
	 * Row of nodeTable shown in the strip and also the last selectable strip index, since the
	 * strip holds items 0..maxNode. It equals the stage in setState and for the current stage
	 * node, or an earlier stage index when an older stage node is opened.
	 */
	private int maxNode;
	/**
	 * True while the entry strip is shown; onInit then routes keys to strip selection, and key 6
	 * leaves the strip.
	 */
	private boolean mapMode;
	/**
	 * Selected strip item, kept within 0..maxNode by the key handlers and within the visible
	 * window by clampScroll.
	 */
	private int selectedIndex4;
	/**
	 * Strip item pressed while it was already selected; releasing on it activates the item, and
	 * moving more than 5 px cancels it. -1 when no tap is armed.
	 */
	private int tappedIndex;
	/**
	 * Screen x of strip item 0; item i starts at scrollX + i * itemSpacing. After clampScroll it
	 * is never above scrollMin.
	 */
	private static int scrollX;
	/**
	 * Left edge of the strip's clip window; items are only visible between scrollMin and
	 * scrollMax.
	 */
	private static int scrollMin;
	/**
	 * Width of one strip slot: the item tile width plus 4 px of gap.
	 */
	private static int itemSpacing;
	/**
	 * Set to scrollMin plus as many slots as fit, capped at the item count, so a short strip gets
	 * a narrower window.
	 */
	private static int scrollMax;
	/**
	 * Last pointer x seen during a strip drag; -1 means the press did not land on a strip item, so
	 * drags are ignored.
	 */
	private static int dragStartX;
	/**
	 * Pointer x where the current strip press began, used for the 5 px tap tolerance.
	 */
	private static int tapStartX;
	/**
	 * Top of the strip frame tiles, 72 px plus panelMargin above the screen bottom.
	 */
	private static int panelY;
	/**
	 * Top of the filled strip band, below the frame tile; also the top of the touch band for strip
	 * presses.
	 */
	private static int panelTop;
	/**
	 * Band height: item tile height plus highlightInset above and below.
	 */
	private static int panelHeight;
	/**
	 * How many strip items fit across the screen after leaving room for the two arrow tiles;
	 * computed once at class load.
	 */
	private static int visibleItems;
	/**
	 * Pairs per strip position: entry 2i is the tile drawn for item i and entry 2i+1 the text id
	 * shown above it when selected. Seven pairs cover items 0 to 6.
	 */
	private static int[] nodeSpriteIds;
	/**
	 * Caption text id for each stage, shown in the bottom bar when the focus is on a stage node.
	 */
	private static int[] markerSpriteIds;
	/**
	 * Caption for each stage's side node; stages 0 and 1 hold -1 because focus never reaches part
	 * 1 there.
	 */
	private static int[] sideMarkerSpriteIds;
	/**
	 * Static copy of the stage set by setState, read by openResult and by the info-close handling
	 * in onInit.
	 */
	public static int currentStage;
	private Image mapImage;
	/**
	 * Node id the map is at, copied from pendingNodeId on each onInit pass. Static so it survives
	 * screen switches; -1 means unset, and setState replaces it with the stage hub.
	 */
	private static int currentNodeId;
	/**
	 * Node id to adopt on the next pass: a follow-up id written by loadNode, or the hub id from
	 * groupOf after a screen switch.
	 */
	private static int pendingNodeId;
	private boolean hasEntered;
	/**
	 * Set when every rule is already satisfied, so the result panel opens even if applyRules
	 * reports nothing; cleared again in the same pass.
	 */
	public static boolean forceAction;
	/**
	 * Rule info overlay; keys 2 and 3 page through infoTexts while it is open.
	 */
	private boolean infoOpen;
	/**
	 * Text popup opened by menu item 114 and driven by PageScroller.
	 */
	private boolean popupOpen;
	/**
	 * Set by entry 1007000; while it is set, scrollBy returns without acting.
	 */
	private boolean pendingBonus;
	/**
	 * Stage result overlay; closing it with key 6 picks the stage's follow-on screen.
	 */
	private boolean resultOpen;
	/**
	 * Message ids from RuleSet.collectPending: entry 0 is the title and entry 2p + 2 the text of
	 * page p, so there are length / 2 - 1 pages.
	 */
	private int[] infoTexts;
	private int infoPage;
	/**
	 * Last pointer position in the map view, used to pan by the drag delta.
	 */
	private int touchStartX;
	private int touchStartY;
	/**
	 * On-screen offset of the map image; StoryData node coordinates are added to it when drawing
	 * and subtracted from touches.
	 */
	private int mapY;
	private int mapX;
	/**
	 * Focused map element: 0 is the current stage node, 1 its side node, 2 the story node, and f
	 * >= 3 the earlier stage node state + 2 - f. Example: at stage 4, f = 3 is stage 3 and f = 6
	 * is stage 0.
	 */
	private int focusPart;
	/**
	 * 0 right after setState, 1 once a pass ends with no target screen, and 2 after the rule check
	 * has run; the rule check runs on a pass where it is 1.
	 */
	private int autoState;
	/**
	 * Rotation counter shared by all stages in cycleNode, incremented before each use.
	 */
	private static int cycleCounter;
	/**
	 * Entry ids the strip dispatches: row r belongs to stage r, and strip item i sends
	 * nodeTable[maxNode][i] to scrollBy.
	 */
	private static int[][] nodeTable;
	/**
	 * Screen and sub-screen to switch to at the end of an onInit pass; -1 in either means stay.
	 */
	private int targetScreen;
	private int targetSubScreen;
	/**
	 * Vertical gap between the band edge and the selection highlight.
	 */
	private static int highlightInset;
	/**
	 * Level resource name set by loadNode for level entries and reset to empty for every other
	 * node.
	 */
	public static String levelName;
	/**
	 * Height kept free at the screen bottom, subtracted when placing the strip and the info
	 * window.
	 */
	private static int panelMargin;

	static {
		// Both drag markers start at -1, meaning no strip press is in progress.
		MapScreen.dragStartX = -1;
		MapScreen.tapStartX = -1;
		// Runs when the class is first loaded, so Decor.screenWidth and the Layout tables must
		// already be set. Example: width 240, heights[46] 16 and widths[175] 40 give (240 - 36) /
		// 40 = 5 items.
		MapScreen.visibleItems = (Decor.screenWidth - 2 * (Layout.heights[46] + 2)) / Layout.widths[175];
		MapScreen.nodeSpriteIds = new int[] { 182, 150, 181, 151, 175, 152, 178, 153, 177, 154, 180, 155, 176, 156 };
		MapScreen.markerSpriteIds = new int[] { 158, 159, 160, 161, 162, 163, 164 };
		MapScreen.sideMarkerSpriteIds = new int[] { -1, -1, 165, 166, 167, 168, 169 };
		// -1 lets setState install the stage hub on the first entry.
		MapScreen.currentNodeId = -1;
		MapScreen.pendingNodeId = -1;
		MapScreen.cycleCounter = 0;
		// Row r has r + 2 ids, and each of them is a level or event id with its own case in
		// loadNode.
		MapScreen.nodeTable = new int[][] {
			{ 2069000, 2068000 },
			{ 2071000, 2072000, 2073000 },
			{ 2076000, 2075000, 2080000, 2078000 },
			{ 2094000, 2082000, 2081000, 2083000, 2085000 },
			{ 2088000, 2087000, 2090000, 2091000, 2093000, 2086000 },
			{ 2113000, 2096000, 2095000, 2100000, 2097000, 2102000, 2101000 },
			{ 2109000, 2111000, 2108000, 2104000, 2107000, 2103000, 2106000, 2110000 }
		};
		int[] upperIds = { 7022000, 7023000, 7024000, 7025000, 7026000, 7027000, 7028000, 7029000, 7030000, 7021000 };
		int[] lowerIds = { 7010000, 7011000, 7012000, 7013000, 7014000, 7015000, 7016000, 7017000, 7018000, 7009000 };
		MapScreen.levelName = "";
		MapScreen.panelMargin = Layout.heights[82];
	}

	/**
	 * Starts with no overlays, focus on the current stage node and no target screen; the stage
	 * itself is chosen later by setState.
	 */
	public MapScreen() {
		this.maxNode = 0;
		this.mapMode = false;
		this.selectedIndex4 = 0;
		this.tappedIndex = -1;
		this.hasEntered = false;

		this.infoOpen = false;
		this.popupOpen = false;
		this.pendingBonus = false;
		this.resultOpen = false;
		this.infoTexts = null;
		this.infoPage = 0;
		this.touchStartX = -1;
		this.touchStartY = -1;
		this.focusPart = 0;
		this.autoState = 0;
		int[] allNodeIds = { 1010000, 1008000, 1007000, 1011000, 1009000, 2067000, 2068000, 2069000, 2070000, 2071000, 2072000,
				2073000, 2074000, 2075000, 2076000, 2077000, 2078000, 2079000, 2080000, 2081000, 2082000, 2083000,
				2084000, 2085000, 2086000, 2087000, 2088000, 2089000, 2090000, 2091000, 2092000, 2093000, 2094000,
				2113000, 2095000, 2096000, 2097000, 2098000, 2099000, 2100000, 2101000, 2102000, 2103000, 2104000,
				2105000, 2106000, 2107000, 2108000, 2109000, 2110000, 2111000, 2112000 };
		this.targetScreen = -1;
		this.targetSubScreen = -1;
		try {
			// Loads the map picture from the jar; if that throws, the stack trace is printed and
			// mapImage stays null.
			this.mapImage = Image.createImage("/map.jpg");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enters stage state: calls AppBootstrap.playSound(0, -1) unless mutedOnStart is set, resets
	 * focus and autoState, makes sure both node ids hold at least the stage hub, then prepares the
	 * stage, queues unlock 37 and centers the map on the current stage node.
	 */
	@Override
	public final void setState(int state) {
		if (!AppBootstrap.mutedOnStart) {
			AppBootstrap.playSound(0, -1);
		}
		this.autoState = 0;
		this.focusPart = 0;
		this.maxNode = state;
		super.setState(state);
		// Re-entering the same stage keeps its satisfied flags; a new stage gets one false flag
		// per rule in Layout.rules[state].
		if (GameState.current.stageIndex != state) {
			GameState.current.satisfied = new boolean[Layout.rules[state].length];
			GameState.current.stageIndex = state;
		}
		MapScreen.currentStage = state;
		// Stages 3 and up call SdkMain.clearState on every entry.
		if (state > 2) {
			SdkMain.clearState();
		}
		switch (state) {
		case 0: {
			// Only an unset (-1) id is replaced, so a node id carried back through groupOf is
			// kept. The stage hubs are 2020000, 2023000, 2027000, 2032000, 2045000, 2051000 and
			// 2065000 for stages 0 to 6.
			if (MapScreen.currentNodeId == -1) {
				MapScreen.currentNodeId = 2020000;
			}
			if (MapScreen.pendingNodeId == -1) {
				MapScreen.pendingNodeId = 2020000;
			}
			// Stage 0 extra: when resources[0] exceeds 2 while progress[1] is still 0, passes 12
			// and 1000 to Menu.armRepeat.
			if (GameState.current.resources[0] > 2 && GameState.current.progress[1] == 0) {
				Menu.armRepeat(12, 1000);
				break;
			}
			break;
		}
		case 1: {
			if (MapScreen.currentNodeId == -1) {
				MapScreen.currentNodeId = 2023000;
			}
			if (MapScreen.pendingNodeId == -1) {
				MapScreen.pendingNodeId = 2023000;
			}
			// Stage 1 extra: queues unlock 39 once resources[0] is at least 20 and resources[1] is
			// above 10.
			if (GameState.current.resources[0] >= 20 && GameState.current.resources[1] > 10) {
				this.queueUnlock(39);
				break;
			}
			break;
		}
		case 2: {
			if (MapScreen.currentNodeId == -1) {
				MapScreen.currentNodeId = 2027000;
			}
			if (MapScreen.pendingNodeId == -1) {
				MapScreen.pendingNodeId = 2027000;
				break;
			}
			break;
		}
		case 3: {
			if (MapScreen.currentNodeId == -1) {
				MapScreen.currentNodeId = 2032000;
			}
			if (MapScreen.pendingNodeId == -1) {
				MapScreen.pendingNodeId = 2032000;
				break;
			}
			break;
		}
		case 4: {
			if (MapScreen.currentNodeId == -1) {
				MapScreen.currentNodeId = 2045000;
			}
			if (MapScreen.pendingNodeId == -1) {
				MapScreen.pendingNodeId = 2045000;
				break;
			}
			break;
		}
		case 5: {
			if (MapScreen.currentNodeId == -1) {
				MapScreen.currentNodeId = 2051000;
			}
			if (MapScreen.pendingNodeId == -1) {
				MapScreen.pendingNodeId = 2051000;
				break;
			}
			break;
		}
		case 6: {
			if (MapScreen.currentNodeId == -1) {
				MapScreen.currentNodeId = 2065000;
			}
			if (MapScreen.pendingNodeId == -1) {
				MapScreen.pendingNodeId = 2065000;
				break;
			}
			break;
		}
		}
		this.hasEntered = false;
		this.state = state;
		GameState.current.prepareStage();
		this.queueUnlock(37);
		// centerMap reads focusPart and state, both set above, so it runs last.
		this.centerMap();
	}

	/**
	 * Per-pass update. It handles at most one navigation key per pass, in priority order: the
	 * popup, then the plain map or strip when no panel is open, then paging and closing of the
	 * info or result panel. After input it runs the stage rule check, switches screen if a target
	 * is set, and otherwise starts the stage intro once.
	 */
	@Override
	public final void onInit() {
		// Key state 11 is consumed and adds 50 to each of the first 14 resource counters.
		if (GameCanvas.keyStates[11]) {
			GameCanvas.keyStates[11] = false;
			for (int i = 0; i < 14; ++i) {
				GameState.current.resources[i] += 50;
			}
		}
		// With the popup open only key 6 matters: it closes the popup, resets the text scroll and
		// clears all pending keys.
		if (this.popupOpen) {
			if (GameCanvas.keyStates[6]) {
				GameCanvas.keyStates[6] = false;
				this.popupOpen = false;
				Menu.scrollPos = 0;
				GameCanvas.clearKeys();
			}
		} else if (!this.infoOpen && !this.resultOpen) {
			if (this.mapMode) {
				if (GameCanvas.keyStates[6]) {
					GameCanvas.keyStates[6] = false;
					this.mapMode = false;
				} else if (GameCanvas.keyStates[4] || GameCanvas.keyStates[7]) {
					GameCanvas.keyStates[4] = false;
					GameCanvas.keyStates[7] = false;
					this.scrollBy(MapScreen.nodeTable[this.maxNode][this.selectedIndex4]);
				} else if (GameCanvas.keyStates[2]) {
					GameCanvas.keyStates[2] = false;
					if (this.selectedIndex4 > 0) {
						--this.selectedIndex4;
					}
					// If the newly selected item sticks out of the window, the strip scrolls so
					// that item sits at the left edge, then clamps and snaps. Example: spacing 44,
					// scrollMin 24 and selection 3 give scrollX 24 - 132 = -108.
					if (MapScreen.scrollX + this.selectedIndex4 * MapScreen.itemSpacing < MapScreen.scrollMin
							|| MapScreen.scrollX + (this.selectedIndex4 + 1) * MapScreen.itemSpacing > MapScreen.scrollMax) {
						MapScreen.scrollX = MapScreen.scrollMin - this.selectedIndex4 * MapScreen.itemSpacing;
						this.clampScroll();
						snapScroll();
					}
				} else if (GameCanvas.keyStates[3]) {
					GameCanvas.keyStates[3] = false;
					if (this.selectedIndex4 < this.maxNode) {
						++this.selectedIndex4;
					}
					if (MapScreen.scrollX + this.selectedIndex4 * MapScreen.itemSpacing < MapScreen.scrollMin
							|| MapScreen.scrollX + (this.selectedIndex4 + 1) * MapScreen.itemSpacing > MapScreen.scrollMax) {
						// Moving right instead aligns the selected item's right edge with
						// scrollMax. Example: selection 3, scrollMax 156 and spacing 44 give 156 -
						// 176 = -20.
						MapScreen.scrollX = MapScreen.scrollMax - (this.selectedIndex4 + 1) * MapScreen.itemSpacing;
						this.clampScroll();
						snapScroll();
					}
				}
			} else if (GameCanvas.keyStates[7]) {
				GameCanvas.keyStates[7] = false;
				this.cycleNode();
			} else if (GameCanvas.keyStates[4]) {
				GameCanvas.keyStates[4] = false;
				// Key 4 on the current or an earlier stage node opens the strip for that stage, so
				// the strip lists items 0..maxNode of that stage's nodeTable row. The side and
				// story nodes instead dispatch their single StoryData entry.
				if (this.focusPart == 0 || this.focusPart > 2) {
					this.maxNode = this.state;
					if (this.focusPart > 2) {
						this.maxNode = this.state + 2 - this.focusPart;
					}
					this.mapMode = true;
					// The strip geometry is rebuilt on every opening. Example: widths[46] 16,
					// widths[175] 40, maxNode 2 and visibleItems 5 give scrollMin 24, spacing 44
					// and scrollMax 24 + 44 * 3 = 156.
					MapScreen.scrollMin = Layout.widths[46] + 8;
					MapScreen.itemSpacing = Layout.widths[175] + 4;
					MapScreen.scrollMax = MapScreen.scrollMin + MapScreen.itemSpacing * Math.min(MapScreen.visibleItems, this.maxNode + 1);
					this.selectedIndex4 = 0;
					MapScreen.scrollX = MapScreen.scrollMin;
					// The band sits 72 px plus panelMargin above the screen bottom; panelTop skips
					// the frame tile of height heights[70].
					MapScreen.panelY = Decor.screenHeight - MapScreen.panelMargin - 72;
					MapScreen.panelTop = Decor.screenHeight - MapScreen.panelMargin - 72 + Layout.heights[70];
					MapScreen.highlightInset = 4;
					MapScreen.panelHeight = Layout.heights[175] + (MapScreen.highlightInset << 1);
					this.queueUnlock(11);
				} else if (this.focusPart == 1) {
					this.scrollBy(StoryData.sideNodeIds[this.state]);
				} else {
					this.scrollBy(StoryData.storyOffsets[this.state]);
				}
			} else if (GameCanvas.keyStates[6]) {
				// Key 6 opens the in-game menu as list 1; stage 0 drops its first item.
				GameCanvas.keyStates[6] = false;
				this.setItems(Menu.codeSetA, 1);
				if (this.state == 0) {
					this.removeItem(0);
				}
			} else if (GameCanvas.keyStates[2]) {
				// Left moves focus backwards through the cycle 0, 1, 2, 3 .. state + 2. Part 1 is
				// skipped for stages 0 and 1, and from 0 the focus wraps to state + 2, the stage 0
				// node.
				GameCanvas.keyStates[2] = false;
				if (this.focusPart > 2 || this.focusPart == 1) {
					--this.focusPart;
				} else if (this.focusPart == 2) {
					if (this.state > 1) {
						this.focusPart = 1;
					} else {
						this.focusPart = 0;
					}
				} else {
					this.focusPart = 2 + this.state;
				}
				// Once progress[18] is 2 at stage 6, the side and story nodes are hidden, so focus
				// landing on them falls back to 0 when moving left or to 3 when moving right.
				if (this.state == 6 && GameState.current.progress[18] == 2 && (this.focusPart == 1 || this.focusPart == 2)) {
					this.focusPart = 0;
				}
				this.centerMap();
			} else if (GameCanvas.keyStates[3]) {
				GameCanvas.keyStates[3] = false;
				// Right steps forward and wraps from state + 2 to 0. Example: stage 1 cycles 0, 2,
				// 3, 0.
				if (this.focusPart > 0 && this.focusPart < 2 + this.state) {
					++this.focusPart;
				} else if (this.focusPart == 0) {
					if (this.state > 1) {
						this.focusPart = 1;
					} else {
						this.focusPart = 2;
					}
				} else {
					this.focusPart = 0;
				}
				if (this.state == 6 && GameState.current.progress[18] == 2 && (this.focusPart == 1 || this.focusPart == 2)) {
					this.focusPart = 3;
				}
				this.centerMap();
			}
		} else if (GameCanvas.keyStates[2]) {
			GameCanvas.keyStates[2] = false;
			// Paging exists only when infoTexts holds more than the title pair. Example: 8 ids
			// give 3 pages, and left from page 0 jumps to 8 / 2 - 2 = 2.
			if (this.infoOpen && this.infoTexts.length > 2) {
				if (this.infoPage > 0) {
					--this.infoPage;
				} else {
					this.infoPage = this.infoTexts.length / 2 - 2;
				}
			}
		} else if (GameCanvas.keyStates[3]) {
			GameCanvas.keyStates[3] = false;
			if (this.infoOpen && this.infoTexts.length > 2) {
				// Right wraps by the page count: with 3 pages, page 2 goes to 0.
				++this.infoPage;
				this.infoPage %= this.infoTexts.length / 2 - 1;
			}
		} else if (GameCanvas.keyStates[6]) {
			GameCanvas.keyStates[6] = false;
			// Closing the info panel triggers a follow-up for the stage: unlock 8 at stage 0, or
			// ids 38 or 40 through Menu.armRepeat at stages 1 and 2, the latter only while
			// hintShown[40] is false.
			if (this.infoOpen) {
				this.infoOpen = false;
				if (MapScreen.currentStage == 0) {
					this.queueUnlock(8);
				} else if (MapScreen.currentStage == 1) {
					Menu.armRepeat(38, 1000);
				} else if (MapScreen.currentStage == 2 && !GameState.current.hintShown[40]) {
					Menu.armRepeat(40, 1000);
				}
			} else {
				// Closing the result panel selects screen 5 with a sub-screen per stage (4, 9, 17,
				// 27, 36, 46, 54); the switch itself happens further down this same pass.
				this.resultOpen = false;
				switch (this.state) {
				case 0: {
					this.targetScreen = 5;
					this.targetSubScreen = 4;
					break;
				}
				case 1: {
					this.targetScreen = 5;
					this.targetSubScreen = 9;
					break;
				}
				case 2: {
					this.targetScreen = 5;
					this.targetSubScreen = 17;
					break;
				}
				case 3: {
					this.targetScreen = 5;
					this.targetSubScreen = 27;
					break;
				}
				case 4: {
					this.targetScreen = 5;
					this.targetSubScreen = 36;
					break;
				}
				case 5: {
					this.targetScreen = 5;
					this.targetSubScreen = 46;
					break;
				}
				case 6: {
					this.targetScreen = 5;
					this.targetSubScreen = 54;
					break;
				}
				}
			}
		}
		// While a panel is open the rest of the pass is skipped, so no rule check or screen switch
		// happens behind it.
		if (this.resultOpen || this.infoOpen) {
			return;
		}
		if (this.popupOpen) {
			PageScroller.update();
			return;
		}
		if (!this.hasEntered) {
			this.hasEntered = true;
		}
		// Adopts the node chosen by loadNode or groupOf; scrollBy tests this value to see whether
		// the map is at a stage hub.
		MapScreen.currentNodeId = MapScreen.pendingNodeId;
		// The rule check runs when the map is at the current stage's hub with that stage's
		// progress flag at 1, or on a pass where autoState is 1, unless progress[18] is 2. The
		// flag indices are 0, 2, 4, 7, 10, 13 and 16 for stages 0 to 6.
		if ((GameState.current.progress[18] != 2
			&& (
				(MapScreen.currentNodeId == 2020000 && GameState.current.progress[0] == 1)
				|| (MapScreen.currentNodeId == 2023000 && GameState.current.progress[2] == 1)
				|| (MapScreen.currentNodeId == 2027000 && GameState.current.progress[4] == 1)
				|| (MapScreen.currentNodeId == 2032000 && GameState.current.progress[7] == 1)
				|| (MapScreen.currentNodeId == 2045000 && GameState.current.progress[10] == 1)
				|| (MapScreen.currentNodeId == 2051000 && GameState.current.progress[13] == 1)
				|| (MapScreen.currentNodeId == 2065000 && GameState.current.progress[16] == 1)))
				|| (this.autoState == 1 && GameState.current.progress[18] != 2)) {
			// An all-satisfied rule set forces a panel even when applyRules returns false.
			// applyRules is still always called in the test below, because || only skips
			// forceAction.
			if (RuleSet.allSatisfied()) {
				MapScreen.forceAction = true;
			}
			if (RuleSet.applyRules() || MapScreen.forceAction) {
				// Unmet rules open the info panel, with unlock 7 at stage 0 while hint 7 is
				// unshown; a fully met set opens the result panel at every stage.
				if (!RuleSet.allSatisfied()) {
					this.openInfo();
					if (MapScreen.currentStage == 0 && !GameState.current.hintShown[7]) {
						this.queueUnlock(7);
					}
				} else {
					MapScreen.forceAction = false;
					switch (this.state) {
					case 0: {
						this.openResult();
						break;
					}
					case 1: {
						this.openResult();
						break;
					}
					case 2: {
						this.openResult();
						break;
					}
					case 3: {
						this.openResult();
						break;
					}
					case 4: {
						this.openResult();
						break;
					}
					case 5: {
						this.openResult();
						break;
					}
					case 6: {
						this.openResult();
						break;
					}
					}
				}
			}
			// Moving autoState to 2 keeps the entry-triggered check from repeating.
			MapScreen.forceAction = false;
			this.autoState = 2;
		}
		// Any target set during this pass, by keys, pointers or the result panel, is applied here
		// after saving. groupOf maps the follow-up id to its stage hub; for a hub id it returns
		// -1, which setState replaces with the hub when it next runs.
		if (this.targetScreen != -1 && this.targetSubScreen != -1) {
			GameState.current.save();
			ScreenManager.setScreen(this.targetScreen, this.targetSubScreen);
			MapScreen.pendingNodeId = groupOf(MapScreen.currentNodeId);
			return;
		}
		// -10 marks a stage intro as started so it is only played once
		switch (this.state) {
		// The intro ids are 2067000, 2070000, 2074000, 2079000, 2092000, 2098000 and 2112000;
		// their screen switch waits for the next pass because the target check above has already
		// run.
		case 0: {
			if (GameState.current.progress[0] == 0) {
				GameState.current.progress[0] = -10;
				this.loadNode(2067000);
			}
			break;
		}
		case 1: {
			if (GameState.current.progress[2] == 0) {
				GameState.current.progress[2] = -10;
				this.loadNode(2070000);
			}
			break;
		}
		case 2: {
			if (GameState.current.progress[4] == 0) {
				GameState.current.progress[4] = -10;
				this.loadNode(2074000);
			}
			break;
		}
		case 3: {
			if (GameState.current.progress[7] == 0) {
				GameState.current.progress[7] = -10;
				this.loadNode(2079000);
			}
			break;
		}
		case 4: {
			if (GameState.current.progress[10] == 0) {
				GameState.current.progress[10] = -10;
				this.loadNode(2092000);
			}
			break;
		}
		case 5: {
			if (GameState.current.progress[13] == 0) {
				GameState.current.progress[13] = -10;
				this.loadNode(2098000);
			}
			break;
		}
		case 6: {
			if (GameState.current.progress[16] == 0) {
				GameState.current.progress[16] = -10;
				this.loadNode(2112000);
			}
			break;
		}
		}
		// autoState advances only on a pass that set no target, so the rule check runs on a later
		// pass than any intro launch.
		if (this.autoState == 0 && this.targetScreen == -1) {
			this.autoState = 1;
		}
		// Reached only on passes with no open panel and no screen switch.
		super.onInit();
	}

	/**
	 * Picks the entry for key 7 or entry 1009000: first any unplayed one-off event of the stage,
	 * found through its progress flags, otherwise the next entry of a fixed rotation whose last
	 * slot, 1011000, leads to screen 10. Stage 0 has no rotation and chooses between 2068000 and
	 * 2069000 by progress[1] and resources[0].
	 */
	private void cycleNode() {
		switch (this.state) {
		case 0: {
			if (GameState.current.progress[1] == 0 && GameState.current.resources[0] > 0) {
				this.loadNode(2068000);
				break;
			}
			this.loadNode(2069000);
			break;
		}
		case 1: {
			if (GameState.current.progress[3] == 0) {
				this.loadNode(2073000);
				break;
			}
			// Pre-increment: with cycleCounter at 0 the first pick is case 1 (2072000). The
			// counter is shared across stages, so the starting point depends on earlier use.
			switch (++MapScreen.cycleCounter % 3) {
			case 0: {
				this.loadNode(2071000);
				break;
			}
			case 1: {
				this.loadNode(2072000);
				break;
			}
			case 2: {
				this.loadNode(1011000);
				break;
			}
			}
			break;
		}
		case 2: {
			if (GameState.current.progress[5] == 0) {
				this.loadNode(2077000);
				break;
			}
			if (GameState.current.progress[6] == 0) {
				this.loadNode(2078000);
				break;
			}
			switch (++MapScreen.cycleCounter % 4) {
			case 0: {
				this.loadNode(2076000);
				break;
			}
			case 1: {
				this.loadNode(2075000);
				break;
			}
			case 2: {
				this.loadNode(2080000);
				break;
			}
			case 3: {
				this.loadNode(1011000);
				break;
			}
			}
			break;
		}
		case 3: {
			if (GameState.current.progress[8] == 0) {
				this.loadNode(2084000);
				break;
			}
			if (GameState.current.progress[9] == 0) {
				this.loadNode(2085000);
				break;
			}
			switch (++MapScreen.cycleCounter % 5) {
			case 0: {
				this.loadNode(2094000);
				break;
			}
			case 1: {
				this.loadNode(2082000);
				break;
			}
			case 2: {
				this.loadNode(2081000);
				break;
			}
			case 3: {
				this.loadNode(2083000);
				break;
			}
			case 4: {
				this.loadNode(1011000);
				break;
			}
			}
			break;
		}
		case 4: {
			// Stages 4 to 6 test their two flags in descending index order (12 before 11, 15
			// before 14, 18 before 17), unlike stages 2 and 3.
			if (GameState.current.progress[12] == 0) {
				this.loadNode(2089000);
				break;
			}
			if (GameState.current.progress[11] == 0) {
				this.loadNode(2086000);
				break;
			}
			switch (++MapScreen.cycleCounter % 6) {
			case 0: {
				this.loadNode(2088000);
				break;
			}
			case 1: {
				this.loadNode(2087000);
				break;
			}
			case 2: {
				this.loadNode(2090000);
				break;
			}
			case 3: {
				this.loadNode(2091000);
				break;
			}
			case 4: {
				this.loadNode(2093000);
				break;
			}
			case 5: {
				this.loadNode(1011000);
				break;
			}
			}
			break;
		}
		case 5: {
			if (GameState.current.progress[15] == 0) {
				this.loadNode(2099000);
				break;
			}
			if (GameState.current.progress[14] == 0) {
				this.loadNode(2101000);
				break;
			}
			switch (++MapScreen.cycleCounter % 7) {
			case 0: {
				this.loadNode(2102000);
				break;
			}
			case 1: {
				this.loadNode(2096000);
				break;
			}
			case 2: {
				this.loadNode(2095000);
				break;
			}
			case 3: {
				this.loadNode(2100000);
				break;
			}
			case 4: {
				this.loadNode(2097000);
				break;
			}
			case 5: {
				this.loadNode(2113000);
				break;
			}
			case 6: {
				this.loadNode(1011000);
				break;
			}
			}
			break;
		}
		case 6: {
			if (GameState.current.progress[18] == 0) {
				this.loadNode(2105000);
				break;
			}
			if (GameState.current.progress[17] == 0) {
				this.loadNode(2110000);
				break;
			}
			switch (++MapScreen.cycleCounter % 8) {
			case 0: {
				this.loadNode(2109000);
				break;
			}
			case 1: {
				this.loadNode(2111000);
				break;
			}
			case 2: {
				this.loadNode(2108000);
				break;
			}
			case 3: {
				this.loadNode(2104000);
				break;
			}
			case 4: {
				this.loadNode(2107000);
				break;
			}
			case 5: {
				this.loadNode(2103000);
				break;
			}
			case 6: {
				this.loadNode(2106000);
				break;
			}
			case 7: {
				this.loadNode(1011000);
				break;
			}
			}
			break;
		}
		}
	}

	/**
	 * Dispatches an entry id from the strip or from StoryData. It does nothing while any panel is
	 * open or pendingBonus is set. Ids 1008000, 1009000, 1010000 and 1007000 get their own
	 * handling first; loadNode then runs only if the current node is one of the seven stage hubs.
	 */
	private void scrollBy(final int nodeId) {
		if (this.infoOpen || this.pendingBonus || this.resultOpen || this.popupOpen) {
			return;
		}
		if (nodeId == 1008000) {
			this.targetScreen = 2;
			this.targetSubScreen = 0;
		} else if (nodeId == 1009000) {
			this.cycleNode();
		} else if (nodeId == 1010000) {
			this.openInfo();
		} else if (nodeId == 1007000) {
			this.pendingBonus = true;
		}
		if (MapScreen.currentNodeId == 2020000 || MapScreen.currentNodeId == 2023000 || MapScreen.currentNodeId == 2027000 || MapScreen.currentNodeId == 2032000 || MapScreen.currentNodeId == 2045000 || MapScreen.currentNodeId == 2051000
				 || MapScreen.currentNodeId == 2065000) {
			this.loadNode(nodeId);
		}
	}

	/**
	 * Opens the rule info panel with the pending rule texts and resets the text scroll.
	 */
	private void openInfo() {
		this.infoOpen = true;
		Menu.scrollPos = 0;
		this.infoTexts = RuleSet.collectPending();
	}

	/**
	 * Opens the result panel with message 175 + currentStage as title and as text wrapped to the
	 * screen width; AppBootstrap.playFeedback(5) is called only when no target screen is pending.
	 * Example: stage 3 uses message 178.
	 */
	private void openResult() {
		this.resultOpen = true;
		if (this.targetScreen == -1) {
			AppBootstrap.playFeedback(5);
		}
		MainMenu.title = BitmapFont.getMessage(175 + MapScreen.currentStage);
		MainMenu.textLines2 = BitmapFont.wrapMessage(175 + MapScreen.currentStage, Decor.screenWidth);
	}

	/**
	 * Maps a follow-up node id written by loadNode back to the hub id of its stage; each follow-up
	 * id set in loadNode is listed here. Any other id, hubs included, gives -1.
	 */
	private static int groupOf(final int nodeId) {
		int groupId = -1;
		switch (nodeId) {
		case 2021000:
		case 2022000: {
			groupId = 2020000;
			break;
		}
		case 2024000:
		case 2025000:
		case 2026000: {
			groupId = 2023000;
			break;
		}
		case 2028000:
		case 2029000:
		case 2030000:
		case 2031000:
		case 2033000: {
			groupId = 2027000;
			break;
		}
		case 2034000:
		case 2035000:
		case 2036000:
		case 2037000:
		case 2038000:
		case 2047000: {
			groupId = 2032000;
			break;
		}
		case 2039000:
		case 2040000:
		case 2041000:
		case 2042000:
		case 2043000:
		case 2044000:
		case 2046000: {
			groupId = 2045000;
			break;
		}
		case 2048000:
		case 2049000:
		case 2050000:
		case 2052000:
		case 2053000:
		case 2054000:
		case 2055000:
		case 2066000: {
			groupId = 2051000;
			break;
		}
		case 2056000:
		case 2057000:
		case 2058000:
		case 2059000:
		case 2060000:
		case 2061000:
		case 2062000:
		case 2063000:
		case 2064000: {
			groupId = 2065000;
			break;
		}
		}
		return groupId;
	}

	/**
	 * Turns one entry id into a pending screen switch and a follow-up node id. Each call first
	 * clears levelName and the target, so only the last call in a pass counts. Level entries name
	 * their level and pick screen 4 with the level's middle number as sub-screen; event entries
	 * ask ScreenRouter for the screen; intro entries do so only while their progress flag is -10,
	 * and they lead back to the hub.
	 */
	private void loadNode(int nodeId) {
		MapScreen.levelName = "";
		this.targetScreen = -1;
		this.targetSubScreen = -1;
		this.hasEntered = false;
		switch (nodeId) {
		// 1011000 leads to screen 10 without changing pendingNodeId.
		case 1011000: {
			this.targetScreen = 10;
			this.targetSubScreen = 0;
			break;
		}
		default:
			// Ids with no case here leave the target cleared and pendingNodeId unchanged.
			switch (nodeId) {
			case 2067000: {
				// An intro id routes only while onInit has just marked the intro as started;
				// otherwise it only resets pendingNodeId to the hub.
				if (GameState.current.progress[0] == -10) {
					ScreenRouter.navigate(2067000, 3, 0);
					this.targetScreen = ScreenRouter.nextScreen;
					this.targetSubScreen = ScreenRouter.nextSubScreen;
				}
				MapScreen.pendingNodeId = 2020000;
				break;
			}
			case 2068000: {
				// ScreenRouter.navigate fills nextScreen and nextSubScreen, which are copied right
				// after the call.
				ScreenRouter.navigate(2068000, 3, 0);
				this.targetScreen = ScreenRouter.nextScreen;
				this.targetSubScreen = ScreenRouter.nextSubScreen;
				MapScreen.pendingNodeId = 2021000;
				break;
			}
			case 2069000: {
				// Example: level1-0-0 goes to screen 4, sub-screen 0, and leaves 2022000 pending,
				// which groupOf maps back to hub 2020000.
				MapScreen.levelName = "level1-0-0";
				this.targetScreen = 4;
				this.targetSubScreen = 0;
				MapScreen.pendingNodeId = 2022000;
				break;
			}
			case 2070000: {
				if (GameState.current.progress[2] == -10) {
					ScreenRouter.navigate(2070000, 3, 0);
					this.targetScreen = ScreenRouter.nextScreen;
					this.targetSubScreen = ScreenRouter.nextSubScreen;
				}
				MapScreen.pendingNodeId = 2023000;
				break;
			}
			case 2071000: {
				MapScreen.levelName = "level2-0-0";
				this.targetScreen = 4;
				this.targetSubScreen = 0;
				MapScreen.pendingNodeId = 2024000;
				break;
			}
			case 2072000: {
				MapScreen.levelName = "level2-1-0";
				this.targetScreen = 4;
				this.targetSubScreen = 1;
				MapScreen.pendingNodeId = 2025000;
				break;
			}
			case 2073000: {
				ScreenRouter.navigate(2073000, 3, 0);
				this.targetScreen = ScreenRouter.nextScreen;
				this.targetSubScreen = ScreenRouter.nextSubScreen;
				MapScreen.pendingNodeId = 2026000;
				break;
			}
			case 2074000: {
				if (GameState.current.progress[4] == -10) {
					ScreenRouter.navigate(2074000, 3, 0);
					this.targetScreen = ScreenRouter.nextScreen;
					this.targetSubScreen = ScreenRouter.nextSubScreen;
				}
				MapScreen.pendingNodeId = 2027000;
				break;
			}
			case 2075000: {
				MapScreen.levelName = "level3-1-0";
				this.targetScreen = 4;
				this.targetSubScreen = 1;
				MapScreen.pendingNodeId = 2028000;
				break;
			}
			case 2076000: {
				MapScreen.levelName = "level3-0-0";
				this.targetScreen = 4;
				this.targetSubScreen = 0;
				MapScreen.pendingNodeId = 2029000;
				break;
			}
			case 2077000: {
				ScreenRouter.navigate(2077000, 3, 0);
				this.targetScreen = ScreenRouter.nextScreen;
				this.targetSubScreen = ScreenRouter.nextSubScreen;
				MapScreen.pendingNodeId = 2030000;
				break;
			}
			case 2078000: {
				ScreenRouter.navigate(2078000, 3, 0);
				this.targetScreen = ScreenRouter.nextScreen;
				this.targetSubScreen = ScreenRouter.nextSubScreen;
				MapScreen.pendingNodeId = 2031000;
				break;
			}
			case 2079000: {
				if (GameState.current.progress[7] == -10) {
					ScreenRouter.navigate(2079000, 3, 0);
					this.targetScreen = ScreenRouter.nextScreen;
					this.targetSubScreen = ScreenRouter.nextSubScreen;
				}
				MapScreen.pendingNodeId = 2032000;
				break;
			}
			case 2080000: {
				MapScreen.levelName = "level3-2-0";
				this.targetScreen = 4;
				this.targetSubScreen = 2;
				MapScreen.pendingNodeId = 2033000;
				break;
			}
			case 2081000: {
				MapScreen.levelName = "level4-2-0";
				this.targetScreen = 4;
				this.targetSubScreen = 2;
				MapScreen.pendingNodeId = 2034000;
				break;
			}
			case 2082000: {
				MapScreen.levelName = "level4-1-0";
				this.targetScreen = 4;
				this.targetSubScreen = 1;
				MapScreen.pendingNodeId = 2035000;
				break;
			}
			case 2083000: {
				MapScreen.levelName = "level4-3-0";
				this.targetScreen = 4;
				this.targetSubScreen = 3;
				MapScreen.pendingNodeId = 2036000;
				break;
			}
			case 2084000: {
				ScreenRouter.navigate(2084000, 3, 0);
				this.targetScreen = ScreenRouter.nextScreen;
				this.targetSubScreen = ScreenRouter.nextSubScreen;
				MapScreen.pendingNodeId = 2037000;
				break;
			}
			case 2085000: {
				ScreenRouter.navigate(2085000, 3, 0);
				this.targetScreen = ScreenRouter.nextScreen;
				this.targetSubScreen = ScreenRouter.nextSubScreen;
				MapScreen.pendingNodeId = 2038000;
				break;
			}
			case 2086000: {
				ScreenRouter.navigate(2086000, 3, 0);
				this.targetScreen = ScreenRouter.nextScreen;
				this.targetSubScreen = ScreenRouter.nextSubScreen;
				MapScreen.pendingNodeId = 2039000;
				break;
			}
			case 2087000: {
				MapScreen.levelName = "level5-1-0";
				this.targetScreen = 4;
				this.targetSubScreen = 1;
				MapScreen.pendingNodeId = 2040000;
				break;
			}
			case 2088000: {
				MapScreen.levelName = "level5-0-0";
				this.targetScreen = 4;
				this.targetSubScreen = 0;
				MapScreen.pendingNodeId = 2041000;
				break;
			}
			case 2089000: {
				ScreenRouter.navigate(2089000, 3, 0);
				this.targetScreen = ScreenRouter.nextScreen;
				this.targetSubScreen = ScreenRouter.nextSubScreen;
				MapScreen.pendingNodeId = 2042000;
				break;
			}
			case 2090000: {
				MapScreen.levelName = "level5-2-0";
				this.targetScreen = 4;
				this.targetSubScreen = 2;
				MapScreen.pendingNodeId = 2043000;
				break;
			}
			case 2091000: {
				MapScreen.levelName = "level5-3-0";
				this.targetScreen = 4;
				this.targetSubScreen = 3;
				MapScreen.pendingNodeId = 2044000;
				break;
			}
			case 2092000: {
				if (GameState.current.progress[10] == -10) {
					ScreenRouter.navigate(2092000, 3, 0);
					this.targetScreen = ScreenRouter.nextScreen;
					this.targetSubScreen = ScreenRouter.nextSubScreen;
				}
				MapScreen.pendingNodeId = 2045000;
				break;
			}
			case 2093000: {
				MapScreen.levelName = "level5-4-0";
				this.targetScreen = 4;
				this.targetSubScreen = 4;
				MapScreen.pendingNodeId = 2046000;
				break;
			}
			case 2094000: {
				MapScreen.levelName = "level4-0-0";
				this.targetScreen = 4;
				this.targetSubScreen = 0;
				MapScreen.pendingNodeId = 2047000;
				break;
			}
			case 2095000: {
				MapScreen.levelName = "level6-2-0";
				this.targetScreen = 4;
				this.targetSubScreen = 2;
				MapScreen.pendingNodeId = 2048000;
				break;
			}
			case 2096000: {
				MapScreen.levelName = "level6-1-0";
				this.targetScreen = 4;
				this.targetSubScreen = 1;
				MapScreen.pendingNodeId = 2049000;
				break;
			}
			case 2097000: {
				MapScreen.levelName = "level6-4-0";
				this.targetScreen = 4;
				this.targetSubScreen = 4;
				MapScreen.pendingNodeId = 2050000;
				break;
			}
			case 2098000: {
				if (GameState.current.progress[13] == -10) {
					ScreenRouter.navigate(2098000, 3, 0);
					this.targetScreen = ScreenRouter.nextScreen;
					this.targetSubScreen = ScreenRouter.nextSubScreen;
				}
				MapScreen.pendingNodeId = 2051000;
				break;
			}
			case 2099000: {
				ScreenRouter.navigate(2099000, 3, 0);
				this.targetScreen = ScreenRouter.nextScreen;
				this.targetSubScreen = ScreenRouter.nextSubScreen;
				MapScreen.pendingNodeId = 2052000;
				break;
			}
			case 2100000: {
				MapScreen.levelName = "level6-3-0";
				this.targetScreen = 4;
				this.targetSubScreen = 3;
				MapScreen.pendingNodeId = 2053000;
				break;
			}
			case 2101000: {
				ScreenRouter.navigate(2101000, 3, 0);
				this.targetScreen = ScreenRouter.nextScreen;
				this.targetSubScreen = ScreenRouter.nextSubScreen;
				MapScreen.pendingNodeId = 2054000;
				break;
			}
			case 2102000: {
				MapScreen.levelName = "level6-5-0";
				this.targetScreen = 4;
				this.targetSubScreen = 5;
				MapScreen.pendingNodeId = 2055000;
				break;
			}
			case 2103000: {
				MapScreen.levelName = "level7-5-0";
				this.targetScreen = 4;
				this.targetSubScreen = 5;
				MapScreen.pendingNodeId = 2056000;
				break;
			}
			case 2104000: {
				MapScreen.levelName = "level7-3-0";
				this.targetScreen = 4;
				this.targetSubScreen = 3;
				MapScreen.pendingNodeId = 2057000;
				break;
			}
			case 2105000: {
				ScreenRouter.navigate(2105000, 3, 0);
				this.targetScreen = ScreenRouter.nextScreen;
				this.targetSubScreen = ScreenRouter.nextSubScreen;
				MapScreen.pendingNodeId = 2058000;
				break;
			}
			case 2106000: {
				MapScreen.levelName = "level7-6-0";
				this.targetScreen = 4;
				this.targetSubScreen = 6;
				MapScreen.pendingNodeId = 2059000;
				break;
			}
			case 2107000: {
				MapScreen.levelName = "level7-4-0";
				this.targetScreen = 4;
				this.targetSubScreen = 4;
				MapScreen.pendingNodeId = 2060000;
				break;
			}
			case 2108000: {
				MapScreen.levelName = "level7-2-0";
				this.targetScreen = 4;
				this.targetSubScreen = 2;
				MapScreen.pendingNodeId = 2061000;
				break;
			}
			case 2109000: {
				MapScreen.levelName = "level7-0-0";
				this.targetScreen = 4;
				this.targetSubScreen = 0;
				MapScreen.pendingNodeId = 2062000;
				break;
			}
			case 2110000: {
				ScreenRouter.navigate(2110000, 3, 0);
				this.targetScreen = ScreenRouter.nextScreen;
				this.targetSubScreen = ScreenRouter.nextSubScreen;
				MapScreen.pendingNodeId = 2063000;
				break;
			}
			case 2111000: {
				MapScreen.levelName = "level7-1-0";
				this.targetScreen = 4;
				this.targetSubScreen = 1;
				MapScreen.pendingNodeId = 2064000;
				break;
			}
			case 2112000: {
				if (GameState.current.progress[16] == -10) {
					ScreenRouter.navigate(2112000, 3, 0);
					this.targetScreen = ScreenRouter.nextScreen;
					this.targetSubScreen = ScreenRouter.nextSubScreen;
				}
				MapScreen.pendingNodeId = 2065000;
				break;
			}
			case 2113000: {
				MapScreen.levelName = "level6-0-0";
				this.targetScreen = 4;
				this.targetSubScreen = 0;
				MapScreen.pendingNodeId = 2066000;
				break;
			}
			}
		}
	}

	/**
	 * Draws the entry strip: the frame tiles, the filled band, each item clipped to the
	 * scrollMin..scrollMax window, the highlight and caption of the selected item, and arrow tiles
	 * 45 and 46 when items lie beyond the left or right edge.
	 */
	private void paintMap(final Graphics g) {
		Decor.drawRightButton(g, 3);
		Decor.drawLeftButton(g, 2);
		Decor.tileHorizontal(g, 0, MapScreen.panelY, Decor.screenWidth, 70);
		g.setColor(Decor.fillColor);
		g.fillRect(0, MapScreen.panelTop, Decor.screenWidth, MapScreen.panelHeight);
		Decor.tileHorizontal(g, 0, MapScreen.panelTop + MapScreen.panelHeight, Decor.screenWidth, 66);
		int posX = MapScreen.scrollX;
		for (int i = 0; i < this.maxNode + 1; ++i, posX += MapScreen.itemSpacing) {
			g.setClip(MapScreen.scrollMin, 0, MapScreen.scrollMax - MapScreen.scrollMin, Decor.screenHeight);
			final int index = i;
			if (i == this.selectedIndex4) {
				g.setColor(Decor.highlightColor);
				// The highlight is inset by highlightInset at the top and bottom; the caption uses
				// the odd entry of the item's sprite pair, 18 px above the band.
				g.fillRect(posX, MapScreen.panelTop + MapScreen.highlightInset, Layout.widths[175], MapScreen.panelHeight - (MapScreen.highlightInset << 1));
				this.drawScrollingText(g, MapScreen.nodeSpriteIds[(index << 1) + 1], MapScreen.panelTop - 18, 0);
			}
			g.setClip(MapScreen.scrollMin, 0, MapScreen.scrollMax - MapScreen.scrollMin, Decor.screenHeight);
			Decor.drawTile(g, posX, MapScreen.panelTop + (MapScreen.panelHeight - Layout.heights[175]) / 2, MapScreen.nodeSpriteIds[index << 1]);
		}
		// Restores the full clip so the arrows and later drawing are not cut off.
		g.setClip(0, 0, Decor.screenWidth, Decor.screenHeight);
		// Example: with room for 3 items (scrollMax 156), 4 items, spacing 44 and scrollX 24, the
		// end lies at 24 + 176 = 200 > 156, so the right arrow shows.
		if (MapScreen.scrollX < MapScreen.scrollMin) {
			Decor.drawTile(g, 2, MapScreen.panelTop + (MapScreen.panelHeight - Layout.heights[45]) / 2, 45);
		}
		if (MapScreen.scrollX + MapScreen.itemSpacing * (this.maxNode + 1) > MapScreen.scrollMax) {
			Decor.drawTile(g, Decor.screenWidth - Layout.widths[46] - 2, MapScreen.panelTop + (MapScreen.panelHeight - Layout.heights[45]) / 2, 46);
		}
	}

	/**
	 * Paints the whole screen, not only a background: the map image at its offset, the stage and
	 * story nodes with focus marks, the status bars, and then one overlay (result, info, popup,
	 * strip, or the caption bar).
	 */
	@Override
	public final void clearBackground(final Graphics g) {
		g.setColor(872283);
		g.setClip(0, 0, Decor.screenWidth, Decor.screenHeight);
		g.fillRect(0, 0, Decor.screenWidth, Decor.screenHeight);
		// Anchor 20 is Graphics.TOP | Graphics.LEFT, so mapX and mapY are the image's top-left
		// corner.
		g.drawImage(this.mapImage, this.mapX, this.mapY, 20);
		// The story node is hidden at stage 6 once progress[18] is 2.
		if (this.state != 6 || GameState.current.progress[18] != 2) {
			if (this.focusPart == 2) {
				Decor.drawCursor(g, 1, this.mapX + StoryData.storyNodes[this.state << 1], this.mapY + StoryData.storyNodes[(this.state << 1) + 1]);
			} else {
				Decor.drawTile(g, this.mapX + StoryData.storyNodes[this.state << 1], this.mapY + StoryData.storyNodes[(this.state << 1) + 1], 183);
			}
		}
		// Stages before the current one use tile 185 and the current one uses 183; only the
		// current stage, from stage 2 on, also draws its region picture and side node.
		for (int i = 0; i < this.state + 1; ++i) {
			int sprite = 185;
			if (i == this.state) {
				sprite = 183;
			}
			if (i != 6 || GameState.current.progress[18] != 2) {
				Decor.drawTile(g, this.mapX + StoryData.stageNodes[i][0], this.mapY + StoryData.stageNodes[i][1], sprite);
				if (i > 1 && i == this.state) {
					Decor.drawTile(g, this.mapX + StoryData.storyRegionsC[i][0], this.mapY + StoryData.storyRegionsC[i][1], StoryData.regionPictures[i]);
					if (this.focusPart == 1) {
						Decor.drawCursor(g, 1, this.mapX + StoryData.stageNodes[i][2], this.mapY + StoryData.stageNodes[i][3]);
					} else {
						Decor.drawTile(g, this.mapX + StoryData.stageNodes[i][2], this.mapY + StoryData.stageNodes[i][3], sprite);
					}
				}
			}
			// The current stage node gets cursor 0 when focus is elsewhere and tile 184 when it is
			// focused itself.
			if (i == this.state && this.focusPart != 0) {
				Decor.drawCursor(g, 0, this.mapX + StoryData.stageNodes[i][0], this.mapY + StoryData.stageNodes[i][1]);
			} else if (i == this.state && this.focusPart == 0) {
				Decor.drawTile(g, this.mapX + StoryData.stageNodes[i][0], this.mapY + StoryData.stageNodes[i][1], 184);
			}
			// Part f >= 3 matches stage state + 2 - f. Example: state 4 and f 5 mark stage 1.
			if (this.focusPart != 0 && this.focusPart != 1 && this.focusPart != 2 && i == this.state - this.focusPart + 2) {
				Decor.drawTile(g, this.mapX + StoryData.stageNodes[i][0], this.mapY + StoryData.stageNodes[i][1], 184);
			}
		}
		// With Layout.showCursor set, pointer tile 56 is drawn at the focused element, shifted by
		// half the size of node tile 183.
		final int halfWidth = Layout.widths[183] / 2;
		final int halfHeight = Layout.heights[183] / 2;
		if (Layout.showCursor) {
			if (this.focusPart == 0) {
				Decor.drawTile(g, this.mapX + StoryData.stageNodes[this.state][0] + halfWidth, this.mapY + StoryData.stageNodes[this.state][1] + halfHeight, 56);
			} else if (this.focusPart == 1) {
				Decor.drawTile(g, this.mapX + StoryData.stageNodes[this.state][2] + halfWidth, this.mapY + StoryData.stageNodes[this.state][3] + halfHeight, 56);
			} else if (this.focusPart == 2) {
				Decor.drawTile(g, this.mapX + StoryData.storyNodes[this.state << 1] + halfWidth, this.mapY + StoryData.storyNodes[(this.state << 1) + 1] + halfHeight, 56);
			} else {
				Decor.drawTile(g, this.mapX + StoryData.stageNodes[this.state + 2 - this.focusPart][0] + halfWidth, this.mapY + StoryData.stageNodes[this.state + 2 - this.focusPart][1] + halfHeight, 56);
			}
		}
		Decor.drawGlyphGrid(g);
		Decor.drawStatusBar(g);
		if (this.resultOpen) {
			final short[] lines = MainMenu.textLines2;
			Decor.clearPanel(g);
			Decor.drawRightButton(g, 16);
			// Result panel: the header starts at y 72, then subtitle 174, then the scrollable
			// result text; the returned scroll position is kept for the next frame.
			Decor.drawHeader(g, 72, Decor.screenHeight - Layout.heights[82] - 144);
			int top = 72 + (Layout.heights[69] + 6);
			Decor.drawSubtitle(g, top, 174);
			top += Layout.heights[68] + 6;
			BitmapFont.pageIndex = 0;
			Menu.scrollPos = BitmapFont.drawScrollableText(g, MainMenu.title, lines, Menu.scrollPos, new int[] { 0, top, Decor.screenWidth, Decor.screenHeight - Layout.heights[82] - 72 - Layout.heights[66] - 6 }, 5);
		} else if (this.infoOpen) {
			int y = 64 + Layout.heights[69] + 6;
			Decor.clearPanel(g);
			Decor.drawRightButton(g, 16);
			// The info window bottom assumes a height of at least 320 px, then is pulled up so
			// that bottom plus 64 stays above the margin. Example: height 240 and margin 20 give
			// 320 - 20 - 128 = 172; since 236 > 220 it becomes 156.
			int windowBottom = ((Decor.screenHeight > 320) ? Decor.screenHeight : 320) - MapScreen.panelMargin - 128;
			if (windowBottom + 64 > Decor.screenHeight - MapScreen.panelMargin) {
				windowBottom = Decor.screenHeight - MapScreen.panelMargin - 64;
			}
			Decor.drawHeader(g, 64, windowBottom);
			Decor.tileHorizontal(g, 0, y, Decor.screenWidth, 68);
			this.drawScrollingText(g, this.infoTexts[0], y + Layout.heights[68] / 2 - 1, 4);
			y += Layout.heights[68] + 6;
			BitmapFont.pageIndex = 0;
			// The page counter shows message 17 followed by page / total.
			if (this.infoTexts.length > 2) {
				BitmapFont.drawString(g, new StringBuffer().append(BitmapFont.getMessage(17)).append(" ").append(this.infoPage + 1).append("/").append(this.infoTexts.length / 2 - 1).toString(), Decor.screenWidth / 2, y, 1);
				y += 18;
				final int margin = Layout.widths[45] + 16;
				// Page p's text is entry 2p + 2, wrapped inside margins that leave room for the
				// two arrow tiles.
				final short[] lines = BitmapFont.wrapMessage(this.infoTexts[(this.infoPage << 1) + 2], Decor.screenWidth - (margin << 1));
				BitmapFont.drawWrappedText(g, lines, 0, new int[] { 0, y, Decor.screenWidth, y + lines.length * BitmapFont.getLineHeight() }, 5);
				Decor.drawTile(g, 4, y + (lines.length * BitmapFont.getLineHeight() - Layout.heights[45]) / 2, 45);
				Decor.drawTile(g, Decor.screenWidth - 4 - Layout.widths[46], y + (lines.length * BitmapFont.getLineHeight() - Layout.heights[46]) / 2, 46);
				final int[] ruleCells;
				// Requirement cells come in pairs; if any pair's second value exceeds 13, painting
				// ends here, so message 110 and the stats row are not drawn for that page.
				if ((ruleCells = RuleSet.getRuleCells(this.infoTexts[(this.infoPage << 1) + 2])) != null) {
					for (int i = 0; i < ruleCells.length / 2; ++i) {
						if (ruleCells[(i << 1) + 1] > 13) {
							return;
						}
					}
					y += lines.length * BitmapFont.getLineHeight() + 6;
					BitmapFont.drawMessage(g, 110, Decor.screenWidth / 2, y + 9, 5);
					y += 24;
					if (ruleCells != null) {
						Decor.drawStats(g, ruleCells, y, 3);
					}
				}
			} else {
				y += 18;
				final int margin = Layout.widths[45] + 16;
				// With no pages, message 826 is shown instead.
				final short[] lines = BitmapFont.wrapMessage(826, Decor.screenWidth - (margin << 1));
				BitmapFont.drawWrappedText(g, lines, 0, new int[] { 0, y, Decor.screenWidth, y + lines.length * BitmapFont.getLineHeight() }, 5);
			}
		} else if (this.popupOpen) {
			PageScroller.paint(g, -1, 16);
		} else if (this.mapMode) {
			this.paintMap(g);
		} else {
			Decor.drawBottomBar(g);
			BitmapFont.pageIndex = 0;
			int textId;
			// The caption follows focus: the stage marker text for the current or an earlier
			// stage, the side marker for part 1, and 157 for the story node.
			if (this.focusPart == 0) {
				textId = MapScreen.markerSpriteIds[this.state];
			} else if (this.focusPart == 1) {
				textId = MapScreen.sideMarkerSpriteIds[this.state];
			} else if (this.focusPart == 2) {
				textId = 157;
			} else {
				textId = MapScreen.markerSpriteIds[this.state - this.focusPart + 2];
			}
			this.drawScrollingText(g, textId, Decor.screenHeight - Layout.heights[82] - Layout.heights[81] / 2, 4);
			Decor.drawRightButton(g, 8);
			Decor.drawLeftButton(g, 111);
		}
	}

	/**
	 * Handles menu choices. List 1 is the in-game menu and list 10 the settings list opened by
	 * item 113. Returns false for items 7 and 113 and for every list 10 item, and true otherwise.
	 */
	@Override
	public final boolean onConfirm(final int source, final int menu, final int item) {
		boolean handled = true;
		if (menu == 1) {
			switch (item) {
			case 7: {
				// Item 7 switches to screen 10 directly rather than through targetScreen, so no
				// save happens first.
				ScreenManager.setScreen(10, 0);
				handled = false;
				break;
			}
			case 17: {
				this.openInfo();
				break;
			}
			case 113: {
				// Settings list 10 comes from codeSetE, with its item 1 removed.
				this.setItems(Menu.codeSetE, 10);
				this.removeItem(1);
				handled = false;
				break;
			}
			case 114: {
				this.popupOpen = true;
				Menu.scrollPos = 0;
				MainMenu.title = BitmapFont.getMessage(919);
				MainMenu.textLines2 = BitmapFont.wrapMessage(919, Decor.screenWidth);
				// The popup text area lies between the top header and the bottom bar, each with 24
				// px plus 6 px of spacing.
				final int top = 24 + Layout.heights[69] + 6;
				final int bottom = Decor.screenHeight - Layout.heights[82] - 24 - Layout.heights[66] - 6;
				PageScroller.prepare(0, top, Decor.screenWidth, bottom - top, MainMenu.title, 1, 114);
				break;
			}
			case 117: {
				ScreenManager.setScreen(2, 0);
				break;
			}
			}
		} else if (menu == 10) {
			switch (item) {
			case -4: {
				GameState.current.hintsEnabled = !GameState.current.hintsEnabled;
				break;
			}
			case -2: {
				System.out.println("1111111111111111111");
				AppBootstrap.toggleSound();
				break;
			}
			case -1: {
				// Item -1 saves and rebuilds list 1 the same way key 6 does in onInit, again
				// dropping item 0 at stage 0.
				GameState.current.save();
				this.setItems(Menu.codeSetA, 1);
				if (this.state == 0) {
					this.removeItem(0);
				}
				break;
			}
			}
			handled = false;
		}
		return handled;
	}

	/**
	 * Items 8 and 9 for the base Menu.
	 */
	@Override
	public final int[] buildItems() {
		return new int[] { 8, 9 };
	}

	/**
	 * Puts the focused element at the screen center, then clamps so the image still covers the
	 * view. Example: a 240x320 screen and a node at (400, 100) give mapX -280 and mapY 60 before
	 * clamping.
	 */
	private void centerMap() {
		int targetX;
		int targetY;
		if (this.focusPart == 0) {
			targetX = StoryData.stageNodes[this.state][0];
			targetY = StoryData.stageNodes[this.state][1];
		} else if (this.focusPart == 1) {
			targetX = StoryData.stageNodes[this.state][2];
			targetY = StoryData.stageNodes[this.state][3];
		} else if (this.focusPart == 2) {
			targetX = StoryData.storyNodes[this.state << 1];
			targetY = StoryData.storyNodes[(this.state << 1) + 1];
		} else {
			targetX = StoryData.stageNodes[this.state + 2 - this.focusPart][0];
			targetY = StoryData.stageNodes[this.state + 2 - this.focusPart][1];
		}
		this.mapY = Decor.screenHeight / 2 - targetY;
		this.mapX = Decor.screenWidth / 2 - targetX;
		this.clampOffset();
	}

	/**
	 * Chains timed ids: action 8 passes 9, 9 passes 10, 36 passes 37 and 37 passes 38 to
	 * Menu.armRepeat, each with 1000.
	 */
	@Override
	public final void onAction(final int action) {
		switch (action) {
		case 8: {
			Menu.armRepeat(9, 1000);
			break;
		}
		case 9: {
			Menu.armRepeat(10, 1000);
			break;
		}
		case 36: {
			Menu.armRepeat(37, 1000);
			break;
		}
		case 37: {
			Menu.armRepeat(38, 1000);
			break;
		}
		}
	}

	/**
	 * Turns presses into key flags or drag starts. The popup ignores presses, the result panel
	 * closes on any press through key 6, and an open Menu list takes priority.
	 */
	@Override
	public final void onPointerPressed(final int x, final int y) {
		super.onPointerPressed(x, y);
		if (this.popupOpen) {
			return;
		}
		if (this.resultOpen) {
			GameCanvas.keyStates[6] = true;
			return;
		}
		if (this.itemIds != null) {
			return;
		}
		if (this.mapMode) {
			MapScreen.dragStartX = -1;
			this.tappedIndex = -1;
			MapScreen.tapStartX = -1;
			// Inside the band, the item under x is selected, and pressing the already-selected
			// item arms a tap. Example: x 120, scrollX 24 and spacing 44 give item (120 - 24) / 44
			// = 2.
			if (y >= MapScreen.panelTop && y <= MapScreen.panelTop + MapScreen.panelHeight) {
				if (x >= MapScreen.scrollMin && x <= MapScreen.scrollMax) {
					final int index = (x - MapScreen.scrollX) / MapScreen.itemSpacing;
					if (index >= 0 && index <= this.maxNode) {
						if (this.selectedIndex4 == index) {
							this.tappedIndex = index;
						}
						this.selectedIndex4 = index;
						MapScreen.tapStartX = (MapScreen.dragStartX = x);
					}
				}
			} else if (y < MapScreen.panelTop || y > MapScreen.panelTop + MapScreen.panelHeight && y < Decor.screenHeight - Decor.barHeight) {
				GameCanvas.keyStates[6] = true;
				return;
			}
		}
		if (this.infoOpen) {
			// In the info panel, presses in the text area page left or right by screen half; a
			// press anywhere else closes the panel.
			if (y > 64 && y < 64 + Decor.screenHeight - MapScreen.panelMargin - 128) {
				if (x < Decor.screenWidth / 2) {
					GameCanvas.keyStates[2] = true;
				} else {
					GameCanvas.keyStates[3] = true;
				}
				return;
			}
			GameCanvas.keyStates[6] = true;
		} else {
			// Otherwise the press starts a map pan.
			this.touchStartX = x;
			this.touchStartY = y;
		}
	}

	/**
	 * Drags scroll the strip by the x delta or pan the map by both deltas; each step is clamped,
	 * and the new position becomes the next reference.
	 */
	@Override
	public final void onPointerDragged(final int x, final int y) {
		super.onPointerDragged(x, y);
		if (this.popupOpen) {
			return;
		}
		if (this.mapMode) {
			if (MapScreen.dragStartX != -1) {
				final int dx = x - MapScreen.dragStartX;
				if (Math.abs(dx) > 0) {
					MapScreen.scrollX += dx;
					this.selectedIndex = -1;
					this.clampScroll();
					MapScreen.dragStartX = x;
				}
				// A tap survives small movement; moving more than 5 px from where it began cancels
				// it.
				if (this.tappedIndex == this.selectedIndex4 && Math.abs(MapScreen.tapStartX - x) > 5) {
					this.tappedIndex = -1;
				}
			}
			return;
		}
		if (this.itemIds != null) {
			return;
		}
		if (!this.infoOpen) {
			final int dx = this.touchStartX - x;
			final int dy = this.touchStartY - y;
			// Subtracting start - current moves the image along with the finger.
			this.mapX -= dx;
			this.mapY -= dy;
			this.clampOffset();
			this.touchStartX = x;
			this.touchStartY = y;
		}
	}

	/**
	 * Completes strip taps and map taps.
	 */
	@Override
	public final void onPointerReleased(final int x, final int y) {
		super.onPointerReleased(x, y);
		if (this.popupOpen) {
			return;
		}
		if (this.itemIds != null) {
			return;
		}
		if (this.mapMode) {
			MapScreen.dragStartX = -1;
			// A release on an armed tap dispatches the selected entry and clears keys; otherwise
			// the strip settles by clamping and then snapping to a slot boundary.
			if (this.tappedIndex == this.selectedIndex4) {
				this.scrollBy(MapScreen.nodeTable[this.maxNode][this.selectedIndex4]);
				GameCanvas.clearKeys();
			} else {
				this.clampScroll();
				snapScroll();
			}
		} else if (!this.infoOpen) {
			// Hit testing uses map coordinates, in this order: current stage node, side node
			// (stage 2 and up), story node, then earlier stages, where the last matching earlier
			// stage wins.
			final int localX = x - this.mapX;
			final int localY = y - this.mapY;
			int hit = -1;
			if (isNearNode(localX, localY, StoryData.stageNodes[this.state][0], StoryData.stageNodes[this.state][1])) {
				hit = 0;
			} else if (this.state > 1 && isNearNode(localX, localY, StoryData.stageNodes[this.state][2], StoryData.stageNodes[this.state][3])) {
				hit = 1;
				if (this.state == 6 && GameState.current.progress[18] == 2) {
					hit = -1;
				}
			} else if (isNearNode(localX, localY, StoryData.storyNodes[this.state << 1], StoryData.storyNodes[(this.state << 1) + 1])) {
				hit = 2;
				if (this.state == 6 && GameState.current.progress[18] == 2) {
					hit = -1;
				}
			} else {
				for (int i = 3; i <= this.state + 2; ++i) {
					if (isNearNode(localX, localY, StoryData.stageNodes[this.state + 2 - i][0], StoryData.stageNodes[this.state + 2 - i][1])) {
						hit = i;
					}
				}
			}
			// The first tap moves focus; a second tap on the focused element acts as key 4.
			if (hit != -1) {
				if (this.focusPart != hit) {
					this.focusPart = hit;
				} else {
					GameCanvas.keyStates[4] = true;
				}
			}
		}
	}

	/**
	 * Hit test with a radius under 15 px: the squared distance must stay below 225. Example:
	 * offsets 9 and 12 give 81 + 144 = 225, which is a miss. A y above screenHeight - barHeight
	 * never hits, and both coordinates are first shifted by widths[183] >> 8.
	 */
	private static boolean isNearNode(final int x, final int y, final int nodeX, final int nodeY) {
		if (y > Decor.screenHeight - Decor.barHeight) {
			return false;
		}
		final int px = x + (Layout.widths[183] >> 8);
		final int py = y + (Layout.widths[183] >> 8);
		return (px - nodeX) * (px - nodeX) + (py - nodeY) * (py - nodeY) < 225;
	}

	/**
	 * Keeps mapX within screenWidth - imageWidth .. 0 and mapY within screenHeight - imageHeight -
	 * 2 * barHeight .. 3 * heights[78]. The lower limits are applied last, so for an image smaller
	 * than the view they override the upper limits.
	 */
	private void clampOffset() {
		if (this.mapY > Layout.heights[78] * 3) {
			this.mapY = Layout.heights[78] * 3;
		}
		if (this.mapX > 0) {
			this.mapX = 0;
		}
		if (this.mapY < Decor.screenHeight - this.mapImage.getHeight() - (Decor.barHeight << 1)) {
			this.mapY = Decor.screenHeight - this.mapImage.getHeight() - (Decor.barHeight << 1);
		}
		if (this.mapX < Decor.screenWidth - this.mapImage.getWidth()) {
			this.mapX = Decor.screenWidth - this.mapImage.getWidth();
		}
	}

	@Override
	public final void onActivate() {
	}

	/**
	 * Keeps the strip anchored, so item 0 never starts right of scrollMin and the last item never
	 * ends left of scrollMax. It then pulls the selection into the range of items under the points
	 * 4 px inside each window edge. Example: spacing 44, scrollMin 24 and scrollX -20 give a first
	 * visible item of (24 + 20 + 4) / 44 = 1.
	 */
	private void clampScroll() {
		if (MapScreen.scrollX > MapScreen.scrollMin) {
			MapScreen.scrollX = MapScreen.scrollMin;
		} else if (MapScreen.scrollX + (this.maxNode + 1) * MapScreen.itemSpacing < MapScreen.scrollMax) {
			MapScreen.scrollX = MapScreen.scrollMax - (this.maxNode + 1) * MapScreen.itemSpacing;
		}
		final int firstVisible = (MapScreen.scrollMin - MapScreen.scrollX + 4) / MapScreen.itemSpacing;
		final int lastVisible = (MapScreen.scrollMax - MapScreen.scrollX - 4) / MapScreen.itemSpacing;
		if (this.selectedIndex4 > lastVisible) {
			this.selectedIndex4 = lastVisible;
		}
		if (this.selectedIndex4 < firstVisible) {
			this.selectedIndex4 = firstVisible;
		}
	}

	/**
	 * Aligns scrollX to the nearer slot boundary. It relies on clampScroll running first, which
	 * keeps scrollX <= scrollMin so the remainder is not negative. Example: spacing 44, scrollMin
	 * 24 and scrollX -6 give offset 30 >= 22, so scrollX becomes -20; scrollX 4 gives offset 20
	 * and becomes 24.
	 */
	private static void snapScroll() {
		final int offset = (MapScreen.scrollMin - MapScreen.scrollX) % MapScreen.itemSpacing;
		if (offset != 0) {
			if (offset >= MapScreen.itemSpacing >> 1) {
				MapScreen.scrollX -= MapScreen.itemSpacing - offset;
			} else {
				MapScreen.scrollX += offset;
			}
		}
	}
}
