package app.poi;

import app.core.IndexedList;
import app.core.ObjectList;
import app.geo3.MapSource;
import app.poi.MapObject.FeatureType;

public class PoiSelection {

	private MapSource mapView;

	/** The POIs comprising this selection. */
	private ObjectList<Poi> pois;

	/** The currently selected POI, if any. */
	private Poi selected;

	/** A buffer for temporarily holding pixel coordinates. */
	private int[] pixelBuffer = new int[2];

	/** An empty POI selection. */
	public static final PoiSelection EMPTY = new PoiSelection();

	/**
	 * Creates a new POI selection, containing <i>no</i> POIs.
	 */
	public PoiSelection() {
		pois = new ObjectList<Poi>();
	}

	public PoiSelection(final ObjectList<Poi> pois) {
		this.pois = pois;
	}

	/**
	 * Creates a new POI selection which only contains the specified POI. If the specified POI is {@code null} the selection will be empty.
	 * 
	 * @param poi the specified POI or {@code null}
	 */
	public static PoiSelection of(final Poi poi) {
		final var is = new PoiSelection();
		if (poi != null) {
			is.add(poi);
		}
		return is;
	}

	/**
	 * Creates a new POI selection which contains the specified iterable of POIs.
	 * 
	 * @param pois an iterable of POIs or {@code null}
	 */
	public static PoiSelection ofIterable(final IndexedList<Poi> pois) {
		PoiSelection ret = new PoiSelection();
		if (pois == null) {
			return ret;
		}
		final var it = pois.iterator();
		while (it.hasNext()) {
			ret.add(it.next());
		}
		return ret;
	}

	/**
	 * Adds all the POIs in the specified selection to this one.
	 * <p>
	 * <i>Note: The method does not check if POIs in the specified selection are already in this selection.</i>
	 * 
	 * @param another the POIs to add to this selection
	 */
	public void addAll(final PoiSelection another) {
		// Walks the backing array only up to size, because the slots beyond it are unused
		// capacity.
		final var ii = another.pois.backingArray();
		final var size = another.pois.size();
		for (int i = 0; i < size; i++) {
			add((Poi) ii[i]);
		}
	}

	/**
	 * Adds the specified POI to this selection. Clients are responsible for making sure the selection doesn't
	 * contain that same POI, yet.
	 * 
	 * @param poi the POI to add
	 */
	public void add(final Poi poi) {
		pois.append(poi);
	}

	/**
	 * Returns a copy of this selection.
	 * 
	 * @return a copy of this selection
	 */
	public PoiSelection copy() {
		final PoiSelection ret = new PoiSelection();
		// Copies the list and binding, not the selected POI. The POIs themselves are shared.
		ret.pois = (ObjectList<Poi>) this.pois.clone();
		ret.mapView = mapView;
		return ret;
	}

	/**
	 * Checks if this selection is associated to the specified map view.
	 * 
	 * @param mapView the map view to check association for
	 * @return true if this selection is bound to the specified map view or not bound to any map view; false if it is bound
	 * to another map view.
	 */
	public boolean isBoundTo(MapSource mapView) {
		// An unbound side matches anything. Only two different non-null views give false.
		boolean ret = true;
		if (mapView != null && this.mapView != null) {
			if (mapView != this.mapView) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * This needs the selection to be bound. Pixels go into a shared two-slot buffer, so concurrent
	 * callers would overwrite each other.
	 */
	public void updatePixel(final Poi poi) {
		if (mapView != null && poi != null) {
			mapView.toPixels(poi.getLocation().getCoordinate(), pixelBuffer);
			poi.getLocation().x = pixelBuffer[0];
			poi.getLocation().y = pixelBuffer[1];
		}
	}

	/**
	 * Returns the POIs in this selection.
	 * 
	 * @return the POIs in this selection
	 */
	public ObjectList<Poi> getPois() {
		return pois;
	}

	/**
	 * Returns the POI currently selected from within this selection.
	 * 
	 * @return the currently selected POI or {@code null}
	 */
	public Poi getSelected() {
		return selected;
	}

	/**
	 * Binds this selection to the specified map view.
	 * 
	 * @param mapView the map view to which this selection is bound
	 * @return always true
	 */
	public boolean bindTo(final MapSource mapView) {
		this.mapView = mapView;
		return true;
	}

	/**
	 * Specifies what POI is currently selected.
	 * 
	 * @param selected the currently selected POI or {@code null}
	 * @return this POI selection, to allow for method chaining
	 */
	public PoiSelection withSelected(final Poi selected) {
		this.selected = selected;
		return this;
	}

	/**
	 * The parameter named pois shadows the field. Non-clusters go to the argument, not back into
	 * this selection.
	 */
	public void splitClusters(final PoiSelection pois, final PoiSelection clusters) {
		final var poisArray = this.pois.backingArray();
		final var poisSize = this.pois.size();
		for (int i = 0; i < poisSize; i++) {
			Poi poi = (Poi) poisArray[i];
			if (poi.getType() == FeatureType.CLUSTER) {
				clusters.add(poi);
			} else {
				pois.add(poi);
			}
		}
	}

	@Override
	public String toString() {
		final var poisArray = pois.backingArray();
		final var poisSize = pois.size();
		int poiCount = 0, poiClusterCount = 0, trackCount = 0, noneCount = 0;
		Poi poi;
		for (int i = 0; i < poisSize; i++) {
			poi = (Poi) poisArray[i];
			if (poi.getType() == FeatureType.POI) {
				poiCount++;
			} else if (poi.getType() == FeatureType.CLUSTER) {
				poiClusterCount++;
			} else if (poi.getType() == FeatureType.TRACK) {
				trackCount++;
			} else {
				noneCount++;
			}
		}
		return "poiCount=" + poiCount + " poiClusterCount=" + poiClusterCount + " trackCount=" + trackCount + " noneCount=" + noneCount;
	}
}
