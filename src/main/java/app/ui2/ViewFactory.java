/*
 * Static helpers that build styled buttons, spacers and labels, and that search a view tree
 * depth-first, in child order, for the first view of a class.
 */
package app.ui2;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.lcdui.ItemButton;
import javax.microedition.lcdui.Item;
import javax.microedition.midlet.MIDlet;

import fendelor.apps.navBrowser.R;

public final class ViewFactory
{
		public static ItemButton createButton (String title, Item listener)
		{
				ItemButton btn = new ItemButton (listener);
				
				// Icon-like titles (null, one character, or "...") get a square 36 dp width; the
				// others wrap their text, and all buttons are 36 dp tall.
				LinearLayout.LayoutParams plb = new LinearLayout.LayoutParams (isIconText (title) ? MIDlet.dpToPx (36) : ViewGroup.LayoutParams.WRAP_CONTENT, MIDlet.dpToPx (36));
				// These margins are raw pixels, not dp.
				plb.setMargins (2, 0, 0, 0);
				btn.setLayoutParams (plb);
				
				if (title != null)
						btn.setText (title);
				
				btn.setBackgroundResource (R.drawable.BUTTON_BACKGROUND);
				btn.setTextColor (Color.WHITE);

				return btn;
		}
		
		
		public static View createSpacer ()
		{
				View space = new View (MIDlet.getContext());
				
				LinearLayout.LayoutParams lista_test_holder_lp 
						= new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 99.0f);
				
				space.setLayoutParams (lista_test_holder_lp);
				return space;
		}
		
		
		public static TextView createLabel (String s)
		{
				TextView lb = new TextView (MIDlet.getContext());
				
				lb.setSingleLine (true);
				lb.setEllipsize (TextUtils.TruncateAt.END);
				
				if (s != null) 
						lb.setText (s);

				// ARGB value with an alpha of 0xF0.
				lb.setTextColor (0xF0053868);
				return lb;
		}		
		
		
		public static <T> T findView (View root, Class<T> k, MatchMode mode)
		{
				// EXACT and PREFER_EXACT both start with exact class matching, and only
				// PREFER_EXACT retries with subclasses when that finds nothing. Searching for
				// TextView in a tree that holds only a Button: EXACT returns null, while NOT_EXACT
				// and PREFER_EXACT return the Button.
				boolean exactMatch = false;
				
				if (mode != MatchMode.NOT_EXACT)
						exactMatch = true;
				
				T res = findViewRecursive (root, k, exactMatch);
				
				if (res == null && mode == MatchMode.PREFER_EXACT)
						return findViewRecursive (root, k, false);
				
				return res;
		}

		
		@SuppressWarnings("unchecked")
		private static <T> T findViewRecursive (View root, Class<T> k, boolean checkExactType)
		{
				// A null root or class ends that branch with null.
				if (root == null || k == null)
						return null;
				
				Class<? extends View> currentType = root.getClass();
				
				if (k == currentType)
				{
						return (T) root;
				}
				else if  (! checkExactType && k.isAssignableFrom (currentType))
				{
						return (T) root;
				}
				else
				{
						// The root is checked before its children, so a matching ViewGroup is
						// returned before any match inside it.
						if (root instanceof ViewGroup)
						{
								ViewGroup vg = (ViewGroup) root;
								
								for (int i = 0; i < vg.getChildCount(); i ++)
								{	
										View child = vg.getChildAt (i);
										T res = findViewRecursive (child, k, checkExactType);
										if (res != null) return res;
								}
						}
				}
				
				return null;
		}
		
		
		private static boolean isIconText (String s)
		{
				// "+" counts as icon text and "OK" does not; "..." is the only longer string that
				// counts.
				if (s != null && s.length () > 1)
				{				
						if (s.equals ("..."))
								return true;
					
						return false;
				}
				
				return true;
		}
}
