/*
 * Declares one no-argument method, refresh, for implementers to define.
 */
package javax.microedition.lcdui;

public interface Repaintable {
	public void refresh();
}
