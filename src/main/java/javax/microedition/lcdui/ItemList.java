package javax.microedition.lcdui;

/**
 * Indexed list of text items with images and per-index selection.
 */
public interface ItemList {
   public void clearItems();

   public boolean isSelected(int index);

   public String getString(int index);

   public int getSelectedIndex();

   public void insertItem(int index, String text, BitmapImage image);

   public int appendItem(String text, BitmapImage image);

   public void setSelected(int index, boolean selected);

   public int size();
}
