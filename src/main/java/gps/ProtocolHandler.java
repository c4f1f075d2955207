/*
 * Turns data from the reader given to setReader into TrackSettings, one block per nextData call.
 */
package gps;

import app.core.MessageException;
import app.track3.TrackSettings;
import java.io.IOException;

/**
 * Implement this for specific protocols.
 */
public interface ProtocolHandler {

		void setReader(GpsReader reader);

		TrackSettings nextData() throws MessageException, IOException, InterruptedException;

}
