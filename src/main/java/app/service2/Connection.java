/*
 * Declares a releasable connection with readiness, file fetching, an event listener, an address
 * book, rebinding and an install offer.
 */
package app.service2;

import app.core.Releasable;
import app.event.Listener;

import store.AddressBook;

public interface Connection extends Readiness, Releasable {

	void fetchFiles ();
	
	boolean isConnected ();
	
	void setListener (Listener listener);
	
	AddressBook getAddressBook ();
	
	void rebind ();
	
	void offerInstall ();
	
}
