/*
 * Callback a menu entry runs when chosen; the subject is whatever the caller passes.
 */
package app.menu2;

public interface ItemListener{

    public void onAction(Object subject);
}
