/*
 * ButtonBarItem that lays the views of the given items out in one horizontal LinearLayout, each
 * with its own weight and vertical gravity. The owner Form and item-state listener set on the row
 * are passed on to every contained item.
 */
package app.ui2;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ButtonBarItem;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.midlet.MIDlet;

import app.ui.ItemEntry;

public class ToolbarRow extends ButtonBarItem
{
		/**
		 * The layout field initialiser has already run through createLayout, so layout is usable
		 * here.
		 */
		public ToolbarRow (ItemEntry[] items)
		{
				this.items3 = items;		
				layout.setOrientation (LinearLayout.HORIZONTAL);		
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
						 (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				
				layout.setLayoutParams (lp);
				
				for (int i = 0; i < items.length; i++)
				{
						ItemEntry e = items[i];
						View btnView = e.item.getView();		
						
						LinearLayout.LayoutParams lpb = new LinearLayout.LayoutParams
								 (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, e.weight);
						// A 2 dp gap goes before every view except the first.
						lpb.leftMargin = MIDlet.dpToPx (i == 0 ? 0 : 2);
						
						// index 1 aligns to the bottom and 2 to the top; any other value centres
						// vertically.
						if (e.index == 1)	
						{
								lpb.gravity = Gravity.BOTTOM;
						}
						else
						if (e.index == 2)	
						{
								lpb.gravity = Gravity.TOP;
						}
						else
						{
								lpb.gravity = Gravity.CENTER_VERTICAL;
						}
						
						btnView.setLayoutParams (lpb);
						layout.addView (btnView);
				}			
		}
		
		
		public void attachTo (Form screen)
		{
				// Appending hands this row to the Form, and getView gives the Form the inner
				// layout.
				screen.append (this);
		}
		
		
		/**
		 * Called from a field initialiser before the constructor body runs, so an override can't
		 * rely on fields of its own subclass.
		 */
		protected LinearLayout createLayout ()
		{
				return new LinearLayout (MIDlet.getContext());
		}
		
		
		@Override
		public View getView ()
		{
				return layout;
		}
		
		
		@Override
		public void setOwner (Form screen)
		{
				// The parent is set first, then each item in array order.
				super.setOwner (screen);
				
				ItemEntry[] items = items3;
				
				for (ItemEntry i : items)
				{
						i.item.setOwner (screen);
				}
		}
		
		
		@Override
		public void setItemStateListener (ItemStateListener l)
		{
				super.setItemStateListener (l);
								
				ItemEntry[] items = items3;
				
				for (int i = 0; i < items.length; i++)
						items[i].item.setItemStateListener (l);
		}		
		
		
		public ItemEntry[] items3;
		private LinearLayout layout = createLayout();
}
