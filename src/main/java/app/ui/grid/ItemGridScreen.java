/*
 * Builds a scrolling screen of value tiles, each with an icon, a large value text and a label,
 * laid out in a vertical container. Callers add items, then layoutItems sorts them and rebuilds
 * the rows: full-width items stand alone, and the rest are paired two per row, with a blank filler
 * for any leftover. Screen width is kept in a static field that is set on construction and on
 * setSize, which also relays out the items. Every item reads that width when sizing itself.
 */
package app.ui.grid;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.BackgroundStyle;
import app.core.MathUtil;

import app.ui.Mode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.WidgetContainer;
import javax.microedition.lcdui.TextItem;
import javax.microedition.midlet.MIDlet;

import app.ui2.ContentPanel;

import app.bootstrap.AppBootstrap;

import fendelor.apps.navBrowser.R;

public class ItemGridScreen extends ContentPanel {
   /**
    * Shared across all screens; gives each Item a rising id that breaks sort ties in creation
    * order.
    */
   private static int idCounter = 0;
   /**
    * Static, so the most recently constructed or resized screen sets the width every Item uses in
    * updateLayout.
    */
   private static int width = 0;
   private ArrayList<ItemGridScreen.Item> items;
   private LinearLayout container;
   private ScrollView scrollView;

   public ItemGridScreen(String title) {
      super(title, false, true);
      this.scrollView = new ScrollView(MIDlet.getContext());
      this.container = new LinearLayout(this.getContext());
      // Orientation 1 is vertical, stacking rows from top to bottom.
      this.container.setOrientation(1);
      this.container.setPadding(0, 0, 0, 0);
      this.scrollView.addView(this.container);
      this.items = new ArrayList<>();
      width = WidgetContainer.getWidgetsWidth();
      this.setContentView(this.scrollView);
   }

   private ItemGridScreen.Item createEmptyItem() {
      ItemGridScreen.Item item = new ItemGridScreen.Item((Image)null, "");
      // 16777215 is 0xFFFFFF with zero alpha, so the filler's text is fully transparent.
      item.valueView.setTextColor(16777215);
      return item;
   }

   /**
    * A null on either side gets an empty filler tile, so a half row keeps the same two-column
    * sizing.
    */
   private void addRow(ItemGridScreen.Item left, ItemGridScreen.Item right) {
      ItemGridScreen.Item first;
      if(left == null) {
         first = this.createEmptyItem();
      } else {
         first = left;
      }

      ItemGridScreen.Item second;
      if(right == null) {
         second = this.createEmptyItem();
      } else {
         second = right;
      }

      LinearLayout row = new LinearLayout(this.getContext());
      first.updateLayout();
      View firstView = (View)first.getView();
      row.addView(firstView);
      second.updateLayout();
      View secondView = (View)second.getView();
      row.addView(secondView);
      this.container.addView(row);
   }

   private static int getNextId() {
      ++idCounter;
      return idCounter;
   }

   /**
    * Only stores the item; nothing appears until layoutItems runs.
    */
   public void addItem(ItemGridScreen.Item item) {
      this.items.add(item);
   }

   @Override
   public String getIconName() {
      return null;
   }

   // Full-width items take a row of their own, the others are paired two per row
   public void layoutItems() {
      // Sorts by descending sortOrder, then ascending creation id; see Item.compareTo.
      Collections.sort(this.items);
      this.container.removeAllViews();
      Iterator<ItemGridScreen.Item> iterator = this.items.iterator();

      ItemGridScreen.Item pending = null;
      // For sorted items A, B (full width), C and D, this yields the rows [A, filler], [B], [C,
      // D].
      while(iterator.hasNext()) {
         ItemGridScreen.Item item = iterator.next();
         View view = (View)item.getView();
         // removeAllViews only drops the old rows, so item views still sit inside them, and
         // addView rejects a view that still has a parent.
         if(view.getParent() instanceof LinearLayout) {
            ((LinearLayout)view.getParent()).removeView(view);
         }

         if(item.fullWidth) {
            // A pending half-width item is flushed with a filler before the full-width item, so
            // the sorted order is kept.
            if(pending != null) {
               this.addRow(pending, (ItemGridScreen.Item)null);
               pending = null;
            }

            item.updateLayout();
            this.container.addView(view);
         } else if(pending != null) {
            this.addRow(pending, item);
            pending = null;
         } else {
            pending = item;
         }
      }

      // An odd leftover item ends up with a filler on its right.
      if(pending != null) {
         this.addRow(pending, (ItemGridScreen.Item)null);
      }

   }

   @Override
   public void setMode(Mode mode) {
   }

   @Override
   public void setSize(int x, int y) {
      super.setSize(x, y);
      // Rebuilds all rows, because every item's width depends on this value.
      width = x;
      this.layoutItems();
   }

