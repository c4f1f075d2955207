package app.service2;

import app.core.Releasable;
import app.event.Listener;

import store.DataStream;

public interface Connection extends Readiness, Releasable {

	void fetchFiles ();
	
	boolean isConnected ();
	
	void setListener (Listener listener);
	
	DataStream getStream ();
	
	void rebind ();
	
	void offerInstall ();
	
}
