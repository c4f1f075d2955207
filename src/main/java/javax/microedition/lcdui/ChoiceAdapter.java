/*
 * Adapts a list of MenuItemModel entries to an Android list and picks a row layout from each
 * entry's kind. Each mutator is synchronized: it edits items, then calls runSafely, which calls
 * run directly or posts it to parentView. run copies items into shown and notifies. getCount,
 * getItem and getView read only shown. Rows reuse a ListItemHolder kept in the view tag, and
 * action images report clicks through onItemClick.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import fendelor.apps.navBrowser.R;
import app.ui.ListItemData;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * List adapter for menu items; every change notifies the list on the thread that created the
 * adapter, and the list sees a change only with its notification.
 */
public class ChoiceAdapter extends ArrayAdapter implements Runnable {
   /**
    * Public, so edits made outside the synchronized methods reach the list only when a later run
    * copies them.
    */
   public ArrayList<MenuItemModel> items;
   // The items as the list view was last told of them: a change made on another thread reaches
   // the view only when run copies it on the view's thread and notifies.
   private ArrayList<MenuItemModel> shown;
   LayoutInflater inflater;
   Context context;
   /**
    * Captured in the constructor, so the direct path in runSafely is taken only on the thread that
    * built the adapter, and every other thread posts.
    */
   Thread uiThread;
   View parentView;
   int textColor;

   public ChoiceAdapter(Context context, View parentView) {
      this(context, parentView, new ArrayList<MenuItemModel>());
   }

   public ChoiceAdapter(Context context, View parentView, ArrayList<MenuItemModel> items) {
      super(context, 17367048, items);
      new ArrayList<MenuItemModel>();
      this.textColor = -268093336;
      this.items = items;
      // shown starts as a copy so the list reflects the initial items before any notification.
      this.shown = new ArrayList<MenuItemModel>(items);
      this.uiThread = Thread.currentThread();
      this.parentView = parentView;
      this.context = context;
      this.inflater = LayoutInflater.from(context);
      this.setDropDownViewResource(17367049);
   }

   // Notifies directly on the creating thread, otherwise posts to the parent view.
   private void runSafely() {
      if (Thread.currentThread() == this.uiThread) {
         this.run();
      } else {
         // parentView must be non-null here, and until the posted run executes the list keeps its
         // old snapshot.
         this.parentView.post(this);
      }
   }

