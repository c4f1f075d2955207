package javax.microedition.lcdui;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

/**
 * Item shown as a horizontal row with an optional text label followed by an icon.
 */
public class ImageItem extends ButtonBarItem {
	private LinearLayout J;
	private TextView F;
	private ImageView E;
	private Command K;
	private ItemStateListener I;
	private ItemSelectListener H;
	private Vector<Command> G = new Vector<Command>();

	public ImageItem(String textLabel, Image iconImage, int flags,
			final String priorityTabLabel) {
		this.J = new ItemLayout(this);

		if (textLabel != null) {
			F = new TextView(J.getContext());
			F.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
			F.setTextColor(0xf0000000);
			F.setText(textLabel);
		}

		E = new ImageView(J.getContext());
		// Flag 0x20 aligns the content to the bottom and leaves the icon at its default size;
		// otherwise the icon fills the row.
		if((flags & 0x20) ==  0x20) {
			J.setGravity(Gravity.BOTTOM);
		}
		else {
			E.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		
		if(iconImage != null) {
			E.setImageBitmap(iconImage.bitmap);
		}

		J.setOrientation(LinearLayout.HORIZONTAL);
		// Both branches set the same layout params, so flag 3 has no effect on layout.
		if((flags & 3) == 3) {
			J.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		else {
			J.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		
		// 0xffff00 has zero alpha, so this background is fully transparent.
		J.setBackgroundColor(0xffff00);
		if(F != null) {
			J.addView(F);
		}
		J.addView(E);
		J.setFocusable(true);
		J.setClickable(true);
	}

	@Override
	public void addCommand(Command mi) {
		if (mi == null) {
			throw new NullPointerException();
		}

		if (!G.contains(mi)) {
			boolean added = false;
			for (int i = 0; i < G.size(); i++) {
				// insert before the first item with a larger getFlags() value
				if (mi.getFlags() < G.elementAt(i).getFlags()) {
					G.insertElementAt(mi, i);
					added = true;
					break;
				}
			}
			if (!added) {
				G.addElement(mi);
			}

		}
	}

	@Override
	public Vector<Command> getCommands() {
		return G;
	}

	@Override
	public ItemSelectListener getListener() {
		return H;
	}
	
	public void setImage(Image iconImage) {
		if(iconImage != null) {
			E.setImageBitmap(iconImage.bitmap);
		}
		else {
			E.setImageBitmap(null);
		}
	}

	@Override
	public View getView() {
		return J;
	} 

	/**
	 * Setting an item makes the icon clickable and reports clicks to the select listener; null
	 * disables icon clicks.
	 */
	public void setDefaultCommand(Command mi) {
		this.K = mi;

		if (K != null) {
			E.setClickable(true);
			E.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The listener is read at click time, so one set later with setListener() still receives
					// clicks.
					if (H != null) {
						H.onItemSelected(K, ImageItem.this);
					}
				}
			});
		} else {
			E.setClickable(false);
			E.setOnClickListener(null);
		}
	}

	@Override
	public void notifyStateChanged() {
		if (I != null) {
			I.itemStateChanged(this);
		}
	}

	@Override
	public void setOwner(Form owner) {
	}

	@Override
	public String toString() {
		return F != null ? F.getText().toString() : "null";
	}

	@Override
	public void setListener(ItemSelectListener l) {
		this.H = l;
	}

	@Override
	public void setLayout(int depth) {	}

	@Override
	public void setItemStateListener(ItemStateListener listener) {
		this.I = listener;
	}


}
