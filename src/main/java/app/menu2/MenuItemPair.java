/*
 * Pairs a row's menu item with the item of the button pressed in that row, passed together as one
 * action subject.
 */
package app.menu2;

public class MenuItemPair{

    private MenuItemDef first;
    private MenuItemDef second;

    public MenuItemPair(MenuItemDef first, MenuItemDef second){
        this.first=first;
        this.second=second;
    }

    public MenuItemDef getSecond(){
        return second;
    }

    public MenuItemDef getFirst(){
        return first;
    }
}
