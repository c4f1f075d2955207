/*
 * Declares a named place, implemented by GeocodeService.GeocodeResult.
 */
package app.service2;

public interface Place {

	String getName();
	
}
