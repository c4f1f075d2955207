/*
 * Declares a session that can be started, stopped and released.
 */
package app.service2;

public interface Session {
	
	void release ();
	
	void start ();
	
	void stop ();
		
}
