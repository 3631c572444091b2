/*
 * Receives UI command callbacks but ignores them, holding only an array built by Counter.create(6,
 * 6).
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class CommandHandler implements CommandListener
{
    final Counter[] buttons = Counter.create(6, 6);

    public final void commandAction(Command cmd, Displayable disp)
    {
    }
}
