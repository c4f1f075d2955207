/*
 * An item that shows an optional text label and an image in a horizontal row, which is the view
 * returned by getView(). Commands are kept sorted by their flags value. A default command makes
 * the image clickable, and each click is passed to the select listener with that command. State
 * changes go to a separate item state listener.
 */
package javax.microedition.lcdui;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

public class ImageItem extends ButtonBarItem {
	private LinearLayout rowLayout;
	private TextView labelView;
	private ImageView iconView;
	private Command defaultCommand;
	private ItemStateListener stateListener;
	private ItemSelectListener selectListener;
	private Vector<Command> commands = new Vector<Command>();

	public ImageItem(String textLabel, Image iconImage, int flags,
			final String priorityTabLabel) {
		this.rowLayout = new ItemLayout(this);

		// The label gets zero width with weight 1, so it takes all the width the icon leaves over.
		if (textLabel != null) {
			labelView = new TextView(rowLayout.getContext());
			labelView.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
			labelView.setTextColor(0xf0000000);
			labelView.setText(textLabel);
		}

		iconView = new ImageView(rowLayout.getContext());
		// With bit 0x20 set, the icon keeps its default layout params and the row aligns it to the
		// bottom; otherwise the icon is set to fill the row.
		if((flags & 0x20) ==  0x20) {
			rowLayout.setGravity(Gravity.BOTTOM);
		}
		else {
			iconView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		
		if(iconImage != null) {
			iconView.setImageBitmap(iconImage.bitmap);
		}

		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		if((flags & 3) == 3) {
			rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		else {
			rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		
		rowLayout.setBackgroundColor(0xffff00);
		if(labelView != null) {
			rowLayout.addView(labelView);
		}
		// The label is added before the icon, so a labeled item shows its text on the left.
		rowLayout.addView(iconView);
		rowLayout.setFocusable(true);
		rowLayout.setClickable(true);
	}

	/**
	 * Duplicates, found with contains(), are ignored. A new command goes before the first command
	 * with a larger flags value, after any with an equal value. For example, flags [1, 3] plus a 2
	 * gives [1, 2, 3], and another 3 is appended at the end.
	 */
	@Override
	public void addCommand(Command mi) {
		if (mi == null) {
			throw new NullPointerException();
		}

		if (!commands.contains(mi)) {
			boolean added = false;
			for (int i = 0; i < commands.size(); i++) {
				// insert before the first item with a larger getFlags() value
				if (mi.getFlags() < commands.elementAt(i).getFlags()) {
					commands.insertElementAt(mi, i);
					added = true;
					break;
				}
			}
			if (!added) {
				commands.addElement(mi);
			}

		}
	}

	@Override
	public Vector<Command> getCommands() {
		// Returns the internal vector itself, so changes a caller makes to it change this item's
		// commands.
		return commands;
	}

	@Override
	public ItemSelectListener getListener() {
		return selectListener;
	}
	
	/**
	 * Passing null clears the icon instead of leaving the old bitmap shown.
	 */
	public void setImage(Image iconImage) {
		if(iconImage != null) {
			iconView.setImageBitmap(iconImage.bitmap);
		}
		else {
			iconView.setImageBitmap(null);
		}
	}

	@Override
	public View getView() {
		return rowLayout;
	} 

	/**
	 * A null command removes the click handler and makes the icon not clickable. A non-null
	 * command replaces any earlier handler.
	 */
	public void setDefaultCommand(Command mi) {
		this.defaultCommand = mi;

		if (defaultCommand != null) {
			iconView.setClickable(true);
			iconView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The listener is read at click time, so one set later with setListener() still receives
					// clicks.
					if (selectListener != null) {
						selectListener.onItemSelected(defaultCommand, ImageItem.this);
					}
				}
			});
		} else {
			iconView.setClickable(false);
			iconView.setOnClickListener(null);
		}
	}

	@Override
	public void notifyStateChanged() {
		if (stateListener != null) {
			stateListener.itemStateChanged(this);
		}
	}

	@Override
	public void setOwner(Form owner) {
	}

	@Override
	public String toString() {
		// Items without a label report the literal text null.
		return labelView != null ? labelView.getText().toString() : "null";
	}

	@Override
	public void setListener(ItemSelectListener l) {
		this.selectListener = l;
	}

	@Override
	public void setLayout(int depth) {	}

	@Override
	public void setItemStateListener(ItemStateListener listener) {
		this.stateListener = listener;
	}


}
