/*
 * Reacts to tracker touches and grouped game events by starting visual effects and playing
 * feedback, and derives an integer state from the HUD's range entries. Every effect is placed at
 * the tracker's smoothed position shifted by cursor's offsetX and offsetY, so cursor must be set
 * before any touch or positioned event arrives. updateTarget reads hud, so hud must be set first
 * as well. The constructor hands the envelope levels with their count to a PathMover.
 */
import java.util.Vector;

public final class SceneController implements GameDisplay, EventListener {
    public GameBoard cursor = null;
    public LevelLoader hud;
    private PathMover envelope = new PathMover();
    private float[] envelopeLevels = new float[]{1.0F, -0.5F, 0.25F, 0.0F};
    public float threshold;
    int state;
    Vector listeners = new Vector(3);

    public SceneController() {
        this.envelope.setPath(this.envelopeLevels, this.envelopeLevels.length);
    }

    /**
     * Only touch type 3 reacts: it turns Effects.slowMotion off and starts rings at the shifted
     * tracker point.
     */
    public final void onTouch(int type, Tracker tracker) {
        if (type == 3) {
            Vector2D position = tracker.motor.smoothed;
            int x = this.cursor.offsetX + (int)position.xCoord;
            int y = this.cursor.offsetY + (int)position.yCoord;
            Effects.slowMotion = false;
            Effects.startRings(x, y);
        }

    }

    /**
     * In group 0, every listed event gives feedback: events 1, 2, 4 and 5 give feedback 2, and
     * events 3 and 6 give feedback 3. Events 2, 3 and 5 also start a pulse, flash or slide at the
     * tracker point. Group 1 only starts effects: event 4 starts bursts, event 6 starts sparks,
     * and events 1, 2, 3 and 5 do nothing. Other groups and events are ignored.
     */
    public final void onEvent(int group, int event, Tracker tracker) {
        switch (group) {
            case 0:
                switch (event) {
                    case 1:
                        AppBootstrap.playFeedback(2);
                        return;
                    case 2: {
                        Vector2D position = tracker.motor.smoothed;
                        Effects.startPulse(this.cursor.offsetX + (int) position.xCoord, this.cursor.offsetY + (int) position.yCoord);
                        AppBootstrap.playFeedback(2);
                        return;
                    }
                    case 3: {
                        Vector2D position = tracker.motor.smoothed;
                        Effects.startFlash(this.cursor.offsetX + (int) position.xCoord, this.cursor.offsetY + (int) position.yCoord);
                        AppBootstrap.playFeedback(3);
                        return;
                    }
                    case 4:
                        AppBootstrap.playFeedback(2);
                        return;
                    case 5: {
                        Vector2D position = tracker.motor.smoothed;
                        Effects.startSlide(this.cursor.offsetX + (int) position.xCoord, this.cursor.offsetY + (int) position.yCoord);
                        AppBootstrap.playFeedback(2);
                        return;
                    }
                    case 6:
                        AppBootstrap.playFeedback(3);
                        return;
                }
                return;
            case 1:
                switch (event) {
                    case 4: {
                        Vector2D position = tracker.motor.smoothed;
                        Effects.startBursts(this.cursor.offsetX + (int) position.xCoord, this.cursor.offsetY + (int) position.yCoord);
                        return;
                    }
                    case 5:
                    case 1:
                    case 2:
                    case 3:
                        return;
                    case 6: {
                        Vector2D position = tracker.motor.smoothed;
                        Effects.startSparks(this.cursor.offsetX + (int) position.xCoord, this.cursor.offsetY + (int) position.yCoord);
                        return;
                    }
                }
                return;
        }
    }

    /**
     * Tween events are accepted and ignored.
     */
    public final void onEvent(int type, Tween tween) {
    }

    public final void updateTarget() {
        Entries nodes = this.hud.nodes;
        // With no entries, state and threshold keep their earlier values.
        if (nodes.entries.isEmpty()) {
            return;
        }

        int index = Lookup.lookupIndex(nodes.count);
        int value = 0;

        // first non-empty range [coords[0], coords[1]] containing the index supplies coords[2]
        for (int i = 0; i < nodes.entries.size(); ++i) {
            IntTriple range = (IntTriple) nodes.entries.elementAt(i);
            // A range whose first equals its second is always skipped. Example: entries (3,3,9),
            // (0,5,2), (6,10,7) with index 8 skip the first two and set state to 7; if no range
            // matches, state becomes 0.
            if (range.second != range.first && range.first <= index && index <= range.second) {
                value = range.third;
                break;
            }
        }

        this.state = value;
        // threshold is reset to 0.001 after every lookup on non-empty entries, matched or not.
        this.threshold = 0.001F;
    }
}
