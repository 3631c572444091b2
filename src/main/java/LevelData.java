/**
 * The hidden-object scenes (screen 7, scenes 0-7): per scene, per round, the objects to find
 * as {sprite, x, y, to find (0 = decoy)} and the text id naming the round.
 */
public final class LevelData {
    public static final int[][][] objects = {};

    public static final int[][] nameIds = {};

    private LevelData() {
    }
}
