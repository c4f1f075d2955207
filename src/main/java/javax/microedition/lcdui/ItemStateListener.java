/*
 * Callback contract that is told which Item changed its state.
 */
package javax.microedition.lcdui;

public interface ItemStateListener {
   public void itemStateChanged(Item item);
}
