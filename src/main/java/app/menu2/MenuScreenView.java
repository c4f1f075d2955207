/*
 * List screen showing one container's rows. addRow only records rows, and update syncs the visible
 * list: it hides checked rows, creates list items for new rows and rebuilds child buttons for
 * shown ones. refresh re-runs each item's checker and calls update only when something changed.
 * When a command fires, the selected row and the command's item decide which action runs.
 */
package app.menu2;

import app.core2.IconLoader;
import app.core.BackgroundStyle;
import app.core.ObjectList;
import app.ui.ListItemData;
import app.ui.Visualisation;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.VisualisedList;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class MenuScreenView extends VisualisedList implements MenuContainer, CommandListener{

    private MenuScreenImpl screen;

    /**
     * All rows in the order added, including hidden checked rows.
     */
    private ObjectList<MenuRow> rows=new ObjectList<MenuRow>();

    /**
     * Rows that currently have a list item shown; a row missing here is not on screen.
     */
    private Map<MenuRow, ListItemData> rowWidgets=new HashMap<MenuRow, ListItemData>();

    public MenuScreenView(MenuScreenImpl screen, String title){
        super(title, Visualisation.NONE);
        setCommandListener(this);
        this.screen=screen;
    }

    /**
     * Each child item caches its command in its data field, so repeated updates reuse one command
     * per item. Data is expected to hold a Command whenever it is set.
     */
    private Command[] toWidgets(ObjectList<MenuItemDef> list){
        final ObjectList<Command> tmp=new ObjectList<Command>();
        for(MenuItemDef p : list){
            if(p.getData()!=null){
                tmp.add((Command) p.getData());
            } else{
                final Command label=screen.createWidget(p);
                p.setData(label);
                tmp.add(label);
            }
        }
        return (Command[]) tmp.toArray(new Command[tmp.size()]);
    }

    /**
     * Row kept by this view: checked flag, item, sub-items shown as buttons, and the list item
     * built for it.
     */
    public static class RowImpl implements MenuRow{

        private boolean checked;
        private MenuItemDef item;
        private ObjectList<MenuItemDef> children=new ObjectList<MenuItemDef>();
        private ListItemData graphic;

        public RowImpl(MenuItemDef item){
            this.item=item;
        }

        @Override
        public boolean isChecked(){
            return checked;
        }

        @Override
        public ListItemData getGraphic(){
            return this.graphic;
        }

        @Override
        public MenuItemDef getItemDef(){
            return item;
        }

        @Override
        public void addChild(MenuItemDef subItem){
            children.add(subItem);
        }

        @Override
        public void setChecked(boolean checked){
            this.checked=checked;
        }

        public ObjectList<MenuItemDef> getChildren(){
            return children;
        }

        public MenuItemDef getItem(){
            return item;
        }

        public void setGraphic(ListItemData listItem){
            graphic=listItem;
        }


    }

    /**
     * The icon is loaded only when the item has a description. The payload points back to the row
     * so commandAction can find it from the selected list item.
     */
    private ListItemData createRow(RowImpl row){

        final MenuItemDef item=row.getItem();
        Image g=item.getDescription()!=null ? IconLoader.loadIcon(IconLoader.theme.boxSmall,
                BackgroundStyle.PRESET_WHITE_GRADIENT, item.getDescription()) : null;
        final ListItemData ret=new ListItemData(item.getName(), g,
                item.getTitle(), -1, true, true);

        ret.icons=toWidgets(row.getChildren());
        ret.payload=row;
        ret.focusable=!row.checked;

        row.setGraphic(ret);

        return ret;

    }

    @Override
    public void refresh(){
        int changes=0;
        // Counting changes avoids a redraw when no checker changed: three rows with none changed
        // give 0 and no update.
        for(MenuRow row : rows){
            if(((RowImpl) row).getItem().updateChecked(row)){
                changes++;
            }
        }
        if(changes>0){
            update();
        }
    }

    @Override
    public MenuRow addRow(MenuItemDef item, boolean update){
        final RowImpl row=new RowImpl(item);
        rows.add(row);
        if(update){
            update();
        }
        return row;
    }

    @Override
    public void clear(){
        // Each row's list item is removed before the rows are forgotten, then the empty list is
        // redrawn.
        for(MenuRow m : rows){
            removeItem(m.getGraphic());
            rowWidgets.remove(m);
        }
        rows.clear();
        update();
    }

    @Override
    public ObjectList<MenuRow> getRows(){
        return rows;
    }

    @Override
    public void update(){
        for(MenuRow p : rows){
            // Checked rows are hidden by removing and forgetting their list item, so unchecking
            // later builds a fresh one.
            if(p.isChecked()){
                removeItem(p.getGraphic());
                rowWidgets.remove(p);
            } else{
                // Rows shown for the first time are built and appended at the end of the list;
                // rows already shown only get their child buttons rebuilt.
                ListItemData tmp=rowWidgets.get(p);
                if(tmp==null){
                    tmp=createRow((RowImpl) p);
                    addItem(tmp);
                    rowWidgets.put(p, tmp);
                } else{
                    // nur aktualisieren!
                    tmp.icons=toWidgets(((RowImpl) p).getChildren());
                }
            }
        }
        // One redraw after all rows are processed.
        refreshViews();
    }

    @Override
    public int getCount(){
        return rows.size();
    }

    /**
     * Nothing happens with no selection. A command mapped to an item runs that item's action with
     * a MenuItemPair of the row's item and itself. Any other command runs the row's own action
     * with its item and only then calls onSelectionChanged.
     */
    @Override
    public void commandAction(Command widget, Displayable source){
        int i=getSelectedIndex();
        if(i>=0){
            final ListItemData dat=getItemAt(i);
            final RowImpl row=(RowImpl) dat.payload;
            final MenuItemDef handle=screen.findItemDef(widget);
            if(handle!=null){
                if(handle.getAction()!=null){
                    handle.getAction().onAction(new MenuItemPair(row.getItem(), handle));
                }
            } else{
                ItemListener h=row.getItem().getAction();
                if(h!=null){
                    h.onAction(row.getItem());
                    onSelectionChanged();
                }
            }
        }
    }

    /**
     * Für Popup wegen Auswahl zugemacht werden soll
     */
    protected void onSelectionChanged(){

    }
}
