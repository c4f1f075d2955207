/*
 * Choice list displayable that shows an Android ListView either inside a command dialog or inside
 * a content panel widget, chosen by the construction flags. The constructor decodes the flags,
 * builds either a flat adapter list or an expandable one, and attaches it to its host. Row taps
 * and long presses go through the inner list views. These use the last touch x position to choose
 * between opening the row's command menu, dispatching the row icon's command and dispatching the
 * default command. Commands registered through addCommand drive both the dialog buttons and the
 * per-item menus. Most of them reach the listener through dispatchCommand, which handles the close
 * and exit commands itself, and all paths share selectedIndex.
 */
package javax.microedition.lcdui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Vector;

import app.core.ViewOptions;
import app.menu.PointerEvent;
import app.overlay2.SelectionDialog;
import app.ui.ListItemData;
import app.ui.Mode;
import app.ui.ModalHost;
import app.ui.Visualisation;
import app.ui.Widget;
import app.ui2.ContentPanel;
import fendelor.apps.navBrowser.R;

import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;

public class List implements Displayable, Choice, ModalHost {

    /**
     * True once a custom title bar is installed on the dialog; setTicker uses it to choose between
     * updating that bar and creating a new one.
     */
    private boolean hasCustomTitle;

    /**
     * Set once any style-8 command is added; from then on addItem and setItem force every item
     * they receive to enabled.
     */
    private boolean hasSpecialItems;

    /**
     * Expandable list used for list type 5. Group and child taps either open the row's command
     * menu or dispatch a command chosen from the touch x position.
     */
    private class ExpandableItemList extends ExpandableListView {
        /**
         * X coordinate of the latest touch, written in onTouchEvent before the click listeners
         * run, so they can tell which horizontal zone was tapped.
         */
        int lastTouchX = 0;

