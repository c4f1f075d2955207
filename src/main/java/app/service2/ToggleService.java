/*
 * Declares a service that reports whether it is enabled and can be stopped.
 */
package app.service2;

public interface ToggleService {

	boolean isEnabled();

	void stop();
	
}
