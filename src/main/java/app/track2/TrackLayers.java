/*
 * Owns one named set of map sources and layers for a track: the line, marker circles, direction
 * icons, circles on the vertices for editing, and a dashed preview segment. The constructor
 * appends the name to every id so several sets can share one style. addToMap must run before
 * pushed data shows. updateTrack rewrites the sources and chooses colour and visibility;
 * setEditMode and setTrackVisible switch groups of layers.
 */
package app.track2;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import app.core2.IconLoader;
import app.core2.AppRoot;

import javax.microedition.lcdui.Image;

import app.geo2.Coordinate;

import app.track3.Track;

import app.map4.MapSymbols;

public class TrackLayers {
	private String trackName;
	private GeoJsonSource trackSource;
	private LineLayer trackLine;
	/**
	 * Each id prefix is completed with the set's name in the constructor, for example
	 * "track-source-track".
	 */
	private String trackSourceId = "track-source-";
	private String boundingLayerId = "bounding-";
	private String boundingSourceId = "bounding-source-";
	private GeoJsonSource boundingSource;
	private CircleLayer boundingCircle;
	private String directionLayerId = "track-direction-";
	private SymbolLayer directionSymbol;
	private String editLayerId = "track-edit-";
	private CircleLayer editCircle;
	private String lastPointLayerId = "lastPoint-";
	private String lastPointSourceId = "lastPoint-source-";
	private GeoJsonSource lastPointSource;
	private LineLayer lastPointLine;
	/**
	 * Primary colour for a track in progress, secondary for a stopped or full track; both are
	 * shared by all instances.
	 */
	private static final PropertyValue lineColorPrimary = PropertyFactory.lineColor(MapSymbols.trackColor[0]);
	private static final PropertyValue lineColorSecondary = PropertyFactory.lineColor(MapSymbols.spurColor[0]);
	/**
	 * Shared instances; isTrackVisible compares against visibleProperty by reference.
	 */
	private static final PropertyValue visibleProperty = new PropertyValue<>("visibility", "visible");
	private static final PropertyValue hiddenProperty = new PropertyValue<>("visibility", "none");
	public TrackLayers(String name) {
		trackName = name;
		trackSourceId += name;
		boundingLayerId += name;
		boundingSourceId += name;
		directionLayerId += name;
		editLayerId += name;
		lastPointLayerId += name;
		lastPointSourceId += name;

		trackSource = new GeoJsonSource(trackSourceId);
		boundingSource = new GeoJsonSource(boundingSourceId);
		lastPointSource = new GeoJsonSource(lastPointSourceId);

		PropertyValue trackColor = lineColorPrimary;

		// The line width is penSize / 2f, so a pen size of 8 gives 4.
		trackLine = createTrackLine(trackName, trackSourceId, trackColor, MapSymbols.penSize);
		// Half the pen size is passed and halved again in createLastPointLine; the first halving
		// is integer division, so a pen size of 7 gives 3 and then 1.5.
		lastPointLine = createLastPointLine(lastPointLayerId, lastPointSourceId, trackColor, MapSymbols.penSize / 2);
		boundingCircle = createBoundingCircle(boundingLayerId, boundingSourceId);
		// The direction icons and edit circles read the track source, so they follow the track
		// line's vertices.
		directionSymbol = createDirectionSymbol(directionLayerId, trackSourceId);
		editCircle = createEditCircle(editLayerId, trackSourceId);
	}

	private static SymbolLayer createDirectionSymbol(String layerId, String trackSourceId) {
		// Line placement repeats the icon along the track. The icon name must match the image
		// registered in addToMap.
		return new SymbolLayer(layerId, trackSourceId)
				.withProperties(PropertyFactory.iconImage("start.svg"),
						PropertyFactory.iconSize(0.6f), PropertyFactory.iconAllowOverlap(true), PropertyFactory.symbolPlacement("line"),
						PropertyFactory.iconAnchor("center"));
	}

	private static LineLayer createLastPointLine(String layerId, String lastPointSourceId, PropertyValue trackColor, int lineSize) {
		Float[] dashPattern = {1.5f, 2.0f};
		return new LineLayer(layerId, lastPointSourceId)
				.withProperties(trackColor
						, PropertyFactory.lineCap("round")
						, PropertyFactory.lineJoin("round")
						, PropertyFactory.lineDasharray(dashPattern)
						, PropertyFactory.lineWidth(lineSize / 2f));
	}

	private static CircleLayer createEditCircle(String layerId, String trackSourceId) {
		return new CircleLayer(layerId, trackSourceId)
				.withProperties(PropertyFactory.circleColor(-1),
						PropertyFactory.circleRadius(MapSymbols.penSize / 6f));
	}

	private static LineLayer createTrackLine(String layerId, String sourceId, PropertyValue trackColor, int lineSize) {
		return new LineLayer(layerId, sourceId)
				.withProperties(trackColor
						, PropertyFactory.lineWidth(lineSize / 2f)
				);
	}

