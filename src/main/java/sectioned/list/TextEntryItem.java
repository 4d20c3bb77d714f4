/*
 * Models a title-and-subtitle row whose integer tag is written to the bound TextView as a string.
 * The adapter passes the inflated subtitle view to setSubtitle, and the item keeps that view so
 * later updates reach it.
 */
package sectioned.list;

import android.widget.TextView;

public class TextEntryItem implements Item {

	public int tag;
	public String subtitle;
	public final String title;
	private TextView old_txtv;

	public TextEntryItem(String title, String subtitle, int tag) {
		this.title = title;
		this.subtitle = subtitle;
		this.tag = tag;
	}

	// Remembers the last bound text view so later calls without one still update it.
	public void setSubtitle(TextView txtv, String subtitle) {

		this.subtitle = subtitle;
		if (txtv != null) {
			this.old_txtv = txtv;
		}
		if (this.old_txtv != null) {
			this.old_txtv.setText(subtitle);
			this.old_txtv.setTag(String.valueOf(this.tag));
		}

	}

	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public EntryAdapter.ItemTypes itemType() {
		return EntryAdapter.ItemTypes.TEXT_ENTRY;
	}
}
