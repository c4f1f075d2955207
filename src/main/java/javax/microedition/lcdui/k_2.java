package javax.microedition.lcdui;

/**
 * Indexed list of text items with images and per-index selection.
 */
public interface k_2 {
   public void clearItems();

   public boolean Y(int index);

   public String getString(int index);

   public int n();

   public void n0(int index, String text, g0_2 image);

   public int o0(String text, g0_2 image);

   public void q(int index, boolean selected);

   public int size();
}
