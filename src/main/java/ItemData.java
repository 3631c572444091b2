/**
 * Holds one item's level, texts, two icons, resource slots and a selection flag; the constructor
 * sets every field to zero, null or false.
 */
public final class ItemData {
	public int level;
	public String name;
	public String text;
	public String tip;
	public ImageCache firstIcon;
	public ImageCache secondIcon;
	public ResourceRecord slots[];
	public boolean selected;

	public ItemData() {
		level = 0;
		name = null;
		text = null;
		tip = null;
		firstIcon = null;
		secondIcon = null;
		slots = null;
		selected = false;
	}

	public final String toString() {
		return super.toString();
	}
}
