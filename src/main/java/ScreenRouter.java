/**
 * Turns a command id into the next screen choice, keeping the result in two static fields. Large
 * ids read GameState.current.progress flags, and a few also write a resources entry. Command -2
 * returns to screen 3 at MapScreen.currentStage. Command -1 acts on the (selected, sub) pair: it
 * writes progress, resources or marketStock entries, calls TownBuildScreen helpers and switches
 * through ScreenManager.setScreen. The progress entries set to 1 under -1 are the ones the id
 * cases read, so those branches change which sub screen a later id picks.
 */
public final class ScreenRouter {
	/**
	 * Left at -1 when the last call matched nothing, and also when a -1 branch switches screens
	 * with constants instead of these fields.
	 */
	public static int nextScreen;
	public static int nextSubScreen;

	// Large command ids only select nextScreen/nextSubScreen without switching.
	public static void navigate(int command, int selected, int sub) {
		// Reset first, so unmatched ids and progress values other than 0 or 1 leave both fields at
		// -1.
		nextScreen = -1;
		nextSubScreen = -1;
		switch (command) {
		case 2067000:
			nextScreen = 5;
			nextSubScreen = 3;
			return;
		case 2068000:
			// With progress[1] at 0 this yields sub 5; after selected 7 / sub 1 sets progress[1]
			// to 1, the same id yields sub 7.
			switch (GameState.current.progress[1]) {
			case 0:
				nextScreen = 5;
				nextSubScreen = 5;
				return;
			case 1:
				nextScreen = 5;
				nextSubScreen = 7;
				return;
			default:
				return;
			}
		case 2070000:
			nextScreen = 5;
			nextSubScreen = 8;
			return;
		case 2073000:
			switch (GameState.current.progress[3]) {
			case 0:
				nextScreen = 5;
				nextSubScreen = 10;
				return;
			case 1:
				nextScreen = 5;
				nextSubScreen = 13;
				return;
			default:
				return;
			}
		case 2074000:
			nextScreen = 5;
			nextSubScreen = 14;
			// This id also writes resources[25], even though no screen switch happens.
			GameState.current.resources[25] = 1;
			return;
		case 2077000:
			switch (GameState.current.progress[5]) {
			case 0:
				nextScreen = 5;
				nextSubScreen = 15;
				return;
			case 1:
				nextScreen = 5;
				nextSubScreen = 21;
				return;
			default:
				return;
			}
		case 2078000:
			// The progress[5] gate wins over progress[6]: with progress[5] 0 the result is sub 22,
			// and with progress[5] 1 and progress[6] 0 it is sub 18.
			if (GameState.current.progress[5] == 0) {
				nextScreen = 5;
				nextSubScreen = 22;
				return;
			}
			switch (GameState.current.progress[6]) {
			case 0:
				nextScreen = 5;
				nextSubScreen = 18;
				return;
			case 1:
				nextScreen = 5;
				nextSubScreen = 20;
				return;
			default:
				return;
			}
		case 2079000:
			nextScreen = 5;
			nextSubScreen = 23;
			return;
		case 2084000:
			switch (GameState.current.progress[8]) {
			case 0:
				nextScreen = 5;
				nextSubScreen = 24;
				return;
			case 1:
				nextScreen = 5;
				nextSubScreen = 26;
				return;
			default:
				return;
			}
		case 2085000:
			if (GameState.current.progress[8] == 0) {
				nextScreen = 5;
				nextSubScreen = 32;
				return;
			}
			switch (GameState.current.progress[9]) {
			case 0:
				nextScreen = 5;
				nextSubScreen = 28;
				return;
			case 1:
				nextScreen = 5;
				nextSubScreen = 31;
				return;
			default:
				return;
			}
		case 2086000:
			// The gate reads progress[12], which selected 9 / sub 2 sets, and only past it does
			// progress[11] pick 37 or 40.
			if (GameState.current.progress[12] == 0) {
				nextScreen = 5;
				nextSubScreen = 42;
				return;
			}
			switch (GameState.current.progress[11]) {
			case 0:
				nextScreen = 5;
				nextSubScreen = 37;
				return;
			case 1:
				nextScreen = 5;
				nextSubScreen = 40;
				return;
			default:
				return;
			}
		case 2089000:
			switch (GameState.current.progress[12]) {
			case 0:
				nextScreen = 5;
				nextSubScreen = 34;
				return;
			case 1:
				nextScreen = 5;
				nextSubScreen = 41;
				return;
			default:
				return;
			}
		case 2092000:
			nextScreen = 5;
			nextSubScreen = 33;
			return;
		case 2098000:
			nextScreen = 5;
			nextSubScreen = 43;
			return;
		case 2099000:
			switch (GameState.current.progress[15]) {
			case 0:
				nextScreen = 5;
				nextSubScreen = 44;
				return;
			case 1:
				nextScreen = 5;
				nextSubScreen = 50;
				return;
			default:
				return;
			}
		case 2101000:
			if (GameState.current.progress[15] == 0) {
				nextScreen = 5;
				nextSubScreen = 51;
				return;
			}
			switch (GameState.current.progress[14]) {
			case 0:
				nextScreen = 5;
				nextSubScreen = 47;
				return;
			case 1:
				nextScreen = 5;
				nextSubScreen = 49;
				return;
			default:
				return;
			}
		case 2105000:
			switch (GameState.current.progress[18]) {
			case 0:
				nextScreen = 5;
				nextSubScreen = 53;
				return;
			case 1:
				nextScreen = 5;
				nextSubScreen = 62;
				return;
			default:
				return;
			}
		case 2110000:
			if (GameState.current.progress[18] == 0) {
				nextScreen = 5;
				nextSubScreen = 63;
				return;
			}
			switch (GameState.current.progress[17]) {
			case 0:
				nextScreen = 5;
				nextSubScreen = 57;
				return;
			case 1:
				nextScreen = 5;
				nextSubScreen = 61;
				return;
			default:
				return;
			}
		case 2112000:
			nextScreen = 5;
			nextSubScreen = 52;
			// This id also writes resources[33] without switching.
			GameState.current.resources[33] = 1;
			return;
		case -2:
			// Command -2 ignores selected and sub.
			ScreenManager.setScreen(3, MapScreen.currentStage);
			return;
		case -1:
			// Under -1, selected and sub choose the action; an unknown pair changes nothing and
			// leaves both fields at -1.
			switch (selected) {
			case 5:
				switch (sub) {
				// Sub screens 3, 8, 14, 23, 33, 43 and 52 set one progress entry to 1 and raise
				// MapScreen.forceAction before returning to the map.
				case 3:
					GameState.current.progress[0] = 1;
					MapScreen.forceAction = true;
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 4:
					// addMarketStock(n) is paired with setScreen(3, n) using the same n, here 1.
					TownBuildScreen.addMarketStock(1);
					ScreenManager.setScreen(3, 1);
					return;
				case 5:
					// Branches that fill the fields before switching leave nextScreen and
					// nextSubScreen equal to the screen just set.
					nextScreen = 7;
					nextSubScreen = 1;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 6:
					// collectIncome runs before the return to the map.
					TownBuildScreen.collectIncome();
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 7:
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 8:
					GameState.current.progress[2] = 1;
					MapScreen.forceAction = true;
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 9:
					TownBuildScreen.addMarketStock(2);
					ScreenManager.setScreen(3, 2);
					return;
				case 10:
					nextScreen = 7;
					nextSubScreen = 2;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 11:
					nextScreen = 8;
					nextSubScreen = 0;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 12:
					TownBuildScreen.collectIncome();
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 13:
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 14:
					GameState.current.progress[4] = 1;
					MapScreen.forceAction = true;
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 15:
					nextScreen = 9;
					nextSubScreen = 0;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 16:
					TownBuildScreen.collectIncome();
					ScreenManager.setScreen(3, MapScreen.currentStage);
					// Sub 16 also clears resources[21], after the switch call.
					GameState.current.resources[21] = 0;
					return;
				case 17:
					TownBuildScreen.addMarketStock(3);
					ScreenManager.setScreen(3, 3);
					return;
				case 18:
					nextScreen = 7;
					nextSubScreen = 3;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 19:
					TownBuildScreen.collectIncome();
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 20:
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 21:
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 22:
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 23:
					GameState.current.progress[7] = 1;
					MapScreen.forceAction = true;
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 24:
					nextScreen = 9;
					nextSubScreen = 1;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 25:
					TownBuildScreen.collectIncome();
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 26:
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 27:
					TownBuildScreen.addMarketStock(4);
					ScreenManager.setScreen(3, 4);
					return;
				case 28:
					nextScreen = 7;
					nextSubScreen = 4;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 29:
					nextScreen = 6;
					nextSubScreen = 0;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 30:
					TownBuildScreen.collectIncome();
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 31:
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 32:
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 33:
					GameState.current.progress[10] = 1;
					MapScreen.forceAction = true;
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 34:
					nextScreen = 9;
					nextSubScreen = 2;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 35:
					TownBuildScreen.collectIncome();
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 36:
					TownBuildScreen.addMarketStock(5);
					ScreenManager.setScreen(3, 5);
					return;
				case 37:
					nextScreen = 8;
					nextSubScreen = 1;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 38:
					nextScreen = 7;
					nextSubScreen = 5;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 39:
					TownBuildScreen.collectIncome();
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 40:
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 41:
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 42:
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 43:
					GameState.current.progress[13] = 1;
					MapScreen.forceAction = true;
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 44:
					nextScreen = 9;
					nextSubScreen = 3;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 45:
					TownBuildScreen.collectIncome();
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 46:
					TownBuildScreen.addMarketStock(6);
					ScreenManager.setScreen(3, 6);
					return;
				case 47:
					nextScreen = 7;
					nextSubScreen = 6;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 48:
					TownBuildScreen.collectIncome();
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 49:
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 50:
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 51:
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 52:
					GameState.current.progress[16] = 1;
					MapScreen.forceAction = true;
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 53:
					TownBuildScreen.collectIncome();
					// Setting progress[18] to 1 makes id 2105000 pick sub 62 and lets 2110000 pass
					// its gate.
					GameState.current.progress[18] = 1;
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 54:
					// Sub screens 54 to 56 step directly on to further sub screens of screen 5.
					nextScreen = 5;
					nextSubScreen = 55;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 55:
					nextScreen = 5;
					nextSubScreen = 56;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 56:
					nextScreen = 5;
					nextSubScreen = 64;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 57:
					nextScreen = 7;
					nextSubScreen = 7;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 58:
					nextScreen = 6;
					nextSubScreen = 1;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 59:
					nextScreen = 8;
					nextSubScreen = 2;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 60:
					TownBuildScreen.collectIncome();
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 61:
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 62:
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 63:
					ScreenManager.setScreen(3, MapScreen.currentStage);
					return;
				case 64:
					// Progress[18] becomes 2, which no case of id 2105000 matches. The game is
					// then marked finished, saved, refreshed and sent to screen 2, sub 0.
					GameState.current.progress[18] = 2;
					GameState.current.finished = true;
					GameState.current.save();
					GameState.current.refresh();
					nextScreen = 2;
					nextSubScreen = 0;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				default:
					return;
				}
			case 6:
				switch (sub) {
				case 0:
					// Progress[9] set here is what lets id 2085000 pick sub 31 once progress[8] is
					// nonzero.
					GameState.current.progress[9] = 1;
					nextScreen = 5;
					nextSubScreen = 30;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 1:
					nextScreen = 5;
					nextSubScreen = 59;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				default:
					return;
				}
			// Sub screens 1, 3, 5 and 6 set progress 1, 6, 11 and 14, which ids 2068000, 2078000,
			// 2086000 and 2101000 read; some also unlock resources or marketStock entries.
			case 7:
				switch (sub) {
				case 1:
					GameState.current.progress[1] = 1;
					GameState.current.resources[23] = 1;
					GameState.current.resources[22] = 1;
					nextScreen = 5;
					nextSubScreen = 6;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 2:
					nextScreen = 5;
					nextSubScreen = 11;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 3:
					GameState.current.progress[6] = 1;
					GameState.current.marketStock[26] = 1;
					nextScreen = 5;
					nextSubScreen = 19;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 4:
					nextScreen = 5;
					nextSubScreen = 29;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 5:
					GameState.current.progress[11] = 1;
					GameState.current.resources[28] = 1;
					GameState.current.marketStock[29] = 1;
					nextScreen = 5;
					nextSubScreen = 39;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 6:
					GameState.current.progress[14] = 1;
					GameState.current.resources[30] = 1;
					nextScreen = 5;
					nextSubScreen = 48;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 7:
					nextScreen = 5;
					nextSubScreen = 58;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				default:
					return;
				}
			case 8:
				switch (sub) {
				case 0:
					// Progress[3] is read by id 2073000, which moves from sub 10 to sub 13.
					GameState.current.progress[3] = 1;
					GameState.current.resources[24] = 1;
					nextScreen = 5;
					nextSubScreen = 12;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 1:
					nextScreen = 5;
					nextSubScreen = 38;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 2:
					// Progress[17] is read by id 2110000 past its gate.
					GameState.current.progress[17] = 1;
					GameState.current.marketStock[32] = 1;
					nextScreen = 5;
					nextSubScreen = 60;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				default:
					return;
				}
			case 9:
				// Each sub screen sets a progress entry that two ids read: the first id switches
				// its result, and the second uses it as a gate. For example, sub 2 sets
				// progress[12], so 2089000 yields 41 and 2086000 goes on to check progress[11].
				switch (sub) {
				case 0:
					GameState.current.progress[5] = 1;
					nextScreen = 5;
					nextSubScreen = 16;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 1:
					GameState.current.progress[8] = 1;
					nextScreen = 5;
					nextSubScreen = 25;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 2:
					GameState.current.progress[12] = 1;
					nextScreen = 5;
					nextSubScreen = 35;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				case 3:
					GameState.current.progress[15] = 1;
					nextScreen = 5;
					nextSubScreen = 45;
					ScreenManager.setScreen(nextScreen, nextSubScreen);
					return;
				default:
					return;
				}
			case 10:
				// Selected 10 returns to the map for every sub value.
				ScreenManager.setScreen(3, MapScreen.currentStage);
				return;
			default:
				return;
			}
		default:
			// Unknown command ids leave both fields at -1.
			return;
		}
	}
}
