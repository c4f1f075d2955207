package app.service2;

import java.io.IOException;

import javax.microedition.lcdui.BitmapImage;

public interface ImageLoader {
	
	void fetch (ResultListener listener, String id) throws IOException;
	void fetchAsync (ResultListener listener, String id);
	BitmapImage createImage (String id, int color);
	
}
