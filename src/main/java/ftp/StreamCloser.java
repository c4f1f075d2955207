package ftp;

import app.io.LineReader;

import java.io.IOException;
import java.io.Writer;

/**
 * Closes the control-connection streams at the end of a session. A stream that was never opened
 * (null) is skipped, and a failing close is ignored, so the rest of the clean-up still runs.
 */
public class StreamCloser {


    public static void closeReader(LineReader reader) {
        if (reader != null) {
            try {
                reader.close();
            }
            catch (IOException e) {
                // the client side is gone already; nothing left to release
            }
        }
    }


    public static void closeWriter(Writer writer) {
        if (writer != null) {
            try {
                writer.close();
            }
            catch (IOException e) {
                // the client side is gone already; nothing left to release
            }
        }
    }

}
