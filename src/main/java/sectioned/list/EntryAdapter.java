/*
 * Builds one row view per Item and picks the layout from the item's kind: section header, check
 * row, text entry with subtitle, plain two-line row, or generic entry. getView inflates a fresh
 * view on every call and passes the new widgets to the item classes, which keep them for later
 * updates. Row titles use a font loaded once from the app assets in the constructor. A TEXT_ENTRY
 * item whose tag equals USER_DETAILS_FRAGMENT_PASSWORD_TAG shows its subtitle masked with
 * asterisks.
 */
package sectioned.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import prirodex.client.library.R;

public class EntryAdapter extends ArrayAdapter<Item> {

	private ArrayList<Item> items;
	private LayoutInflater vi;
	private Typeface tf;

	/**
	 * Tag value that marks a TEXT_ENTRY row whose subtitle is shown masked.
	 */
	public final static int USER_DETAILS_FRAGMENT_PASSWORD_TAG = 1;

	public EntryAdapter(Context context, ArrayList<Item> items) {
		super(context, 0, items);
		this.items = items;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/Palatino.ttc");
	}

	public enum ItemTypes {
		SECTION, CHECK, TEXT_INPUT, MULTI, NONE, PLAIN, TEXT_ENTRY, LIST_ENTRY,
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is returned unchanged only when the item at position is null. Every other
		// branch replaces it with a newly inflated view.
		View v = convertView;
		Item i = items.get(position);
		if (i != null) {
			if (i.isSection()) {
				SectionItem si = (SectionItem) i;
				v = vi.inflate(R.layout.list_item_section, null);

				final TextView sectionView = (TextView) v
						.findViewById(R.id.list_item_section_text);
				sectionView.setText(si.getTitle());
				sectionView.setTypeface(tf, Typeface.BOLD_ITALIC);

				ImageView icon = (ImageView) v
						.findViewById(R.id.list_item_section_image_view);
				icon.setImageResource(si.getImage_id());

				v.setBackgroundResource(R.drawable.listview_section_bg_color);

			} else if (i.itemType().equals(ItemTypes.CHECK)) {
				CheckEntryItem ei = (CheckEntryItem) i;
				v = vi.inflate(R.layout.list_item_check_entry, null);

				final TextView title = (TextView) v
						.findViewById(R.id.list_item_entry_title);
				title.setTypeface(tf, Typeface.BOLD);
				if (title != null)
					title.setText(ei.title);
				final CheckBox check = (CheckBox) v
						.findViewById(R.id.list_item_entry_radio);
				// Passing the new CheckBox lets the item remember it and then apply the stored
				// checked state, tag and listener to it.
				ei.setChecked(check, ei.isChecked);

			} else if (i.itemType().equals(ItemTypes.TEXT_ENTRY)) {
				TextEntryItem ei = (TextEntryItem) i;
				v = vi.inflate(R.layout.list_item_text_entry, null);
				final TextView title = (TextView) v
						.findViewById(R.id.list_item_entry_title);
				title.setTypeface(tf, Typeface.BOLD);
				final TextView subtitle = (TextView) v
						.findViewById(R.id.list_item_entry_subtitle);
				subtitle.setTypeface(tf, Typeface.ITALIC);
				if (title != null)
					title.setText(ei.title);
				if (ei.tag == EntryAdapter.USER_DETAILS_FRAGMENT_PASSWORD_TAG)
					ei.setSubtitle(subtitle, passwordMask(ei.subtitle));
				else
					ei.setSubtitle(subtitle, ei.subtitle);
			} else if (i.itemType().equals(ItemTypes.PLAIN)) {
				PlainTextEntryItem ei = (PlainTextEntryItem) i;
				v = vi.inflate(R.layout.list_item_multi_entry, null);

				final TextView title = (TextView) v
						.findViewById(R.id.list_item_entry_title);
				final TextView subtitle = (TextView) v
						.findViewById(R.id.list_item_entry_subtitle);

				View accessoryImage = v
						.findViewById(R.id.list_item_accessory_imageview);
				accessoryImage.setVisibility(View.INVISIBLE);

				if (title != null)
					title.setText(ei.title);

				ei.setSubtitle(subtitle, ei.subtitle);
			} else {
				// Every kind not matched above, such as MULTI, NONE or LIST_ENTRY, is cast to
				// EntryItem here. Such items must therefore be EntryItem instances, or the cast
				// throws ClassCastException.
				EntryItem ei = (EntryItem) i;

				v = vi.inflate(R.layout.list_item_entry, null);

				final TextView title = (TextView) v
						.findViewById(R.id.list_item_entry_title);
				final TextView subtitle = (TextView) v
						.findViewById(R.id.list_item_entry_summary);

				if (title != null) {
					title.setText(ei.title);
				}
				if (subtitle != null)
					subtitle.setText(ei.subtitle);
			}

		}
		return v;

	}

	// Replaces every character of the text with '*'.
	private String passwordMask(String subtitle) {
		String mask = subtitle;
		// Each pass replaces every occurrence of the current character, so the length is kept. For
		// example, "ab" becomes "*b" and then "**". A null subtitle throws on length().
		for (int c = 0; c < mask.length(); ++c) {
			mask = mask.replace(mask.charAt(c), '*');
		}
		return mask;

	}

	@SuppressWarnings("unused")
	private boolean next_is_section(int position, int max) {
		boolean result = true;
		if (position < max - 1) {
			Item i = this.items.get(position + 1);
			if (i != null && !i.isSection()) {
				result = false;
			}
		}
		return result;
	}

	@SuppressWarnings("unused")
	private boolean previous_is_section(int position) {
		boolean result = true;
		if (position != 0) {
			Item i = this.items.get(position - 1);

			if (i != null && !i.isSection()) {
				result = false;
			}
		}
		return result;

	}

}
