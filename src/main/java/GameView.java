/*
 * Declares what a game view offers: four factories that build a Callback panel from rule sets and
 * resource records or notices with a Callback2 listener, plus placing, painting, showing, hit
 * testing and a dirty query.
 */
import javax.microedition.lcdui.Graphics;

public interface GameView {

	Callback createPanel(RuleSet ruleset,
			RuleSet ruleset2, ResourceRecord args[],
			int len, Callback2 listener);

	Callback createBorderedPanel(RuleSet ruleset,
			RuleSet ruleset2, ResourceRecord args[],
			boolean hier, ResourceRecord first,
			ResourceRecord second, Callback2 listener);

	Callback createListPanel(RuleSet ruleset,
			RuleSet ruleset2, Notice adapters[],
			ResourceRecord first, ResourceRecord second, Callback2 listener);

	Callback createPanelFor(Callback2 listener);

	void setPosition(int x, int y);

	void paint(Graphics g);

	void setVisible(boolean visible);

	boolean isActive();

	boolean contains(int px, int py);

	boolean isPointerOver(int x, int y);

	boolean isDirty();
}
