/*
 * Callback receiving the chosen Command and the Item reporting it.
 */
package javax.microedition.lcdui;

public interface ItemSelectListener {
   public void onItemSelected(Command item, Item owner);
}
