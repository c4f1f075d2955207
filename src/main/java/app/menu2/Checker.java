package app.menu2;

/**
 * Decides the checked state of a menu row; MenuItemDef.updateChecked asks it each time the menu
 * is refreshed and sets the row's checked flag to the answer.
 */
public interface Checker{

    /**
     * Returns the current state, read afresh on every call.
     */
    public boolean check();
}
