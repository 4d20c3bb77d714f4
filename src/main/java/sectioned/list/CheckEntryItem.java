/*
 * Models a check-box row in the sectioned list. The adapter calls setChecked with the newly
 * inflated CheckBox, and the item keeps that box so later calls can push the checked state, the
 * string tag and the listener onto it. The public isChecked field holds the last value passed to
 * setChecked.
 */
package sectioned.list;

import android.widget.CheckBox;
import android.widget.CompoundButton;

public class CheckEntryItem implements Item {

	private String tag;
	public boolean isChecked;
	/**
	 * Last CheckBox handed to setChecked. It stays null until the adapter first binds the item, so
	 * earlier calls only update isChecked.
	 */
	private CheckBox old_check;
	private CompoundButton.OnCheckedChangeListener listener;
	public final String title;

	public CheckEntryItem(String title, boolean isChecked,
			CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
		this.title = title;
		this.isChecked = isChecked;
		this.listener = onCheckedChangeListener;
	}

	public CheckEntryItem(String title, boolean isChecked,
			CompoundButton.OnCheckedChangeListener onCheckedChangeListener, String tag) {
		this.title = title;
		this.isChecked = isChecked;
		this.tag = tag;
		this.listener = onCheckedChangeListener;
	}

	@Override
	public boolean isSection() {
		return false;
	}

	// Remembers the last bound check box so later calls without one still update it.
	public void setChecked(CheckBox checkBox, boolean isChecked) {
		this.isChecked = isChecked;
		if (checkBox != null) {
			this.old_check = checkBox;
		}
		if (this.old_check != null) {
			this.old_check.setTag(tag);
			this.old_check.setChecked(isChecked);
			this.old_check.setOnCheckedChangeListener(listener);
		}

	}

	@Override
	public EntryAdapter.ItemTypes itemType() {
		return EntryAdapter.ItemTypes.CHECK;
	}
}
