// Connectivity link between neighbouring map tiles that tracks passability between two adjacent cells
public final class Edge {
    // Origin tile associated with this link
    public Tile from;
    // Neighbour tile this link connects to
    public Tile to;
    // Flag for whether players and physical objects may traverse this link
    public boolean passable;

    // Empty constructor for placeholder objects
    public Edge() {
        // Wipe the data fields
        clear();
    }

    // Constructor for new neighbourhood links
    public Edge
            (Tile from
                    , Tile to
                    , boolean passable) {
        // Initialize the data
        this.from = from;
        this.to = to;
        this.passable = passable;
    }

    // Detach this link from its tiles
    public final void clear() {
        // clear() drops both tile references but leaves passable as it was. A new empty Edge is
        // impassable only because boolean fields start false.
        from = null;
        to = null;
    }
}