   private void bindClickListener(View imageView, final View containerView) {
      if (imageView != null) {
         if (imageView instanceof ImageButton) {
            ((ImageButton)imageView).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  // The holder is read from the tag at click time, so a recycled row reports the
                  // position that getView last gave it.
                  if (containerView.getTag() instanceof ListItemHolder) {
                     ListItemHolder holder = (ListItemHolder)containerView.getTag();
                     ChoiceAdapter.this.onItemClick(holder.position, containerView);
                  }
               }
            });
         }
      }
   }

   public synchronized int addItem(ListItemData itemData) {
      MenuItemModel item = new MenuItemModel(itemData);
      this.items.add(item);
      // The index is the position at the time of adding; later inserts or removals do not update
      // it.
      itemData.index = this.items.size() - 1;
      this.runSafely();
      return itemData.index;
   }

   public synchronized int addLabelItem(String string, Image icon) {
      this.items.add(new MenuItemModel(string, icon));
      this.runSafely();
      return this.items.size() - 1;
   }

   public synchronized void removeItem(int index) {
      // An index outside the list makes ArrayList throw before any notification.
      this.items.remove(index);
      this.runSafely();
   }

   public synchronized void removeItemObject(ListItemData listItemData) {
      ListIterator<MenuItemModel> iter = this.items.listIterator();

      while (iter.hasNext()) {
         MenuItemModel item = iter.next();
         // Matches by identity on the wrapped source and removes only the first match; the list is
         // notified even if nothing was removed.
         if (item.source == listItemData) {
            iter.remove();
            break;
         }
      }

      this.runSafely();
   }

   public synchronized void clearItems() {
      this.items.clear();
      this.runSafely();
   }

   protected void onItemClick(int position, View view) {
   }

   public synchronized int insertLabelItem(int index, String text, Image bitmapImage) {
      MenuItemModel item = new MenuItemModel(text, bitmapImage);
      this.items.add(index, item);
      this.runSafely();
      // The returned value is the new size minus one, which equals index only when inserting at
      // the end.
      return this.items.size() - 1;
   }

   @Override
   public int getCount() {
      return this.shown.size();
   }

   @Override
   public Object getItem(int position) {
      return this.shown.get(position);
   }

   @Override
   public long getItemId(int id) {
      // Ids are positions, so they shift when entries are inserted or removed.
      return id;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      ListItemHolder holder;
      View container;
      if (convertView == null) {
         container = null;
         holder = null;
      } else {
         container = convertView;
         holder = (ListItemHolder)convertView.getTag();
      }

      MenuItemModel item = this.shown.get(position);
      // A recycled row is reused only if its kind matches. For kinds 6 and 7 the RatingBar layout
      // is used when level is above -1, so a row whose RatingBar presence differs from that is
      // rebuilt.
      if (holder == null || holder.viewType != item.kind
            || ((item.kind == 6 || item.kind == 7) && (holder.ratingBar != null) != (item.level > -1))) {
         holder = new ListItemHolder(item, position);
         // Each case looks up only the child views its layout has; the binding below checks the
         // icon, action, subtitle and rating views for null before use.
         switch(holder.viewType = item.kind) {
            case 0:
               container = this.inflater.inflate(R.layout.textItem, null);
               break;
            case 1:
               container = this.inflater.inflate(R.layout.iconItem, null);
               holder.iconImage = (ImageView)container.findViewById(R.id.icon);
               break;
            case 2:
               container = this.inflater.inflate(R.layout.subtitleItem, null);
               holder.iconImage = (ImageView)container.findViewById(R.id.icon);
               holder.subtitleText = (TextView)container.findViewById(R.id.subtitle);
               break;
            case 3:
               container = this.inflater.inflate(R.layout.detailItem, null);
               holder.iconImage = (ImageView)container.findViewById(R.id.icon);
               holder.subtitleText = (TextView)container.findViewById(R.id.subtitle);
               break;
            case 4:
               container = this.inflater.inflate(R.layout.actionItem, null);
               holder.iconImage = (ImageView)container.findViewById(R.id.icon);
               holder.actionImage = (ImageView)container.findViewById(R.id.action);
               this.bindClickListener(holder.actionImage, container);
               break;
            case 5:
               container = this.inflater.inflate(R.layout.actionSubtitleItem, null);
               holder.iconImage = (ImageView)container.findViewById(R.id.icon);
               holder.actionImage = (ImageView)container.findViewById(R.id.action);
               holder.subtitleText = (TextView)container.findViewById(R.id.subtitle);
               this.bindClickListener(holder.actionImage, container);
               break;
            case 6:
               if (item.level > -1) {
                  container = this.inflater.inflate(R.layout.ratingItem, null);
                  holder.ratingBar = (RatingBar)container.findViewById(R.id.rating);
               } else {
                  container = this.inflater.inflate(R.layout.subtitleItem, null);
               }

               holder.iconImage = (ImageView)container.findViewById(R.id.icon);
               holder.subtitleText = (TextView)container.findViewById(R.id.subtitle);
               break;
            case 7:
               if (item.level > -1) {
                  container = this.inflater.inflate(R.layout.actionRatingItem, null);
                  holder.ratingBar = (RatingBar)container.findViewById(R.id.rating);
               } else {
                  container = this.inflater.inflate(R.layout.actionSubtitleItem, null);
               }

               holder.iconImage = (ImageView)container.findViewById(R.id.icon);
               holder.actionImage = (ImageView)container.findViewById(R.id.action);
               holder.subtitleText = (TextView)container.findViewById(R.id.subtitle);
               this.bindClickListener(holder.actionImage, container);
         }

         holder.titleText = (TextView)container.findViewById(R.id.title);
         container.setTag(holder);
      } else {
         // A reused holder keeps its views, but its position must follow the row so action clicks
         // report the right entry.
         holder.position = position;
      }

      // Color and flag bit 8 are set or cleared on every bind because a recycled title keeps
      // whatever the previous entry gave it.
      if (item.hasChildren) {
         holder.titleText.setTextColor(-260462081);
         holder.titleText.setPaintFlags(holder.titleText.getPaintFlags() | 8);
      } else {
         holder.titleText.setTextColor(this.textColor);
         holder.titleText.setPaintFlags(holder.titleText.getPaintFlags() & -9);
      }

      if (item.icon != null && holder.iconImage != null) {
         holder.iconImage.setImageBitmap(item.icon.bitmap);
         // A tall icon pushes the title down by a third of the difference: an icon 40 high with
         // text size 16 gives top padding (40 - 16) / 3 = 8.
         int fontSize = (int)holder.titleText.getTextSize();
         int imgHeight = item.icon.bitmap.getHeight();
         if (imgHeight > fontSize) {
            holder.titleText.setPadding(2, (imgHeight - fontSize) / 3, 2, 2);
         }
      }

      if ((item.action != null || item.expandable) && holder.actionImage != null) {
         int fontSize = (int)holder.titleText.getTextSize();
         int imgHeight = 0;
         if (item.action != null) {
            holder.actionImage.setImageBitmap(item.action.bitmap);
            imgHeight = item.action.bitmap.getHeight();
         } else {
            // Expandable entries without an action image get one of two platform images, chosen by
            // whether there is exactly one sub item; imgHeight stays 0, so the padding is left
            // alone.
            if (item.subItems != null && item.subItems.length == 1) {
               holder.actionImage.setImageResource(16908244);
            } else {
               holder.actionImage.setImageResource(16908243);
            }
         }

         if (imgHeight > fontSize) {
            holder.titleText.setPadding(2, (imgHeight - fontSize) / 3, 2, 2);
         }
      }

      // The rating bar is updated only when there is subtitle text to set.
      if (item.text != null && holder.subtitleText != null) {
         holder.subtitleText.setText(item.text);
         holder.subtitleText.setTextColor(this.textColor);
         if (holder.ratingBar != null) {
            // A level of 0 still gets the rating layout, but the bar is hidden; a positive level
            // is shown as the rating out of three stars.
            if (item.level > 0) {
               holder.ratingBar.setNumStars(3);
               holder.ratingBar.setRating(item.level);
               holder.ratingBar.setVisibility(0);
            } else {
               holder.ratingBar.setNumStars(3);
               holder.ratingBar.setVisibility(View.INVISIBLE);
            }
         }
      }

      holder.titleText.setText(item.key);
      holder.item = item;
      parent.invalidate();
      parent.requestFocus();
      return container;
   }

   public synchronized int setItem(int index, ListItemData item) {
      MenuItemModel menuItem = new MenuItemModel(item);
      this.items.set(index, menuItem);
      this.runSafely();
      item.index = index;
      return index;
   }

   public synchronized int updateItem(int index, String text, Image icon) {
      // Edits the existing model in place. shown is a shallow copy that holds the same object, so
      // the new text and icon can appear on the next bind even before run swaps the snapshot.
      MenuItemModel old = this.items.get(index);
      old.key = text;
      old.icon = icon;
      this.runSafely();
      return this.items.size() - 1;
   }

   public void setTextColor(int textColor) {
      // Does not notify; only rows bound afterwards use the new color.
      this.textColor = textColor;
   }

   @Override
   public synchronized void run() {
      // Copies under the same lock the mutators hold, so the snapshot never catches a mutation
      // halfway.
      this.shown = new ArrayList<MenuItemModel>(this.items);
      this.notifyDataSetChanged();
   }
}
