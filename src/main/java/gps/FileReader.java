package gps;

import java.io.IOException;
import java.io.InputStream;
import lombok.SneakyThrows;

/**
 * Reads GPS data from a file through a {@link ReconnectingStream}.
 */

public class FileReader implements GpsReader {

	/**
	 * The path of this connection.
	 */
	private String fileName;
	/**
	 * The input stream of the file.
	 */
	private InputStream stream = null;

	public FileReader(String fileName) throws IOException {
		super();
		this.fileName = fileName;
		setSource(fileName);
	}
	@Override
	public boolean isLive() {
		return false;
	}




	@Override
	public void setSource(String source) throws IOException {
		// The stream reopens the file at its end unless the name ends in "trk".
		stream = new ReconnectingStream(source);
	}
	@Override
	public InputStream getInputStream() {
		return stream;
	}
	@Override
	@SneakyThrows
	public void close() {
		stream.close();
	}

	@Override
	public String readLine() {
		// Always null; data is read through getInputStream instead.
		return null;
	}
	@Override
	public String toString() {
		return fileName;
	}
}
