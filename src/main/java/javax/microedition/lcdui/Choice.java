package javax.microedition.lcdui;

/**
 * Indexed list of text items with images and per-index selection.
 */
public interface Choice {
   public void clearItems();

   public boolean Y(int index);

   public String getString(int index);

   public int n();

   public void n0(int index, String text, Image image);

   public int o0(String text, Image image);

   public void q(int index, boolean selected);

   public int size();
}
