/*
 * Declares photo taking and image picking that report to a ResultListener, and image creation with
 * a maximum size.
 */
package app.service2;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public interface ImageLoader {
	
	void takePhoto (ResultListener listener, String folder) throws IOException;
	void pickImage (ResultListener listener, String folder);
	Image createImage (String path, int maxSize);
	
}
