/*
 * Shows a J2ME-style form as an AlertDialog. Item views are stacked in a vertical LinearLayout
 * inside a ScrollView, and a custom TitleBar shows the title plus a spinner while a ticker is set.
 * A back-type command sits on the negative button. Other commands are kept sorted by flags and
 * shown on the positive and neutral buttons, or in a context menu when there are more than two.
 * Focus changes locate the enclosing Item, whose own commands join that menu. In DISPLAY_AS_WIDGET
 * mode a ContentPanel wraps the same scroll view.
 */
package javax.microedition.lcdui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;

import app.core.IndexedAppender;
import app.core.ViewOptions;
import app.menu.PointerEvent;
import app.ui.ModalHost;
import app.ui.Visualisation;
import app.ui.Mode;
import app.ui.Widget;
import app.ui2.ContentPanel;

public class Form extends AlertDialog implements Displayable, ModalHost, IndexedAppender<Item>
{

    /**
     * Kept for the widget and for any title bar rebuilt by setTicker.
     */
    private final String title;

    /**
     * Horizontal bar with the title text; while a ticker is set, an indeterminate progress bar
     * sits at child index 0.
     */
    public static class TitleBar extends LinearLayout
    {
        public TitleBar(String title)
        {
            super(MIDlet.getContext());

            this.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT));

            this.setGravity(Gravity.CENTER);

            titleText = title;

            titleView = new TextView(MIDlet.getContext());

            titleView.setPadding(MIDlet.dpToPx(15), 0, 0, 0);
            titleView.setTextSize(22.0f);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setTextColor(Color.DKGRAY);

