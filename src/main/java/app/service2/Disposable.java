/*
 * Declares one dispose method, which ServiceHub calls on its components.
 */
package app.service2;

public interface Disposable {

	void dispose();
	
}
