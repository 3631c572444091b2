import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen 5: a story scene. Its dialogue (StoryData.sceneDialogue: portrait, text id per line) is shown
 * line by line; fire, the left soft key or a tap goes on. At the end the story goes on to the next screen.
 */
public final class LevelScreen2 extends Menu {
    private final int scene;
    private int line;
    private Image portrait;
    private short[] lines;

    public LevelScreen2(int scene) {
        this.scene = scene;
    }

    public final void setState(int newState) {
        super.setState(newState);
        // Every entry into the screen restarts the dialogue from its first line.
        line = 0;
        showLine();
    }

    private void showLine() {
        int[] entry = StoryData.sceneDialogue[scene][line];
        portrait = null;
        try {
            // If loading fails, portrait stays null and clearBackground simply draws no picture.
            portrait = Image.createImage(StoryData.storyImagePaths[entry[0]]);
        } catch (Exception e) {
        }
        // A width of screenWidth - 16 matches the text box drawn from x 8 to screenWidth - 8.
        lines = BitmapFont.wrapMessage(entry[1], Decor.screenWidth - 16);
        scrollPos = 0;
    }

    public final void onInit() {
        if (GameCanvas.keyStates[4] || GameCanvas.keyStates[7]) {
            // Keys are cleared so that one press advances exactly one line.
            GameCanvas.clearKeys();
            if (++line < StoryData.sceneDialogue[scene].length) {
                showLine();
            } else if (scene < 2) {
                ScreenManager.setScreen(7, 0);
            } else if (scene == 2) {
                ScreenManager.setScreen(3, 0);
            } else {
                ScreenRouter.navigate(-1, 5, scene);
            }
        }
        GameCanvas.keyStates[6] = false;
    }

    public final void onPointerPressed(int x, int y) {
        super.onPointerPressed(x, y);
        // Taps on the bottom bar are left to the menu; any other tap acts as fire on the next
        // onInit.
        if (y < Decor.screenHeight - Decor.barHeight) {
            GameCanvas.keyStates[4] = true;
        }
    }

    public final void clearBackground(Graphics g) {
        g.setClip(0, 0, Decor.screenWidth, Decor.screenHeight);
        g.setColor(Decor.fillColor);
        g.fillRect(0, 0, Decor.screenWidth, Decor.screenHeight);
        // The panel takes a third of the screen and sits directly above the bottom bar, which is
        // sprite 82's height.
        int panelHeight = Decor.screenHeight / 3;
        int panelTop = Decor.screenHeight - Layout.heights[82] - panelHeight;
        if (portrait != null) {
            g.drawImage(portrait, Decor.screenWidth / 2, panelTop, Graphics.HCENTER | Graphics.BOTTOM);
        }
        Decor.drawHeader(g, panelTop, panelHeight);
        BitmapFont.pageIndex = 0;
        BitmapFont.drawWrappedText(g, lines, 0, new int[] {8, panelTop + Layout.heights[69] + 6, Decor.screenWidth - 8,
            panelTop + panelHeight - Layout.heights[66]}, 1);
        Decor.drawBars(g, 16, -1);
    }

    public final int[] buildItems() {
        return null;
    }

    public final void onActivate() {
        GameCanvas.clearKeys();
    }
}