            titleView.setText(titleText);
            titleView.setLayoutParams( new android.widget.LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, MIDlet.dpToPx(50)));

            setBackgroundColor(0xfff3f3f3);
            addView(titleView);
        }

        String titleText;
        TextView titleView;
        ProgressBar progressBar;
        Ticker ticker;

        public Ticker getTicker()
        {
            return ticker;
        }

        public void setText(String text)
        {
            titleText = text;
            titleView.setText((text));
        }


        /**
         * Passing null removes the spinner, if it is the first child, and restores the title text.
         * The spinner and ticker text are only set when no ticker was held, so replacing one
         * ticker with another keeps the old text on screen while storing the new ticker.
         */
        public void setTicker(Ticker message)
        {
            if (message == null)
            {
                if (getChildAt(0) instanceof ProgressBar)
                {
                    removeView(progressBar);
                    progressBar = null;
                }
                setText(titleText);
            }
            else
            {
                if (ticker == null)
                {
                    progressBar = new ProgressBar(MIDlet.getContext());
                    progressBar.setPadding(3, 0, 0, 0);
                    progressBar.setIndeterminate(true);
                    addView(progressBar, 0);

                    titleView.setText(message.toString());
                }
            }
            this.ticker = message;
        }
    }

    private TitleBar titleBar;
    private boolean customTitleSet;

    public LinearLayout itemContainer;
    public ScrollView   scrollView;
    /**
     * Non-back commands, kept in ascending flag order with no duplicates.
     */
    private final Vector<Command>  commands = new Vector<Command>();
    /**
     * Kept index for index in step with itemContainer's children; append, insertItem, replaceItem
     * and delete change both.
     */
    private final Vector<Item> items    = new Vector<Item>();
    /**
     * Lets the anonymous listeners refer to this form.
     */
    private final Form self     = this;
    /**
     * Set by the first non-back addCommand. After that the back key no longer sends
     * defaultCommand, dismiss closes only while commands is empty, and a widget built later
     * receives true.
     */
    private boolean      hasPendingItems;
    private CommandListener       commandListener;
    public LinearLayout buttonContainer;
    /**
     * Created by the first showOver call; dismiss2 hides its overlay.
     */
    private OverlayHost             animator;
    /**
     * Item whose commands are added to the context menu; updateFocus and setCurrentItem change it.
     */
    private Item                currentItem;
    /**
     * Becomes true once a back-type command is added; until then updateButtons hides the negative
     * button.
     */
    private boolean                 leftButtonVisible;
    /**
     * One-shot flag from openMenu that onCreateContextMenu reads and then clears.
     */
    private boolean contextMenuRequested;
    private boolean titleEnabled = true;


    private View                     focusedView;
    /**
     * super.onCreate runs only on the first onCreate, while registration with DisplayManager and
     * the button refresh run every time.
     */
    private boolean                  createPending = true;

    private ContentPanel             widget;
    private ItemStateListener       itemStyle     = null;
    private Visualisation visualMode;
    /**
     * Back command; replaced by A(Command) for types 3, 2 and 7.
     */
    private Command defaultCommand = Displayable.BACK_COMMAND;



    public Form(String title)
    {
        this(title, null);
    }


    public Form(String title, String string)
    {
        super(MIDlet.getContext());

        setInverseBackgroundForced(true);

        titleBar = new TitleBar(title);

        setCustomTitle(titleBar);
        customTitleSet = true;

        this.title = title;
        
        setTitleText(title);

        setCancelable(true);

        itemContainer = new LinearLayout(getContext());
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        itemContainer.setScrollContainer(true);

        scrollView = new ScrollView(getContext());
        scrollView.setBackgroundColor(0xffffffff);
        scrollView.setPadding(MIDlet.dpToPx(5), 0, MIDlet.dpToPx(5), MIDlet.dpToPx(5));
        scrollView.addView(itemContainer);

        // Without a message the scroll view is the whole content; with one, the scroll view is
        // given half the portrait width as its height and the message text is placed below it.
        if (string == null)
        {
            setView(scrollView);
        }
        else
        {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            int wi = -1;
            int hi = MIDlet.getPortraitWidth() / 2;
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(wi, hi));

            buttonContainer = new LinearLayout(getContext());
            buttonContainer.setOrientation(LinearLayout.VERTICAL);

            TextView textViewA;

            textViewA = new TextView(getContext());
            textViewA.setGravity(Gravity.CENTER);
            wi = -1;
            hi = -2;
            textViewA.setLayoutParams(new LinearLayout.LayoutParams(wi, hi));
            textViewA.setText(string);

            buttonContainer.addView(scrollView);
            buttonContainer.addView(textViewA);

            setView(buttonContainer);
        }

        // The dialog closes before the listener runs. defaultCommand is read at click time, so a
        // back command added later is the one that gets sent.
        this.setButton(AlertDialog.BUTTON_NEGATIVE, defaultCommand, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                self.close();
                if (commandListener != null)
                {
                    commandListener.commandAction(defaultCommand, self);
                }
            }
        });

        this.setButton(AlertDialog.BUTTON_POSITIVE, StringTable.options, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // With one or two commands the first command goes straight to the listener; with
                // more the context menu opens instead.
                if (commands.size() != 0)
                {
                    if (commands.size() <= 2)
                    {
                        if (commandListener != null)
                        {
                            commandListener.commandAction(commands.firstElement(), self);
                        }
                    }
                    else
                    {
                        self.openMenu(true);
                    }
                }
            }
        });

        // Needed so openMenu's openContextMenu(itemContainer) builds a menu through
        // onCreateContextMenu.
        registerForContextMenu(itemContainer);
    }

    private static Item getItemOf(View current)
    {
        if (current == null)
            return null;


        // Only ItemHolder views map to an Item; any other view gives null.
        if (current instanceof ItemHolder)
        {
            return ((ItemHolder) current).getItem();
        }
        return null;

    }


    // Walks up the view hierarchy until a view belonging to an item is found.
    private static Item findItem(View current)
    {
        // Climbs parents until an Item is found or the parent is not a View. Example: a TextView
        // inside an item's ItemHolder returns that holder's item.
        while (current != null)
        {
            Item item;
            item = getItemOf(current);
            if (item != null)
                return item;

            Object parent;
            parent = current.getParent();
            if (!(parent instanceof View))
                break;
            else
                current = (View) parent;
        }
        return null;
    }

    private void updateButtons()
    {
        Button button;
        button = getButton(AlertDialog.BUTTON_POSITIVE);
        // The dialog buttons do not exist yet before onCreate, so nothing is updated then;
        // onCreate calls this again.
        if (button == null) return;

        if (commands.size() == 0)
        {
            button.setText(""); // no command!
            button.setVisibility(View.INVISIBLE);

        }
        else if (commands.size() == 1)
        {
            final Command command = commands.lastElement();
            // A single command of type 5 leaves the positive button hidden.
            if (command.getStyle() != 5)
            {
                button.setText(command);
                button.setVisibility(View.VISIBLE);
                // Linking the button lets the command's onEnabledChanged reach it.
                command.button = button;
            }
            else
            {
                button.setVisibility(View.INVISIBLE);
            }
        }
        else if (commands.size() == 2)
        {
            // With two commands the first goes on the positive button and the second on the
            // neutral button, whose listener closes the dialog and then sends that command.
            final Command command = commands.elementAt(1);
            setButton(AlertDialog.BUTTON_NEUTRAL, command, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    self.close();
                    if (commandListener != null)
                    {
                        commandListener.commandAction(command, self);
                    }
                }
            });
            button.setText(commands.elementAt(0));
            button.setVisibility(View.VISIBLE);
            button = getButton(AlertDialog.BUTTON_NEUTRAL);
            button.setVisibility(View.VISIBLE);
            button.setText(command);
        }
        else
        {
            // With more than two commands the positive button shows the options label and opens
            // the menu.
            button.setText(StringTable.options);
            button.setVisibility(View.VISIBLE);
        }

        // The negative button always shows defaultCommand's label, but stays hidden until a
        // back-type command is added.
        getButton(AlertDialog.BUTTON_NEGATIVE).setText(defaultCommand);
        if (leftButtonVisible)
        {
            getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
        }
        else
        {
            getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
        }
    }


    public void addCommand(Command command)
    {
        // Types 3, 2 and 7 replace the back command; any other type goes into the sorted list.
        switch (command.style)
        {
            case 3:
            case 2:
            case 7:
                defaultCommand = command;
                if (getButton(AlertDialog.BUTTON_NEGATIVE) != null) getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                leftButtonVisible = true;
                break;
            default:
                if (commands.contains(command)) break;
                hasPendingItems = true;
                boolean wasAdded;
                wasAdded = false;
                // Inserts before the first command with strictly larger flags, so equal flags keep
                // the order they were added. Example: flags [1, 3] plus a command with flags 2
                // gives [1, 2, 3].
                for (int i = 0; i < commands.size(); i++)
                {
                    if (command.getFlags() < (commands.elementAt(i)).getFlags())
                    {
                        commands.insertElementAt(command, i);
                        wasAdded = true;
                        break;
                    }
                }
                if (!wasAdded) commands.addElement(command);
                break;
        }

        // Buttons are not refreshed here; their labels change on the next updateButtons call, from
        // updateFocus or onCreate.
        itemContainer.invalidate();
    }


    public void setCurrentItem(Item zoomed)
    {
        currentItem = zoomed;
    }


    /**
     * getWidget is non-null only in DISPLAY_AS_WIDGET mode, and this call relies on that.
     */
    public void refresh()
    {
        getWidget().activate();
    }


    /**
     * Read only when the widget is first built.
     */
    public void setTitleEnabled(boolean b)
    {
        titleEnabled = b;
    }


    public int append(String string)
    {
        StringItem button;
        button = new StringItem(null, string);
        button.setText (string);
        return append(button);
    }


    public void setHeaderText(String string)
    {
    	//ignore
    }


    /**
     * A null image leaves the current icon in place.
     */
    public void setImageIcon(Image image)
    {
        if (image != null)
        {
            BitmapDrawable icon;
            icon = new BitmapDrawable(image.bitmap);
            setIcon(icon);
        }
    }


    public int addImageItem(Image image)
    {
        ImageItem item;
        item = new ImageItem(null, image, 3, null);
        return append(item);
    }


    /**
     * Applied only to items added or replaced after this call; items already on the form keep
     * their listener.
     */
    public void setItemStateListener(ItemStateListener itemStyle)
    {

        this.itemStyle = itemStyle;
    }


    @Override
    public int append(Item baseItem)
    {
        View view;
        view = baseItem.getView();
        // Each item view gets 1 dp side padding and 5 dp top padding.
        view.setPadding(MIDlet.dpToPx(1), MIDlet.dpToPx(5), MIDlet.dpToPx(1), 0);
        items.add(baseItem);
        itemContainer.addView(view);
        if (itemStyle != null) baseItem.setItemStateListener(itemStyle);

        // The first item added takes focus, which also refreshes the buttons.
        if (itemContainer.getChildCount() == 1)
        {
            updateFocus(itemContainer.getChildAt(0));
        }

        baseItem.setOwner(this);

        // Returns the new item's index, which matches its place in items because both lists grow
        // together.
        return itemContainer.getChildCount() - 1;
    }


    public void setTitleText(String string)
    {
        super.setTitle(string);
    }


    public void delete(int index)
    {
        // An index at or past the end is ignored.
        if (items.size() > index)
        {
            items.removeElementAt(index);
            itemContainer.removeViewAt(index);
        }
    }


    public void deleteAll()
    {
        itemContainer.removeAllViews();
        items.removeAllElements();

    }


    public void setVisualMode(Visualisation list)
    {
        visualMode = list;

    }


    public void showEffect(PointerEvent effect)
    {
        OverlayHost.applyVisualisation(this, effect);
    }


    public Item get(int i)
    {
        return items.elementAt(i);
    }


    /**
     * Same null case as refresh; this call shows the widget modally.
     */
    public void showWidgetModal()
    {
        getWidget().showModal();
    }


    public int size()
    {
        return items.size();
    }


    public String getIconName2()
    {
        return null;
    }


    public Ticker getTicker()
    {
        return titleBar != null ? titleBar.getTicker() : null;
    }


    public int getContentWidth()
    {
        // Uses the focused view's width, and falls back to DisplayManager's current view when
        // nothing has focus or the view is not yet laid out (width 0).
        View currentFocus = getCurrentFocus();
        if (currentFocus != null)
        {
            int width = currentFocus.getWidth();
            return width == 0 ? DisplayManager.instance.currentView.getWidth() : width;
        }
        return DisplayManager.instance.currentView.getWidth();
    }



    public void resetAnimation()
    {
        OverlayHost.resetVisualisation(this);

    }

    @Override
    public void close()
    {
        // Clears the ticker, unregisters from DisplayManager, then calls super.dismiss so the
        // dismiss override below is bypassed.
        if (titleBar != null)
        {
            titleBar.setTicker(null);
        }
        DisplayManager.instance.removeDialog(this);
        super.dismiss();
    }


    @Override
    public void dismiss()
    {
        // Closes when there are no commands, or when no non-back command was ever added; otherwise
        // the dialog stays open.
        if (commands.size() == 0)
        {
            close();
        }
        if (!hasPendingItems)
        {
            close();
        }
    }


    @Override
    public void dismiss2()
    {
        if (animator != null)
        {
            animator.hideOverlay();
        }
    }

    /**
     * Unlike i(Item) this neither updates focus nor checks the index range.
     */
    public void insertItem(int index, Item overviewItem)
    {
        // Adds the view before the items entry so both lists stay parallel at the given index.
        View view;
        view = overviewItem.getView();
        view.setPadding(MIDlet.dpToPx(1), MIDlet.dpToPx(5), MIDlet.dpToPx(1), 0);
        itemContainer.addView(view, index);
        items.add(index, overviewItem);
        if (itemStyle != null) overviewItem.setItemStateListener(itemStyle);

        overviewItem.setOwner(this);

    }

    @Override
    public Object getContentView()
    {
        return scrollView;
    }


    @Override
    public Object getView()
    {
        // Called first so that the widget exists in widget mode before it is returned.
        getWidget();
        return widget == null ? this : widget;
    }


    @Override
    public Visualisation getVisualisationMode()
    {
        return visualMode;
    }


    @Override
    public Widget getWidget()
    {
        // Outside DISPLAY_AS_WIDGET mode there is no widget. The widget is built once and takes
        // title, titleEnabled and hasPendingItems as they are at that moment; later changes do not
        // reach it.
        if (!Visualisation.DISPLAY_AS_WIDGET.isSameAs(getVisualisationMode()))
        {
            return null;
        }
        if (widget == null)
        {
            final Form this2 = this;
            widget = new ContentPanel(title, titleEnabled, hasPendingItems, this)
            {

                @Override
                public void setMode(Mode type)
                {
                    self.handleEvent(type);
                }


                @Override
                public String getIconName()
                {
                    return this2.getIconName2();
                }


                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
                {
                    self.onCreateContextMenu(menu, v, menuInfo);
                }
            };
            widget.setBackgroundColor(0xff808080);

            widget.setContentView(scrollView);
            if (commandListener != null)
            {
                widget.setCommandListener(commandListener);
            }
        }
        return widget;
    }


    @Override
    public String getWidgetId()
    {
        // The class name, so each Form subclass gets a different id.
        return this.getClass().getName();
    }


    @Override
    public boolean isShown()
    {
        return isShowing();
    }


    @Override
    public void showOver(Displayable parent1, int offset, ViewOptions options)
    {
        if (animator == null)
            animator = new OverlayHost(this);
        // Without options the overlay scales from the top-left corner; its maximum is the given
        // offset plus 3 dp.
        if (options == null)
        {
            options = new ViewOptions(ViewOptions.TransformMode.ScaleFromTopLeft);
        }
        options.setMaximum(offset + MIDlet.dpToPx(3));
        animator.showOverlay(options);
    }

    public void updateFocus(View v)
    {
        if (v == null) return;

        Item current;
        current = findItem(v);

        Item lastFucused;
        lastFucused = findItem(focusedView);
        if (lastFucused != null)
        {
            // Clears the highlight of the previously focused StringItem; 0x000000 has zero alpha,
            // so the background becomes transparent.
            if (lastFucused instanceof StringItem)
            {
                focusedView.setBackgroundColor(0x000000);
            }
        }

        // currentItem keeps the last item found, while focusedView becomes the item's root view,
        // or null when v is not inside an item.
        if (current != null) currentItem = current;
        focusedView = current != null ? current.getView() : null;
        updateButtons();
    }


    public void handleEvent(Mode type)
    {
    }


    public void openMenu(boolean manual)
    {
        // A manual request forces the menu to show; onCreateContextMenu also shows it for a
        // ButtonBarItem that has a refresh pending and commands.
        contextMenuRequested = manual;
        openContextMenu(self.itemContainer);
    }



    @Override
    public void onResume()
    {
        // Resuming closes this form.
        close();
    }


    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Selections are handled in onMenuItemSelected instead.
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        if (createPending)
        {
            createPending = false;
            super.onCreate(savedInstanceState);
        }
        DisplayManager.instance.addDialog(this);
        updateButtons();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        boolean showIt;
        showIt = contextMenuRequested;
        contextMenuRequested = false;
        if (currentItem instanceof ButtonBarItem) 
        {
            ButtonBarItem cBar;
            cBar = (ButtonBarItem)currentItem;
            
            // A pending refresh on a ButtonBarItem with commands shows the menu even when it was
            // not requested.
            if (cBar.isRefreshPending() && !cBar.getCommands().isEmpty())
            {
                showIt = true;
            }
        }
        if (!showIt)
        {
            return;
        }
        menu.setHeaderTitle(StringTable.options);

        // Entries are MenuItemTitle wrappers, so onMenuItemSelected can recover the command and
        // its owning item from the title.
        for (Command command: commands)
        {
            menu.add(new MenuItemTitle(command, null));
        }

        if (currentItem != null)
        {
            for (Command item: currentItem.getCommands())
            {
                menu.add(new MenuItemTitle(item, currentItem));
            }
        }
        // Added as a plain Command, so onMenuItemSelected does not route it to a listener.
        menu.add(Displayable.BACK_COMMAND);
    }


    private class MenuItemTitle implements CharSequence
    {

        public Command item;
        public Item owner;

        public MenuItemTitle(Command item, Item baseItem)
        {
            this.item = item;
            this.owner = baseItem;
        }

        /**
         * Item commands go to the owning item's ItemSelectListener and form commands go to the
         * CommandListener; returns false when that receiver is missing.
         */
        public boolean invoke(Displayable handler, CommandListener listener)
        {
            if (owner != null)
            {
                ItemSelectListener selectListener;
                selectListener = owner.getListener();
                if (selectListener != null)
                {
                    selectListener.onItemSelected(item, owner);
                }
                else return false;
            }
            else
            {
                if (listener != null)
                {
                    listener.commandAction(item, handler);
                }
                else return false;
            }
            return true;
        }

        @Override
        public char charAt(int index)
        {
            return item.charAt(index);
        }


        @Override
        public int length()
        {
            return item.length();
        }


        @Override
        public CharSequence subSequence(int start, int end)
        {
            return item.subSequence(start, end);
        }


        @Override
        public String toString()
        {
            return item.toString();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            // The back command reaches the listener only while no non-back command has been added;
            // default dialog handling runs in every case.
            if (commandListener != null && !hasPendingItems)
            {
                commandListener.commandAction(defaultCommand, self);
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            return super.onKeyUp(keyCode, event);
        }


        // Brings focusedView in line with the real focus before other keys are handled.
        View v;
        v = self.getCurrentFocus();
        if (focusedView != v)
        {
            updateFocus(v);
        }

        // D-pad center on a StringItem opens the menu as a non-manual request.
        if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode)
        {
            Item current;
            current = findItem(focusedView);
            if (current instanceof StringItem)
                self.openMenu(false);
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        CharSequence title = item.getTitle();
        if (title instanceof MenuItemTitle)
        {
            // Nothing is invoked without a CommandListener, even for item commands that would go
            // to the item's own listener.
            if (commandListener != null)
            {
                ((MenuItemTitle) title).invoke(this, commandListener);
            }
        }
        return true;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // On the first call the current focus is adopted; after that, focus returns to the saved
        // item view.
        if (focusedView == null)
            updateFocus(self.getCurrentFocus());
        else focusedView.requestFocus();
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    public void setCancelable(boolean cancelable)
    {
        super.setCancelable(cancelable);
    }


    @Override
    public void setTicker(Ticker status)
    {
        // Rebuilds the title bar when no custom title is set; otherwise reuses the existing one.
        if (customTitleSet)
        {
            titleBar.setTicker(status);
        }
        else
        {
            setCustomTitle(titleBar = new TitleBar(title));
            customTitleSet = true;
            titleBar.setTicker(status);
        }
    }

    public void removeCommand(Command command)
    {
        // Buttons keep their labels until the next updateButtons call.
        commands.removeElement(command);
    }

    /**
     * No index check; the new item's appearance is not applied, unlike i(Item).
     */
    public void replaceItem(int selected, Item result)
    {
        // The view and the list entry are both swapped at the same index.
        itemContainer.removeViewAt(selected);
        itemContainer.addView(result.getView(), selected);

        items.set(selected, result);
        if (itemStyle != null)
            result.setItemStateListener(itemStyle);
    }


    @Override
    public void refreshView()
    {
        // Redisplays the dialog.
        show();
    }

	public void setCommandListener(CommandListener commandListener)
	{
	    this.commandListener = commandListener;
	    // getWidget passes the listener when it builds the widget, and this handles a widget built
	    // earlier, so either call order works.
	    if (widget != null)
	    {
	        widget.setCommandListener(commandListener);
	    }
	}

}
