package app.service2;

import java.io.IOException;

import javax.microedition.lcdui.g0_2;

public interface ImageLoader {
	
	void fetch (ResultListener listener, String id) throws IOException;
	void fetchAsync (ResultListener listener, String id);
	g0_2 createImage (String id, int color);
	
}
