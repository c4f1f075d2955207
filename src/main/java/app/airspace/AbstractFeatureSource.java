/*
 * Base for feature sources that keeps the style provider returned by getStyles. Subclasses get two
 * helpers: createFeature uses a per-type factory from the loaders map when that map holds an entry
 * for the type, otherwise the caller's default factory.
 */
package app.airspace;

import java.util.HashMap;

import app.geo2.Coordinate;
import app.geo2.MapMarker;
import overlay2.Feature2;
import app.style2.StyleProvider;

public abstract class AbstractFeatureSource implements FeatureSource {
	private HashMap<Class, FeatureFactory> loaders;
	private StyleProvider styles;

	public AbstractFeatureSource(StyleProvider styles) {
		this.styles = styles;
	}

	@Override
	public StyleProvider getStyles() {
		return styles;
	}
	
	protected Feature2 createFeature(Class type, FeatureFactory defaultLoader,
			Object loader_data) {
		FeatureFactory loader = defaultLoader;
		if (loaders != null) {
			FeatureFactory cloader = loaders.get(type);
			if (cloader != null) {
				loader = cloader;
			}
		}
		return loader.build(loader_data);
	}

	protected MapMarker createShape(Feature2 feature, int npoints,
			boolean is_point, double lat, double lon, double radius) {
		// Only lat, lon and radius reach the marker, and radius is narrowed to float as the
		// coordinate's third value.
		return new MapMarker(new Coordinate(lat, lon, (float) radius));
	}

}
