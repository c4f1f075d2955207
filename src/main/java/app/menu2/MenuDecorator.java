/*
 * Wraps a menu container so that each added row is reported to a row listener before the list is
 * redrawn. All other calls pass straight through to the wrapped container.
 */
package app.menu2;

import app.core.ObjectList;

public class MenuDecorator{

    public static MenuContainer wrap(final MenuContainer container, final RowListener listener){
        return new MenuContainer(){

            public void refresh(){
                container.refresh();
            }

            public MenuRow addRow(MenuItemDef item, boolean update){
                // Adds without updating so the listener can change the row, for example by adding
                // children, before the single update below draws it.
                final MenuRow ret=container.addRow(item, false);
                if(listener!=null){
                    listener.onRowCreated(item, ret);
                }
                if(update){
                    container.update();
                }
                return ret;
            }

            public void clear(){
                container.clear();
            }

            public ObjectList<MenuRow> getRows(){
                return container.getRows();
            }

            public void update(){
                container.update();
            }

            public int getCount(){
                return container.getCount();
            }
        };
    }
}
