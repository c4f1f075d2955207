/*
 * Menu screen that takes pointer input, where each added item gets its own container of rows.
 */
package app.menu2;

public interface MenuPage extends PointerListener{

    public void setTitle(String title);
    public boolean isActive();
    public MenuContainer addItem(MenuItemDef item);
    public boolean isEnabled();
    public void setEnabled(boolean enabled);
}