   public void clearItems() {
      this.items.clear();
   }

   public static class Item implements Comparable<ItemGridScreen.Item> {
      public boolean fullWidth;
      /**
       * Higher values sort earlier; equal values keep creation order.
       */
      public int sortOrder = 1;
      private int textSize;
      private int uniqueId;
      private int unitSize;
      private int wideSize;
      private ImageView iconView;
      private LinearLayout rootLayout;
      private TextItem valueView;
      private TextView labelView;

      public Item(Image icon, String label) {
         this.uniqueId = ItemGridScreen.getNextId();
         this.rootLayout = new LinearLayout(MIDlet.getContext());
         // Horizontal row, with the icon on the left and the value and label stacked on the right.
         this.rootLayout.setOrientation(0);
         this.rootLayout.setGravity(16);
         this.valueView = new TextItem();
         this.labelView = new TextView(MIDlet.getContext());
         int height;
         if(icon != null) {
            height = icon.getHeight();
         } else {
            height = defaultStyle("").getHeight();
         }

         // Sizes derive from the icon height, or from the default boxed image's height when there
         // is no icon. For height 40 that gives wide 50, text 30 and unit 10, with integer
         // division dropping remainders.
         this.wideSize = height / 4 * 5;
         this.textSize = 3 * (height / 4);
         this.unitSize = height / 4;
         LinearLayout textLayout = new LinearLayout(MIDlet.getContext());
         textLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
         textLayout.setOrientation(1);
         textLayout.setGravity(17);
         this.iconView = new ImageView(MIDlet.getContext());
         this.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Item.this.onIconClick();
            }
         });
         if(icon != null) {
            this.iconView.setImageBitmap(icon.bitmap);
         }

         this.iconView.setPadding(this.unitSize / 2, 4, 0, 4);
         this.rootLayout.addView(this.iconView);
         this.valueView.setText("00.00");
         this.valueView.setTextSize(this.textSize);
         this.valueView.setGravity(17);
         this.valueView.setTextColor(-16435096);
         this.valueView.setIncludeFontPadding(false);
         this.valueView.setPadding(0, 0, 0, 0);
         textLayout.addView(this.valueView);
         this.labelView.setText(label);
         // Unit 0 means pixels, so the label text is a quarter of the base height in pixels.
         this.labelView.setTextSize(0, this.unitSize);
         this.labelView.setGravity(17);
         this.labelView.setTextColor(-16435096);
         this.labelView.setIncludeFontPadding(false);
         textLayout.addView(this.labelView);
         this.rootLayout.addView(textLayout);
         this.rootLayout.setBackgroundResource(R.drawable.itemBackground);
         this.rootLayout.setClickable(true);
      }

      private static Image defaultStyle(String text) {
         return AppBootstrap.getHandler().loadImage(AppBootstrap.getHandler().getResources().boxSmall, BackgroundStyle.PRESET_WHITE_GRADIENT, text);
      }

      @Override
      public int compareTo(ItemGridScreen.Item other) {
         // Sorts descending by sortOrder because the arguments are swapped, and ascending by id on
         // ties; a null other compares as smaller.
         if(other != null) {
            if(other.sortOrder == this.sortOrder) {
               return MathUtil.compare(this.uniqueId, other.uniqueId);
            } else {
               return MathUtil.compare(other.sortOrder, this.sortOrder);
            }
         } else {
            return 1;
         }
      }

      public Object getView() {
         return this.rootLayout;
      }

      public void onIconClick() {
      }

      public void setFullWidth(boolean fullWidth) {
         this.fullWidth = fullWidth;
         int size;
         if(fullWidth) {
            // Full-width tiles double the value text size.
            size = 2 * this.textSize;
         } else {
            size = this.textSize;
         }

         this.valueView.setTextSize(size);
      }

      public void setSortOrder(int sortOrder) {
         this.sortOrder = sortOrder;
      }

      public void setValue(String value) {
         this.valueView.setText(value);
      }

      public void updateLayout() {
         // Tile height is one value line plus one label line, plus 6 pixels.
         int lineHeight = this.valueView.getLineHeight() + this.labelView.getLineHeight();
         int itemWidth;
         if(this.fullWidth) {
            // With width 480, a full tile is 470 wide with no right margin, and a half tile is 235
            // wide with a 6-pixel right margin.
            itemWidth = ItemGridScreen.width - 10;
         } else {
            itemWidth = ItemGridScreen.width / 2 - 5;
         }

         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, lineHeight + 6);
         int rightMargin;
         if(this.fullWidth) {
            rightMargin = 0;
         } else {
            rightMargin = 6;
         }

         params.rightMargin = rightMargin;
         params.bottomMargin = 6;
         this.rootLayout.setLayoutParams(params);
      }
   }
}
