/*
 * Defines a source that supplies an array of Element objects on request.
 */
package app.maps2;

import app.core.Element;

public interface ElementProvider {

	Element[] getElements();

}
