/*
 * Builds a panel with a fixed-height header row above a replaceable content view: a close arrow on
 * the left, a centred title or search box with a progress spinner, and a menu arrow on the right.
 * The close arrow sends Displayable.BACK_COMMAND to the command listener and removes the panel.
 * The menu arrow opens an Android context menu built from menuItems, and each Command picked there
 * goes to the same listener. Showing, hiding and mode changes go through the display from
 * DisplayManager. contentHeight, set in the constructor and in setSize, sizes whatever
 * setContentView adds; subclasses supply getIconName and may override onQueryChanged.
 */
package app.ui2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import app.bootstrap.AppBootstrap;
import app.ui.Widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.ContextMenuListener;
import javax.microedition.lcdui.DisplayManager;
import javax.microedition.lcdui.WidgetContainer;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;

public abstract class ContentPanel extends LinearLayout implements
        Widget, ContextMenuListener,
        MenuItem.OnMenuItemClickListener {

    private ArrowButton closeButton;
    private TextView titleView;
    private View contentView;
    private LinearLayout searchArea;
    private ProgressBar progressBar;
    private boolean cancelable;
    private boolean menuEnabled;
    private RelativeLayout controlRow;
    private int padding;
    private CommandListener commandListener;
    private Displayable displayable;
    private ArrowButton menuButton;
    /**
     * Height given to the content view; the header padding is subtracted so the view fits below
     * the header row.
     */
    private int contentHeight;
    private Vector<Command> menuItems = new Vector<Command>();
    /**
     * Set by the first openMenu so the panel is registered for a context menu only once.
     */
    private boolean menuRegistered;
    /**
     * Null makes getWidgetId fall back to the class name.
     */
    private String widgetId;

    /**
     * Same as the full constructor, with no search box and no owner.
     */
    public ContentPanel(String title, final boolean cancelable, final boolean menuEnabled) {
        this(title, cancelable, false,menuEnabled,null);
    }

    public ContentPanel(String title, final boolean cancelable, final boolean menuEnabled, Object owner) {
        this(title, cancelable, false, menuEnabled, owner);
    }

    /**
     * cancelable and menuEnabled are final because the button subclasses below read them in
     * onClick; they also decide whether the X and the bars are drawn.
     */
    public ContentPanel(String title, final boolean cancelable, final boolean hasSearchBox,
                        final boolean menuEnabled, Object owner) {
        super(MIDlet.getContext());

        // Header row height and button width, in units scaled by MIDlet.dpToPx.
        final int controlWidth = MIDlet.dpToPx(36);
        // Margin for the arrow geometry and for the extra width of the button boxes.
        int margin = MIDlet.dpToPx(3);

        // basic config
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(0xFFF3F3F3);

        // An Displayable owner supplies its widget id; any other owner uses its toString; null leaves the
        // id unset.
        if(owner != null){
            if(owner instanceof Displayable){
                displayable=(Displayable)owner;
                widgetId= displayable.getWidgetId();
            } else {
                widgetId = owner.toString();
            }

        }
        // controlRow
        controlRow = new RelativeLayout(MIDlet.getContext());
        // The header row is exactly controlWidth tall, the same height as both buttons.
        controlRow.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, controlWidth));
        controlRow.setBackgroundColor(0xFFF3F3F3);

        this.cancelable = cancelable;
        this.menuEnabled = menuEnabled;

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // The skin header size serves as the title's left padding, sets its text size, and is
        // taken off contentHeight.
        padding = AppBootstrap.getHandler().getSkin().header.size;
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);

        // The title or search field is capped at three quarters of the widgets width, e.g. 360 px
        // for a width of 480.
        final int titleWidth =  WidgetContainer.getWidgetsWidth() * 3 / 4;

        progressBar = new ProgressBar(MIDlet.getContext());
        // INVISIBLE rather than GONE keeps the spinner's space in the header, so toggling it
        // through setTicker does not shift the title.
        progressBar.setVisibility(LinearLayout.INVISIBLE);

        if (hasSearchBox) {
            // createSearchView assigns searchArea, so it has to run before the lines below use
            // that field.
            createSearchView(title, titleWidth);

            // An alpha byte of 00 makes this background fully transparent.
            searchArea.setBackgroundColor(0x00FF0000);
            searchArea.setLayoutParams(rlp);
            // Index 0 places the spinner before the search field.
            searchArea.addView(progressBar, 0);
        } else {
            // searchArea
            searchArea = new LinearLayout(MIDlet.getContext());
            searchArea.setLayoutParams(rlp);

            // titleView
            titleView = new TextView(MIDlet.getContext());
            titleView.setText(title);
            titleView.setTextColor(0xFF444444);
            // Text size in pixels is padding / 1.8, e.g. 30 px for a padding of 54.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(padding/1.8f));
            titleView.setPadding(padding, 10, 0, 0);
            titleView.setMaxWidth(titleWidth);

            searchArea.addView(titleView);
            searchArea.addView(progressBar);
        }

        // menuButton
        menuButton = new ArrowButton(ArrowButton.RIGHT, controlWidth, margin, false, menuEnabled) {
            @Override
            public void onClick(View view) {
                if(menuEnabled){
                    openMenu();
                }
            }
        };

        // closeButton
        closeButton = new ArrowButton(ArrowButton.LEFT, controlWidth, margin, cancelable, false) {
            @Override
            public void onClick(View view) {
                if (cancelable) {
                    // Close sends the Displayable.BACK_COMMAND command, then removes the panel even with no listener set.
                    if(commandListener != null)
                        commandListener.commandAction(Displayable.BACK_COMMAND, null);
                    removeFromDisplay();
                }
            }
        };

        // layout
        RelativeLayout.LayoutParams menuLyp = new RelativeLayout.LayoutParams(controlWidth + 2*margin, controlWidth);
        menuLyp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        menuButton.setLayoutParams(menuLyp);

        RelativeLayout.LayoutParams navLyp = new RelativeLayout.LayoutParams( controlWidth + 3*margin, controlWidth);
        navLyp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeButton.setLayoutParams(navLyp);

        controlRow.addView(closeButton);

        if (searchArea != null) {
            controlRow.addView(searchArea);
        } else if(titleView != null) {
            controlRow.addView(titleView);
        }

        // add to layout
        controlRow.addView(menuButton);
        addView(controlRow);

        // recalculate contentHeight
        contentHeight = WidgetContainer.getWidgetsHeight() - padding;
    }

    /**
     * Works only when the search box was built; setVisible checks instanceof SearchView before
     * calling this, since the cast otherwise throws ClassCastException.
     */
    private CharSequence getEditTxt() {
        return ((SearchView)searchArea).getQuery();
    }

    /**
     * SearchView exists from API level 11, which the annotation declares.
     */
    @TargetApi(11)
    private void createSearchView(String title, int maxWidth) {
        SearchView sw2_ = new SearchView(MIDlet.getContext());
        sw2_.setInputType(4081);
        sw2_.setIconifiedByDefault(false);
        sw2_.setIconified(true);
        sw2_.setQueryHint(title);
        sw2_.setMaxWidth(maxWidth);
        sw2_.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String text) {
                // Typing reports a query only above three characters ("abcd" does, "abc" does
                // not), while submitting reports any non-empty text; returning true marks both
                // events as handled.
                if (text != null && text.length() > 3)
                    onQueryChanged(text);
                return true;
            }

            public boolean onQueryTextSubmit(String text) {
                if (text != null && text.length() > 0)
                    onQueryChanged(text);
                return true;
            }
        });
        searchArea = sw2_;
    }

    /**
     * Walks the descendants of v depth-first in pre-order, not v itself, and collects every view
     * whose class is cls or a subclass of it.
     */
    public static <V extends View> Collection<V> findViews(ViewGroup v, Class<V> cls) {
        return collectViews(v, cls, new ArrayList<V>());
    }

    private static <V extends View> Collection<V> collectViews(ViewGroup v, Class<V> cls,
                                                               Collection<V> views) {
        for (int i = 0; i < v.getChildCount(); i ++) {
            View vi = v.getChildAt(i);
            if (cls.isAssignableFrom(vi.getClass())) {
                views.add((V)vi);
            }
            if (vi instanceof ViewGroup) {
                collectViews((ViewGroup)vi, cls, views);
            }
        }
        return views;
    }

    /**
     * These four methods set which arrows show the filled highlight; setActive also repaints.
     */
    public void disableButtons(){
        menuButton.setActive(false);
        closeButton.setActive(false);
    }

    public void enableMenuButton(){
        menuButton.setActive(true);
        closeButton.setActive(false);

    }

    /**
     * Fills the close arrow's highlight and clears the menu arrow's.
     */
    public void hideCloseButton(){
        menuButton.setActive(false);
        closeButton.setActive(true);
    }

    public void enableButtons(){
        menuButton.setActive(true);
        closeButton.setActive(true);
    }

    @Override
    public void setSize(int width, int height) {
        // The content height is the given height less 14 px and the header height.
        contentHeight = height - 14 - padding;
            post(new Runnable() {
                @Override
                public void run() {
                    setContentView(contentView);
                }
            });

    }

    @Override
    public void activate() {
        // Shows the panel with flag false; showModal passes true and also sets widget mode 1.
        DisplayManager.getDisplay(null).showWidget(this, false);
    }

    @Override
    public void showModal() {
        DisplayManager.getDisplay(null).showWidget(this, true);
        DisplayManager.getDisplay(null).setWidgetMode(1);
    }

    @Override
    public void setVisible(boolean val) {
        // When the panel is shown with an empty search query, the first EditText in the search box
        // gets focus and the soft keyboard 100 ms later. In every other case the first EditText is
        // focused and the keyboard hidden after the same delay. A title-only header has no
        // EditText, so both loops do nothing.
        final InputMethodManager imm = (InputMethodManager)MIDlet.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (val && searchArea instanceof SearchView && getEditTxt().length() == 0) {
            for (final EditText v : findViews(searchArea, EditText.class)) {
                v.clearFocus();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.requestFocus();
                        imm.showSoftInput(v, 0);
                    }
                }, 100);
                // The break limits the handling to the first EditText found.
                break;
            }
        } else {
            for (final EditText v : findViews(searchArea, EditText.class)) {
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.requestFocus();
                        MIDlet.hideKeyboard(v);
                        v.clearFocus();
                    }
                }, 100);
                break;
            }
        }
    }

    @Override
    public void removeFromDisplay() {
        DisplayManager.getDisplay(null).removeWidget(this);
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public Displayable getDisplayable() {
        return displayable;
    }

    public abstract String getIconName();

    public int getPreferredPosition() {
        // Returns −1 unless a subclass overrides it.
        return - 1;
    }

    @Override
    public int getVisibleMode() {
        // Reads the static mode from SplitLayout, which is the same for every panel.
        return SplitLayout.getVisibleMode();
    }

    @Override
    public String getWidgetId() {
        return widgetId==null ? this.getClass().getName() : widgetId;
    }

    public void onQueryChanged(String query) {}

    public void toggleVisibility() {
        // Mode 0 shows the panel with flag true; any other mode shows it with false.
        if (DisplayManager.getDisplay(null).getWidgetMode() == 0) {
            DisplayManager.getDisplay(null).showWidget(this, true);
        }
        else {
            DisplayManager.getDisplay(null).showWidget(this, false);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(StringTable.options);
        // Each Command is passed as the item title, and onMenuItemClick recognises commands by
        // that title object, so this relies on Command being a CharSequence.
        for (int i = 0; i < menuItems.size(); i++) {
            // Item ids are list indices; the final Displayable.BACK_COMMAND item reuses id 0, so clicks are told
            // apart by title instead.
            MenuItem mi = menu.add(0, i, 0, menuItems.elementAt(i));
            mi.setOnMenuItemClickListener(this);
        }
        MenuItem mi = menu.add(0, 0, 0, Displayable.BACK_COMMAND);
        mi.setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Consumes every click, including a null item or a title that is not a Command.
        if (item != null) {
            CharSequence cs = item.getTitle();
            if (cs instanceof Command) {
                // Identity check: the Displayable.BACK_COMMAND entry sends nothing, since closing goes through the
                // close button.
                if (Displayable.BACK_COMMAND != cs) {
                    if (commandListener != null) {
                        commandListener.commandAction((Command)cs, null);
                    }
                }
            }
        }
        return true;
    }

    public boolean isDisplayed() {
        return DisplayManager.getDisplay(null).containsWidget(this);
    }

    public void setCommandListener(CommandListener il){
        this.commandListener = il;
    }

    /**
     * A null view is ignored and the current one kept. The new view goes under the header at the
     * contentHeight of that moment, so setSize re-adds it to apply a new height.
     */
    public synchronized void setContentView(View view) {
        if(view != null) {
            this.removeView(contentView);
            this.contentView=view;
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, contentHeight);
            this.addView(view, layoutParams);
        }
    }

    public void setTicker(boolean ticker){
        // Shows or hides the header spinner without changing its space in the layout.
        if(progressBar != null){
            if(ticker){
                progressBar.setVisibility(LinearLayout.VISIBLE);
            }else{
                progressBar.setVisibility(LinearLayout.INVISIBLE);
            }
        }
    }

    /**
     * The context must be an Activity, or the casts throw ClassCastException; the method always
     * returns true.
     */
    public boolean openMenu(){
        if(!menuRegistered){
            ((Activity)MIDlet.getContext()).registerForContextMenu(this);
            menuRegistered= true;
        }
        ((Activity)MIDlet.getContext()).openContextMenu(this);
        return true;
    }

}
