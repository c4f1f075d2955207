/*
 * Declares a yes-or-no test deciding whether a map descriptor is accepted.
 */
package app.maps2;

import app.atlas.MapDescriptor2;

public interface MapFilter {

	boolean accepts(MapDescriptor2 map);

}
