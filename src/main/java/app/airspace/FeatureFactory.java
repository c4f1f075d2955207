/*
 * Turns caller-supplied data of any type into one feature for createFeature.
 */
package app.airspace;

import overlay2.Feature2;

public interface FeatureFactory {
	Feature2 build(Object data);
}
