/*
 * Describes one menu entry: name, icon description, title, action, optional checker and style.
 * Menu views read it to build rows and run its action when chosen, updateChecked syncs a row's
 * checked state from the checker, and getOrCreateCommand lazily wraps the same action as a plugin
 * command. Setters return the instance so definitions can be chained.
 */
package app.menu2;

import app.core.AppLog;
import app.core.MenuItem2;
import app.core.Plugin;
import ui.menu.AbstractMenuCommand;
import ui.menu.CommandCategory;
import ui.menu.CommandContext;

public class MenuItemDef{

    private ItemListener action;
    private String name;
    private String description;
    private String title;
    private Checker checker;
    private CommandCategory style=CommandCategory.NORMAL;
    private MenuItem2 source;
    private Plugin command;
    private Object data;

    /**
     * The second argument is stored as the description, which the menu views pass to the icon
     * loader.
     */
    public MenuItemDef(String name, String icon, ItemListener action){
        this.name=name;
        this.description=icon;
        this.action=action;
    }

    /**
     * Name and icon come from the source item, and the source's description becomes the title.
     */
    public MenuItemDef(MenuItem2 p, ItemListener action){
        this(p.getName(), p.getIcon(), action);
        setTitle(p.getDescription());
        this.source=p;
    }

    public void fire(Object subject){
        if(action!=null){
            action.onAction(subject);
        }
    }

    /**
     * Built once and cached, so later calls return the first command even if p differs. If no
     * command exists yet and p is null, null is returned. The command passes this definition to
     * the action, not the context.
     */
    public Plugin getOrCreateCommand(MenuItem2 p){
        if(command==null && p!=null){
            final MenuItemDef item=this;
            command=new AbstractMenuCommand(p, style){


                @Override
                public Object execute(CommandContext env, Plugin source){
                    if(item.getAction() !=null){
                        item.getAction().onAction(item);
                    }
                    return null;
                }

            };
        }
        return this.command;
    }

    public ItemListener getAction(){
        return action;
    }

    public String getTitle(){
        return title;
    }

    public MenuItem2 getSource(){
        return source;
    }

    public Checker getChecker(){
        return checker;
    }


    public String getDescription(){
        return description;
    }

    public Object getData(){
        return data;
    }

    public String getName(){
        return name;
    }

    /**
     * Returns true only when the checker's result differs from the row's state, so callers can
     * skip redraws. Without a checker, or if check throws, the row is left as it was and false is
     * returned.
     */
    public boolean updateChecked(MenuRow row){
        if(getChecker()!=null){
            try{
                final boolean value=getChecker().check();
                final boolean changed=value!=row.isChecked();
                row.setChecked(value);
                return changed;
            } catch(Exception ex){
                AppLog.logErrorTrace("Hidden check for item \""+this+"\" failed!", ex);
            }
        }

        return false;
    }

    public MenuItemDef setAction(ItemListener action){
        this.action=action;
        return this;
    }
    public MenuItemDef setTitle(String title){
        this.title=title;
        return this;
    }

    public MenuItemDef setChecker(Checker checker){
        this.checker=checker;
        return this;
    }

    public MenuItemDef setStyle(CommandCategory style){
        this.style=style;
        return this;
    }

    public MenuItemDef setData(Object data){
        this.data=data;
        return this;
    }


    @Override
    public String toString(){
        return "MenuItemDef("+getName()+")";
    }


}
