/*
 * One entry of a menu container, holding its item, checked flag, graphic and sub-items.
 */
package app.menu2;

import app.ui.ListItemData;

public interface MenuRow{

    public boolean isChecked();
    public void setChecked(boolean checked);
    public ListItemData getGraphic();
    public MenuItemDef getItemDef();
    public void addChild(MenuItemDef subItem);
}
