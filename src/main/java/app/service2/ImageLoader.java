package app.service2;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public interface ImageLoader {
	
	void fetch (ResultListener listener, String id) throws IOException;
	void fetchAsync (ResultListener listener, String id);
	Image createImage (String id, int color);
	
}
