/*
 * A GPS data source with a live flag, a raw stream, line reading and close.
 */
package gps;

import app.core2.StringSerializable;
import java.io.IOException;
import java.io.InputStream;

public interface GpsReader extends StringSerializable {


    boolean isLive();
    InputStream getInputStream() ;
    void close();
	String readLine() throws IOException;

}
