/*
 * Static drawing helpers for the game's screens, built on sprite sheets loaded here and per-sprite
 * tables inherited from Layout (sheet index, source offset, width and height). drawTile is the
 * primitive: it clips to one sprite's rectangle, paints the sheet shifted so only that sprite
 * shows, then restores a full-screen clip. Bars, buttons, headers and panels are composed from end
 * caps and strips repeated by tileHorizontal and tileRect, with text drawn through BitmapFont,
 * whose pageIndex several helpers set as shared state. The remaining methods draw random line,
 * ring, sprite and dot effects.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Decor extends Layout {
    /**
     * Thirteen sheet slots, filled here only at 3, 10 and 11; drawing a sprite from an empty slot
     * fails inside drawTile and is swallowed there.
     */
    public static Image[] tileImages = new Image[13];

    public static int screenWidth = 360;
    public static int screenHeight = 640;
    /**
     * Layout is the superclass, so its static tables are ready before this initializer reads
     * heights[51].
     */
    public static int barHeight = heights[51];
    public static int borderColor = 6422784;
    public static int fillColor = 15130049;
    public static int highlightColor = 13550248;

    static {
        // A failed load leaves its slot null and is only printed, so sprites on that sheet are
        // skipped later.
        try {
            tileImages[3] = Image.createImage("/i3.png");
            tileImages[10] = Image.createImage("/i10.png");
            tileImages[11] = Image.createImage("/i11.png");
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * The bar is always 160 pixels wide, whatever width is passed: left cap 53, then strip 52 when
     * hovered or 51 otherwise, then right cap 54, with the text at the centre x + 80.
     */
    public static final void drawTitledBar(final Graphics graphics, final int x, final int y, final int width, String text, final boolean hover) {
        drawTile(graphics, x, y, 53);
        tileHorizontal(graphics, x + widths[53], y, 160 - widths[53] - widths[54], hover ? 52 : 51);
        drawTile(graphics, x + 160 - widths[54], y, 54);
        BitmapFont.drawString(graphics, text, x + 80, y + heights[51] / 2 - 1, 5);
    }

    /**
     * Repeats one sprite across width pixels and clips the last copy. For example, width 100 with
     * a 30-pixel sprite runs 100/30 + 1 = 4 steps at offsets 0, 30, 60 and 90, with clip widths
     * 30, 30, 30 and 10. With width 90 the fourth clip width is 0, so that step is skipped. The
     * caller's clip is replaced and ends as the full screen.
     */
    public static final void tileHorizontal(final Graphics graphics, final int x, final int y, final int width, final int index) {
        for (int step = 0; step < width / widths[index] + 1; ++step) {
            final int tileX = x + step * widths[index];
            final int clipWidth = Math.min(widths[index], x + width - tileX);
            if (clipWidth > 0) {
                graphics.setClip(tileX, y, clipWidth, heights[index]);
                drawTile(graphics, tileX, y, index);
            }
        }
    }

    public static final void tileRect(final Graphics graphics, final int x, final int y, final int width, final int height, final int index) {
        // Uses the same scheme in two directions. Only the remaining width is tested, and the last
        // row is cut through clipHeight: height 50 with 20-pixel rows gives 3 rows clipped to 20,
        // 20 and 10.
        for (int row = 0; row < height / heights[index] + 1; ++row) {
            for (int col = 0; col < width / widths[index] + 1; ++col) {
                final int tileX = x + col * widths[index];
                final int tileY = y + row * heights[index];
                final int clipWidth = Math.min(widths[index], x + width - tileX);
                final int clipHeight = Math.min(heights[index], y + height - tileY);
                if (clipWidth > 0) {
                    graphics.setClip(tileX, tileY, clipWidth, clipHeight);
                    drawTile(graphics, tileX, tileY, index);
                }
            }
        }
    }

    public static void drawTile(final Graphics graphics, final int x, final int y, final int index) {
        try {
            graphics.clipRect(x, y, widths[index], heights[index]);
            // Anchor 0 means top-left in MIDP, and subtracting the source offset puts the sprite's
            // own region at (x, y). Errors such as a null sheet or a bad index are dropped by the
            // catch.
            graphics.drawImage(tileImages[imageIndex[index]], x - sourceX[index], y - sourceY[index], 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        } catch (Exception ignored) {
        }
    }

    /**
     * The low two bits of align pick the horizontal offset and the remaining bits the vertical
     * one, so align 5 gives 1 for each. Unlike drawTile there is no catch, so errors reach the
     * caller.
     */
    public static void drawAligned(final Graphics graphics, int x, int y, final int index, final int align) {
        if ((align & 0x3) != 0x0) {
            x += BitmapFont.getAlignOffset(align & 0x3, widths[index]);
        }
        if (align >>> 2 != 0x0) {
            y += BitmapFont.getAlignOffset(align >>> 2, heights[index]);
        }
        graphics.clipRect(x, y, widths[index], heights[index]);
        graphics.drawImage(tileImages[imageIndex[index]], x - sourceX[index], y - sourceY[index], 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void drawSeparator(final Graphics graphics, final int x, final int y, final int width, final int height) {
        // The clip is one pixel taller than height so that the bottom border at y + height is
        // drawn. x is not used, so the band always starts at the left edge.
        graphics.setClip(0, y, width, height + 1);
        graphics.setColor(fillColor);
        graphics.fillRect(0, y, width, height);
        graphics.setColor(borderColor);
        graphics.drawLine(0, y, 0 + width, y);
        graphics.drawLine(0, y + height, width + 0, y + height);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void drawIconBackground(final Graphics graphics, final int x, final int y, final int width, final int height) {
        // Always draws a 24 by 24 square; width and height are not used.
        graphics.setClip(x, y, 24, 24);
        graphics.setColor(highlightColor);
        graphics.fillRect(x, y, 24, 24);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void drawStatusBar(final Graphics graphics) {
        tileHorizontal(graphics, 0, screenHeight - heights[82], screenWidth, 82);
    }

    public static void drawLeftButton(final Graphics graphics, final int message) {
        // The strip switches to 52 while keyStates[7] is set. The width is the larger of 72 and
        // text width + 4 + strip width.
        final int tileIndex = GameCanvas.keyStates[7] ? 52 : 51;
        final int max = Math.max(72, BitmapFont.measureMessage(message) + 4 + widths[tileIndex]);
        final int y = screenHeight - heights[tileIndex];
        final int leftWidth = widths[53];
        if (leftWidth != 0x0) {
            drawTile(graphics, 0, y, 53);
        }
        tileHorizontal(graphics, 0 + leftWidth, y, max, tileIndex);
        drawTile(graphics, max + leftWidth, y, 54);
        // pageIndex is shared BitmapFont state and stays at 1 after this call.
        BitmapFont.pageIndex = 1;
        BitmapFont.drawMessage(graphics, message, leftWidth + 2, y + heights[tileIndex] / 2 - 1, 4);
    }

    public static void drawRightButton(final Graphics graphics, final int message) {
        // Mirrors drawLeftButton from the right edge and uses keyStates[6]. Cap 53 goes just left
        // of the strip, and the text is right-anchored 2 pixels inside cap 54.
        final int tileIndex = GameCanvas.keyStates[6] ? 52 : 51;
        final int max = Math.max(72, BitmapFont.measureMessage(message) + 4 + widths[tileIndex]);
        final int y = screenHeight - heights[tileIndex];
        final int rightWidth = widths[54];
        if (rightWidth != 0x0) {
            drawTile(graphics, screenWidth - rightWidth, y, 54);
        }
        tileHorizontal(graphics, screenWidth - max - rightWidth, y, max, tileIndex);
        drawTile(graphics, screenWidth - max - widths[53] - rightWidth, y, 53);
        BitmapFont.pageIndex = 1;
        BitmapFont.drawMessage(graphics, message, screenWidth - 2 - rightWidth, y + heights[tileIndex] / 2 - 1, 6);
    }

    /**
     * The status bar is drawn first and the buttons over it; passing -1 leaves a button out.
     */
    public static void drawBars(final Graphics graphics, final int leftMessage, final int rightMessage) {
        drawStatusBar(graphics);
        if (leftMessage != -1) {
            drawLeftButton(graphics, leftMessage);
        }
        if (rightMessage != -1) {
            drawRightButton(graphics, rightMessage);
        }
    }

    public static void drawBottomBar(final Graphics graphics) {
        tileHorizontal(graphics, 0, screenHeight - heights[82] - heights[81], screenWidth, 81);
    }

    /**
     * Lays out 5 columns by 3 rows of cells, each screenWidth / 5 wide (72 at 360), with a row of
     * caps below. Columns form the outer loop, so the counter runs down each column: column 0 gets
     * glyphs 0-2 and column 1 gets 3-5. Column 2 gets only 6 and 7, because its bottom cell draws
     * bare caps 49 and 50. Columns 3 and 4 get 8-13, which makes 14 glyphs in all.
     */
    public static void drawGlyphGrid(final Graphics graphics) {
        BitmapFont.pageIndex = 1;
        final int cellWidth;
        final int width = (cellWidth = screenWidth / 5) - widths[78] - widths[79];
        final int height = heights[78];
        int glyph = 0;
        for (int col = 0; col < 5; ++col) {
            for (int row = 0; row < 3; ++row) {
                if (row == 2 && col == 2) {
                    drawTile(graphics, cellWidth * col, row * height, 49);
                    drawTile(graphics, cellWidth * (col + 1) - widths[50], row * height, 50);
                } else {
                    drawTile(graphics, cellWidth * col, row * height, 78);
                    drawTile(graphics, cellWidth * (col + 1) - widths[79], row * height, 79);
                    if (row == 0) {
                        tileHorizontal(graphics, cellWidth * col + widths[78], row * height, width, 75);
                    } else if (row == 1) {
                        tileHorizontal(graphics, cellWidth * col + widths[78], row * height, width, 76);
                    } else {
                        tileHorizontal(graphics, cellWidth * col + widths[78], row * height, width, 77);
                    }
                    // The icon is centred vertically in the cell, and the count from
                    // GameState.current.resources is right-anchored just inside the right cap.
                    drawTile(graphics, cellWidth * col + 1, row * height + height / 2 - heights[Decor.glyphIndex[glyph]] / 2, Decor.glyphIndex[glyph]);
                    BitmapFont.drawString(graphics, new StringBuffer().append(GameState.current.resources[glyph]).append("").toString(), cellWidth * (col + 1) - widths[79] - 1, row * height + height / 2, 6);
                    ++glyph;
                }
            }
        }
        drawTile(graphics, 0, height * 3, 49);
        drawTile(graphics, screenWidth - widths[50], height * 3, 50);
    }

    /** A blinking map marker: kind 0 the current region (sprite 184), kind 1 a place in it (sprite 183). */
    public static void drawCursor(final Graphics graphics, final int kind, final int x, final int y) {
        // The marker shows for 300 ms, then hides for the next 300 ms, timed by the wall clock.
        if ((System.currentTimeMillis() / 300) % 2 == 0) {
            drawTile(graphics, x, y, kind == 0 ? 184 : 183);
        }
    }

    /**
     * Holds the sprite index for each glyph or item id; ids 21 to 33 all share sprite 213.
     * drawGlyphGrid and drawStats read it.
     */
    public static final int[] glyphIndex = {205, 204, 194, 198, 196, 199, 195, 202, 203, 193, 200, 201, 192, 197, 209, 212, 206, 210, 211,
            208, 207, 213, 213, 213, 213, 213, 213, 213, 213, 213, 213, 213, 213, 213};

    public static void drawMenu(final Graphics graphics, final short[] items) {
        BitmapFont.pageIndex = 0;
        final String text = BitmapFont.currentText;
        // At 360 by 640 the panel is 426 pixels tall and starts at y 106, and the text bounds
        // become {60, 116, 300, 532}.
        final int panelHeight = (screenHeight << 1) / 3;
        final int topY = screenHeight / 6;
        drawHeader(graphics, topY, panelHeight);
        tileHorizontal(graphics, 0, topY + 10, screenWidth, 68);
        BitmapFont.drawScrollableText(graphics, text, items, 0, new int[]{screenWidth / 6, topY + 10, screenWidth - screenWidth / 6, topY + panelHeight}, 1);
    }

    public static int drawList(final Graphics graphics, final int style, final short[] lines, final int scroll, final int leftMessage, final int rightMessage) {
        clearPanel(graphics);
        drawHeader(graphics, 24, screenHeight - heights[82] - 48);
        // The header runs from y 24 down to 24 pixels above the status bar, and the list starts
        // below its top strip 69 plus 6 pixels of spacing.
        final int listTop = 24 + (heights[69] + 6);
        BitmapFont.pageIndex = 0;
        final int drawWrappedText = BitmapFont.drawWrappedText(graphics, lines, scroll, new int[]{0, listTop, screenWidth, screenHeight - heights[82] - 24 - heights[66] - 6}, 5);
        // The bars are drawn last so they cover any text reaching the bottom; the wrapped-text
        // result is passed back unchanged.
        drawBars(graphics, leftMessage, rightMessage);
        return drawWrappedText;
    }

    public static int drawTitledList(final Graphics graphics, final String text, final short[] lines, final int scroll, final int leftMessage, final int rightMessage) {
        clearPanel(graphics);
        drawHeader(graphics, 24, screenHeight - heights[82] - 48);
        final int titleY = 24 + (heights[69] + 6);
        // The caption band sits where drawList would start its list, and the list moves down by
        // the band's height plus 6.
        drawCaption(graphics, titleY, text);
        final int listTop = titleY + (heights[68] + 6);
        BitmapFont.pageIndex = 0;
        final int drawWrappedText = BitmapFont.drawWrappedText(graphics, lines, scroll, new int[]{0, listTop, screenWidth, screenHeight - heights[82] - 24 - heights[66] - 6}, 5);
        drawBars(graphics, leftMessage, rightMessage);
        return drawWrappedText;
    }

    public static void drawHeader(final Graphics graphics, final int y, final int height) {
        graphics.setColor(fillColor);
        graphics.fillRect(0, y, screenWidth, height);
        tileHorizontal(graphics, 0, y, screenWidth, 69);
        tileHorizontal(graphics, 0, y + height - heights[66], screenWidth, 66);
        // Ornament 67 is centred horizontally with its bottom edge heights[66] below the panel
        // top, so it rises above the panel wherever it is taller than that.
        drawTile(graphics, screenWidth / 2 - widths[67] / 2, y - heights[67] + heights[66], 67);
    }

    public static void clearPanel(final Graphics graphics) {
        tileRect(graphics, 0, 0, screenWidth, screenHeight - heights[82], 64);
    }

    public static void drawSubtitle(final Graphics graphics, final int y, final int message) {
        tileHorizontal(graphics, 0, y, screenWidth, 68);
        BitmapFont.pageIndex = 1;
        BitmapFont.drawMessage(graphics, message, screenWidth / 2, y + heights[68] / 2 - 1, 5);
    }

    public static void drawDivider(final Graphics graphics, final int y) {
        tileHorizontal(graphics, 0, y, screenWidth, 68);
    }

    public static void drawCaption(final Graphics graphics, final int y, final String text) {
        tileHorizontal(graphics, 0, y, screenWidth, 68);
        BitmapFont.pageIndex = 1;
        BitmapFont.drawString(graphics, text, screenWidth / 2, y + heights[68] / 2 - 1, 5);
    }

    /**
     * items holds pairs of count and glyph id, laid out up to three per 18-pixel row, with each
     * row centred. For example, 8 entries make 4 pairs: three on row 0 and the fourth alone on row
     * 1.
     */
    public static void drawStats(final Graphics graphics, final int[] items, final int top, final int extra) {
        final int[] widths = new int[6];
        int index = 0;
        int row = 0;
        while (index < items.length / 2) {
            int rowWidth = 0;
            int count = 0;
            // The measured label keeps any minus sign and a trailing space, so each slot can be
            // slightly wider than the label drawn below, which shows the count's absolute value.
            for (int next = index; count < 3 && next < items.length / 2; ++next, ++count) {
                widths[count << 1] = Decor.widths[Decor.glyphIndex[items[(next << 1) + 1]]];
                final String string = " x" + items[next << 1] + " ";
                widths[(count << 1) + 1] = BitmapFont.measureText(string, 0, string.length());
                rowWidth += widths[count << 1] + widths[(count << 1) + 1];
            }
            int offsetX = 0;
            int column = 0;
            while (column < 3 && index < items.length / 2) {
                // The icon is centred vertically in the row, and the label is left-anchored after
                // it at the row's middle.
                drawTile(graphics, (screenWidth - rowWidth) / 2 + offsetX, top + row * 18 + (18 - Decor.heights[Decor.glyphIndex[items[(index << 1) + 1]]]) / 2, Decor.glyphIndex[items[(index << 1) + 1]]);
                offsetX += widths[column << 1];
                final StringBuffer sb = new StringBuffer().append(" x");
                String label;
                if (items[index << 1] >= 0) {
                    label = sb.append(items[index << 1]).toString();
                } else {
                    label = sb.append(-items[index << 1]).toString();
                }
                BitmapFont.drawString(graphics, label, (screenWidth - rowWidth) / 2 + offsetX, top + row * 18 + 9, 4);
                offsetX += widths[(column << 1) + 1];
                ++index;
                ++column;
            }
            ++row;
        }
    }

    public static void drawSparks(final Graphics graphics, final int x, final int y, final int width, final int height, final int depth) {
        final int[] colors = {16777215, 14090239, 9688063, 16108543, 7001855};
        for (int i = 0; i < 3; ++i) {
            // Draws three jagged lines of 8 segments each, jittered within 16 pixels of x. y is
            // not used, so each line starts at the top of the screen.
            int startX = x + Lookup.random(16);
            int startY = 0;
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(colors[Lookup.random(colors.length)]);
            for (int j = 1; j < 9; ++j) {
                final int endX = x + Lookup.random(16);
                // Each segment ends one eighth of height further down, plus a jitter of up to a
                // third of that step: height 240 gives steps of 30 and Lookup.random(10).
                final int endY = 0 + j * height / 8 + Lookup.random(height / 8 / 3);
                graphics.drawLine(startX, startY, endX, endY);
                startX = endX;
                startY = endY;
            }
        }
    }

    public static void drawBurst(final Graphics graphics, final int x, final int y, final int targetX, final int targetY) {
        final int[] colors = {16777215, 14090239, 9688063, 16108543, 7001855};
        for (int i = 0; i < 3; ++i) {
            // Draws three lines from (x, y) to the target jittered by Lookup.random(7) - 3, then
            // six short rays around (x, y).
            final int endX = targetX + Lookup.random(7) - 3;
            final int endY = targetY + Lookup.random(7) - 3;
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(colors[Lookup.random(colors.length)]);
            graphics.drawLine(x, y, endX, endY);
        }
        for (int j = 0; j < 6; ++j) {
            final int endX = x + Lookup.random(20) - 10;
            final int endY = y + Lookup.random(20) - 10;
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(colors[Lookup.random(colors.length)]);
            graphics.drawLine(x, y, endX, endY);
        }
    }

    public static void drawRings(final Graphics graphics, final int x, final int y, final int size, final float progress) {
        final int[] colors = {16711680, 16711935, 255, 65535, 65280, 16776960, 16711680, 16711935, 255, 65535, 65280, 16776960};
        for (int i = 0; i < 6; ++i) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            // All six rings share one colour picked by progress from a 12-entry table, so progress
            // must stay below 2. The radius grows with the square of the ring number: at progress
            // 0.5 the first three rings measure 37, 150 and 337.
            graphics.setColor(colors[(int) (progress * 6.0f)]);
            final int radius = (int) ((i + 1) * (i + 1) * 75 * progress);
            graphics.drawArc(x - radius, y - radius, radius << 1, radius << 1, 0, 360);
        }
    }

    public static void drawFadingRings(final Graphics graphics, final int x, final int y, final int size, final float progress) {
        final int[] colors = {16775895, 16775895, 16768512, 16743936, 15681792, 13380352, 10814720, 7214848, 3480320, 0, 0, 0, 0, 0};
        for (int i = 0; i < 6; ++i) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(colors[i + Lookup.random(3)]);
            // Shift binds looser than addition, so this is (i + 1) × 8. The rings shrink to
            // nothing at progress 0.5; at progress 0.25 they measure 2, 4, 6, 8, 10 and 12.
            final int radius = (int) ((i + 1 << 3) * (0.5f - progress));
            graphics.drawArc(x - radius, y - radius, radius << 1, radius << 1, 0, 360);
        }
    }

    public static void drawSparkleTiles(final Graphics graphics, final int x, final int y, final int width, final int height, final int index, final float scale) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // The bound 4 + Lookup.random(5) is redrawn on every check, so the count varies between
        // calls. Sprites from 57 on are scattered over a square of side 20 × scale centred on (x,
        // y).
        for (int i = 0; i < 4 + Lookup.random(5); ++i) {
            drawTile(graphics, (int) (x - 20.0f * scale / 2.0f + Lookup.random(20) * scale), (int) (y - 20.0f * scale / 2.0f + Lookup.random(20) * scale), 57 + Lookup.random(6));
        }
    }

    public static void drawSparkleDots(final Graphics graphics, final int x, final int y, final int width, final int height, final int index, final float progress) {
        final int[] colors = {16775895, 16775895, 16768512, 16743936, 15681792, 13380352, 10814720, 7214848, 3480320, 0, 0, 0, 0, 0};
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < 10; ++i) {
            final int dotX = x + Lookup.random(16);
            final int dotY = y + Lookup.random(16);
            final int dotSize = 2 + Lookup.random(4);
            // The colour moves down the table as progress grows, with progress × 9 picking the
            // base entry; 0.5 gives entry 4 before jitter.
            graphics.setColor(colors[(int) (progress * 9.0f) + Lookup.random(3)]);
            graphics.fillRect(dotX, dotY, dotSize, dotSize);
        }
    }
}
