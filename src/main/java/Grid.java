/**
 * Wraps a caller's flat Tile array with its width and height, replacing null slots in that array
 * with new tiles.
 */
public final class Grid
{
	public Grid()
	{
		reset();
	}
	
	public Grid(Tile[] grid, int w, int h)
	{
		reset();
		cells = grid;
		columns = w;
		rows = h;
		for (int i = 0; i < grid.length; i++)
			if (grid[i] == null)
				grid[i] = new Tile();
	}
	
	public final Tile cellAt(int x, int y)
	{
		return cells[x * columns + y];
	}
	
	private void reset()
	{
		cells = null;
		columns = 0;
		rows = 0;
	}

	private Tile[] cells;
	int columns, rows;
}
