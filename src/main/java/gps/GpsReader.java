package gps;

import app.core2.TextSink;
import java.io.IOException;
import java.io.InputStream;

public interface GpsReader extends TextSink {


    boolean isLive();
    InputStream getInputStream() ;
    void close();
	String readLine() throws IOException;

}
