/*
 * Input stream over a file opened through Connector. At the end of the data it reopens the same
 * URL and reads again, so the file replays in a loop. URLs ending in trk are read only once.
 * openUrl closes the previous stream and handle before opening the next one, and remembers the URL
 * for later reopens.
 */
package gps;

import app.bluetooth2.Connector;
import app.core.AppLog;
import app.core.TextUtils2;
import app.io.DelegatingInputStream;
import app.storage.FileHandle;
import java.io.IOException;
import java.io.InputStream;
import shared.onyx.langjava.StringTable;

/**
 * Stream that reopens its source when the end is reached, unless the source
 * is a .trk file.
 * 
 * @see DelegatingInputStream
 */
class ReconnectingStream extends DelegatingInputStream {

	FileHandle currentSource = null;
	InputStream currentStream = null;
	String currentUrl;
	boolean reconnect = true;

	@Override
	public int read() throws IOException {
		int ch = super.read();
		if (ch < 0 && reconnect) {
			// still nothing read => try reopen
			setDelegate(openUrl(currentUrl));
			ch = super.read();
		}
		return ch;
	}
	
	@Override
	public int read(byte[] b) throws IOException {
	    int r = super.read(b);
	    if (r < 0 && reconnect) {
            // still nothing read => try reopen
            setDelegate(openUrl(currentUrl));
            r = super.read(b);
        }
	    return r;
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
	    // Reads at most 160 bytes through a scratch buffer and sleeps 300 ms per call, which paces
	    // playback; a request for 500 bytes copies at most 160 into b at off.
	    if (len > 160) {
	        len = 160;
	    }
	    byte[] buf = new byte[160];
	    int r = super.read(buf, 0, len);
	    if (r > 0) {
	        System.arraycopy(buf, 0, b, off, r);
	    }
	    try {
	        Thread.sleep(300);
	    } catch (Exception e) {
	    }
	    // Reopens only once per call; if the reopened file is empty too, the call returns -1.
	    if (r < 0 && reconnect) {
	        // still nothing read => try reopen
	        setDelegate(openUrl(currentUrl));
	        r = super.read(buf, 0, len);
	        if (r > 0) {
	            System.arraycopy(buf, 0, b, off, r);
	        }
	    }
	    return r;
	}

	ReconnectingStream(String newUrl) throws IOException {
		reconnect = !newUrl.endsWith("trk");
		setDelegate(openUrl(newUrl));
	}

	private InputStream openUrl(String newUrl) throws IOException {
		if (currentStream != null) {
			currentStream.close();
		}
		if (currentSource != null) {
			currentSource.close();
		}
		currentSource = (FileHandle) Connector.open(newUrl, 1);
		// A missing file closes its handle and throws an IOException naming the URL.
		if (!currentSource.exists()) {
			currentSource.close();
			throw new IOException(TextUtils2.fillTemplate(StringTable.errorFileNotFound, new String[] {newUrl}));
		}
		currentStream = currentSource.openInput();
		currentUrl = newUrl;
		return currentStream;
	}

	@Override
	public void close() {
		// Closes the delegate and then the file handle; failures are only logged.
		try {
			delegate.close();
			currentSource.close();
		} catch (Exception e) {
			AppLog.logErrorLine("close failed!\nError: " + e);
		}
	}


}
