/*
 * Declares one isReady check, extended by Connection and MessageSender.
 */
package app.service2;

public interface Readiness {

	boolean isReady ();
	
}
