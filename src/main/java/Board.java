/*
 * Keeps a grid of tiles and the trackers sitting on them, loaded from a binary map resource.
 * loadMap reads the board size, has initGrid build every tile with its origin and mapped position,
 * then reads one record per cell and attaches a tracker where the record asks for one. Lookups
 * check points against the width and height that initGrid sets, and addNode and removeNode keep
 * the nodes list and each tile's piece link in step.
 */
import java.io.DataInputStream;
import java.util.Vector;

public class Board extends Renderable implements ViewListener {
    /**
     * Tiles are addressed as cellAt(row, col), with row being y. Each tile's position comes from
     * mapPoint, so an override shapes the whole board, and onInit runs only after every tile is
     * set.
     */
    private boolean initGrid(int width, int height) {
        grid = new Grid(new Tile[width * height], width, height);
        this.width = width;
        this.height = height;
        for (int row = 0; row < grid.rows; row++) {
            for (int col = 0; col < grid.columns; col++) {
                final Point origin = new Point(col, row);
                grid.cellAt(row, col).position = mapPoint(origin);
                grid.cellAt(row, col).origin = origin;
            }
        }
        onInit();
        return grid != null;
    }

    void onInit() {
    }

    Point mapPoint(Point point) {
        return point;
    }

    final Tracker nodeAt(Point origin) {
        final Tile cell;
        if ((cell = tileAt(origin)) == null) {
            return null;
        }
        return cell.piece;
    }

    /**
     * Returns null for any point outside 0..width-1 and 0..height-1; x is passed second because
     * cellAt takes the row first.
     */
    final Tile tileAt(Point origin) {
        if (origin.x < 0 || origin.y < 0 || origin.x >= width || origin.y >= height) {
            return null;
        }
        return grid.cellAt(origin.y, origin.x);
    }

    /**
     * True only for an in-bounds, non-null tile whose state is zero or more; whether a tracker
     * sits there is not checked.
     */
    final boolean hasNode(Point origin) {
        if (origin.x < 0 || origin.y < 0 || origin.x >= width || origin.y >= height) {
            return false;
        }
        return grid.cellAt(origin.y, origin.x) != null && grid.cellAt(origin.y, origin.x).state >= 0;
    }

    final boolean isFilled(Point origin) {
        if (origin.x < 0 || origin.y < 0 || origin.x >= width || origin.y >= height) {
            return false;
        }
        final Tile cell;
        return (cell = grid.cellAt(origin.y, origin.x)).isAvailable();
    }

    /**
     * Returns false when the tile holds no tracker; the removed tracker's surface field is left as
     * it was.
     */
    final boolean removeNode(Tile cell) {
        final Tracker piece;
        if ((piece = cell.piece) == null) {
            return false;
        }
        nodes.removeElement(piece);
        cell.piece = null;
        return true;
    }

    final Tile tileUnchecked(Point point) {
        return grid.cellAt(point.y, point.x);
    }

    final Tracker addNode(Tile cell) {
        final Tracker tracker = new Tracker();
        nodes.addElement(tracker);
        cell.piece = tracker;
        tracker.surface = cell;
        tracker.listener = this;
        return tracker;
    }

    public final boolean loadMap(final String fileName) {
        // This runs before the try, so a missing or non-numeric entry throws to the caller rather
        // than returning false.
        level = Integer.parseInt(LevelScreen.gameState.hud.indexMap.get(new Integer(28)).toString());
        try {
            final DataInputStream dataInputStream = new DataInputStream(Enter.instance.getClass().getResourceAsStream("/maps/" + fileName));
            // The header holds a column count and a row count, each a signed byte followed by
            // three skipped bytes, then five bytes per cell, row by row. A 4 by 3 map is 8 + 12 ×
            // 5 = 68 bytes.
            final byte columns = dataInputStream.readByte();
            dataInputStream.skip(3L);
            final byte rows = dataInputStream.readByte();
            dataInputStream.skip(3L);
            if (!initGrid(columns, rows)) {
                return false;
            }
            for (int row = 0; row < rows; ++row) {
                for (int col = 0; col < columns; ++col) {
                    // All five record bytes are read even when no tracker is made, which keeps the
                    // stream aligned with the next cell.
                    grid.cellAt(row, col).state = dataInputStream.readByte();
                    final byte stateIndex = dataInputStream.readByte();
                    final byte flagValue = dataInputStream.readByte();
                    final byte leftValue = dataInputStream.readByte();
                    final byte rightValue = dataInputStream.readByte();
                    if (stateIndex >= 0 && grid.cellAt(row, col) != null) {
                        final Tracker tracker = addNode(grid.cellAt(row, col));
                        tracker.stateIndex = stateIndex;
                        final float startX = grid.cellAt(row, col).position.x;
                        final float startY = grid.cellAt(row, col).position.y;
                        tracker.motor.smoothed.xCoord = startX;
                        tracker.motor.smoothed.yCoord = startY;
                        tracker.stateFlags.bits = flagValue;
                        tracker.leftSide = leftValue;
                        tracker.rightSide = rightValue;
                    }
                }
            }
            dataInputStream.close();
            return true;
        } catch (Exception error) {
            error.printStackTrace();
            return false;
        }
    }

    Grid grid;
    Vector nodes = new Vector();
    public int level;
    /**
     * These mirror the grid size for the bounds checks; getWidth and getHeight read the grid
     * instead.
     */
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;

    public void onShow(final Tracker tracker) {
    }

    public void onHide(final Tracker tracker) {
    }

    public final int getWidth() {
        return grid.columns;
    }

    public final int getHeight() {
        return grid.rows;
    }
}
