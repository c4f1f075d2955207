package javax.microedition.lcdui;

/**
 * Implemented by elements that hold an item.
 */
public interface ItemHolder {

	/**
	 * Returns the item this element holds.
	 */
	public Item getItem();
}
