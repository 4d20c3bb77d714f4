/*
 * A plain-text list row whose subtitle can change after creation; it has item type PLAIN and is
 * never a section.
 */
package sectioned.list;

import android.widget.TextView;

public class PlainTextEntryItem implements Item {

	public String subtitle;
	public final String title;

	public PlainTextEntryItem(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}

	/**
	 * The new subtitle is stored even when txtv is null; only the text view update is skipped.
	 */
	public void setSubtitle(TextView txtv, String subtitle) {
		this.subtitle = subtitle;
		if (txtv != null)
			txtv.setText(subtitle);
	}

	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public EntryAdapter.ItemTypes itemType() {
		return EntryAdapter.ItemTypes.PLAIN;
	}
}
