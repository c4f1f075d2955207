package app.service2;

import app.event.Listener;
import app.stream.DataStream;

public interface Connection extends Readiness {

	void connect ();
	
	boolean isConnected ();
	
	void setListener (Listener listener);
	
	DataStream getStream ();
	
	void disconnect ();
	
	void reset ();
	
}
