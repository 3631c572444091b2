/*
 * Shows wrapped text in a vertically scrollable panel with a scrollbar, driven by pointer and key
 * input. prepare must run first: it sizes the view to whole lines and computes the content height.
 * When useCache is set, it also renders every line once into an off-screen image. paint then
 * either draws that image shifted by offsetY or draws only the visible lines, and update turns
 * drags, fling velocity and two key states into scrollBy calls that clamp offsetY to the content.
 * All state is static, so one page is shown at a time.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageScroller
{	
	// alignment and palIndex are ignored: the text is always centered
	// and drawn with the line height of font 0.
	public static void prepare(
			int alignment,
			int y, int width, int height,
			String text,
			int palIndex,
			int markRow
			)
		{
			vX = 0;
			viewY = y;
			vY = y;
			vWidth = width;
			vHeight = height;
			offsetY = 0;
			markedRow = markRow;
			if (markedRow != -1)
			{
				// With a marked row, a band above the text is reserved for the subtitle: vY moves
				// down and vHeight shrinks by the same amount.
				int delta = Layout.heights[68] + 12;
				vY += delta;
				vHeight -= delta;
			}
			PageScroller.text = text;
			lineBreaks = BitmapFont.wrapText(text, width);
			cacheCanvasHeight = BitmapFont.getLineHeightOf(0);
			// The drawing loops pair consecutive break entries, so the text has length-1 lines;
			// for example, 6 entries at 12 px per line give 60 px.
			contentHeight = (lineBreaks.length - 1) * cacheCanvasHeight;
			// Rounds the view down to whole lines: 100 px at 12 px per line gives 96.
			viewHeight = vHeight / cacheCanvasHeight * cacheCanvasHeight;
			if (viewHeight > contentHeight) viewHeight = contentHeight;
			PageScroller.alignment = Graphics.HCENTER;
			// Centres the trimmed view in the original area; with 100 and 96 it moves down 2 px.
			vY += ((vHeight - viewHeight) >> 1);
			vHeight = viewHeight;
			state = STATE_NONE;
			if (useCache)
			{
				// Drops the old cache and collects garbage before allocating an image as tall as
				// the whole text.
				cacheImage = null;
				System.gc();
				AppUtilities.sleep(1000L);
				cacheImage = Image.createImage(vWidth, contentHeight);
				Graphics cacheCanvas;
				cacheCanvas = cacheImage.getGraphics();
				BitmapFont.pageIndex = 0;
				cacheCanvas.setColor(Decor.fillColor);
				cacheCanvas.fillRect(0, 0, vWidth, contentHeight);
				int offsetX;
				switch (PageScroller.alignment)
				{
					case Graphics.HCENTER:
						offsetX = vX + vWidth / 2;
						break;
					case Graphics.RIGHT:
						offsetX = vX + vWidth;
						break;
					default:
						offsetX = vX;
				}
				int offsetY = 0;
				for (int i = 0; i < lineBreaks.length - 1; i++)
				{
					BitmapFont.drawStringAligned(cacheCanvas, text, lineBreaks[i], lineBreaks[i + 1],
						offsetX, offsetY, PageScroller.alignment);
					offsetY += cacheCanvasHeight;
				}
			}
		}

		public static void paint(Graphics g, int screenW, int screenH)
		{
			Decor.clearPanel(g);
			Decor.drawHeader(g, 24, Decor.screenHeight - Layout.heights[82] - 48);
			if (markedRow != -1)
				Decor.drawSubtitle(g, viewY, markedRow);
			Decor.drawBars(g, screenW, screenH);
			int tmpClipX = g.getClipX();
			int tmpClipY = g.getClipY();
			int tmpClipW = g.getClipWidth();
			int tmpClipH = g.getClipHeight();
			BitmapFont.pageIndex = 0;
			g.setClip(vX, vY, vWidth, viewHeight);
			// The cached image is drawn shifted up by the scroll offset, and the clip keeps only
			// the visible part.
			if (useCache)
				g.drawImage(cacheImage, 0, vY - offsetY, Graphics.TOP | Graphics.LEFT);
			else
			{
				int offsetX;
				switch (alignment)
				{
					case Graphics.HCENTER:
						offsetX = vX + vWidth / 2;
						break;
					case Graphics.RIGHT:
						offsetX = vX + vWidth;
						break;
					default:
						offsetX = vX;
				}
				int offsetY =  vY;
				// Drawing starts at the line containing the scroll offset and stops at the bottom
				// of the view or at the last line.
				int startLine = PageScroller.offsetY / cacheCanvasHeight;

				for (int i = startLine; (offsetY < vY + viewHeight) && (i < lineBreaks.length - 1); i++)
				{
					BitmapFont.drawStringAligned(g, text, lineBreaks[i], lineBreaks[i + 1],
						offsetX, offsetY, alignment);
					offsetY += cacheCanvasHeight;
				}
			}
			// Restores the caller's clip so the scrollbar can be drawn.
			g.setClip(tmpClipX, tmpClipY, tmpClipW, tmpClipH);
			if (contentHeight > viewHeight)
			{
				int xSB = vX + vWidth - 4;
				int ySB = vY + 4;
				int vSBHeight = viewHeight - 8;
				int cSBHeight = contentHeight;
				int vSBHeight1 = viewHeight;
				int offset = offsetY;
				g.setColor(Decor.highlightColor);
				g.drawLine(xSB, ySB + 1, xSB, ySB + vSBHeight - 1);
				g.setColor(0);
				// The thumb scales by (viewHeight-8)/contentHeight: with view 96, content 192 and
				// offset 48, the track is 88 px, so the thumb top is 22 px down and it is 44 px
				// long.
				g.drawRect(xSB - 2,
					ySB + 1 + (vSBHeight * offset / cSBHeight),
					4, vSBHeight * vSBHeight1 / cSBHeight);
			}
		}

		public static void update()
		{
			switch (state)
			{
			case STATE_NONE:
				// 1: pressed
				if (PointerTracker.mode == 1)
					tapped = wasPressed = isTouchInside();
				else
					// 2: dragged
					if (PointerTracker.mode == 2)
					{
						tapped = isTouchInside();
						if (wasPressed != tapped)
							wasPressed = false;
					}
					else
						// 0: released
						if (PointerTracker.mode == 0 &&
							PointerTracker.prevMode != 0)
						{
							if (wasPressed && wasPressed == isTouchInside())
							{
								tapped = false;
							}
							else
							{
								wasPressed = tapped = false;
							}
						}
				break;
			case STATE_SCROLL:
				// During a drag that PointerTracker does not report as moving, the per-frame
				// vertical pointer change scrolls the text.
				if (PointerTracker.mode == 2 && !PointerTracker.isMoving())
				{
					int dragY = PointerTracker.curY - PointerTracker.prevY;
					if (allowSB)
						scrollBy(dragY);
				}
				else
					if (PointerTracker.mode == 0 &&
							PointerTracker.prevMode != 0)
					{
						// Release leaves scroll mode and clears tapped and allowSB.
						tapped = allowSB = false;
						state = STATE_NONE;
					}
				break;
			}
			if (enableFling && PointerTracker.contains(vX, vY, vWidth, vHeight) && PointerTracker.isMoving())
				scrollBy(-PointerTracker.velY);
			// Key state 1 moves one line further into the text and key state 0 moves one line
			// back; the return makes key 1 win when both are set.
			if (GameCanvas.keyStates[1])
			{
				scrollBy(-cacheCanvasHeight);
				return;
			}
			if (GameCanvas.keyStates[0])
			{
				scrollBy(cacheCanvasHeight);
			}
		}

		private static final void scrollBy(int dy)
		{
			if (contentHeight <= viewHeight) return;
			// Positive dy reveals earlier lines; the offset is then clamped to
			// 0..contentHeight-viewHeight.
			offsetY -= dy;
			if (offsetY + viewHeight > contentHeight)
			{
				offsetY = contentHeight - viewHeight;
				return;
			}
			if (offsetY < 0)
				offsetY = 0;
		}
	
		private static final boolean isTouchInside()
		{
			// touch point inside the text area
			if (PointerTracker.curX < vX + vWidth && vX < PointerTracker.curX + 1
					&& PointerTracker.curY < vY + vHeight && vY < PointerTracker.curY + 1)
			{
				// Only a press inside the area, on text taller than the area, enters scroll mode;
				// any other case reports false, even when inside.
				if (PointerTracker.mode == 1 && contentHeight > vHeight)
				{
					state = STATE_SCROLL;
					enableFling = true;
					allowSB = true;
					return true;
				}
			}
			return false;
		}	

		/**
		 * When false, paint redraws the visible lines every frame instead of keeping an image of
		 * the whole text.
		 */
		public static boolean useCache = true;

		private static final int STATE_NONE					= 0;		
		private static final int STATE_SCROLL				= 1;

		private static int		state 			= STATE_NONE;		
		private static boolean	wasPressed 		= false,
								tapped			= false,
								allowSB			= false,
								enableFling;

		private static int viewY;
		private static int vX;
		private static int vY;
		private static int vWidth, vHeight;
		private static int alignment;
		private static int cacheCanvasHeight;
		private static int offsetY;
		private static int markedRow;
		private static String text;
		private static short[] lineBreaks;
		private static int viewHeight;
		private static int contentHeight;
		private static Image cacheImage;
}
