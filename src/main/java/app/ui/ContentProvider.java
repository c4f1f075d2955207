package app.ui;

import javax.microedition.lcdui.Image;

/**
 * An object that provides an image as output.
 */
public interface ContentProvider {

	/**
	 * Source of an image, with a switch for interaction.
	 */
	void setInteractive(boolean value);

	Image getContent();
	
}
