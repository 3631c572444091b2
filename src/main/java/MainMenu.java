import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends Menu
{
    public static volatile boolean enabled;
    private static int[] optionLinks = {-1,-1,-1,19,-1,19,-1,19,4,5,4,5,-1,-1,-1,-1,-1,19,-1,19,-1,-1,-1,-1,-1,-1,-1,-1,14,19,-1,-1,-1,-1,4,5};
    private static int[] optionFlags = {0, 0, 0, 2, 1, 1, 1, 1, 5, 5, 4, 3, 3, 3, 3, 3, 0, 1};
    private static int selectedAction;
    private static int selectedParam;
    private static String inputText;
    private static String alphabet;
    private static int cursorIndex;
    private static int screenMode;
    public static String title;
    public static short[] textLines2;
    private Image backgroundImage;
    private int lastSelection;
    private static int helpPage;
    private int footerHeight;
    private String[][] scoreRows;
    private static boolean hasError;
    private static boolean hasErrorDetail;
    private static String[] errorDetails;
    private static String pendingTitle;
    
    public MainMenu() {
        this.lastSelection = -1;
        this.footerHeight = Assets.layoutSizes[82];
    }
    
    public final void setState(final int state) {
        Input.clearKeys();
        if (state != 17 && !Game.mutedOnStart) {
            Game.playSound(0, -1);
        }
        Stage.currentStage = 0;
        Menu.scrollPos = 0;
        cursorIndex = 0;
        this.style = -1;
        this.itemIds = null;
        this.order = null;
        try {
            if (this.backgroundImage == null) {
                this.backgroundImage = Image.createImage("/menubg.jpg");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        super.setState(state);
        switch (state) {
            case 0: {
                this.setItems(Menu.codeSetF, 100);
                if (!Game.hasSession) {
                    this.removeItem(3);
                }
                if (!Config.hasFlag(2L)) {
                    this.removeItem(4);
                }
                this.removeItem(8);
                if (!Config.hasFlag(256L)) {
                    this.removeItem(6);
                }
                if (!Config.isLicensed() || !Config.checkSlot(0)) {
                    this.removeItem(5);
                    break;
                }
                break;
            }
            case 1: {
                this.setItems(Menu.codeSetG, 101);
                if (Enter.counter == 1) {
                    this.removeItem(6);
                }
                this.removeItem(2);
                this.removeItem(4);
                this.removeItem(5);
                break;
            }
            case 2: {
                this.setItems(Menu.codeSetH, 102);
                if (Profiles.size() <= 1) {
                    this.removeItem(2);
                    break;
                }
                break;
            }
            case 4: {
                title = Text.getMessage(118);
                textLines2 = Text.wrapMessage(118, Screen.screenWidth);
                break;
            }
            case 5: {
                title = Text.getMessage(29);
                textLines2 = Text.wrapMessage(29, Screen.screenWidth);
                break;
            }
            case 8: {
                if (hasError && pendingTitle != null) {
                    title = pendingTitle;
                }
                else {
                    title = Text.getMessage(127);
                    final int verPos;
                    if ((verPos = title.indexOf("[V]")) != -1) {
                        title = title.substring(0, verPos) + "" + (Platform.checkTamper() ? "." : "") + Text.getMessage(1) + (Platform.isDebugHost() ? "." : "") + title.substring(verPos + "%ss%".length());
                    }
                }
                textLines2 = Text.wrapText(title, Screen.screenWidth);
                final int topY = 24 + Assets.layoutSizes[69] + 6;
                final int bottomY = Screen.screenHeight - Assets.layoutSizes[82] - 24 - Assets.layoutSizes[66] - 6;
                final int contentHeight = bottomY - topY;
                TextPanel.prepare(0, topY, Screen.screenWidth, contentHeight, title, 1, -1);
                break;
            }
            case 9: {
                title = Text.getMessage(918);
                textLines2 = Text.wrapMessage(918, Screen.screenWidth);
                final int topY2 = 24 + Assets.layoutSizes[69] + 6;
                final int bottomY2 = Screen.screenHeight - Assets.layoutSizes[82] - 24 - Assets.layoutSizes[66] - 6;
                final int contentHeight2 = bottomY2 - topY2;
                TextPanel.prepare(0, topY2, Screen.screenWidth, contentHeight2, title, 1, -1);
                break;
            }
            case 10: {
                ScrollPanel.initLayout();
                break;
            }
            case 11: {
                enabled = false;
                textLines2 = Text.wrapMessage(823, Screen.screenWidth);
                if (Config.hasFlag(2L) && Config.getMode() == 1) {
                    SaveData.instance.writeScore("scores", SaveData.instance.score);
                    if (SaveData.instance.score > 0 && !SaveData.instance.hasScore("scores")) {
                        try {
                            SaveData.instance.commitScore("scores");
                            if (!SaveData.instance.saved) {
                                SaveData.instance.saved = true;
                                SaveData.instance.persist();
                                SaveData.instance.flush();
                            }
                        }
                        catch (CodeException ex3) {}
                    }
                    try {
                        this.scoreRows = SaveData.instance.readTable("scores", 0, 3, 3, 3);
                    }
                    catch (CodeException ex4) {}
                }
                enabled = true;
                break;
            }
            case 12: {
                textLines2 = Text.wrapText(title, Screen.screenWidth);
                break;
            }
            case 13: {
                enabled = false;
                textLines2 = Text.wrapMessage(823, Screen.screenWidth);
                try {
                    SaveData.instance.reset();
                }
                catch (CodeException ex5) {}
                enabled = true;
                break;
            }
            case 14: {
                helpPage = 0;
                textLines2 = Text.wrapText(new StringBuffer().append(Text.getMessage(776 + helpPage)).append("^^").toString(), Screen.screenWidth);
                break;
            }
            case 15: {
                textLines2 = Text.wrapMessage(823, Screen.screenWidth);
                enabled = false;
                Game.bootFlag = SaveData.instance.isLevelDone(0);
                enabled = true;
                break;
            }
            case 16: {
                final int[] levelIds = new int[Enter.counter];
                this.setItems(levelIds, 111);
                for (int i = 0; i < levelIds.length; ++i) {
                    this.setLabel(i, Enter.tagNames[i]);
                }
                break;
            }
            case 17: {
                title = Text.getMessage(840);
                textLines2 = Text.wrapMessage(840, Screen.screenWidth);
                break;
            }
        }
        if (MainMenu.optionFlags.length > state) {
            MainMenu.screenMode = MainMenu.optionFlags[state];
            MainMenu.selectedAction = MainMenu.optionLinks[state << 1];
            MainMenu.selectedParam = MainMenu.optionLinks[(state << 1) + 1];
            if (state == 12) {
                MainMenu.selectedParam = this.lastSelection;
            }
            else if (state == 8) {
                if (Game.spritesEnabled) {
                    MainMenu.selectedAction = 124;
                }
                if (MainMenu.hasError && MainMenu.hasErrorDetail) {
                    MainMenu.selectedAction = 2;
                }
            }
            else if (state == 3) {
                MainMenu.inputText = "";
                if (Profiles.containsEntry(MainMenu.inputText) || MainMenu.inputText.length() == 0) {
                    MainMenu.selectedAction = -1;
                }
                else {
                    MainMenu.selectedAction = 2;
                }
            }
        }
        this.state = state;
    }
    
    public final void onInit() {
        if (MainMenu.screenMode == 5) {
            TextPanel.update();
        }
        else if (this.state == 15) {
            if (MainMenu.enabled) {
                MainMenu.title = Text.getMessage(794);
                if (Game.bootFlag) {
                    scrollBy(MainMenu.helpPage);
                    MainMenu.title = Text.getMessage(793);
                }
                this.lastSelection = 19;
                this.setState(12);
            }
        }
        else if (this.state == 13) {
            if (MainMenu.enabled) {
                this.lastSelection = 19;
                this.setState(10);
            }
        }
        else if (this.state == 11) {
            if (!MainMenu.enabled) {
                return;
            }
            if (!events.isEmpty()) {
                return;
            }
            Text.pageIndex = 0;
            if (this.scoreRows != null) {
                final float charWidth = Screen.screenWidth * 9 / 10;
                String entries = "";
                int j = 0;
                for (int i = 0; i < this.scoreRows.length; ++i) {
                    if (!"empty".equalsIgnoreCase(this.scoreRows[i][1])) {
                        // number of dots that fill the gap between name and score
                        final int numDots = (int)(charWidth - Text.measureText((this.scoreRows[i][0] + ". " + this.scoreRows[i][1] + this.scoreRows[i][2]), 0, (this.scoreRows[i][0] + ". " + this.scoreRows[i][1] + this.scoreRows[i][2]).length())) / Text.measureText(".", 0, 1);
                        String dotString = "";
                        for (int k = 0; k < numDots - 1; ++k) {
                            dotString += ".";
                        }
                        if (this.scoreRows[i][3].equals("*")) {
                            entries = entries + "\u25ba" + this.scoreRows[i][0] + ". " + this.scoreRows[i][1] + dotString + this.scoreRows[i][2] + "\u25c4" + "^";
                        }
                        else {
                            entries = entries + this.scoreRows[i][0] + ". " + this.scoreRows[i][1] + dotString + this.scoreRows[i][2] + "^";
                        }
                        if (++j > 8) {
                            break;
                        }
                    }
                }
                MainMenu.title = entries;
                this.lastSelection = 19;
                this.setState(12);
            }
            else {
                this.setState(0);
            }
        }
        this.handleInput();
        final MainMenu mainMenu = this;
        switch (mainMenu.state) {
            case 1: {
                if (Input.keyStates[4] || Input.keyStates[7]) {
                    Input.keyStates[4] = false;
                    Input.keyStates[7] = false;
                    if (MainMenu.cursorIndex == 0) {
                        Game.toggleSound();
                        break;
                    }
                    break;
                }
                else if (Input.keyStates[6]) {
                    Input.keyStates[6] = false;
                    mainMenu.setState(0);
                    break;
                }
                break;
            }
            case 2: {
                if (Input.keyStates[4]) {
                    Input.keyStates[4] = false;
                    if (MainMenu.cursorIndex == 1) {
                        mainMenu.setState(3);
                        break;
                    }
                    if (MainMenu.cursorIndex == 2) {
                        mainMenu.setState(5);
                        break;
                    }
                    break;
                }
                else if (Input.keyStates[6]) {
                    Input.keyStates[6] = false;
                    mainMenu.setState(0);
                    break;
                }
                break;
            }
            case 3: {
                if (Input.keyStates[7] && MainMenu.selectedAction != -1) {
                    Input.keyStates[7] = false;
                    Profiles.addRecord(MainMenu.inputText);
                    mainMenu.setState(2);
                }
                if (Input.keyStates[6]) {
                    Input.keyStates[6] = false;
                    mainMenu.setState(2);
                    break;
                }
                break;
            }
            case 4: {
                if (Input.keyStates[6]) {
                    Input.keyStates[6] = false;
                    mainMenu.setState(0);
                    break;
                }
                if (Input.keyStates[7]) {
                    Input.keyStates[7] = false;
                    Enter.instance.destroyApp(true);
                    break;
                }
                break;
            }
            case 5: {
                if (Input.keyStates[6]) {
                    Input.keyStates[6] = false;
                    mainMenu.setState(2);
                    break;
                }
                if (Input.keyStates[7]) {
                    Input.keyStates[7] = false;
                    Profiles.removeCurrent();
                    mainMenu.setState(2);
                    break;
                }
                break;
            }
            case 8: {
                if (Input.keyStates[7]) {
                    Input.keyStates[7] = false;
                    if (Game.spritesEnabled) {
                        String unlockCode;
                        if ((unlockCode = Config.getShareCode()) != null) {
                            Links.isAllowed(unlockCode);
                            Enter.instance.destroyApp(true);
                            Enter.running = false;
                        }
                        else {
                            Game.spritesEnabled = false;
                        }
                    }
                    else if (MainMenu.hasError && MainMenu.hasErrorDetail) {
                        try {
                            Links.verify(MainMenu.errorDetails[1], MainMenu.errorDetails[2]);
                        }
                        catch (Exception ex2) {}
                        if (MainMenu.errorDetails[3] != null) {
                            Links.isAllowed(MainMenu.errorDetails[3]);
                        }
                        Enter.instance.destroyApp(true);
                        Enter.running = false;
                        break;
                    }
                    break;
                }
                if (Input.keyStates[6]) {
                    Input.keyStates[6] = false;
                    if (MainMenu.hasError) {
                        if (MainMenu.errorDetails[3] != null) {
                            Links.isAllowed(MainMenu.errorDetails[3]);
                        }
                        Enter.instance.destroyApp(true);
                        Enter.running = false;
                        break;
                    }
                    mainMenu.setState(0);
                    break;
                }
                break;
            }
            case 9: {
                if (Input.keyStates[6]) {
                    Input.keyStates[6] = false;
                    mainMenu.setState(0);
                    break;
                }
                break;
            }
            case 10: {
                if (Input.keyStates[6]) {
                    Input.keyStates[6] = false;
                    mainMenu.setState(0);
                    break;
                }
                if (Input.keyStates[7] && Config.isUnlocked()) {
                    Input.keyStates[7] = false;
                    if (!SaveData.instance.hasProgress()) {
                        mainMenu.setState(13);
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            case 12: {
                if (Input.keyStates[6]) {
                    Input.keyStates[6] = false;
                    if (MainMenu.selectedParam != -1) {
                        mainMenu.setState(0);
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            case 14: {
                if (Input.keyStates[4] || Input.keyStates[7]) {
                    Input.keyStates[4] = false;
                    Input.keyStates[7] = false;
                    mainMenu.setState(15);
                    break;
                }
                else if (Input.keyStates[6]) {
                    Input.keyStates[6] = false;
                    mainMenu.setState(0);
                    break;
                }
                break;
            }
            case 17: {
                if (Input.keyStates[6]) {
                    Input.keyStates[6] = false;
                    Game.soundOn = false;
                    mainMenu.setState(0);
                    break;
                }
                if (Input.keyStates[7]) {
                    Input.keyStates[7] = false;
                    Game.soundOn = true;
                    if (Game.mutedOnStart) {
                        Game.playSound(0, -1);
                    }
                    mainMenu.setState(0);
                    break;
                }
                break;
            }
        }
        super.onInit();
    }
    
    public final void clearBackground(final Graphics graphics) {
        graphics.drawImage(this.backgroundImage, 0, 0, 20);
        switch (MainMenu.screenMode) {
            case 5: {
                TextPanel.paint(graphics, MainMenu.selectedAction, MainMenu.selectedParam);
                return;
            }
            case 4: {
                Text.pageIndex = 0;
                ScrollPanel.paint(graphics, MainMenu.textLines2);
                if (Config.isUnlocked() && !SaveData.instance.hasProgress()) {
                    Screen.drawLeftButton(graphics, 123);
                    return;
                }
                return;
            }
            case 1:
            case 3: {
                if (this.state == 14) {
                    MainMenu.scrollPos = Screen.drawTitledList(graphics, "\u25c4 " + Text.getMessage(909) + " " + '\u25ba', MainMenu.textLines2, MainMenu.scrollPos, MainMenu.selectedAction, MainMenu.selectedParam);
                    return;
                }
                MainMenu.scrollPos = Screen.drawList(graphics, -1, MainMenu.textLines2, MainMenu.scrollPos, MainMenu.selectedAction, MainMenu.selectedParam);
                return;
            }
            case 2: {
                Screen.clearPanel(graphics);
                Screen.drawBars(graphics, MainMenu.selectedAction, 16);
                Screen.drawHeader(graphics, 24, Screen.screenHeight - this.footerHeight - 48);
                Screen.drawCaption(graphics, 42, MainMenu.inputText);
                int startY = 42 + Assets.layoutSizes[68] + 6;
                final int listHeight = Screen.screenHeight - startY - this.footerHeight - 24 - Assets.layoutSizes[66] - 6;
                graphics.setColor(Screen.highlightColor);
                Text.pageIndex = 0;
                // on-screen keyboard: 7 columns by 4 rows
                for (int i = 0; i < MainMenu.alphabet.length(); ++i) {
                    final int row = i / 7;
                    final int col = i % 7;
                    final int x = Screen.screenWidth / 7 * col + Screen.screenWidth / 14;
                    final int y = startY + listHeight / 4 * row + listHeight / 8;
                    graphics.setClip(x - 12, y - 12, 24, 24);
                    if (i == MainMenu.cursorIndex) {
                        Screen.drawIconBackground(graphics, x - 12, y - 12, 24, 24);
                        Text.drawChar(graphics, MainMenu.alphabet.charAt(i), x, y, 5);
                    }
                    else {
                        Text.drawChar(graphics, MainMenu.alphabet.charAt(i), x, y, 5);
                    }
                }
            }
        }
    }
    
    private void handleInput() {
        switch (this.state) {
            case 0:
            case 1: {
                return;
            }
            case 2: {
                if (Input.keyStates[2]) {
                    Input.keyStates[2] = false;
                    if (Profiles.selectPrevious() == -1) {
                        Profiles.activate(Profiles.size() - 1);
                        break;
                    }
                    return;
                }
                if (Input.keyStates[3]) {
                    Input.keyStates[3] = false;
                    if (Profiles.selectNext() == -1) {
                        Profiles.activate(0);
                        return;
                    }
                }
                return;
            }
            case 3: {
                if (Input.keyStates[0]) {
                    Input.keyStates[0] = false;
                    MainMenu.cursorIndex -= 7;
                    if (MainMenu.cursorIndex < 0) {
                        MainMenu.cursorIndex += 28;
                    }
                }
                if (Input.keyStates[1]) {
                    Input.keyStates[1] = false;
                    MainMenu.cursorIndex = (MainMenu.cursorIndex + 7) % 28;
                }
                if (Input.keyStates[2]) {
                    Input.keyStates[2] = false;
                    --MainMenu.cursorIndex;
                    if (MainMenu.cursorIndex < 0) {
                        MainMenu.cursorIndex = 27;
                    }
                }
                if (Input.keyStates[3]) {
                    Input.keyStates[3] = false;
                    MainMenu.cursorIndex = (MainMenu.cursorIndex + 1) % 28;
                }
                if (Input.keyStates[4]) {
                    Input.keyStates[4] = false;
                    // the last key deletes the last character
                    if (MainMenu.cursorIndex != 27) {
                        if (MainMenu.inputText.length() < 15) {
                            MainMenu.inputText += MainMenu.alphabet.charAt(MainMenu.cursorIndex);
                        }
                    }
                    else if (MainMenu.inputText.length() > 0) {
                        MainMenu.inputText = MainMenu.inputText.substring(0, MainMenu.inputText.length() - 1);
                    }
                    if (!Profiles.containsEntry(MainMenu.inputText) && MainMenu.inputText.length() != 0) {
                        MainMenu.selectedAction = 2;
                        break;
                    }
                    MainMenu.selectedAction = -1;
                    return;
                }
                break;
            }
            case 10: {
                ScrollPanel.update();
                return;
            }
            case 14: {
                if (Input.keyStates[2]) {
                    Input.keyStates[2] = false;
                    do {
                        MainMenu.helpPage = (MainMenu.helpPage - 1 + 7) % 7;
                    } while (!hasHelpPage());
                    textLines2 = Text.wrapText(new StringBuffer().append(Text.getMessage(776 + helpPage)).append("^^").toString(), Screen.screenWidth);
                    return;
                }
                if (Input.keyStates[3]) {
                    Input.keyStates[3] = false;
                    do {
                        MainMenu.helpPage = (MainMenu.helpPage + 1) % 7;
                    } while (!hasHelpPage());
                    textLines2 = Text.wrapText(new StringBuffer().append(Text.getMessage(776 + helpPage)).append("^^").toString(), Screen.screenWidth);
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    public final void onPointerPressed(final int x, final int y) {
        if (this.state != 0) {
            if (this.state == 3) {
                int startY = 42 + Assets.layoutSizes[68] + 6;
                final int listHeight = Screen.screenHeight - startY - this.footerHeight - 24 - Assets.layoutSizes[66] - 6;
                for (int i = 0; i < MainMenu.alphabet.length(); ++i) {
                    final int row = i / 7;
                    final int col = i % 7;
                    final int ix = Screen.screenWidth / 7 * col + Screen.screenWidth / 14;
                    final int iy = startY + listHeight / 4 * row + listHeight / 8;
                    if (Geometry.pointInRect(x, y, ix - 12, iy - 12, 24, 24)) {
                        MainMenu.cursorIndex = i;
                        Input.keyStates[4] = true;
                        super.onPointerPressed(x, y);
                        return;
                    }
                }
                super.onPointerPressed(x, y);
                return;
            }
            if (this.state == 10) {
                ScrollPanel.onPress(x, y);
            }
            else if (this.state == 14 && y > 24 && y < 24 + Screen.screenHeight - Assets.layoutSizes[82] - 48) {
                if (x > Screen.screenWidth / 2) {
                    Input.keyStates[3] = true;
                }
                else {
                    Input.keyStates[2] = true;
                }
            }
        }
        super.onPointerPressed(x, y);
    }
    
    public final void onPointerReleased(final int x, final int y) {
        if (this.state == 10) {
            ScrollPanel.onRelease();
            return;
        }
        super.onPointerReleased(x, y);
    }
    
    public final int[] buildItems() {
        return null;
    }
    
    public final void paintList(final Graphics graphics) {
        graphics.drawImage(this.backgroundImage, Screen.screenWidth >> 1, 0, 17);
        if (this.itemIds == null) {
            return;
        }
        final int count = Math.min(this.itemCount, this.visibleCount);
        Text.pageIndex = Text.fontMode;
        int topY;
        if (this.style == 100) {
            topY = 108 + (Screen.screenHeight - 108 - count * this.rowHeight >> 1);
        }
        else if (this.style == 111 && Enter.lastIndex == -1) {
            Screen.drawHeader(graphics, 32, this.listHeight);
            topY = Screen.screenHeight - count * this.rowHeight >> 1;
        }
        else {
            Screen.drawBars(graphics, -1, 19);
            Screen.drawHeader(graphics, 32, this.listHeight);
            topY = Screen.screenHeight - count * this.rowHeight >> 1;
        }
        int index = this.topIndex;
        int i = 0;
        while (i < count) {
            if (!this.removed[index]) {
                String text = Text.getMessage(this.itemIds[index]);
                if (this.labels[index] != null) {
                    text = this.labels[index];
                }
                Screen.drawTitledBar(graphics, (Screen.screenWidth - 160) / 2, topY + i * this.rowHeight, 160, text, index == this.selectedIndex);
                ++i;
            }
            ++index;
        }
        if (this.itemCount > this.visibleCount) {
            if (this.style == 100) {
                Text.pageIndex = Text.fontMode;
            }
            else {
                Text.pageIndex = 0;
            }
            int baseIndex = 0;
            for (int j = 0; j < this.order.length; ++j) {
                if (this.order[j] == this.topIndex) {
                    baseIndex = j;
                    break;
                }
            }
            if (baseIndex > 0) {
                Text.drawString(graphics, "\u25b2", Screen.screenWidth / 2, topY, 9);
            }
            if (baseIndex + this.visibleCount < this.itemCount) {
                Text.drawString(graphics, "\u25bc", Screen.screenWidth / 2, topY + (i - 1) * this.rowHeight + Assets.layoutSizes[51], 1);
            }
        }
    }
    
    public final void update() {
        if (this.style == 111 && Enter.lastIndex == -1) {
            Audio.pause();
            if (Input.keyStates[0]) {
                Input.keyStates[0] = false;
                this.moveCursor(-1);
                return;
            }
            if (Input.keyStates[1]) {
                Input.keyStates[1] = false;
                this.moveCursor(1);
                return;
            }
            if (Input.keyStates[4]) {
                Input.keyStates[4] = false;
                if (this.onConfirm(this.cursor, this.style, this.itemIds[this.cursor])) {
                    Input.clearKeys();
                    this.itemIds = null;
                }
                return;
            }
            return;
        }
        else {
            super.update();
            if (this.style != 102) {
                return;
            }
            if (Input.keyStates[3]) {
                Input.keyStates[3] = false;
                if (Profiles.selectNext() == -1) {
                    Profiles.activate(Profiles.size() - 1);
                    return;
                }
            }
            else if (Input.keyStates[2]) {
                Input.keyStates[2] = false;
                if (Profiles.selectPrevious() == -1) {
                    Profiles.activate(0);
                    return;
                }
            }
        }
    }
    
    public final void setItems(final int[] items, final int style) {
        this.style = style;
        this.itemIds = items;
        this.itemCount = items.length;
        this.topIndex = 0;
        if (style != 100) {
            this.visibleCount = (Screen.screenHeight - this.footerHeight - 12 - 108) / this.rowHeight;
        }
        else {
            this.visibleCount = (Screen.screenHeight - 12 - 108) / this.rowHeight;
        }
        this.removed = new boolean[items.length];
        this.order = new int[items.length];
        for (int i = 0; i < items.length; ++i) {
            this.order[i] = i;
        }
        this.labels = new String[items.length];
        this.cursor = -1;
        this.moveCursor(1);
    }
    
    public final boolean onConfirm(final int index, final int menuStyle, final int itemId) {
        switch (menuStyle) {
            case 100: {
                switch (itemId) {
                    case -1: {
                        this.setState(4);
                        return true;
                    }
                    case 111: {
                        Game.showLoading();
                        if (SaveData.instance.pendingLevel == -1) {
                            Navigator.setScreen(5, 0);
                            return true;
                        }
                        Navigator.setScreen(3, 0 + SaveData.instance.pendingLevel);
                        return true;
                    }
                    case 113: {
                        this.setState(1);
                        return false;
                    }
                    case 114: {
                        this.setState(9);
                        return true;
                    }
                    case 116: {
                        if (Config.hasFlag(2L)) {
                            if (Config.getMode() == 0 || Config.getMode() == 2) {
                                enabled = false;
                                textLines2 = Text.wrapMessage(823, Screen.screenWidth);
                                SaveData.instance.writeScore("scores", SaveData.instance.score);
                                if (SaveData.instance.score > 0 && !SaveData.instance.hasScore("scores")) {
                                    try {
                                        SaveData.instance.commitScore("scores");
                                        if (!SaveData.instance.saved) {
                                            SaveData.instance.saved = true;
                                            SaveData.instance.persist();
                                            SaveData.instance.flush();
                                        }
                                    }
                                    catch (CodeException ex2) {}
                                }
                                enabled = true;
                                if (Links.isAllowed(SaveData.instance.readText("scores", 0, 3, 3, 3))) {
                                    Enter.instance.destroyApp(false);
                                }
                                return false;
                            }
                            else if (Config.getMode() == 1) {
                                this.setState(11);
                            }
                        }
                        return true;
                    }
                    case 117: {
                        this.setState(4);
                        return true;
                    }
                    case 119: {
                        this.setState(10);
                        return true;
                    }
                    case 121: {
                        Links.isAllowed(Config.getShareCode());
                        Enter.instance.destroyApp(true);
                        Enter.running = false;
                        return false;
                    }
                    case 122: {
                        if (Links.isAllowed(SaveData.instance.getShareText())) {
                            Enter.instance.destroyApp(false);
                        }
                        return false;
                    }
                    case 125: {
                        if (Links.isAllowed(SaveData.instance.getShareUrl())) {
                            Enter.instance.destroyApp(false);
                        }
                        return false;
                    }
                    case 126: {
                        this.setState(8);
                        return true;
                    }
                    case 909: {
                        this.setState(14);
                        return true;
                    }
                    default: {
                        return false;
                    }
                }
            }
            case 101: {
                switch (itemId) {
                    case -4: {
                        SaveData.instance.tipsOn = !SaveData.instance.tipsOn;
                        return false;
                    }
                    case -3: {
                        return false;
                    }
                    case -2: {
                        Game.toggleSound();
                        return false;
                    }
                    case -1: {
                        this.setState(0);
                        return false;
                    }
                    case 130: {
                        final int[] levelIds = new int[Enter.counter];
                        this.setItems(levelIds, 111);
                        for (int i = 0; i < levelIds.length; ++i) {
                            this.setLabel(i, Enter.tagNames[i]);
                        }
                        return false;
                    }
                    case 901: {
                        this.setState(2);
                        return false;
                    }
                    default: {
                        return false;
                    }
                }
            }
            case 102: {
                switch (itemId) {
                    case -5: {
                        Game.showLoading();
                        if (Profiles.selectNext() == -1) {
                            Profiles.activate(0);
                        }
                        return false;
                    }
                    case -1: {
                        this.setState(1);
                        return false;
                    }
                    case 26: {
                        this.setState(3);
                        return true;
                    }
                    case 27: {
                        this.setState(5);
                        return true;
                    }
                    case 123: {
                        return false;
                    }
                    default: {
                        return false;
                    }
                }
            }
            case 111: {
                final int priorLang = Enter.lastIndex;
                if (index != -1) {
                    Enter.lastIndex = index;
                    Game.loadFont(true);
                    Game.saveSettings();
                }
                if (priorLang == -1) {
                    this.setState(17);
                }
                else {
                    this.setState(1);
                }
                return false;
            }
            default: {
                return false;
            }
        }
    }
    
    private static boolean hasHelpPage() {
        switch (MainMenu.helpPage) {
            case 5: {
                if (!SaveData.instance.unlocked) {
                    return true;
                }
                return false;
            }
            case 6: {
                return true;
            }
            case 7: {
                if (Assets.maxLevels[1].length - 1 > SaveData.instance.upgradeLevels[1]) {
                    return true;
                }
                return false;
            }
            case 8: {
                if (Assets.maxLevels[0].length - 1 > SaveData.instance.upgradeLevels[0]) {
                    return true;
                }
                return false;
            }
            case 9: {
                if (Assets.maxLevels[2].length - 1 > SaveData.instance.upgradeLevels[2]) {
                    return true;
                }
                return false;
            }
            case 10: {
                if (Assets.maxLevels[3].length - 1 > SaveData.instance.upgradeLevels[3]) {
                    return true;
                }
                return false;
            }
            case 11: {
                if (Assets.maxLevels[4].length - 1 > SaveData.instance.upgradeLevels[4]) {
                    return true;
                }
                return false;
            }
            case 12: {
                if (Assets.maxLevels[5].length - 1 > SaveData.instance.upgradeLevels[5]) {
                    return true;
                }
                return false;
            }
            case 13: {
                if (Assets.maxLevels[6].length - 1 > SaveData.instance.upgradeLevels[6]) {
                    return true;
                }
                return false;
            }
            case 14: {
                if (Assets.maxLevels[7].length - 1 > SaveData.instance.upgradeLevels[7]) {
                    return true;
                }
                return false;
            }
            case 15: {
                if (Assets.maxLevels[8].length - 1 > SaveData.instance.upgradeLevels[8]) {
                    return true;
                }
                return false;
            }
            default: {
                return true;
            }
        }
    }
    
    public final void onActivate() {
    }
    
    public static void scrollBy(final int reward) {
        switch (reward) {
            case 0: {
                SaveData.instance.counters[14] += 25;
                break;
            }
            case 1: {
                SaveData.instance.counters[15] += 20;
                SaveData.instance.counters[16] += 10;
                SaveData.instance.counters[17] += 5;
                SaveData.instance.counters[18] += 2;
                SaveData.instance.counters[19] += 2;
                SaveData.instance.counters[20]++;
                break;
            }
            case 2: {
                SaveData.instance.counters[6] += 50;
                SaveData.instance.counters[7] += 100;
                break;
            }
            case 3: {
                SaveData.instance.counters[0] += 100;
                SaveData.instance.counters[1] += 75;
                SaveData.instance.counters[2] += 50;
                SaveData.instance.counters[3] += 35;
                SaveData.instance.counters[4] += 25;
                SaveData.instance.counters[5] += 25;
                break;
            }
            case 4: {
                SaveData.instance.counters[8] += 50;
                SaveData.instance.counters[9] += 40;
                SaveData.instance.counters[10] += 30;
                SaveData.instance.counters[11] += 25;
                SaveData.instance.counters[12] += 15;
                SaveData.instance.counters[13] += 10;
                break;
            }
            case 5: {
                SaveData.instance.unlocked = true;
                break;
            }
            case 6: {
                SaveData.instance.bonusPoints += 5;
                break;
            }
            case 7: {
                if (Buildings.buildingOptions[1].length - 1 > SaveData.instance.upgradeLevels[1]) {
                    SaveData.instance.upgradeLevels[1]++;
                }
                break;
            }
            case 8: {
                if (Buildings.buildingOptions[0].length - 1 > SaveData.instance.upgradeLevels[0]) {
                    SaveData.instance.upgradeLevels[0]++;
                }
                break;
            }
            case 9: {
                if (Buildings.buildingOptions[2].length - 1 > SaveData.instance.upgradeLevels[2]) {
                    SaveData.instance.upgradeLevels[2]++;
                }
                break;
            }
            case 10: {
                if (Buildings.buildingOptions[3].length - 1 > SaveData.instance.upgradeLevels[3]) {
                    SaveData.instance.upgradeLevels[3]++;
                }
                break;
            }
            case 11: {
                if (Buildings.buildingOptions[4].length - 1 > SaveData.instance.upgradeLevels[4]) {
                    SaveData.instance.upgradeLevels[4]++;
                }
                break;
            }
            case 12: {
                if (Buildings.buildingOptions[5].length - 1 > SaveData.instance.upgradeLevels[5]) {
                    SaveData.instance.upgradeLevels[5]++;
                }
                break;
            }
            case 13: {
                if (Buildings.buildingOptions[6].length - 1 > SaveData.instance.upgradeLevels[6]) {
                    SaveData.instance.upgradeLevels[6]++;
                }
                break;
            }
            case 14: {
                if (Buildings.buildingOptions[7].length - 1 > SaveData.instance.upgradeLevels[7]) {
                    SaveData.instance.upgradeLevels[7]++;
                }
                break;
            }
            case 15: {
                if (Buildings.buildingOptions[8].length - 1 > SaveData.instance.upgradeLevels[8]) {
                    SaveData.instance.upgradeLevels[8]++;
                }
                break;
            }
        }
        SaveData.instance.flush();
        SaveData.instance.persist();
    }
    
    public static void showError(final String title, final String urlPart, final String timerPart, final String messagePart) {
        MainMenu.hasError = true;
        MainMenu.errorDetails = null;
        MainMenu.hasErrorDetail = false;
        (MainMenu.errorDetails = new String[4])[0] = title;
        MainMenu.errorDetails[1] = urlPart;
        MainMenu.errorDetails[2] = timerPart;
        MainMenu.errorDetails[3] = messagePart;
        MainMenu.hasErrorDetail = (urlPart != null && timerPart != null);
        Game.spritesEnabled = false;
        if (title != null) {
            MainMenu.pendingTitle = title;
        }
        Navigator.setScreen(2, 8);
    }
    
    public final void onPointerDragged(final int x, final int y) {
        super.onPointerDragged(x, y);
        if (this.state == 10) {
            ScrollPanel.onDrag(y);
        }
    }
    
    static {
        MainMenu.enabled = false;
        MainMenu.selectedAction = 0;
        MainMenu.selectedParam = 0;
        MainMenu.inputText = "";
        MainMenu.alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ \u25c4";
        MainMenu.cursorIndex = 0;
        MainMenu.screenMode = 0;
        MainMenu.helpPage = 0;
        MainMenu.hasError = false;
        MainMenu.hasErrorDetail = false;
        MainMenu.errorDetails = null;
        MainMenu.pendingTitle = null;
    }
}
