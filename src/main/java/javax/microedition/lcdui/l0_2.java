package javax.microedition.lcdui;

/**
 * Told when the current item of an owner changes.
 */
public interface l0_2 {
   public void b(i0_2 item);
}
