/*
 * One list of menu rows whose rows can be added, cleared, re-checked by refresh and redrawn by
 * update.
 */
package app.menu2;

import app.core.ObjectList;

public interface MenuContainer{

    public void refresh();
    public MenuRow addRow(MenuItemDef item, boolean update);
    public void clear();
    public ObjectList<MenuRow> getRows();
    public void update();
    public int getCount();
}
