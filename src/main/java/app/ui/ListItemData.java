/*
 * Mutable record for one list row, holding a label, image, hint and display flags. Every
 * constructor funnels into init. The fields init does not set keep Java defaults: parent, icons,
 * icon and payload start as null, focusable as false and index as 0.
 */
package app.ui;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Command;

public class ListItemData {

	public ListItemData parent;
	public Image image;
	public String label;
	public String hint;
	public boolean selected;
	public int position;
	public int span;
	public Command[] icons;
	public Command icon;
	public Image selectedImage;
	public boolean enabled;
	public boolean focusable;
	public int priority;
	public int index;

	public Object payload;

	public ListItemData(String label, Image image) {
		// Defaults: empty hint, position -1, no selected image, priority -1, disabled, span -1,
		// not selected.
		init(label, image, "", -1, null, -1, false, -1, false);
	}

	public ListItemData(String label, Image image, String hint) {
		// Same defaults as the two-argument form, apart from the given hint.
		init(label, image, hint, -1, null, -1, false, -1, false);
	}

	public ListItemData(String label, Image image, String hint, int position,boolean enabled) {
		init(label, image, hint, position, null, -1, enabled, -1, false);
	}

	/**
	 * This form always enables the item and is the only one that sets a span.
	 */
	public ListItemData(String label, Image image,String hint, int position, int span) {
		init(label, image, hint, position, null,-1,true,span,false);
	}

	public ListItemData(String label, Image image, String hint, int position,boolean enabled,boolean selected) {
		init(label, image, hint, position, null, -1, enabled, -1, selected);
	}

	/**
	 * Priority and selectedImage receive only the constant -1 and null from every constructor.
	 */
	private void init(String label, Image image, String hint, int position, Image selectedImage, int priority, boolean enabled, int span,boolean selected) {
		this.label = label;
		this.image = image;
		this.hint = hint;
		this.position = position;
		this.selectedImage = selectedImage;
		this.priority = priority;
		this.enabled = enabled;
		this.selected = selected;
		this.span = span;
	}

	public int getIndex() {
		return index;
	}

	@Override
	public String toString() {
		// The label doubles as the row's text.
		return label;
	}
}
