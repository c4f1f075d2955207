/*
 * Called for each row added through a decorated container, before it is drawn.
 */
package app.menu2;

public interface RowListener{

    public void onRowCreated(MenuItemDef item, MenuRow row);
}
