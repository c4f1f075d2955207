/*
 * Pull source of features; nextFeature returns null once none remain.
 */
package app.airspace;

import overlay2.Feature2;
import app.style2.StyleProvider;

public interface FeatureSource {

	Feature2 nextFeature() throws Exception;
	
	StyleProvider getStyles();

}
