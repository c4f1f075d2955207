/*
 * A named GPS source that creates its reader on request.
 */
package gps;

import java.io.IOException;

public interface Moniker {
	public GpsReader createReader() throws IOException;
	public String getName();
}
