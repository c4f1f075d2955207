/*
 * Declares an indexed list of text entries with optional images, each with its own selection
 * state.
 */
package javax.microedition.lcdui;

public interface Choice {
   public void clearItems();

   public boolean isSelected(int index);

   public String getString(int index);

   public int getSelectedIndex();

   public void insert(int index, String text, Image image);

   public int append(String text, Image image);

   public void setSelectedIndex(int index, boolean selected);

   public int size();
}
