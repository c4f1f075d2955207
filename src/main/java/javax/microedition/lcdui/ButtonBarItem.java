/*
 * Builds buttons for a set of Commands inside a LinearLayout container and forwards clicks to an
 * ItemSelectListener. addCommand keeps the Commands in one ordered list without duplicates.
 * setOwner turns the selected ones into buttons, and setHighlight enables or disables them. A
 * button click reports its own Command; a click on the item's view reports the first Command; both
 * pass getDelegate as the owner. Two colors are kept: setColor paints the view, while e sets the
 * color of the overlay that setHasBackground switches on.
 */
package javax.microedition.lcdui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import drawables.ColorOverlayDrawable;
import drawables.DrawableUtils;
import app.ui.Colorable;
import app.ui2.ViewFactory;

import java.util.ArrayList;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public abstract class ButtonBarItem extends Item implements Colorable {
   /**
    * Kept in ascending getFlags order by addCommand, with no Command stored twice.
    */
   private Vector<Command> items = new Vector<Command>();
   /**
    * Buttons now in the container, one per Command whose isSelected was true at the last rebuild;
    * null until setOwner first runs.
    */
   private ArrayList<Button> buttons;
   private ItemSelectListener selectionListener;
   private ItemStateListener changeListener;
   /**
    * Set by e and read through getColor2; it colors the overlay from createBackground, not the
    * view itself.
    */
   private int color;
   protected Item delegate;
   private boolean enabled;
   /**
    * Kept as the inverse of enabled so buttons made by a later rebuild start in the same state
    * setHighlight gave the earlier ones.
    */
   private boolean buttonsDisabled;
   private Form style;
   private LinearLayout container;
   private boolean hasBackground;
   /**
    * Last value given to setColor, kept so setHasBackground can repaint with it.
    */
   private int colorValue;
   /**
    * Set by addCommand when it gets a Command whose isSelected is false; read through
    * isRefreshPending.
    */
   private boolean refreshPending = false;

   /**
    * A Button gets the button drawable for the color with the overlay layered on it; any other
    * view gets the plain color and the overlay is not used.
    */
   static void applyBackground(View view, int color, Drawable overlay) {
      if (view instanceof Button) {
         view.setBackgroundDrawable(DrawableUtils.layer(ButtonDrawables.createButtonDrawable(color), overlay));
      } else {
         view.setBackgroundColor(color);
      }
   }

   private void setRefreshPending(boolean refreshPending) {
      this.refreshPending = refreshPending;
   }

   private void rebuildButtons(Vector<Command> items) {
      ViewGroup container = this.getContainer();
      // Old buttons are taken out of the container first, or each rebuild would add another copy
      // of every button.
      if (this.buttons != null && !this.buttons.isEmpty()) {
         for (Button button : this.buttons) {
            container.removeView(button);
         }
      }

      this.buttons = new ArrayList<Button>();

      for (int n = 0; n < items.size(); n++) {
         final Command item = items.elementAt(n);
         // Only Commands whose isSelected is true get a button; the others stay in the list and
         // can still be reached through the item-view click.
         if (item.isSelected()) {
            View button = ViewFactory.createButton(item.getLabel(), null);
            if (this.buttonsDisabled) {
               button.setEnabled(false);
            }
            ((ArrayList) this.buttons).add(button);
            button.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  // The listener is read at click time, so one set after the buttons were built
                  // still gets the call.
                  if (ButtonBarItem.this.selectionListener != null) {
                     ButtonBarItem.this.selectionListener.onItemSelected(item, ButtonBarItem.this.getDelegate());
                  }
               }
            });
            container.addView(button);
         }
      }
   }

   protected Drawable createBackground() {
      // Without a background the overlay is null; with one it uses the e color, not the setColor
      // value.
      return (Drawable)(this.hasBackground ? new ColorOverlayDrawable(this.getColor2()) : null);
   }

   protected View getClickView() {
      return this.getView();
   }

   /**
    * Created on first use with the MIDlet context and then reused, so every rebuild targets the
    * same layout.
    */
   protected LinearLayout getContainer() {
      if (this.container == null) {
         this.container = new LinearLayout(MIDlet.getContext());
         this.container.setOrientation(0);
         this.container.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
      }

      return this.container;
   }

   protected Form getStyle() {
      return this.style;
   }

   public int getColor2() {
      return this.color;
   }

   public Item getDelegate() {
      // Listeners receive the delegate when one is set, so a wrapping Item can stand in as the
      // owner.
      return (Item)(this.delegate != null ? this.delegate : this);
   }

   @Override
   public abstract View getView();

   public boolean isRefreshPending() {
      return this.refreshPending;
   }

   @Override
   public boolean isSelected() {
      return this.enabled;
   }

   protected void setHasBackground(boolean hasBackground) {
      this.hasBackground = hasBackground;
      // Repaints with the stored color so the overlay is added or dropped at once.
      this.setColor(this.colorValue);
   }

   @Override
   public void setColor(int color) {
      this.colorValue = color;
      // getView is called here, so a subclass must be able to return its view before setColor or
      // setHasBackground is used.
      applyBackground(this.getView(), color, this.createBackground());
   }

   @Override
   public void setLayout(int depth) {
   }

   public void setDelegate(Item item) {
      this.delegate = item;
   }

   @Override
   public void e(int color) {
      this.color = color;
   }

   @Override
   public void addCommand(Command item) {
      // refreshPending is set even when the Command turns out to be present already.
      if (!item.isSelected()) {
         this.setRefreshPending(true);
      }

      boolean inserted = this.items.contains(item);
      if (!inserted) {
         // Items are kept sorted by their flags.
         for (int i = 0; i < this.items.size(); i++) {
            // The strict comparison puts a new Command after those with equal flags: with flags 1,
            // 3, 3, 5, a new 3 goes to index 3, before the 5; a new 6 finds no larger entry and is
            // appended below.
            if (item.getFlags() < this.items.elementAt(i).getFlags()) {
               this.items.insertElementAt(item, i);
               inserted = true;
               break;
            }
         }
      }

      if (!inserted) {
         this.items.addElement(item);
      }
   }

   @Override
   public Vector<Command> getCommands() {
      // Returns the live Vector, so changes made by callers skip the ordering done in addCommand.
      return this.items;
   }

   @Override
   public ItemSelectListener getListener() {
      return this.selectionListener;
   }

   @Override
   public void notifyStateChanged() {
      if (this.changeListener != null) {
         this.changeListener.itemStateChanged(this.getDelegate());
      }
   }

   @Override
   public void setOwner(Form style) {
      // Buttons are rebuilt from the current Commands each time an owner is set; Commands added
      // later get no button until the next call.
      this.rebuildButtons(this.items);
      this.style = style;
   }

   @Override
   public void setHighlight(boolean enabled) {
      this.enabled = enabled;
      this.buttonsDisabled = !enabled;
      if (this.buttons != null) {
         for (Button button : this.buttons) {
            button.setEnabled(enabled);
         }
      }
   }

   @Override
   public void setListener(ItemSelectListener listener) {
      this.selectionListener = listener;
      // getClickView defaults to getView; a null view gets no click handler, though the listener
      // is still stored.
      View view = this.getClickView();
      if (view != null) {
         view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // A click on the item view selects the first item; nothing happens when there are
               // no items or no listener.
               if (!ButtonBarItem.this.items.isEmpty() && ButtonBarItem.this.selectionListener != null) {
                  // Because the list is sorted, the first item is the one with the lowest flags,
                  // whether or not it has a button.
                  ButtonBarItem.this.selectionListener.onItemSelected((Command)ButtonBarItem.this.items.firstElement(), ButtonBarItem.this.getDelegate());
               }
            }
         });
      }
   }

   @Override
   public void setItemStateListener(ItemStateListener listener) {
      this.changeListener = listener;
   }
}
