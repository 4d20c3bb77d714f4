/*
 * An immutable list row with a title and a subtitle; it is never a section and has item type NONE.
 */
package sectioned.list;

public class EntryItem implements Item {

	public final String title;
	public final String subtitle;

	public EntryItem(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}

	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public EntryAdapter.ItemTypes itemType() {
		return EntryAdapter.ItemTypes.NONE;
	}
}
