/*
 * Abstract MIDlet base that registers itself with SdkMain when constructed and turns raw key codes
 * into game action numbers 0 to 7; subclasses supply initGame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class BaseMidlet extends MIDlet {
    protected abstract void initGame();

    public BaseMidlet() {
        SdkMain.setMidlet(this);
    }

    protected final int mapKeyToAction(int keyCode) {
        // Codes that match nothing return 2013265919, the same value that maps to action 7 when it
        // arrives as the key code.
        int action = 2013265919;
        if (keyCode == SdkMain.seedA) {
            action = 5;
        } else if (keyCode == SdkMain.seedB) {
            action = 6;
        } else if (keyCode == 50) {
            action = 0;
        } else if (keyCode == 56) {
            action = 1;
        } else if (keyCode == 52) {
            action = 2;
        } else if (keyCode == 54) {
            action = 3;
        } else if (keyCode == 53) {
            action = 4;
        } else if (keyCode == 2013265919) {
            action = 7;
        } else {
            // Otherwise the current Canvas game action decides: UP, LEFT, RIGHT, DOWN and FIRE
            // give the same actions as digits 2, 4, 6, 8 and 5. A failed cast or an unknown code
            // leaves the default.
            try {
                switch(((Canvas)Display.getDisplay(this).getCurrent()).getGameAction(keyCode)) {
                    case 1:
                        action = 0;
                        break;
                    case 2:
                        action = 2;
                        break;
                    case 5:
                        action = 3;
                        break;
                    case 6:
                        action = 1;
                        break;
                    case 8:
                        action = 4;
                }
            } catch (Exception e) {
            }
        }

        return action;
    }
}
