/*
 * Holds the data for a section header row: a title, an image resource the adapter shows beside it,
 * and an integer tag. It always reports itself as a section, so EntryAdapter renders it with the
 * header layout.
 */
package sectioned.list;

public class SectionItem implements Item {

	private final String title;
	private int tag;
	private int image_id;

	public SectionItem(String title, int tag, int image_id) {

		this.title = title;
		setTag(tag);
		setImage_id(image_id);
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean isSection() {
		return true;
	}

	@Override
	public EntryAdapter.ItemTypes itemType() {
		return EntryAdapter.ItemTypes.SECTION;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getImage_id() {
		return image_id;
	}

	public void setImage_id(int image_id) {
		this.image_id = image_id;
	}

}
