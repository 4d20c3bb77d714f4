/*
 * A sectioned-list row: whether it is a section header, and its adapter type.
 */
package sectioned.list;

public interface Item {

	public boolean isSection();

	public EntryAdapter.ItemTypes itemType();
}
