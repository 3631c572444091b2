/*
 * Base class whose update and paint hooks do nothing unless overridden.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Renderable
{
    public void update(float tpf)
    {
    }

    public void paint(Graphics g)
    {
    }
}