        public ExpandableItemList(Context context) {
            super(context);

            super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row views carry their ListItemHolder as tag. A null view or a missing tag
                    // shows no menu, but the long press is still consumed.
                    ListItemHolder data = view == null ? null : (ListItemHolder) view.getTag();
                    if (data != null) {
                        showItemCommands(data);
                        // An itemId of -1 means the holder has no explicit index, so the current
                        // selection is kept.
                        if (data.itemId != -1) selectedIndex = data.itemId;
                    }
                    // Returning true consumes the long press, so no ordinary click is reported for
                    // the same gesture.
                    return true;
                }
            });
            super.setOnGroupClickListener(new OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                    // When the adapter id is -1, the group position serves as the selected index.
                    selectedIndex = (id == -1) ? groupPosition : (int) id;
                    if (listType == 5) {
                        int width = view.getWidth();
                        // The right quarter of the row is the options zone. For a width of 400,
                        // posLimit is 400 - 100 = 300, so touches beyond x 300 open the command
                        // menu.
                        int posLimit = width - width / 4;

                        if (lastTouchX > posLimit) { // Hier zeigen wir die Optionen sofort
                            final ListItemHolder data = (ListItemHolder) view.getTag();
                            if (data != null) showItemCommands(data);
                            return true;
                        }
                        // Keeps getGroup from being called with a position past the adapter's
                        // group count.
                        if (getOuter().expandableAdapter.getGroupCount() > groupPosition) {
                            final MenuItemModel item = (MenuItemModel) expandableAdapter.getGroup(groupPosition);
                            // Only groups without children dispatch a command. Groups with
                            // children fall through to false, so the list does its normal expand
                            // or collapse.
                            if (item.children == null) {
                                final Command cmd = getOuter().resolveRowCommand(item, lastTouchX);
                                dispatchCommand(cmd, self);
                                return true;
                            }
                        }
                    }
                    // Returning false leaves the click to ExpandableListView itself, which for a
                    // group toggles its expansion.
                    return false;
                }
            });
            super.setOnChildClickListener(new OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                    // Same id fallback as for groups, using the child position when the id is -1.
                    selectedIndex = (id == -1) ? childPosition : (int) id;
                    if (listType == 5) {
                        int width = view.getWidth();
                        int posLimit = width - width / 4;
                        final ListItemHolder data = (ListItemHolder) view.getTag();

                        if (lastTouchX > posLimit) { // Hier zeigen wir die Optionen sofort
                            if (data != null) showItemCommands(data);
                        } else {
                            final Command cmd = getOuter().resolveChildCommand(data, lastTouchX);
                            dispatchCommand(cmd, self);
                        }
                    }
                    // Returns false even after dispatching or showing the menu, so the view's
                    // default child click handling still runs.
                    return false;
                }
            });
        }

        public void showItemCommands(ListItemHolder data) {
            self.showItemCommands(data);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event != null) {
                // Updated on every touch event, so after a tap it holds the x of the last event of
                // that gesture.
                lastTouchX = (int) event.getX();
            }
            return super.onTouchEvent(event);
        }

        /**
         * Gives the listeners access to the enclosing List's private resolve helpers and adapter.
         */
        final List getOuter() {
            return List.this;
        }

    }

    /**
     * Flat list used for every list type other than 5.
     */
    private class ItemListView extends ListView {
        int lastTouchX = 0;

        public ItemListView(Context context) {
            super(context);
            super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    ListItemHolder data = view == null ? null : (ListItemHolder) view.getTag();
                    // Unlike the expandable list, a long press always moves the selection to the
                    // row position, even when the view has no tag.
                    selectedIndex = position;
                    if (data != null) {
                        showItemCommands(data);
                    }
                    return true;
                }
            });
            super.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Types 1 and 3 use the same right-quarter rule as the expandable list. A tap
                    // in the options zone opens the item menu; a tap anywhere else dispatches the
                    // icon or default command.
                    if (listType == 3 || listType == 1) {
                        int width = view.getWidth();
                        int posLimit = width - width / 4;
                        selectedIndex = position;
                        final ListItemHolder data = (ListItemHolder) view.getTag();

                        if (lastTouchX > posLimit) { // Hier zeigen wir die Optionen sofort
                            if (data != null) showItemCommands(data);
                        } else {
                            Command cmd = getOuter().resolveChildCommand(data, lastTouchX);
                            dispatchCommand(cmd, self);
                        }
                    } else if (listType == 2) {
                        // Type 2 flips the tapped row's checked flag in the adapter data, which
                        // isSelected reads, and then redraws the rows.
                        self.listAdapter.items.get(position).checked = !self.listAdapter.items.get(position).checked;
                        listAdapter.notifyDataSetChanged();
                    } else if (commandListener != null) {
                        selectedIndex = position;
                        dispatchCommand(defaultCommand, self);
                    }
                    // Whatever the type, the selection ends up at the tapped position.
                    selectedIndex = position;
                }
            });
        }

        public void showItemCommands(ListItemHolder data) {
            self.showItemCommands(data);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event != null) {
                lastTouchX = (int) event.getX();
            }
            return super.onTouchEvent(event);
        }

        final List getOuter() {
            return List.this;
        }

    }

    private static final int DIALOG_OPTIONS = 0x7a;
    public static final Command SELECT_COMMAND = new Command("Select", 1, 0);
    /**
     * Close and exit are matched by reference in dispatchCommand, which closes the list instead of
     * passing them to the listener.
     */
    public static final Command CLOSE_COMMAND = new Command(StringTable.close, 1, DIALOG_OPTIONS);
    public static final Command EXIT_COMMAND = new Command(StringTable.exit, 1, DIALOG_OPTIONS + 1);

    /**
     * Created on first use by showOver, and used by dismiss2 to hide the overlay.
     */
    private OverlayHost dialogHelper;
    /**
     * Holds either an ItemListView or an ExpandableItemList, depending on the list type.
     */
    private ListView listView = null;
    /**
     * Exactly one of listAdapter and expandableAdapter is non-null: type 5 uses the expandable
     * adapter, every other type uses this flat one.
     */
    private ChoiceAdapter listAdapter = null;
    private ExpandableItemAdapter expandableAdapter = null;
    /**
     * Commands registered through addCommand except back-style ones; they feed the dialog buttons,
     * the widget menu and the item menus.
     */
    private final Vector<Command> commands = new Vector<Command>();

    /**
     * Vector returned by AlertButtonHelper.setupDialogButtons; it is offered as a menu when the
     * button listener receives a null command.
     */
    private Vector<Command> menuCommands = new Vector<Command>();

    /**
     * Dispatched for plain taps, and whenever a tap does not hit a row's icon command.
     */
    private Command defaultCommand = SELECT_COMMAND;
    /**
     * -1 means nothing is selected. It is reset to -1 when the dialog regains focus with more than
     * one command.
     */
    private int selectedIndex = -1;

    /**
     * Replaced by any command of style 2, 3 or 7, and dispatched when the back key is pressed in
     * the dialog.
     */
    private Command backCommand = Displayable.BACK_COMMAND;
    private CommandDialog dialog;
    private Form.TitleBar titleBar;
    private ViewGroup contentGroup;
    private Visualisation visualisationMode;
    /**
     * Makes AlertDialog's own onCreate run only on the dialog's first creation.
     */
    private boolean firstCreate = true;
    /**
     * While true, CommandDialog.dismiss does nothing, so only dismissDialog can close the dialog.
     */
    private boolean keepAlive;

    /**
     * Alias of this that inner and anonymous classes use to reach the enclosing list.
     */
    private final List self = this;

    /**
     * Placeholder listener that only reads the selection; setCommandListener replaces it.
     */
    private CommandListener commandListener = new CommandListener() {
        @Override
        public void commandAction(Command command, Displayable displayable) {
            @SuppressWarnings("unused")
            int index = ((List) displayable).getSelectedIndex();
        }
    };

    private final String title;
    private final int listType;

    /**
     * Bit 0x10 hosts the list in a ContentPanel widget; bits 0x20, 0x40 and 0x100 give that panel
     * its cancelable, settings and no-focus options; the low four bits are the list type. For
     * example, flags 0x15 give a widget holding an expandable list of type 5.
     */
    public List(final String title, final int flags) {
        this.title = title;
        final boolean fixedWidget = (flags & 0x10) != 0;
        final boolean settings = (flags & 0x40) != 0;
        final boolean cancelable = (flags & 0x20) != 0;
        final boolean nofocus = (flags & 0x100) != 0;

        // Without bit 0x10, a CommandDialog hosts the list instead.
        if (fixedWidget) {
            visualisationMode = Visualisation.DISPLAY_AS_WIDGET.withFlags(flags);
            contentGroup = new ContentPanel(title, cancelable, nofocus, settings, this) {
                @Override
                public String getIconName() {
                    return self.defaultIconName();
                }

                @Override
                public void setMode(Mode m) {
                    self.onWidgetEvent(m);
                }

                @Override
                public boolean openMenu() {
                    // Shows every command whose style is not 8 as the panel menu while
                    // canCloseOnBack is false, and always reports the request handled.
                    if (!self.canCloseOnBack()) {
                        List.this.showCommands(StringTable.menu, List.this.getCommandsOfType(8, true));
                    }
                    return true;
                }

                @Override
                public void onQueryChanged(String query) {
                    List.this.self.setStatusText(query);
                }
            };
            // The dialog is null here and contentGroup is a ContentPanel, so this call only turns
            // off the panel's ticker.
            setTicker(null);
        } else {
            visualisationMode = Visualisation.NONE;
            dialog = new CommandDialog(title);
        }

        // the lower four bits select the kind of list
        listType = flags &  0xf;

        // Type 5 builds an expandable list. Its adapter's own click callback records the position
        // and opens the item menu for a tagged view.
        if (5 == listType) {
            final ExpandableItemList expandableList = new ExpandableItemList(MIDlet.getContext());
            int tp = ViewGroup.LayoutParams.FILL_PARENT;
            expandableAdapter = new ExpandableItemAdapter(MIDlet.getContext(), expandableList) {
                @Override
                protected void onItemClick(final int position, View view) {
                    List.this.selectedIndex = position;
                    ListItemHolder d = view == null ? null : (ListItemHolder) view.getTag();
                    if (d != null) {
                        List.this.showItemCommands(d);
                    }
                }
            };
            expandableList.setAdapter(expandableAdapter);
            expandableList.setLayoutParams(new LinearLayout.LayoutParams(tp, tp));
            expandableList.setItemsCanFocus(false);
            expandableList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
            expandableList.setGroupIndicator(null);
            listView = expandableList;
        } else {
            listView = new ItemListView(MIDlet.getContext());
            // Flag 0x100 makes the flat list non-focusable; this branch is the only place that
            // applies it to the list view.
            if (nofocus) {
                listView.setFocusable(false);
            }
            int tp = ViewGroup.LayoutParams.FILL_PARENT;
            listAdapter = new ChoiceAdapter(MIDlet.getContext(), listView) {
                @Override
                protected void onItemClick(final int position, View view) {
                    List.this.selectedIndex = position;
                    ListItemHolder d = view == null ? null : (ListItemHolder) view.getTag();
                    if (d != null) {
                        List.this.showItemCommands(d);
                    }
                }
            };
            listView.setAdapter(listAdapter);
            listView.setLayoutParams(new LinearLayout.LayoutParams(tp, tp));

            listView.setItemsCanFocus(false);
            // Types 2, 1 and 3 map to multiple, single and no choice mode; any other type keeps
            // the ListView default.
            switch (listType) {
                case 2:
                    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    break;
                case 1:
                    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    break;
                case 3:
                    listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                    break;
            }
        }
        listView.setSelector(R.drawable.listSelector);
        listView.setBackgroundColor(0xffffffff);

        // A cache color hint of 0 (transparent) turns off the solid-color scrolling cache.
        listView.setCacheColorHint(0);
        defaultCommand = self.SELECT_COMMAND;
        // In widget mode, subclasses get attachContent before the list is added to the panel, and
        // the activity registers the list for context menus. In dialog mode, the dialog registers
        // it.
        if (dialog == null) {
            attachContent(contentGroup);
            contentGroup.addView(listView);
            ((Activity) MIDlet.getContext()).registerForContextMenu(listView);
        } else {
            dialog.setView(listView);
            dialog.registerForContextMenu(listView);
        }
    }

    /**
     * Nothing is delivered without a listener. CLOSE_COMMAND and EXIT_COMMAND close the list, and
     * every other command goes to the listener.
     */
    private void dispatchCommand(Command cmd, Displayable d) {
        if (commandListener != null) {
            try {
                if (cmd == CLOSE_COMMAND) {
                    closeWithMessage();
                } else if (cmd == EXIT_COMMAND) {
                    closeWithMessage();
                } else {
                    commandListener.commandAction(cmd, d);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the item menu: every style-8 command of the list, followed by the row's own subItems
     * if it has any.
     */
    private Vector<Command> collectCommands(ListItemHolder data) {
        Vector<Command> items = getCommandsOfType(8, false);
        if (data != null && data.item != null && data.item.subItems != null) {
            for(Command curr : data.item.subItems) {
                items.addElement(curr);
            }
        }
        return items;
    }

    /**
     * The icon command wins only when the row has one, has an image, and the touch is left of the
     * image width. With a 48 px image, x 30 yields the icon command and x 60 the default command.
     */
    private Command resolveCommand(ListItemData item, int x_pos) {
        if (item != null && item.icon != null) {
            if (item.image != null && (x_pos < item.image.getWidth())) {
                return item.icon;
            }
        }
        return defaultCommand;
    }

    /**
     * Rows without source data fall back to the default command.
     */
    private Command resolveRowCommand(MenuItemModel row, int x_pos) {
        if (row != null && row.source != null) {
            return resolveCommand(row.source, x_pos);
        }
        return defaultCommand;
    }

    /**
     * Unwraps holder to row model to source data, falling back to the default command at each
     * missing step.
     */
    private Command resolveChildCommand(ListItemHolder data, int x_pos) {
        if (data != null && data.item != null) {
            return resolveRowCommand(data.item, x_pos);
        }
        return defaultCommand;
    }

    /**
     * Title text for the item menu; empty when the holder or its item is missing.
     */
    private String itemText(ListItemHolder holder) {
        return (holder != null && holder.item != null) ? holder.item.getKey() : "";
    }

    /**
     * Closes the list and shows a long toast asking the user to open the view again.
     */
    private void closeWithMessage() {
        close();
        Toast.makeText(MIDlet.context, "Für die Änderung ist die Ansicht erneut zu öffnen.", Toast.LENGTH_LONG).show();
    }

    /**
     * An empty vector shows nothing. A single command on a non-expandable list is dispatched at
     * once. Two or more commands, or any count on type 5, open a SelectionDialog that reports
     * straight to the listener.
     */
    private void showCommands(String title, Vector<Command> commands) {
        int count = commands.size();
        if (count > 0) {
            if (count > 1 || listType == 5) {
                SelectionDialog.show(title, commands, this, commandListener);
            } else {
                final Command firstCommand = commands.firstElement();
                dispatchCommand(firstCommand, self);
            }
        }
    }

    /**
     * The menu title is the row's key wrapped in single quotes.
     */
    private void showItemCommands(ListItemHolder data) {
        final Vector<Command> commands = collectCommands(data);
        showCommands("'"+itemText(data)+"'", commands);
    }

    /**
     * Dialog host for non-widget lists. Its buttons mirror the command vector, and its back key
     * sends backCommand.
     */
    private class CommandDialog extends AlertDialog {
        /**
         * Rebuilt whenever commands change. A null command from the button helper opens the
         * menuCommands it returned as a menu.
         */
        private void populateCommands() {
            menuCommands = AlertButtonHelper.setupDialogButtons(this, commands, backCommand,
                    new CommandListener() {
                        @Override
                        public void commandAction(Command command, Displayable displayable) {
                            if (command == null) {
                                showCommands(StringTable.menu, menuCommands);
                            } else {
                                dispatchCommand(command, self);
                            }
                        }
                    });
        }

        /**
         * Installs a custom title bar right away, so hasCustomTitle is true for every dialog-mode
         * list.
         */
        public CommandDialog(String title) {
            super(MIDlet.getContext());
            setInverseBackgroundForced(true);
            setIcon(0);
            titleBar = new Form.TitleBar(List.this.title);
            setCustomTitle(titleBar);
            hasCustomTitle = true;
            setTicker(null);
            setCancelable(true);
        }

        /**
         * The real close path: it clears the ticker, dismisses the window and unregisters the
         * dialog from DisplayManager.
         */
        public void dismissDialog() {
            if(titleBar != null) {
                titleBar.setTicker(null);
            }
            super.dismiss();
            DisplayManager.instance.removeDialog(this);
        }

        /**
         * Ordinary dismiss requests are ignored while keepAlive is set or any command exists, so
         * such lists stay open after a button tap.
         */
        @Override
        public void dismiss() {
            if (!keepAlive && commands.size() == 0) {
                dismissDialog();
            }
        }

        /**
         * Lets the view build its own context menu when it implements ContextMenuListener.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            if (v instanceof ContextMenuListener) {
                ((ContextMenuListener) v).onCreateContextMenu(menu, v, menuInfo);
            }
        }

        /**
         * Context menu selections are reported as handled and nothing else happens.
         */
        @Override
        public boolean onContextItemSelected(MenuItem item) {
            return true;
        }


        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            return true;
        }

        /**
         * The super onCreate runs once per list, but every onCreate registers the dialog with
         * DisplayManager and rebuilds its buttons.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            if (List.this.firstCreate) {
                List.this.firstCreate = false;
                super.onCreate(savedInstanceState);
            }
            DisplayManager.instance.addDialog(this);
            populateCommands();
        }

        /**
         * Super is not called. The only effect is the selection reset when focus returns while
         * more than one command exists.
         */
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            if (hasFocus && List.this.commands.size() > 1) {
                selectedIndex = -1;
            }
        }

        /**
         * Back sends backCommand, then continues with the default key handling.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dispatchCommand(backCommand, self);
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Duplicates are ignored. Styles 2, 3 and 7 replace backCommand and are not stored; style 8 is
     * stored and also marks the list as having special items. The dialog buttons are rebuilt
     * afterwards.
     */
    public void addCommand(final Command cmd) {
        if (commands.contains(cmd)) {
            return;
        }
        switch (cmd.style) {
            case 2:
            case 3:
            case 7:
                backCommand = cmd;
                break;
            case 8:
                hasSpecialItems = true;
                // falls through
            default:
                commands.add(cmd);
                break;
        }
        if (dialog != null) {
            dialog.populateCommands();
        }
        listView.invalidate();
    }

    /**
     * Forces the item enabled once a style-8 command exists, then returns whatever the existing
     * adapter returns.
     */
    public int addItem(ListItemData item) {
        if (hasSpecialItems) {
            item.enabled = true;
        }
        if (null != listAdapter) {
            return listAdapter.addItem(item);
        } else if (null != expandableAdapter) {
            return expandableAdapter.addItem(item);
        }
        return 0;
    }

    public void removeItemAt(int index) {
        if (null != listAdapter) {
            listAdapter.removeItem(index);
        } else if (null != expandableAdapter) {
            expandableAdapter.removeItem(index);
        }
    }

    public void removeItem(ListItemData item) {
        // Only flat lists handle removeItem; on expandable lists the call does nothing.
        if (null != listAdapter) {
            listAdapter.removeItemObject(item);
        }
    }


    /**
     * Keeps commands whose style equals kind, or, when invert is true, those whose style differs.
     * For example, kind 8 with invert true returns every command that is not style 8.
     */
    public Vector<Command> getCommandsOfType(int kind, boolean invert) {
        Vector<Command> sub = new Vector<Command>();
        for (Command myItem : commands) {
            if (((myItem.style == kind) != invert)) {
                sub.addElement(myItem);
            }
        }
        return sub;
    }

    // no-op
    public void onWidgetEvent(Mode m) {
    }

    /**
     * Hook for subclasses; the widget panel asks it for its icon name.
     */
    public String defaultIconName() {
        return null;
    }

    /**
     * The widget panel's menu is shown only while this returns false.
     */
    public boolean canCloseOnBack() {
        return false;
    }

    /**
     * Flat lists return the source data of the row at pos; expandable lists pass the lookup to
     * their adapter.
     */
    public ListItemData getItemAt(int pos) {
        if (null != listAdapter) {
            return listAdapter.items.get(pos).source;
        } else if (null != expandableAdapter) {
            return expandableAdapter.getItemData(pos);
        }
        return null;
    }

    @Override
    public void clearItems() {
        if (null != listAdapter) {
            listAdapter.clearItems();
        } else if (null != expandableAdapter) {
            expandableAdapter.clearItems();
        }
    }

    public Ticker getTicker() {
        return null;
    }

    public void resetVisualisation() {
        OverlayHost.resetVisualisation(this);
    }

    /**
     * Closes through dismissDialog, which bypasses the keepAlive and command checks of dismiss.
     */
    @Override
    public void onResume() {
        dialog.dismissDialog();
    }

    /**
     * Only the dialog title changes; a widget panel keeps its own title.
     */
    public void setTitle(String mTitle) {
        if (dialog != null) {
            dialog.setTitle(mTitle);
        }
    }

    /**
     * Sets the title as setTitle does, also on the title bar that is shown, and puts the icon on
     * the dialog; a null icon keeps the current one.
     */
    public void setTitleWithIcon(String mTitle, Image icon) {
        setTitle(mTitle);
        if (titleBar != null) {
            titleBar.setText(mTitle);
        }
        if (dialog != null && icon != null) {
            dialog.setIcon(new BitmapDrawable(dialog.getContext().getResources(), icon.bitmap));
        }
    }

    public void setVisualisationMode(Visualisation vis) {
        this.visualisationMode = vis;
    }

    /**
     * The index is stored only when select is true and at most one command exists, but the row is
     * scrolled to in every case, without expanding a parent group.
     */
    @Override
    public void setSelectedIndex(int index, boolean select) {
        if (select) {
            if (commands.size() <= 1) {
                selectedIndex = index;
            }
        }
        selectItem(index, false);
    }

    public void showEffect(PointerEvent e) {
        OverlayHost.applyVisualisation(this, e);
    }

    public void refreshViews() {
        listView.invalidateViews();
    }

    /**
     * A widget panel only toggles ticker visibility. A dialog passes the ticker to its title bar,
     * or gets a new title bar if none is set yet.
     */
    @Override
    public void setTicker(Ticker tickerText) {
        if (contentGroup instanceof ContentPanel) {
            ((ContentPanel) contentGroup).setTicker(tickerText != null);
        } else if (hasCustomTitle) {
            titleBar.setTicker(tickerText);
        } else {
            titleBar = new Form.TitleBar(title);
            if (dialog != null) {
                dialog.setCustomTitle(titleBar);
                hasCustomTitle = true;
            }
        }
    }

    public void insertLabel(int index, String name, Image img) {
        if (null != listAdapter) {
            listAdapter.insertLabelItem(index, name, img);
        } else if (null != expandableAdapter) {
            expandableAdapter.insertItem(index, name, img);
        }
    }

    /**
     * Multiple-choice lists (type 2) read the row's checked flag; all other types compare against
     * the single selected index.
     */
    @Override
    public boolean isSelected(int index) {
        return (listType == 2) ? listAdapter.items.get(index).checked : index == selectedIndex;
    }

    public void setStatusText(String statusText) {
    }

    public void onItemHighlighted(int index) {
    }

    public void onItemAction(int index, Font paint) {
    }

    /**
     * Dialog lists are dismissed for good; widget panels are removed from the display.
     */
    @Override
    public void close() {
        if (dialog != null) {
            dialog.dismissDialog();
        } else if (contentGroup instanceof Widget) {
            ((Widget) contentGroup).removeFromDisplay();
        }
    }

    /**
     * The buttons are rebuilt only when the command was actually present.
     */
    public void removeCommand(Command cmd) {
        if (commands.remove(cmd) && dialog != null) {
            dialog.populateCommands();
        }
    }

    @Override
    public void dismiss2() {
        if (dialogHelper != null) {
            dialogHelper.hideOverlay();
        }
    }

    /**
     * On an expandable list nothing is set and 0 is returned.
     */
    public int setItem(int index, ListItemData data) {
        if (hasSpecialItems) {
            data.enabled = true;
        }
        if (null != listAdapter) {
            return listAdapter.setItem(index, data);
        }
        return 0;
    }

    public void setCommandListener(CommandListener aCmdListener) {
        commandListener = aCmdListener;
    }

    @Override
    public Object getContentView() {
        return listView;
    }

    /**
     * Flat lists return the row key directly; expandable lists ask their adapter.
     */
    @Override
    public String getString(int index) {
        if (null != listAdapter) {
            return listAdapter.items.get(index).key;
        } else if (null != expandableAdapter) {
            return expandableAdapter.getItemText(index);
        }
        return null;
    }

    /**
     * The host view: the panel in widget mode, the dialog otherwise.
     */
    @Override
    public Object getView() {
        return (dialog == null) ? contentGroup : dialog;
    }

    @Override
    public Visualisation getVisualisationMode() {
        return this.visualisationMode;
    }

    @Override
    public Widget getWidget() {
        return (contentGroup instanceof Widget) ? (Widget) contentGroup : null;
    }

    /**
     * The widget id is the runtime class name, so subclasses get distinct ids while instances of
     * one class share an id.
     */
    @Override
    public String getWidgetId() {
        return getClass().getName();
    }


    /**
     * Flat lists just scroll to pos. Expandable lists map pos to a group with findIndexes, expand
     * it when withParent is true, then select it; a group index of -1 leaves the selection
     * unchanged. postInvalidate queues the redraw, so it may be requested from any thread.
     */
    public void selectItem(final int pos, boolean withParent) {
        if (listAdapter != null) {
            ((ListView) listView).setSelection(pos);
        } else if (null != expandableAdapter) {
            final ExpandableListView elv = (ExpandableItemList) listView;
            int indexes[] = expandableAdapter.findIndexes(pos);
            if (indexes[0] != -1) {
                if (withParent) {
                    elv.expandGroup(indexes[0]);
                }
                elv.setSelectedGroup(indexes[0]);
            }
        }
        listView.postInvalidate();
    }

    /**
     * Widget mode asks whether the panel is shown; dialog mode asks whether the dialog is showing.
     */
    @Override
    public boolean isShown() {
        return (dialog == null) ? contentGroup.isShown() : dialog.isShowing();
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void insert(final int index, String name, final Image noMarquee) {
        if (null != listAdapter) {
            listAdapter.updateItem(index, name, noMarquee);
        } else if (null != expandableAdapter) {
            expandableAdapter.updateItem(index, name, noMarquee);
        }
    }

    public void setDefaultCommand(Command cmd) {
        defaultCommand = cmd;
    }

    @Override
    public int append(String name, Image noMarquee) {
        return addItem(new ListItemData(name, noMarquee));
    }

    /**
     * The overlay helper is created once and reused by later showOver and dismiss2 calls.
     */
    @Override
    public void showOver(Displayable base, int options, ViewOptions properties) {
        if (dialogHelper == null) {
            dialogHelper = new OverlayHost(this);
        }
        dialogHelper.showOverlayAt(base, options, properties);
    }

    /**
     * Wird im Konstruktor gerufen, bevor die Liste in das Panel eingefügt wird;
     * Unterklassen können hier eigene Views einfügen.
     */
    public void attachContent(ViewGroup viewGroup) {
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setSubtitle(String aSub) {
    }

    /**
     * Counts rows as the ListView sees them through its adapter.
     */
    @Override
    public int size() {
        return listView.getCount();
    }

    @Override
    public void refreshView() {
        // Showing the dialog triggers CommandDialog.onCreate on first display, which registers it
        // and builds the buttons.
        dialog.show();
    }
}
