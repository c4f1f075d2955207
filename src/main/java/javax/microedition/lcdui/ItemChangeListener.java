package javax.microedition.lcdui;

/**
 * Told when the current item of an owner changes.
 */
public interface ItemChangeListener {
   public void onCurrentChanged(BaseItem item);
}
