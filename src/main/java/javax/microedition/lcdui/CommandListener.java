/*
 * Callback that receives the activated command together with the displayable it came from.
 */
package javax.microedition.lcdui;

public interface CommandListener {
	void commandAction(Command action, Displayable source);
}
