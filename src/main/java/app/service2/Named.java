/*
 * Declares one getName method, the form heart-rate states take.
 */
package app.service2;

public interface Named {

	public String getName();
	
}