	private static CircleLayer createBoundingCircle(String layerId, String sourceId) {
		return new CircleLayer(layerId, sourceId)
				.withProperties(PropertyFactory.circleColor(-1),
						PropertyFactory.circleRadius(MapSymbols.penSize / 4f),
						PropertyFactory.circleStrokeWidth(1.0f),
						PropertyFactory.circleStrokeColor(MapSymbols.pointColor));
	}

	/**
	 * Acts only when the track has reached its maximum points. Mode 0, or the
	 * background-deactivate key, hides every layer. Mode 1 hides them if the line is visible.
	 * Other modes change nothing, and a failing settings read leaves visibility unchanged.
	 */
	private void applyAutoTrackMode(Track track) {
		if(track != null && track.hasMaxPoints()) {
			try {
				boolean deactivateBackground = AppRoot.getInstance().hasKey("gps deactivate background");
				int mode = AppRoot.getInstance().getInt("auto track mode");
				if(mode == 0 || deactivateBackground) {
					setTrackVisible(false);
				} else if(mode == 1) {
					if(isTrackVisible()) {
						setTrackVisible(false);
					}
				}
			} catch(Exception ignored) {}
		}
	}

	/**
	 * Sources go in before the layers that name them by id. Later layers draw on top, so the
	 * preview segment ends up above all the others.
	 */
	public void addToMap(Style map) {
		if(trackSource != null) {
			map.addSource(trackSource);
		}
		if(boundingSource != null) {
			map.addSource(boundingSource);
		}
		if(lastPointSource != null) {
			map.addSource(lastPointSource);
		}
		if(trackLine != null) {
			map.addLayer(trackLine);
		}
		if(boundingCircle != null) {
			map.addLayer(boundingCircle);
		}
		if(editCircle != null) {
			map.addLayer(editCircle);
		}
		if(directionSymbol != null) {
			// Load and add the plain icon to the map style
			Image bm = IconLoader.loadIconPlain("start.svg");
			if(bm != null) {
				map.addImage("start.svg", bm.bitmap);
			}
			map.addLayer(directionSymbol);
		}
		if(lastPointLine != null) {
			map.addLayer(lastPointLine);
		}
	}

	public boolean isTrackVisible() {
		return trackLine != null && trackLine.getVisibility() == visibleProperty;
	}

	public void updateLastPointSegment(Coordinate from, Coordinate to) {
		if(lastPointLine != null) {
			// A null endpoint leaves the previous segment in place.
			if(from != null && to != null) {
				Feature segment = TrackFeatures.toSegmentLine(from, to);
				lastPointSource.setGeoJson(segment);
			}
		}
	}

	public void updateBounding(Track track, Coordinate selected) {
		if(boundingCircle != null && track != null) {
			boundingSource.setGeoJson(TrackFeatures.toFeatureCollection(track, selected));
		}
	}

	public void updateTrack(Track track) {
		if(trackLine != null) {
			if(track != null) {
				Feature trackPoints = TrackFeatures.toTrackLine(track);
				trackSource.setGeoJson(trackPoints);
				// Markers are rebuilt with no selection, clearing any earlier selected point.
				boundingSource.setGeoJson(TrackFeatures.toFeatureCollection(track, null));
				if(track.isStopped() || track.hasMaxPoints()) {
					trackLine.setProperties(lineColorSecondary);
				} else {
					trackLine.setProperties(lineColorPrimary);
				}
				trackLine.setProperties(visibleProperty);
				boundingCircle.setProperties(visibleProperty);
				// These three visibilities match setEditMode for the track's current unfiltered
				// flag.
				if(track.unfiltered) {
					editCircle.setProperties(visibleProperty);
					lastPointLine.setProperties(visibleProperty);
					directionSymbol.setProperties(hiddenProperty);
				} else {
					editCircle.setProperties(hiddenProperty);
					lastPointLine.setProperties(hiddenProperty);
					directionSymbol.setProperties(visibleProperty);
				}
			} else {
				trackLine.setProperties(hiddenProperty);
				boundingCircle.setProperties(hiddenProperty);
				directionSymbol.setProperties(hiddenProperty);
				lastPointLine.setProperties(hiddenProperty);
				editCircle.setProperties(hiddenProperty);
			}
			// Runs after the layers are shown, so a full track may be hidden again at once.
			applyAutoTrackMode(track);
		}
	}

	public void setTrackVisible(boolean visible) {
		PropertyValue visibilityProperty = visible ? visibleProperty : hiddenProperty;
		trackLine.setProperties(visibilityProperty);
		boundingCircle.setProperties(visibilityProperty);
		directionSymbol.setProperties(visibilityProperty);
		lastPointLine.setProperties(visibilityProperty);
		editCircle.setProperties(visibilityProperty);
	}

	/**
	 * True shows the edit circles and preview segment and hides the direction icons; the track
	 * line and markers keep their visibility.
	 */
	public void setEditMode(boolean locked) {
		if(locked) {
			editCircle.setProperties(visibleProperty);
			lastPointLine.setProperties(visibleProperty);
			directionSymbol.setProperties(hiddenProperty);
		} else {
			editCircle.setProperties(hiddenProperty);
			lastPointLine.setProperties(hiddenProperty);
			directionSymbol.setProperties(visibleProperty);
		}
	}
}
