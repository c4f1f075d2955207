/*
 * Fluent builder for a horizontal, full-width LinearLayout row. Each added view gets wrap-content
 * size and the given weight, and every view after the first sits 2 dp from its left neighbour.
 */
package app.ui2;

import android.view.View;
import android.widget.LinearLayout;

import javax.microedition.midlet.MIDlet;

public class RowBuilder
{
		public RowBuilder()
		{
				row.setOrientation	(LinearLayout.HORIZONTAL);
				// Weight 1 lets the row share spare height with its siblings inside a vertical
				// parent.
				row.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		
		
		public RowBuilder addWeightedView (View v, int weight)
		{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
				params.leftMargin = MIDlet.dpToPx (first ? 0 : 2);
				
				v.setLayoutParams (params);
				row.addView (v);
				first = false;
				
				return this;
		}
		
		
		public LinearLayout getRow ()
		{
				return row;
		}
		
		
		/**
		 * True until the first view is added; that first view gets no left margin.
		 */
		private boolean first = true;
		private LinearLayout row = new LinearLayout (MIDlet.getContext());
}
