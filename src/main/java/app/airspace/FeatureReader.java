/*
 * Drains feature sources into one list by calling nextFeature until it returns null. A null
 * container is replaced by a new list. readAllFrom fills one shared container from each source in
 * array order, so features keep source order.
 */
package app.airspace;

import app.core.ObjectList;
import overlay2.Feature2;

public class FeatureReader {
	public static ObjectList<Feature2> readAll(FeatureSource source,
			ObjectList<Feature2> container) throws Exception {
		if (container == null) {
			container = new ObjectList();
		}

		for (;;) {
			Feature2 feature = source.nextFeature();

			if (feature == null) {
				break;
			}

			container.append(feature);
		}

		return container;
	}

	public static ObjectList<Feature2> readAllFrom(FeatureSource[] sources,
			ObjectList<Feature2> container) throws Exception {
		if (container == null) {
			container = new ObjectList();
		}

		for (int i = 0; i < sources.length; i++) {
			readAll(sources[i], container);
		}

		return container;
	}
}
