/*
 * Plays sound resources through MIDP Player objects, one per file, in a mode fixed at
 * construction. In modes below MODE_HOLD a low-priority thread polls about every 10 ms for a
 * player queued by play or playerUpdate through the shared next and pending fields and starts it;
 * modes above MODE_REPEAT also start it directly. SINGLE and REPEAT repeat a sound by requeuing it
 * when it ends and counting down loopCount, while the other modes hand the count to setLoopCount.
 * close releases the players and waits for the thread.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class SoundPlayer implements Runnable, PlayerListener {
    private static int MODE_NONE = 0;
    private static int MODE_SINGLE = 1;
    private static int MODE_REPEAT = 2;
    private static int MODE_HOLD = 3;
    private static int MODE_MAX = 4;
    /**
     * Static, so constructing another SoundPlayer changes the mode for every instance.
     */
    private static int mode = MODE_REPEAT;
    private static boolean prefetched = false;
    private volatile boolean running;
    private Thread thread;
    /**
     * Handoff to the polling thread: pending stays true until startPlayer succeeds on next.
     */
    private volatile boolean pending = false;
    private Player[] players;
    private Player current;
    private volatile Player next;
    /**
     * -1 repeats without end; stop2 resets it to 1.
     */
    private int loopCount = 1;
    /**
     * play does nothing while this is false.
     */
    public static boolean enabled = false;
    public SoundPlayer(MIDlet midlet, Canvas canvas, String[] files, int playMode, boolean flag) {
        mode = playMode;
        // Any mode outside 0 to MODE_MAX falls back to MODE_NONE.
        if (mode < 0 || mode > MODE_MAX) {
            mode = MODE_NONE;
        }
        prefetched = false;
        players = new Player[files.length];
        for (int i = 0; i < files.length; i++) {
            players[i] = createPlayer(files[i]);
        }
        if (mode < MODE_HOLD) {            running = true;
            thread = new Thread(this);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }


    public final void run() {
        while (running) {
            // A failed start keeps the request pending, so it is retried on the next pass about 10
            // ms later.
            if (pending) {                if (startPlayer(next)) {
                    pending = false;
                    next = null;
                }
            }            Thread.yield();            try {
                Thread.sleep(10);            } catch (InterruptedException e) {            }
        }    }

    public final void playerUpdate(Player player, String event, Object data) {
        if (event.equals("endOfMedia") || event.equals("stopped")) {
            // Each end decrements loopCount and requeues while it stays above zero: play with 3
            // loops starts once, requeues at 2 and at 1, and stops at 0, so the sound plays three
            // times.
            if (loopCount == -1 || --loopCount > 0) {
                try {
                    next = player;
                    pending = true;
                    if (mode > MODE_REPEAT) {
                        startPlayer(next);
                    }                } catch (Exception e) {                }
            }
        }
    }


    private Player createPlayer(String resource) {
        Player player = null;
        String[] mimeTypes = {"audio/midi", "audio/amr", "audio/x-wav", "audio/mmf"};
        String[] extensions = {"", "", "", ""};
        // Tries each MIME type in order until Manager.createPlayer succeeds; if all fail the slot
        // stays null and play ignores it.
        for (int i = 0; player == null && i < mimeTypes.length; i++) {        try {
            player = Manager.createPlayer(((Object) this).getClass().getResourceAsStream(resource + extensions[i]), mimeTypes[i]);
            // Only NONE and MAX prefetch at creation.
            if (mode == MODE_NONE || mode == MODE_MAX) {
                player.prefetch();
            }
            player.realize();        } catch (Exception e) {
        }
        }
        return player;
    }


    /**
     * A loop count of 0 is treated as 1. Requests for an index out of range, a null player or a
     * player already playing are dropped.
     */
    public final void play(int index, int loops) {
        try {
            if (loops == 0) {
                loops = 1;
            }            if (!enabled) {
                return;
            }
            if (index >= players.length || players[index] == null || players[index].getState() == Player.STARTED) {
                return;
            }
            // SINGLE allows one sound at a time, so the current one is stopped first.
            if (mode == MODE_SINGLE) {
                stop2();
            }
            loopCount = loops;            next = players[index];
            pending = true;            if (mode > MODE_REPEAT) {
                startPlayer(next);
            }        } catch (Exception e) {
            System.out.println("fail2");
        }
    }


    private boolean startPlayer(Player player) {
        // While prefetched is false an already started player is not restarted, and the polling
        // thread keeps the request pending.
        if (!prefetched && player.getState() == Player.STARTED) {            return false;
        }        if (mode == MODE_SINGLE) {
            try {
                player.prefetch();            } catch (Exception e) {
                current = player;
                // On failure the player is recorded as current so stop2 releases it.
                stop2();
                return false;
            }        } else if ((mode == MODE_REPEAT) || (mode == MODE_HOLD)) {            if (player != current) {
                stop2();
                try {
                    player.prefetch();                } catch (Exception e) {
                    current = player;
                    stop2();
                    return false;
                }            } else if (player.getState() == Player.STARTED) {
                try {
                    player.stop();                } catch (Exception e) {
                    current = player;
                    stop2();
                    return false;
                }            }
        }        try {
            if (mode == MODE_SINGLE || mode == MODE_REPEAT) {
                try {
                    // The listener is needed only when the sound must repeat, since playerUpdate
                    // does the counting.
                    if (loopCount == -1 || loopCount > 1) {
                        player.addPlayerListener(this);                    }
                } catch (Exception e) {
                }
            } else {
                player.setLoopCount(loopCount);            }                        player.start();
            current = player;            return true;
        } catch (MediaException e) {
            current = player;
            stop2();
            return false;
        }
    }


    public final void stop2() {
        // The listener is removed before stop so the resulting stopped event does not requeue the
        // sound.
        pending = false;        if (current != null) {
            loopCount = 1;
            if (mode == MODE_SINGLE || mode == MODE_REPEAT) {
                current.removePlayerListener(this);            }                        if (current.getState() == Player.STARTED) {
                try {
                    current.stop();                } catch (MediaException e) {
                }
            }                        if ((mode == MODE_SINGLE || mode == MODE_REPEAT || mode == MODE_HOLD) && current.getState() == Player.PREFETCHED) {
                // Deallocating releases the resources a prefetched player holds in these modes.
                current.deallocate();
            }            current = null;        }
    }


    /**
     * Stops one player directly without touching current, pending or loopCount.
     */
    public final void stopOne(int index) {
        try {
            if (players[index] != null) {
                players[index].stop();            }
        } catch (Exception e) {
            System.out.println("fail3" + e.getMessage());
        }
    }


    /**
     * Players are closed first; clearing running then ends the polling loop and join waits for
     * that thread to finish.
     */
    public final void close() {
        SoundPlayer player = this;
        try {
            for (int i = 0; i < player.players.length; i++) {
                if (player.players[i] != null) {
                    player.players[i].close();                }
            }
        } catch (Exception e) {            Exception e1 = e;
            e.printStackTrace();
        }        running = false;
        players = null;
        if (thread != null) {
            try {
                thread.join();
            } catch (Exception e) {            }
            thread = null;
        }
    }

    /**
     * Only these three names are accepted, matching Thread's priority constants; other names, or
     * no thread, leave the priority unchanged.
     */
    public final void setPriority(String priorityLevel) {
        int priority;
        if (priorityLevel.equals("NORM_PRIORITY")) {
            priority = 5;
        } else if (priorityLevel.equals("MIN_PRIORITY")) {
            priority = 1;
        } else if (priorityLevel.equals("MAX_PRIORITY")) {
            priority = 10;
        } else {
            return;
        }        if (thread != null) {
            thread.setPriority(priority);
        }
    }

    /**
     * Rewinds a player to the start unless AppBootstrap.noSmoothTransition is set; failures are
     * ignored.
     */
    public final void seek(int index) {
        if (AppBootstrap.noSmoothTransition) {
            return;
        }        try {
            players[index].setMediaTime(0);        } catch (Exception e) {
        }
    }
}
