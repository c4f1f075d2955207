package fendelor.apps.common;

import app.core.ObjectList;
import app.menu2.MenuContainer;
import app.menu2.MenuItemDef;
import app.menu2.MenuRow;
import app.menu2.MenuScreenView;
import app.core2.IconLoader;
import app.ui.ExpandableList;
import app.ui.ListItemData;

import java.util.Hashtable;

import javax.microedition.lcdui.List;

/**
 * Menu container that keeps rows in insertion order and shows them in an LCDUI list. indexItems
 * records the list index returned for each row, and activateIndex later maps a selected index back
 * to its row and fires that row's definition with this container.
 */
public class ItemSet implements MenuContainer {
    private ObjectList<MenuRow> items = new ObjectList<>();
    /**
     * Filled only by indexItems; clear empties it along with the rows.
     */
    private Hashtable<Integer, MenuRow> indexMap = new Hashtable<>();

    /**
     * The icon is looked up by the definition's description, and the payload points back to the
     * row.
     */
    public static ListItemData toDisplayItem(MenuRow item) {
        MenuItemDef def = item.getItemDef();
        ListItemData listItem = new ListItemData(def.getName(), IconLoader.getIconSmall(def.getDescription()),
                def.getTitle(), -1, false, true);
        listItem.payload = item;
        return listItem;
    }

    @Override
    public void refresh() {
    }

    @Override
    public MenuRow addRow(MenuItemDef itemDef, boolean flag) {
        MenuScreenView.RowImpl item = new MenuScreenView.RowImpl(itemDef);
        this.items.add(item);
        return item;
    }

    @Override
    public void clear() {
        this.items.clear();
        this.indexMap.clear();
    }

    /**
     * Drops the old index map but leaves earlier list entries in place. Each row's key is whatever
     * index the screen returns for it.
     */
    public void indexItems(List screen) {
        this.indexMap.clear();
        if (screen instanceof ExpandableList) {
            ExpandableList emptyResultList = (ExpandableList) screen;
        }
        this.items.size();
        for (MenuRow nextItem : this.items) {
            int itemIndex = screen.addItem(ItemSet.toDisplayItem(nextItem));
            this.indexMap.put(new Integer(itemIndex), nextItem);
        }
    }

    /**
     * Returns false for any index that indexItems did not record, including every index after
     * clear until the list is indexed again.
     */
    public boolean activateIndex(int itemIndex) {
        MenuRow eventItem = this.indexMap.get(new Integer(itemIndex));
        if (eventItem != null) {
            eventItem.getItemDef().fire(this);
            return true;
        }
        return false;
    }

    @Override
    public ObjectList<MenuRow> getRows() {
        return this.items;
    }

    @Override
    public void update() {
    }

    @Override
    public int getCount() {
        return this.items.size();
    }
}
