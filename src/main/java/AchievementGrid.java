import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AchievementGrid {
  private static int topY;

  private static int bottomY;

  private static int clipMargin;

  private static int startX;

  private static int scrollY;

  private static int columnWidth;

  private static int rowHeight;

  private static int itemCount;

  private static int touchIndex = -1;

  private static Image iconImage;

  private static int columnCount;

  private static int visibleRows;

  private static int selectedIndex;

  private static int rowCount;

  private static int firstVisible;

  private static int cellSize;

  private static int halfCell;

  private static int gridHeight;

  public AchievementGrid() {
  } // end of initializer
  

  public final static void initLayout() {
    try {
      if (iconImage == null) {
        // Create the icons strip for achievements
        iconImage = Image.createImage("/achievments.png");
        // The strip holds 5 rows of square icons, so one icon's side is a fifth of the image
        // height.
        cellSize = iconImage.getHeight() / 5;
        halfCell = cellSize >> 1;
      }
    } catch (final Exception e) {
      e.printStackTrace();
    }

    // Grid dimensions
    columnCount = 7;
    visibleRows = 5;

    // Total achievements = 43, minus optional locked slots
    itemCount = 43;
    // Up to two optional slots are dropped from the count. The count is 43 with both slots, 41
    // with neither.
    if (!Account.isUnlocked(2L)) itemCount--;
    if (!Account.isPremium() || !Account.isOwned(0)) itemCount--;

    // Rounds up: 43 items in 7 columns give (43 + 6) / 7 = 7 rows, and 41 items give 6.
    rowCount = (itemCount + columnCount - 1) / columnCount;
    selectedIndex = 0;

    // Compute grid area below header + divider + line + progress text
    final int gridTopOffset =
        24 + Layout.heights[69] + 6
        + Layout.heights[68] + 6
        + 18 + 6;
    gridHeight = Decor.screenHeight - Layout.heights[82] - 24 - 64;

    startX = halfCell + 1;
    columnWidth = Decor.screenWidth / columnCount;
    rowHeight = (gridHeight - gridTopOffset) / visibleRows;

    // Center visible rows vertically within the grid area
    final int topClip = (gridHeight - gridTopOffset - rowHeight * visibleRows) >> 1;
    // Icons are drawn VCENTER, so topY is the center line of the first visible row, and bottomY is
    // that of the last.
    topY = gridTopOffset + halfCell + topClip;
    bottomY = topY + rowHeight * (visibleRows - 1);
    clipMargin = halfCell + topClip;
    // scrollY is the center of grid row 0. It equals topY when unscrolled and only decreases as
    // the grid scrolls up.
    scrollY = topY;

    MainMenu.title = BitmapFont.getMessage(732);
    MainMenu.textLines2 =
        BitmapFont.wrapMessage(732, Decor.screenWidth);
  } // end of method initLayout


  /**
   * Paint the achievements screen.
   */
  public final static void paint(final Graphics g, final short[] points) {
    Decor.clearPanel(g);

    // Status bar background
    Decor.drawStatusBar(g);
    // Right soft button
    Decor.drawRightButton(g, 19);

    // Header
    Decor.drawHeader(g, 24,
        Decor.screenHeight - Layout.heights[82] - 48);

    int velX = 24 + (Layout.heights[69] + 6);

    // Subtitle
    Decor.drawSubtitle(g, velX, 119);

    velX += Layout.heights[68] + 6;
    BitmapFont.pageIndex = 0;
    BitmapFont.drawString(
        g,
        BitmapFont.getMessage(21) + ": " + GameState.current.totalScore,
        Decor.screenWidth / 2, velX, Graphics.HCENTER);

    // short text at the bottom
    firstVisible = BitmapFont.drawWrappedText(g, points, firstVisible,
        new int[] {0, gridHeight, Decor.screenWidth,
            Decor.screenHeight - Layout.heights[82] - 24
                - Layout.heights[66]},
        5);

    // Draw achievement cells, clipped to the scroll range
    velX = scrollY;
    // The clip spans from half a cell (plus the centering gap) above the top row center to the
    // same distance below the bottom row center.
    g.setClip(0, topY - clipMargin, Decor.screenWidth, bottomY - topY + clipMargin
        + clipMargin);

    int idx = 0;
    for (int row = 0; row < rowCount; row++) {
      int cellX = startX;
      for (int col = 0; col < columnCount; col++) {
        // An index that GameState reports as collected is skipped, so it takes no cell.
        if (GameState.isCollected(idx)) {
          idx++;
        }

        // The strip has no icon beyond index 42.
        if (idx > 42) break;

        // The strip has 9 icons per row.
        int srcX = (idx % 9) * cellSize;
        int srcY = (idx / 9) * cellSize;
        if (!GameState.current.isAchieved(idx)) {
          // Locked achievement: show lock icon instead
          srcX = 7 * cellSize;
          srcY = 4 * cellSize;
        }

        // Highlight selected cell with accent color
        if (idx == remapIndex(selectedIndex)) {
          if (AppBootstrap.logEnabled) {
            g.setColor(0xAEA288);
          } else {
            g.setColor(Decor.highlightColor);
          }

          g.fillRect(cellX - halfCell - 2, velX - halfCell - 2, cellSize + 4, cellSize
              + 4);
        }

        g.drawRegion(iconImage, srcX, srcY, cellSize, cellSize, 0, cellX, velX,
            Graphics.VCENTER | Graphics.HCENTER);

        idx++;
        cellX += columnWidth;
      }

      velX += rowHeight;
    }

    // Scroll indicator on right edge
    g.setClip(0, 0, Decor.screenWidth, Decor.screenHeight);
    if (rowCount > visibleRows) {
      final int scrollRange = bottomY - topY + cellSize;
      // Bar length is proportional to visibleRows / rowCount. The integer division comes first, so
      // 200 / 7 * 5 = 140.
      final int barHeight = scrollRange / rowCount * visibleRows;
      int barOffset = (topY - scrollY) / rowHeight * (scrollRange / rowCount);
      // Within one row step of the end, the bar is pinned to the bottom so truncation never leaves
      // a gap there.
      if (Math
          .abs(barOffset - (scrollRange - barHeight)) < scrollRange / rowCount) {
        barOffset = scrollRange - barHeight;
      }

      g.setColor(Decor.highlightColor);
      g.drawLine(Decor.screenWidth - 5, topY - halfCell, Decor.screenWidth - 5, bottomY
          + halfCell);
      g.setColor(0x000000);
      g.drawRect(Decor.screenWidth - 6, topY - halfCell + barOffset, 2, barHeight);
    }
  } // end of method paint


  /**
   * Maps a grid position to an achievement index, skipping the slots that are not available.
   */
  private final static int remapIndex(final int index) {
    // The first 39 positions map straight through. Only 39 and 41 are optional: 39 needs
    // isUnlocked(2L), and 41 needs premium plus isOwned(0).
    if (index < 39) return index;
    if (Account.isUnlocked(2L) && Account.isPremium()
        && Account.isOwned(0)) {
      return index; // no shift needed
    }
    // Need to shift indices >= 39
    if (index == 39) {
      if (Account.isUnlocked(2L)) return 39;
      return 40; // shift to next
    }
    if (index == 40) {
      if (Account.isUnlocked(2L)) return 40;
      if (Account.isPremium() && Account.isOwned(0)) return 41;
      return 42; // skip to last
    }
    if (index == 41) return 42;
    return index;
  } // end of method remapIndex


  /**
   * Handle d-pad input for 7-column grid navigation.
   */
  public static void update() {
    // The previous selection is kept so the title text is rebuilt only when it changes.
    int velX = selectedIndex;

    if (GameCanvas.keyStates[2]) {
      // Left: move within row, wrap to end of same row
      GameCanvas.keyStates[2] = false;
      // Left on the first column wraps to the last column of the same row, capped at the last item
      // for a short final row.
      if ((selectedIndex % columnCount) == 0) {
        selectedIndex += columnCount - 1;
        selectedIndex = Math.min(selectedIndex, itemCount - 1);
      } else {
        selectedIndex--;
      }

    } else if (GameCanvas.keyStates[3]) {
      // Right: move within row, wrap to start of same row
      GameCanvas.keyStates[3] = false;
      // True on the last column (6 + 7 + 1 = 14, 14 % 7 = 0) or on the last item of a short row.
      if (((selectedIndex + columnCount + 1) % columnCount) == 0
          || selectedIndex == itemCount - 1) {
        selectedIndex = (selectedIndex / columnCount) * columnCount; // start of row
      } else {
        selectedIndex++;
      }
    }

    else if (GameCanvas.keyStates[1]) {
      // Down: move one row
      GameCanvas.keyStates[1] = false;
      selectedIndex += columnCount;
      if (selectedIndex > itemCount - 1) selectedIndex = itemCount - 1;

      // Scroll if selected row goes off screen
      if (scrollY + (selectedIndex / columnCount) * rowHeight < topY
          || scrollY + (selectedIndex / columnCount) * rowHeight > bottomY) {
        // Puts the selected row on the bottom visible row.
        scrollY = bottomY - (selectedIndex / columnCount) * rowHeight;
        clampScroll();
        snapScroll();
      }
    }

    else if (GameCanvas.keyStates[0]) {
      // Up: move one row
      GameCanvas.keyStates[0] = false;
      // Up on the first row leaves the selection unchanged.
      if (selectedIndex >= columnCount) selectedIndex -= columnCount;

      // Scroll if selected row goes off screen
      if (scrollY + (selectedIndex / columnCount) * rowHeight < topY
          || scrollY + (selectedIndex / columnCount) * rowHeight > bottomY) {
        // Puts the selected row on the top visible row.
        scrollY = topY - (selectedIndex / columnCount) * rowHeight;
        clampScroll();
        snapScroll();
      }
    }

    if (velX != selectedIndex) {
      final int remapped = remapIndex(selectedIndex);
      // Messages 732 onward hold the text for each achievement index.
      MainMenu.title =
          BitmapFont.getMessage(remapped +
              732);
      MainMenu.textLines2 =
          BitmapFont.wrapMessage(remapped + 732,
              Decor.screenWidth);
    }
  } // end of method update


  private final static void clampScroll() {
    int velY = selectedIndex / columnCount;
    // The first row can never sit below topY, and the last row can never sit above bottomY.
    if (scrollY > topY) {
      scrollY = topY;
    } else if (scrollY + (rowCount - 1) * rowHeight < bottomY) {
      scrollY = bottomY - (rowCount - 1) * rowHeight;
    }

    // Compute visible row range from scroll position
    final int firstVisible =
        (topY - scrollY - clipMargin - halfCell + rowHeight) / rowHeight;
    final int lastVisible = (bottomY - scrollY + cellSize) / rowHeight;

    if (velY > lastVisible) {
      // Selection below visible area: move it up
      while (velY > lastVisible) {
        velY--;
        selectedIndex -= columnCount;
      }
    }
    if (velY < firstVisible) {
      // Selection above visible area: move it down
      while (velY < firstVisible) {
        velY++;
        selectedIndex += columnCount;
      }
      if (selectedIndex > itemCount - 1) {
        selectedIndex = itemCount - 1;
      }
    }
  } // end of method clampScroll


  private final static void snapScroll() {
    final int velX;
    // Rounds scrollY to a whole row. With rowHeight 40, an offset of 25 moves on to 40, and an
    // offset of 10 moves back to 0.
    if ((velX = (topY - scrollY) % rowHeight) != 0) {
      if (velX >= (rowHeight >> 1)) {
        scrollY -= (rowHeight - velX);
      } else {
        scrollY += velX;
      }
    }
  } // end of method snapScroll


  /**
   * Handle touch-press to select an AchievementGrid item.
   *
   * @param pointerX touch X coordinate
   * @param pointerY touch Y coordinate
   */
  public final static void onPress(final int pointerX, final int pointerY) {
    touchIndex = -1;
    // Presses outside the clipped band neither select nor start a drag.
    if (pointerY < topY - clipMargin || pointerY > bottomY + clipMargin) {
      return;
    }

    final int prevIndex = selectedIndex;
    final int column = pointerX / columnWidth;
    // Adding halfCell makes each row's hit band start half a cell above its center line.
    final int row = (pointerY + halfCell - scrollY) / rowHeight;
    selectedIndex = column + row * columnCount;
    if (selectedIndex > itemCount - 1) selectedIndex = itemCount - 1;
    // touchIndex holds the last pointer Y as the drag anchor, and -1 means no drag.
    touchIndex = pointerY;
    if (prevIndex != selectedIndex) {
      final int remapped = remapIndex(selectedIndex);
      MainMenu.title =
          BitmapFont.getMessage(732 + remapped);
      MainMenu.textLines2 =
          BitmapFont.wrapMessage(732 + remapped,
              Decor.screenWidth);
    }
  } // end of method onPress


  public final static void onRelease() {
    touchIndex = -1;
    // After a drag, the selection is pulled back on screen and the grid snaps to whole rows.
    clampScroll();
    snapScroll();
  } // end of method onRelease


  /**
   * Handle drag-scroll for grid.
   */
  public final static void onDrag(final int pointerY) {
    if (touchIndex != -1) {
      final int velX;
      if (Math.abs(velX = pointerY - touchIndex) > 0) {
        // The anchor is moved each step, so each event adds only the new delta.
        scrollY += velX;
        clampScroll();
        touchIndex = pointerY;
      }
    }
  } // end of method onDrag

} // end of class AchievementGrid
