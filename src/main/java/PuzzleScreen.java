/*
 * Runs a jigsaw puzzle: one image is cut into a 4 by 3 grid of pieces with jittered inner corners,
 * the pieces are scattered with random turns, and the player moves and turns them until each lies
 * on its home. setState builds the pieces through splitImage and scatters them. Key input
 * (moveByKeys, driven from onInit) and pointer input (press, drag, release) share the cursor, the
 * held-piece index and the piece positions, and cursor moves and drags end in snapPieces, which
 * locks pieces that are close enough and calls onSolved to score the run once none are loose.
 * piecePos and targetPos hold a centre x, y and draw transform per piece, indexed col + row *
 * cols, and clearBackground paints them over the target frame. The grid, its size and the scratch
 * vectors are static, so they hold whatever the last split produced.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PuzzleScreen extends Menu {
   /**
    * Each piece's home: centre x and y on screen plus a transform, which splitImage always sets to
    * 0.
    */
   private int[][] targetPos = new int[0][];
   /**
    * Each piece's current centre x, y and transform, laid out like targetPos; snapPieces compares
    * the two.
    */
   private int[][] piecePos = new int[0][];
   /**
    * True for pieces locked on their home; selectPiece skips these, so they can no longer be
    * picked up.
    */
   private boolean[] placed;
   /**
    * Index of the held piece, or -1 when none is held.
    */
   private int selected;
   private long holdTime;
   /**
    * Cursor or last pointer position in screen pixels; a drag moves the held piece by the change
    * in this value.
    */
   private int[] touchPos;
   /**
    * Sprite transform values for no turn and quarter, half and three-quarter turns; the tap and
    * key rotation steps through them in this order and wraps back to 0.
    */
   private static final int[] ROTATIONS = new int[]{0, 5, 3, 6};
   private boolean inInfo;
   /**
    * Count of loose pieces, rebuilt on each snapPieces call and shown in the top bar.
    */
   private int piecesLeft;
   /**
    * Set when a hint is spent; onSolved then withholds the no-hint flag.
    */
   private boolean hintUsed;
   private int score;
   private boolean solved;
   /**
    * Time of solving; the result panel and leaving by key 6 wait until the inherited delay has
    * passed since then.
    */
   private long solvedTime;
   private String timeText;
   private boolean helpOpen;
   private Image[] pieceImages;
   private Image sourceImage;
   /**
    * Grid corners as [col][row][x or y] in image pixels, (cols + 1) by (rows + 1); being static,
    * this and rows and cols are shared by all instances.
    */
   private static int[][][] gridPoints;
   private static int rows;
   private static int cols;
   private int imageWidth;
   private int imageHeight;
   /**
    * Reused by every pointInQuad call; each call overwrites them, so their values hold only during
    * one call.
    */
   private static int[] scratchVec1 = new int[2];
   private static int[] scratchVec2 = new int[2];
   private static int[] scratchVec3 = new int[2];
   private static int[] scratchVec4 = new int[2];
   private static int[] scratchVec5 = new int[2];
   private static int[] scratchVec6 = new int[2];
   private static int[] scratchVec7 = new int[2];
   /**
    * Bar heights from Layout; the cursor, scattered pieces and dragged pieces are kept between
    * them.
    */
   private int topBarHeight;
   private int bottomBarHeight;
   /**
    * Time of the last pointer press; a release within 200 ms counts as a tap that turns the held
    * piece.
    */
   private long dragStartTime;

   // Snaps loose pieces that lie close to their target with the right orientation.
   private void snapPieces() {
      this.piecesLeft = 0;

      for(int i = 0; i < this.placed.length; ++i) {
         // A piece snaps only when its transform already equals the home value 0, so a turned
         // piece lying exactly on its home stays loose.
         if (!this.placed[i] && this.piecePos[i][2] == this.targetPos[i][2]) {
            float distSq = (float)(
               (this.piecePos[i][0] - this.targetPos[i][0])
                  * (this.piecePos[i][0] - this.targetPos[i][0])
                  + (this.piecePos[i][1] - this.targetPos[i][1]) * (this.piecePos[i][1] - this.targetPos[i][1])
            );
            // Offsets of 3 and 3 give 18 and snap, while 4 and 2 give 20 and do not.
            if (distSq < 20.0F) {
               this.placed[i] = true;
               this.piecePos[i][0] = this.targetPos[i][0];
               this.piecePos[i][1] = this.targetPos[i][1];
               this.piecePos[i][2] = this.targetPos[i][2];
               // The ring centre comes from the piece's grid corners, the same bounding-box centre
               // splitImage derives targetPos from; i % cols and i / cols recover column and row.
               int centerX = (
                     minCorner(i % cols, i / cols, 0, gridPoints) + maxCorner(i % cols, i / cols, 0, gridPoints)
                  )
                  / 2;
               int centerY = (
                     minCorner(i % cols, i / cols, 1, gridPoints) + maxCorner(i % cols, i / cols, 1, gridPoints)
                  )
                  / 2;
               Effects.slowMotion = false;
               Effects.startRings(centerX, centerY);
               // Snapping drops the held piece, so a piece dragged onto its home is released at
               // once.
               this.selected = -1;
               AppBootstrap.playFeedback(4);
            }
         }
      }

      // Solved is assumed, then cleared by any loose piece while loose pieces are counted.
      this.solved = true;

      for(int i = 0; i < this.placed.length; ++i) {
         if (!this.placed[i]) {
            this.solved = false;
            ++this.piecesLeft;
         }
      }

      // setState also reaches this, so a scatter that happens to land every piece home counts as
      // solved at once.
      if (this.solved) {
         this.onSolved();
      }
   }

   /**
    * Only records sizes and the puzzle number, which picks the image /puzzle<state+1>.jpg and the
    * puzzleTimes slot; the pieces are built later by setState.
    */
   public PuzzleScreen(int state) {
      this.placed = new boolean[0];
      this.selected = -1;
      this.holdTime = 0L;
      this.touchPos = new int[]{0, 0};
      this.piecesLeft = 0;
      this.hintUsed = false;
      this.imageWidth = 0;
      this.imageHeight = 0;
      this.topBarHeight = Layout.heights[72];
      this.bottomBarHeight = Layout.heights[82];
      this.dragStartTime = 0L;
      this.state = state;
   }

   public final void setState(int level) {
      this.hintUsed = false;
      // The clock restarts here, so the scored time covers this layout only.
      GameClock.reset();
      Random random = new Random(System.currentTimeMillis());
      super.setState(level);
      // splitImage must run first: it allocates targetPos, piecePos and pieceImages, which the
      // loops below fill.
      this.splitImage();
      this.placed = new boolean[this.piecePos.length];

      for(int i = 0; i < this.piecePos.length; ++i) {
         this.piecePos[i][0] = this.targetPos[i][0];
         this.piecePos[i][1] = this.targetPos[i][1];
         this.piecePos[i][2] = this.targetPos[i][2];
         this.placed[i] = true;
      }

      // x falls in 5 to screenWidth - 6 and y between the bars; nextInt throws for a bound of zero
      // or less, so the screen must be wider than 10 pixels and have room between the bars.
      for(int i = 0; i < this.piecePos.length; ++i) {
         this.piecePos[i][0] = 5 + random.nextInt(Decor.screenWidth - 10);
         this.piecePos[i][1] = this.topBarHeight + random.nextInt(Decor.screenHeight - this.bottomBarHeight - this.topBarHeight);
         this.piecePos[i][2] = ROTATIONS[random.nextInt(4)];
         this.placed[i] = false;
      }

      if (!GameState.current.modesVisited[2]) {
         GameState.current.modesVisited[2] = true;
      }

      // Recounts piecesLeft and locks any piece scattered near its home with no turn.
      this.snapPieces();
      this.queueUnlock(50);
      this.touchPos[0] = Decor.screenWidth / 2;
      this.touchPos[1] = Decor.screenHeight / 2;
   }

   /**
    * Codes 50, 51 and 52 each arm the next code through armRepeat with 1000, 2000 and 15000; 50
    * falls into default, which only breaks, and 53 or any other code does nothing here.
    */
   public final void onAction(int action) {
      switch(action) {
         case 50:
            armRepeat(51, 1000);
         default:
            break;
         case 51:
            armRepeat(52, 2000);
            break;
         case 52:
            armRepeat(53, 15000);
      }
   }

   public final void onInit() {
      // Modes are checked in order: info page, play, solved, help. Only the info branch returns
      // before Menu.onInit runs.
      if (!this.solved && this.inInfo) {
         PageScroller.update();
         this.moveByKeys();
         return;
      } else if (!this.solved && !this.helpOpen) {
         this.moveByKeys();
      } else if (this.solved) {
         GameClock.pause();
         // Key 6 leaves through ScreenRouter.navigate only once delay has passed since solving;
         // the flag is cleared so one press acts once.
         if (GameCanvas.keyStates[6] && this.solvedTime + delay < System.currentTimeMillis()) {
            GameCanvas.keyStates[6] = false;
            ScreenRouter.navigate(-1, 8, this.state);
         }
      } else if (this.helpOpen) {
         GameClock.pause();
         // In help, key 7 leaves through ScreenRouter.navigate with -2, and key 6 closes help and
         // restarts the clock.
         if (GameCanvas.keyStates[7]) {
            GameCanvas.keyStates[7] = false;
            ScreenRouter.navigate(-2, 8, this.state);
         } else if (GameCanvas.keyStates[6]) {
            GameCanvas.keyStates[6] = false;
            this.helpOpen = false;
            GameClock.resume();
         }
      }

      if (this.holdTime != 0L && System.currentTimeMillis() > 100L) {
         this.holdTime = 0L;
      }

      super.onInit();
   }

   // Cuts the puzzle image into pieces along a jittered grid.
   private void splitImage() {
      try {
         // Fixed 4 by 3 grid, so every puzzle has 12 pieces; snapPieces, clearBackground and
         // selectPiece read rows and cols from here.
         rows = 3;
         cols = 4;
         gridPoints = new int[cols + 1][rows + 1][2];
         this.sourceImage = Image.createImage(new StringBuffer().append("/puzzle").append(this.state + 1).append(".jpg").toString());
         int width = this.sourceImage.getWidth();
         int height = this.sourceImage.getHeight();
         // Cell sizes round down, so the right and bottom borders sit at cols * cellWidth and rows
         // * cellHeight; for a 242-pixel-wide image cellWidth is 60 and the last 2 pixel columns
         // fall in no piece.
         int cellWidth = width / cols;
         int cellHeight = height / rows;
         this.imageWidth = width;
         this.imageHeight = height;

         for(int col = 0; col < cols + 1; ++col) {
            for(int row = 0; row < rows + 1; ++row) {
               int x;
               // Inner corners shift back a third of a cell and forward by Lookup.randomInt of two
               // thirds, so edges slant, while border corners stay on the cell lines and the
               // outline stays a rectangle. With cellWidth 60, column 1 gets x = 60 - 20 +
               // randomInt(40).
               if (col != 0 && col != cols) {
                  x = col * cellWidth - cellWidth / 3 + Lookup.randomInt(cellWidth * 2 / 3);
               } else {
                  x = col * cellWidth;
               }

               int y;
               if (row != 0 && row != rows) {
                  y = row * cellHeight - cellHeight / 3 + Lookup.randomInt(cellHeight * 2 / 3);
               } else {
                  y = row * cellHeight;
               }

               gridPoints[col][row][0] = x;
               gridPoints[col][row][1] = y;
            }
         }

         this.pieceImages = new Image[rows * cols];
         this.targetPos = new int[rows * cols][3];
         this.piecePos = new int[rows * cols][3];

         for(int col = 0; col < cols; ++col) {
            for(int row = 0; row < rows; ++row) {
               // Each piece is cut to the bounding box of its four corners, which may reach into
               // neighbouring cells.
               int left = minCorner(col, row, 0, gridPoints);
               int top = minCorner(col, row, 1, gridPoints);
               int right = maxCorner(col, row, 0, gridPoints);
               int bottom = maxCorner(col, row, 1, gridPoints);
               // The box centre is shifted so the image sits centred across the screen and 5
               // pixels below the top bar, matching the frame clearBackground fills.
               this.targetPos[col + row * cols][0] = (left + right) / 2 + Decor.screenWidth / 2 - this.sourceImage.getWidth() / 2;
               this.targetPos[col + row * cols][1] = (top + bottom) / 2 + this.topBarHeight + 5;
               this.targetPos[col + row * cols][2] = 0;
               int pieceWidth = right - left;
               int pieceHeight = bottom - top;
               int[] pixels = new int[pieceWidth * pieceHeight];
               // getRGB copies the box with a scan length of pieceWidth, so pixel (px, py) lands
               // at index px - left + (py - top) * pieceWidth.
               this.sourceImage.getRGB(pixels, 0, pieceWidth, left, top, pieceWidth, pieceHeight);

               // Pixels outside the piece's quad become transparent.
               for(int px = left; px < right; ++px) {
                  for(int py = top; py < bottom; ++py) {
                     if (!this.pointInQuad(
                        px,
                        py,
                        gridPoints[col][row],
                        gridPoints[col + 1][row],
                        gridPoints[col][row + 1],
                        gridPoints[col + 1][row + 1]
                     )) {
                        // Zero has alpha 0, and createRGBImage is asked to process alpha, so these
                        // pixels draw fully transparent.
                        pixels[px - left + (py - top) * pieceWidth] = 0;
                     }
                  }
               }

               this.pieceImages[col + row * cols] = Image.createRGBImage(pixels, pieceWidth, pieceHeight, true);
               // Requests a collection after each piece so the previous pixel buffer can be
               // reclaimed.
               System.gc();
            }
         }
      } catch (Exception e) {
         // A failure is only printed and the method returns normally, leaving whatever was built
         // so far.
         e.printStackTrace();
      }

      // Only the cut pieces are kept; the full image is released.
      this.sourceImage = null;
      System.gc();
   }

   // Inside test by the signs of cross products against opposite edges.
   private boolean pointInQuad(int x, int y, int[] topLeft, int[] topRight, int[] bottomLeft, int[] bottomRight) {
      // Builds top, bottom, left and right edge vectors plus the point's offset from the corner
      // each edge starts at. cross(a, b) has opposite signs on the two sides of a's line, so a
      // product of 0 or less puts the point between the top and bottom lines, and likewise for
      // left and right; points on an edge count as inside.
      scratchVec1[0] = topRight[0] - topLeft[0];
      scratchVec1[1] = topRight[1] - topLeft[1];
      scratchVec2[0] = bottomRight[0] - bottomLeft[0];
      scratchVec2[1] = bottomRight[1] - bottomLeft[1];
      scratchVec3[0] = bottomLeft[0] - topLeft[0];
      scratchVec3[1] = bottomLeft[1] - topLeft[1];
      scratchVec4[0] = bottomRight[0] - topRight[0];
      scratchVec4[1] = bottomRight[1] - topRight[1];
      scratchVec5[0] = x - topLeft[0];
      scratchVec5[1] = y - topLeft[1];
      scratchVec6[0] = x - bottomLeft[0];
      scratchVec6[1] = y - bottomLeft[1];
      scratchVec7[0] = x - topRight[0];
      scratchVec7[1] = y - topRight[1];
      // With corners (0,0), (10,0), (0,10), (10,10), point (5,5) gives top and bottom crosses -50
      // and 50 and left and right 50 and -50, so it is inside; point (15,5) gives left 150 and
      // right 50, a positive product, so it is outside. Corners must come as top-left, top-right,
      // bottom-left, bottom-right of one quad so the edge pairs face each other.
      return cross(scratchVec1, scratchVec5) * cross(scratchVec2, scratchVec6) <= 0 && cross(scratchVec3, scratchVec5) * cross(scratchVec4, scratchVec7) <= 0;
   }

   /**
    * Sign is flipped compared with a.x * b.y - a.y * b.x; pointInQuad multiplies two of these, so
    * the flip cancels.
    */
   private static int cross(int[] first, int[] second) {
      return first[1] * second[0] - first[0] * second[1];
   }

   /**
    * Smallest x (axis 0) or y (axis 1) among the four corners of cell (col, row); with maxCorner
    * it gives the piece's bounding box.
    */
   private static int minCorner(int col, int row, int axis, int[][][] points) {
      return Math.min(Math.min(points[col][row][axis], points[col + 1][row][axis]), Math.min(points[col][row + 1][axis], points[col + 1][row + 1][axis]));
   }

   private static int maxCorner(int col, int row, int axis, int[][][] points) {
      return Math.max(Math.max(points[col][row][axis], points[col + 1][row][axis]), Math.max(points[col][row + 1][axis], points[col + 1][row + 1][axis]));
   }

   public final void clearBackground(Graphics graphics) {
      graphics.setColor(Decor.fillColor);
      graphics.fillRect(0, this.topBarHeight, Decor.screenWidth, Decor.screenHeight - this.topBarHeight - this.bottomBarHeight);
      graphics.setColor(Decor.highlightColor);
      graphics.fillRect(Decor.screenWidth / 2 - this.imageWidth / 2, this.topBarHeight + 5, this.imageWidth, this.imageHeight);
      // Locked pieces are painted first, then loose ones, then the held piece on top of all. Each
      // pass runs from the last index down to 0, so lower indices land above higher ones;
      // selectPiece scans from index 0, so a tap picks the topmost loose piece.
      if (this.pieceImages != null && this.pieceImages[0] != null) {
         for(int i = cols * rows - 1; i >= 0; --i) {
            if (this.selected != i && this.placed[i]) {
               this.paintPiece(graphics, i);
            }
         }
      }

      if (this.pieceImages != null && this.pieceImages[0] != null) {
         for(int i = cols * rows - 1; i >= 0; --i) {
            if (this.selected != i && !this.placed[i]) {
               this.paintPiece(graphics, i);
            }
         }
      }

      if (this.selected != -1) {
         this.paintPiece(graphics, this.selected);
      }

      if (Layout.showCursor) {
         Decor.drawTile(graphics, this.touchPos[0], this.touchPos[1], 56);
      }

      // The top bar splits at three quarters of the width: message 911 with piecesLeft on the
      // left, the clock on the right, and tile 73 centred on both outer edges and the split. It is
      // painted after the pieces, so it covers any piece dragged against it.
      int splitX = Decor.screenWidth * 3 / 4;
      Decor.tileHorizontal(graphics, 0, 0, splitX, 71);
      Decor.tileHorizontal(graphics, splitX, 0, Decor.screenWidth - splitX, 72);
      Decor.drawTile(graphics, -Layout.widths[73] / 2, 0, 73);
      Decor.drawTile(graphics, splitX - Layout.widths[73] / 2, 0, 73);
      Decor.drawTile(graphics, Decor.screenWidth - Layout.widths[73] / 2, 0, 73);
      BitmapFont.pageIndex = BitmapFont.fontMode;
      BitmapFont.drawString(graphics, new StringBuffer().append(BitmapFont.getMessage(911)).append(" ").append(this.piecesLeft).toString(), splitX / 2, Layout.heights[72] / 2, 5);
      BitmapFont.drawString(graphics, GameClock.formatTime(), splitX + (Decor.screenWidth - splitX) / 2, Layout.heights[72] / 2, 5);
      Decor.drawStatusBar(graphics);
      if (this.inInfo) {
         PageScroller.paint(graphics, -1, 16);
      } else if (this.solved && this.solvedTime + delay < System.currentTimeMillis()) {
         this.pending.removeAllElements();
         short[] lines = MainMenu.textLines2;
         int y = 72;
         Decor.clearPanel(graphics);
         Decor.drawRightButton(graphics, 16);
         Decor.drawHeader(graphics, 72, Decor.screenHeight - Layout.heights[82] - 144);
         y += Layout.heights[69] + 6;
         Decor.drawSubtitle(graphics, y, 222);
         y += Layout.heights[68] + 6;
         BitmapFont.pageIndex = 0;
         scrollPos = BitmapFont.drawScrollableText(graphics, MainMenu.title, lines, scrollPos, new int[]{0, y, Decor.screenWidth, Decor.screenHeight - Layout.heights[82] - 72 - Layout.heights[66] - 6}, 5);
      } else {
         Decor.drawRightButton(graphics, 8);
      }

      if (this.helpOpen) {
         paintTitle(graphics);
      }
   }

   private void moveByKeys() {
      if (this.inInfo) {
         // In the info page only key 6 acts: it closes the page, resets scrolling, clears keys and
         // restarts the clock.
         if (GameCanvas.keyStates[6]) {
            GameCanvas.keyStates[6] = false;
            this.inInfo = false;
            scrollPos = 0;
            GameCanvas.clearKeys();
            GameClock.resume();
         }

      } else {
         // Cursor step grows the longer a key is held.
         int step = 1;
         // The shared idleCounter grows by a third each call, capped at 20: from 3 it runs 4, 5,
         // 6, 8, 10, 13, 17, then 20. Below 3 the third rounds to 0 and the step stays the same.
         if (AppBootstrap.bstEnabled) {
            GameCanvas.idleCounter += GameCanvas.idleCounter / 3;
            if (GameCanvas.idleCounter > 20) {
               GameCanvas.idleCounter = 20;
            }

            step = GameCanvas.idleCounter;
         } else if (System.currentTimeMillis() > GameCanvas.lastKeyTime + 800L) {
            step = 8;
         } else if (System.currentTimeMillis() > GameCanvas.lastKeyTime + 600L) {
            step = 4;
         } else if (System.currentTimeMillis() > GameCanvas.lastKeyTime + 200L) {
            step = 2;
         }

         // Keys 3, 2, 0 and 1 move right, left, up and down, one direction per call. The cursor
         // moves only if it stays inside the width or between the bars; the held piece moves by
         // the same step without bounds of its own, and snapPieces may then lock and drop it.
         if (GameCanvas.keyStates[3]) {
            if (this.touchPos[0] < Decor.screenWidth - step) {
               this.touchPos[0] += step;
               if (this.selected != -1) {
                  this.piecePos[this.selected][0] += step;
               }

               this.snapPieces();
            }
         } else if (GameCanvas.keyStates[2]) {
            if (this.touchPos[0] > step) {
               this.touchPos[0] -= step;
               if (this.selected != -1) {
                  this.piecePos[this.selected][0] -= step;
               }

               this.snapPieces();
            }
         } else if (GameCanvas.keyStates[0]) {
            if (this.touchPos[1] > this.topBarHeight + step) {
               this.touchPos[1] -= step;
               if (this.selected != -1) {
                  this.piecePos[this.selected][1] -= step;
               }

               this.snapPieces();
            }
         } else if (GameCanvas.keyStates[1]) {
            if (this.touchPos[1] < Decor.screenHeight - this.bottomBarHeight - step) {
               this.touchPos[1] += step;
               if (this.selected != -1) {
                  this.piecePos[this.selected][1] += step;
               }

               this.snapPieces();
            }
         } else if (!GameCanvas.keyStates[4] && !GameCanvas.keyStates[7]) {
            // Key 6 drops a held piece; with none held it opens menu 3, with a hint entry (label
            // 0, resources[14]) and a skip entry (label 3, skipCount), each removed when
            // unavailable, and pauses the clock. onConfirm and onActivate build this menu the same
            // way.
            if (GameCanvas.keyStates[6]) {
               GameCanvas.keyStates[6] = false;
               if (this.selected != -1) {
                  this.selected = -1;
               } else {
                  setItems(codeSetD, 3);
                  this.queueUnlock(5);
                  if (GameState.current.resources[14] > 0 && this.holdTime == 0L || Account.isEnabled() && Account.hasProduct(0)) {
                     this.setLabel(0, new StringBuffer().append(BitmapFont.getMessage(45)).append(" x").append(GameState.current.resources[14]).toString());
                  } else {
                     removeItem(0);
                  }

                  if (Account.isEnabled() && Account.hasProduct(0) || GameState.current.skipCount > 0) {
                     this.setLabel(3, new StringBuffer().append(BitmapFont.getMessage(128)).append(" x").append(GameState.current.skipCount).toString());
                  } else {
                     removeItem(3);
                  }

                  GameClock.pause();
               }
            } else if (GameCanvas.keyStates[11]) {
               this.solved = true;
               this.onSolved();
            }
         } else {
            // Keys 4 and 7 both pick up or turn through selectPiece; both flags are cleared so a
            // held key acts once.
            GameCanvas.keyStates[4] = false;
            GameCanvas.keyStates[7] = false;
            this.selectPiece();
         }
      }
   }

   // Maps a corner around the piece centre to match the piece's draw transform.
   private static int[] rotatePoint(int centerX, int centerY, int[] point, int transform) {
      // Turns a corner about the centre to match drawRegion: 5 maps an offset (dx, dy) to (-dy,
      // dx), 6 maps it to (dy, -dx) and 3 to (-dx, -dy). With centre (50,40) and corner (30,20),
      // transform 5 gives (70,20). Transform 0 returns the same array; the class stores only these
      // four values.
      if (transform == 0) {
         return point;
      } else if (transform == 6) {
         return new int[]{centerX + point[1] - centerY, centerY - point[0] + centerX};
      } else if (transform == 3) {
         return new int[]{centerX * 2 - point[0], centerY * 2 - point[1]};
      } else {
         return transform == 5 ? new int[]{centerX - point[1] + centerY, centerY + point[0] - centerX} : new int[]{0, 0};
      }
   }

   private void paintPiece(Graphics graphics, int index) {
      int x = this.piecePos[index][0];
      int y = this.piecePos[index][1];
      int transform = this.piecePos[index][2];
      // Anchor 3 is HCENTER | VCENTER, so piecePos is the piece's centre and turns happen about
      // it.
      graphics.drawRegion(this.pieceImages[index], 0, 0, this.pieceImages[index].getWidth(), this.pieceImages[index].getHeight(), transform, x, y, 3);
   }

   public final void onPointerPressed(int x, int y) {
      if (this.inInfo) {
         super.onPointerPressed(x, y);
      } else {
         // After solving and the delay, a tap sets key 6 so the next onInit leaves the screen.
         if (this.solved && this.solvedTime + delay < System.currentTimeMillis()) {
            GameCanvas.keyStates[6] = true;
            return;
         }

         // Before solving, a press moves the cursor to the touch and picks the topmost loose piece
         // under it, or turns a piece still held from the keys.
         if (!this.solved) {
            this.dragStartTime = System.currentTimeMillis();
            this.touchPos[0] = x;
            this.touchPos[1] = y;
            this.selectPiece();
         }

         super.onPointerPressed(x, y);
      }
   }

   public final void onPointerReleased(int x, int y) {
      super.onPointerReleased(x, y);
      if (!this.inInfo) {
         if (!this.solved) {
            // A short tap rotates the selected piece.
            if (System.currentTimeMillis() - this.dragStartTime < 200L && this.selected != -1) {
               // Same quarter-turn cycle as selectPiece: 0, 5, 3, 6, then back to 0.
               if (this.piecePos[this.selected][2] == 0) {
                  this.piecePos[this.selected][2] = 5;
               } else if (this.piecePos[this.selected][2] == 5) {
                  this.piecePos[this.selected][2] = 3;
               } else if (this.piecePos[this.selected][2] == 3) {
                  this.piecePos[this.selected][2] = 6;
               } else {
                  this.piecePos[this.selected][2] = 0;
               }
            }

            // Every release drops the piece, so a drag carries a piece only while the pointer is
            // down.
            this.selected = -1;
         }
      }
   }

   public final void onPointerDragged(int x, int y) {
      super.onPointerDragged(x, y);
      if (!this.inInfo) {
         if (!this.solved) {
            if (this.selected != -1) {
               // The piece moves by the pointer's change since the last event: a touch at x 100
               // moving to 106 adds 6. Its centre is then clamped to the screen width and between
               // the bars.
               this.piecePos[this.selected][0] -= this.touchPos[0] - x;
               this.piecePos[this.selected][1] -= this.touchPos[1] - y;
               if (this.piecePos[this.selected][0] < 0) {
                  this.piecePos[this.selected][0] = 0;
               } else if (this.piecePos[this.selected][0] > Decor.screenWidth) {
                  this.piecePos[this.selected][0] = Decor.screenWidth;
               }

               if (this.piecePos[this.selected][1] < Layout.heights[72]) {
                  this.piecePos[this.selected][1] = Layout.heights[72];
               } else if (this.piecePos[this.selected][1] > Decor.screenHeight - Layout.heights[82]) {
                  this.piecePos[this.selected][1] = Decor.screenHeight - Layout.heights[82];
               }
            }

            // touchPos is updated even with nothing held, so the next delta starts from here.
            this.touchPos[0] = x;
            this.touchPos[1] = y;
            this.snapPieces();
         }
      }
   }

   public final boolean onConfirm(int source, int menuId, int command) {
      boolean handled = true;
      // Menu 3 is the in-game menu; its commands return true except 113, which swaps in menu 10
      // without item 1 and returns false.
      if (menuId == 3) {
         switch(command) {
            case -1:
               GameClock.resume();
               break;
            case 45:
               // A hint takes one stored hint, marks hintUsed and puts the lowest-index loose
               // piece exactly on its home with transform 0, so snapPieces locks it at distance 0
               // and may finish the puzzle.
               if (GameState.current.resources[14] > 0 && this.holdTime == 0L) {
                  GameState.current.resources[14]--;
                  this.hintUsed = true;

                  // A hint places the first loose piece.
                  for(int i = 0; i < this.placed.length; ++i) {
                     if (!this.placed[i]) {
                        this.piecePos[i][0] = this.targetPos[i][0];
                        this.piecePos[i][1] = this.targetPos[i][1];
                        this.piecePos[i][2] = this.targetPos[i][2];
                        this.snapPieces();
                        break;
                     }
                  }

                  GameClock.resume();
               } else if (GameState.current.resources[14] <= 0 && Account.isEnabled() && Account.hasProduct(0)) {
                  this.showMessage(0);
               }
               break;
            case 113:
               setItems(codeSetE, 10);
               removeItem(1);
               handled = false;
               break;
            case 114:
               // The info page pauses the clock and lays out message 923 in a scroll area between
               // the header and the bottom bar.
               this.inInfo = true;
               scrollPos = 0;
               GameClock.pause();
               MainMenu.title = BitmapFont.getMessage(923);
               MainMenu.textLines2 = BitmapFont.wrapMessage(923, Decor.screenWidth);
               int top = 24 + Layout.heights[69] + 6;
               int bottom = Decor.screenHeight - Layout.heights[82] - 24 - Layout.heights[66] - 6;
               PageScroller.prepare(0, top, Decor.screenWidth, bottom - top, MainMenu.title, 1, 114);
               break;
            case 117:
               this.helpOpen = true;
               GameClock.pause();
               break;
            case 128:
               // A skip spends one skipCount, saves the game state and scores the puzzle as
               // solved; with none left message 6 is shown.
               if (GameState.current.skipCount > 0) {
                  --GameState.current.skipCount;
                  GameState.current.save();
                  this.solved = true;
                  this.onSolved();
               } else {
                  this.showMessage(6);
               }
         }
      } else if (menuId == 10) {
         // Menu 10: -4 flips hints, -2 toggles sound, -1 rebuilds menu 3; every command here
         // returns false.
         switch(command) {
            case -4:
               GameState.current.hintsEnabled = !GameState.current.hintsEnabled;
               break;
            case -2:
               AppBootstrap.toggleSound();
               break;
            case -1:
               setItems(codeSetD, 3);
               this.queueUnlock(5);
               if (GameState.current.resources[14] > 0 && this.holdTime == 0L || Account.isEnabled() && Account.hasProduct(0)) {
                  this.setLabel(0, new StringBuffer().append(BitmapFont.getMessage(45)).append(" x").append(GameState.current.resources[14]).toString());
               } else {
                  removeItem(0);
               }

               if (Account.isEnabled() && Account.hasProduct(0) || GameState.current.skipCount > 0) {
                  this.setLabel(3, new StringBuffer().append(BitmapFont.getMessage(128)).append(" x").append(GameState.current.skipCount).toString());
               } else {
                  removeItem(3);
               }
         }

         handled = false;
      }

      return handled;
   }

   public final int[] buildItems() {
      return null;
   }

   private void onSolved() {
      AppBootstrap.playFeedback(1);
      // Set only when no hint was spent on this puzzle.
      if (!this.hintUsed) {
         GameState.current.jigsawWithoutHint = true;
      }

      this.timeText = GameClock.formatTime();
      // The elapsed clock value is stored for this puzzle number, cast to int.
      GameState.current.puzzleTimes[this.state] = (int)GameClock.getElapsed();
      this.score = 0;
      // Time bonus shrinks by one step per ten seconds.
      if (this.placed.length - (int)GameClock.getElapsed() / 10000 > 0) {
         // With 12 pieces and elapsed 45000, 45000 / 10000 = 4 gives a bonus of 10 * 8 = 80, and
         // 12 * 20 = 240 more makes 320; from 120000 on the bonus is 0 and the score is 240.
         this.score += 10 * (this.placed.length - (int)GameClock.getElapsed() / 10000);
      }

      this.score += this.placed.length * 20;
      // Starts the wait before the result panel shows and key 6 may leave.
      this.solvedTime = System.currentTimeMillis();
      String text = "";
      // Lines are joined with ^ and wrapped to screen width into MainMenu.title and textLines2,
      // which the result panel shows.
      text = new StringBuffer().append(text).append(BitmapFont.getMessage(223)).append(" ").append(this.timeText).append("^").toString();
      text = new StringBuffer().append(text).append(BitmapFont.getMessage(230)).append(" ").append(this.placed.length).append("^").toString();
      text = new StringBuffer().append(text).append(BitmapFont.getMessage(232)).append(" ").append(this.score).toString();
      MainMenu.title = text;
      MainMenu.textLines2 = BitmapFont.wrapText(text, Decor.screenWidth);
      GameState.current.totalScore += this.score;
      // If any of the first 43 returned flags is set, delay becomes 4000, lengthening the wait;
      // the array must hold at least 43 entries.
      boolean[] unlocked = GameState.current.checkAchievements();

      for(int i = 0; i < 43; ++i) {
         if (unlocked[i]) {
            delay = 4000;
            break;
         }
      }
   }

   private void selectPiece() {
      int col;
      int row;
      // With nothing held, finds the first loose piece in index order whose turned outline
      // contains the cursor; with a piece held, turns it a quarter step instead.
      if (this.selected == -1) {
         for(row = 0; row < rows; ++row) {
            for(col = 0; col < cols; ++col) {
               int index = col + row * cols;
               if (!this.placed[index]) {
                  // Converts the cursor to image pixels: its offset from the piece's centre plus
                  // that centre's image position. For screen width 240, image width 200, target x
                  // 70 and piece x 150, a touch at 160 gives 160 - 150 + 70 - 120 + 100 = 60, 10
                  // pixels right of the image centre at 50.
                  int localX = this.touchPos[0] - this.piecePos[index][0] + this.targetPos[index][0] - Decor.screenWidth / 2 + this.imageWidth / 2;
                  int localY = this.touchPos[1] - this.piecePos[index][1] + this.targetPos[index][1] - this.topBarHeight - 5;
                  int transform = this.piecePos[index][2];
                  int centerX = (
                        minCorner(col, row, 0, gridPoints) + maxCorner(col, row, 0, gridPoints)
                     )
                     / 2;
                  int centerY = (
                        minCorner(col, row, 1, gridPoints) + maxCorner(col, row, 1, gridPoints)
                     )
                     / 2;
                  // The corners are turned with the piece; opposite corners stay opposite, so
                  // pointInQuad's edge pairs still hold.
                  if (this.pointInQuad(
                     localX,
                     localY,
                     rotatePoint(centerX, centerY, gridPoints[col][row], transform),
                     rotatePoint(centerX, centerY, gridPoints[col + 1][row], transform),
                     rotatePoint(centerX, centerY, gridPoints[col][row + 1], transform),
                     rotatePoint(centerX, centerY, gridPoints[col + 1][row + 1], transform)
                  )) {
                     this.selected = index;
                     return;
                  }
               }
            }
         }
      } else if (this.piecePos[this.selected][2] == 0) {
         this.piecePos[this.selected][2] = 5;
      } else if (this.piecePos[this.selected][2] == 5) {
         this.piecePos[this.selected][2] = 3;
      } else if (this.piecePos[this.selected][2] == 3) {
         this.piecePos[this.selected][2] = 6;
      } else {
         this.piecePos[this.selected][2] = 0;
      }
   }

   public final void onActivate() {
      // Opens menu 3 as key 6 does, but only during play with no items set; it pauses the clock,
      // clears keys and drops any held piece first.
      if (!this.inInfo && !this.helpOpen && !this.solved && itemIds == null) {
         GameClock.pause();
         GameCanvas.clearKeys();
         this.selected = -1;
         setItems(codeSetD, 3);
         if (GameState.current.resources[14] > 0 && this.holdTime == 0L || Account.isEnabled() && Account.hasProduct(0)) {
            this.setLabel(0, new StringBuffer().append(BitmapFont.getMessage(45)).append(" x").append(GameState.current.resources[14]).toString());
         } else {
            removeItem(0);
         }

         if (Account.isEnabled() && Account.hasProduct(0) || GameState.current.skipCount > 0) {
            this.setLabel(3, new StringBuffer().append(BitmapFont.getMessage(128)).append(" x").append(GameState.current.skipCount).toString());
         } else {
            removeItem(3);
         }
      }
   }
}
