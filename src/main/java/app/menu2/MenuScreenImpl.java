/*
 * Shows menu items as tabs of a tab panel: addItem creates a list view per item, stores it under
 * that item and adds a tab with a drawn label. Row buttons are created here as commands and mapped
 * back to their items, so every view shares one lookup. Enabling hands the panel to the screen's
 * result listener. Pointer and key callbacks only return fixed values.
 */
package app.menu2;

import app.core2.IconLoader;
import app.core.BackgroundStyle;
import app.overlay2.ResultListener;
import settings.AppSettings;
import app.ui2.TabEntry;
import app.ui2.TabPanel;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Command;

public class MenuScreenImpl implements MenuPage{

    private String title;

    /**
     * Holds each tab's view by its item, so setTitle can reach every view.
     */
    private Hashtable<MenuItemDef, MenuContainer> rowsByItem=new Hashtable<MenuItemDef, MenuContainer>();

    /**
     * Maps each button command back to its item; createWidget fills it and findItemDef reads it.
     */
    private Hashtable<Command, MenuItemDef> itemsByWidget=new Hashtable<Command, MenuItemDef>();

    private ResultListener screen;
    private TabPanel menu;

    public MenuScreenImpl(ScreenHolder screen){
        final MenuScreenImpl self=this;
        // Dismissing the sheet also calls setEnabled(false) on this page.
        menu=new TabPanel(){

            @Override
            public void dismissSheet(boolean animate){
                super.dismissSheet(animate);
                self.setEnabled(false);
            }
        };
        this.screen=screen.getScreen();
    }



    /**
     * With the menu style setting off, the title is dropped and a plain blue background is used;
     * with it on, the title is drawn over a white gradient. The label is sized from the panel's
     * expanded and collapsed heights.
     */
    private Image createLabel(String description, String title){
        if(!AppSettings.MENU_STYLE.isEnabled()){
            title=null;
        }


        final Image firstRow=IconLoader.loadIcon(IconLoader.theme.boxWide.withSize(
                menu.getExpandedHeight(), menu.getCollapsedHeight()).withTitle(title),
                AppSettings.MENU_STYLE.isEnabled() ?
                        BackgroundStyle.PRESET_WHITE_GRADIENT : BackgroundStyle.PRESET_BLUE_PLAIN,
                description);
        return firstRow;
    }



    @Override
    public void onPointerPressed(int x, int y){
    }

    @Override
    public boolean onPointerReleased(int x, int y){
        return true;
    }

    @Override
    public boolean onKeyPressed(Graphics gr){
        return false;
    }

    @Override
    public void setTitle(String title){
        this.title=title;
        menu.setTitle(title);
        for(MenuContainer m : rowsByItem.values()){
            ((MenuScreenView)m).setTitle(title);
        }
    }

    @Override
    public boolean isActive(){
        return false;
    }

    @Override
    public int getScrollStep(int x, int y){
        return 0;
    }

    @Override
    public boolean onSwipe(int x1, int y1, int x2, int y2){
        return true;
    }

    @Override
    public MenuContainer addItem(MenuItemDef item){
        // Choosing a row with an action closes the sheet through the view's onSelectionChanged
        // hook.
        final MenuScreenView view=new MenuScreenView(this, item.getName()){

            @Override
            protected void onSelectionChanged(){
                menu.dismissSheet(true);
            }
        };
        // Views added after setTitle still get the current title.
        if(this.title!=null){
            view.setTitle(this.title);
        }

        // The tab's text and the label's title are used one at a time: with the menu style on, the
        // name is drawn in the label image; otherwise it becomes the tab's text.
        final TabEntry e=new TabEntry(AppSettings.MENU_STYLE.isEnabled() ? null : item.getName(),
                createLabel(item.getDescription(), item.getName()),
                view);
        menu.addTab(e);
        rowsByItem.put(item, view);
        return view;
    }

    @Override
    public boolean isEnabled(){
        return menu.isShowing();
    }

    @Override
    public void setEnabled(boolean enabled){

        // Only true is handled, by passing the panel to the result listener; false leaves
        // everything as it is.
        if(enabled){
            if(screen!=null){
                screen.onResult(menu);
            }
        }
    }

    MenuItemDef findItemDef(Command label){
        return itemsByWidget.get(label);
    }



    /**
     * Each call makes a new command and lookup entry, which is why MenuScreenView caches the
     * result in the item's data.
     */
    Command createWidget(MenuItemDef itemDef){
        final Command label=new Command(itemDef.getName(), Command.ITEM, 0);
        if(itemDef.getDescription()!=null){
            label.setDescription(itemDef.getDescription());
        }
        itemsByWidget.put(label, itemDef);
        return label;
    }

    @Override
    public boolean onPointerHover(int x, int y){
        return true;
    }
}
