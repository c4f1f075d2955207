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
	private static final PropertyValue lineColorPrimary = PropertyFactory.j(MapSymbols.trackColor[0]);
	private static final PropertyValue lineColorSecondary = PropertyFactory.j(MapSymbols.spurColor[0]);
	private static final PropertyValue visibleProperty = new PropertyValue<>("visibility", "visible");
	private static final PropertyValue hiddenProperty = new PropertyValue<>("visibility", "none");
	/**
	 * Every id gets the name appended, so each instance needs a distinct name or its sources and
	 * layers would collide in the map style.
	 */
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

		// The track line and the last-point line start in the primary color; updateTrack switches
		// the track line later.
		PropertyValue trackColor = lineColorPrimary;

		trackLine = createTrackLine(trackName, trackSourceId, trackColor, MapSymbols.penSize);
		// The half pen size is halved again inside createLastPointLine, so this line is a quarter
		// of the pen size wide.
		lastPointLine = createLastPointLine(lastPointLayerId, lastPointSourceId, trackColor, MapSymbols.penSize / 2);
		boundingCircle = createBoundingCircle(boundingLayerId, boundingSourceId);
		// The direction arrows and edit circles read the track source, so they follow whatever
		// updateTrack pushes there.
		directionSymbol = createDirectionSymbol(directionLayerId, trackSourceId);
		editCircle = createEditCircle(editLayerId, trackSourceId);
	}

	private static SymbolLayer createDirectionSymbol(String layerId, String trackSourceId) {
		return new SymbolLayer(layerId, trackSourceId)
				.i(PropertyFactory.g("start.svg"),
						PropertyFactory.h(0.6f), PropertyFactory.e(true), PropertyFactory.n("line"),
						PropertyFactory.f("center"));
	}

	private static LineLayer createLastPointLine(String layerId, String lastPointSourceId, PropertyValue trackColor, int lineSize) {
		Float[] dashPattern = {1.5f, 2.0f};
		return new LineLayer(layerId, lastPointSourceId)
				.i(trackColor
						, PropertyFactory.i("round")
						, PropertyFactory.l("round")
						, PropertyFactory.k(dashPattern)
						, PropertyFactory.m(lineSize / 2f));
	}

	private static CircleLayer createEditCircle(String layerId, String trackSourceId) {
		return new CircleLayer(layerId, trackSourceId)
				.i(PropertyFactory.a(-1),
						PropertyFactory.b(MapSymbols.penSize / 6f));
	}

	private static LineLayer createTrackLine(String layerId, String sourceId, PropertyValue trackColor, int lineSize) {
		return new LineLayer(layerId, sourceId)
				.i(trackColor
						, PropertyFactory.m(lineSize / 2f)
				);
	}

	private static CircleLayer createBoundingCircle(String layerId, String sourceId) {
		return new CircleLayer(layerId, sourceId)
				.i(PropertyFactory.a(-1),
						PropertyFactory.b(MapSymbols.penSize / 4f),
						PropertyFactory.d(1.0f),
						PropertyFactory.c(MapSymbols.pointColor));
	}

	/**
	 * Only tracks at their point limit are affected; mode 0 or the background-deactivation key
	 * always hides the layers, mode 1 hides them only if visible, and any preference failure
	 * leaves visibility unchanged.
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
	 * Sources are added before the layers that reference them.
	 */
	public void addToMap(Style map) {
		if(trackSource != null) {
			map.g(trackSource);
		}
		if(boundingSource != null) {
			map.g(boundingSource);
		}
		if(lastPointSource != null) {
			map.g(lastPointSource);
		}
		if(trackLine != null) {
			map.c(trackLine);
		}
		if(boundingCircle != null) {
			map.c(boundingCircle);
		}
		if(editCircle != null) {
			map.c(editCircle);
		}
		// The icon is registered under the same name the direction symbol uses, before the layer
		// is added; if loading fails the layer is still added without it.
		if(directionSymbol != null) {
			// Load and add the plain icon to the map style
			Image bm = IconLoader.loadIconPlain("start.svg");
			if(bm != null) {
				map.a("start.svg", bm.bitmap);
			}
			map.c(directionSymbol);
		}
		if(lastPointLine != null) {
			map.c(lastPointLine);
		}
	}

	public boolean isTrackVisible() {
		// Compares by reference, so only the shared visibleProperty instance counts as visible.
		return trackLine != null && trackLine.e() == visibleProperty;
	}

	public void updateLastPointSegment(Coordinate from, Coordinate to) {
		if(lastPointLine != null) {
			if(from != null && to != null) {
				Feature segment = TrackFeatures.toSegmentLine(from, to);
				lastPointSource.a(segment);
			}
		}
	}

	public void updateBounding(Track track, Coordinate selected) {
		if(boundingCircle != null && track != null) {
			boundingSource.b(TrackFeatures.toFeatureCollection(track, selected));
		}
	}

	public void updateTrack(Track track) {
		if(trackLine != null) {
			if(track != null) {
				Feature trackPoints = TrackFeatures.toTrackLine(track);
				trackSource.a(trackPoints);
				// Passing null drops any selected-point marker when the track itself changes.
				boundingSource.b(TrackFeatures.toFeatureCollection(track, null));
				// Stopped or full tracks are drawn in the secondary color.
				if(track.isStopped() || track.hasMaxPoints()) {
					trackLine.h(lineColorSecondary);
				} else {
					trackLine.h(lineColorPrimary);
				}
				trackLine.h(visibleProperty);
				boundingCircle.h(visibleProperty);
				// Edit mode shows edit circles and the dashed last-point segment instead of
				// direction arrows.
				if(track.unfiltered) {
					editCircle.h(visibleProperty);
					lastPointLine.h(visibleProperty);
					directionSymbol.h(hiddenProperty);
				} else {
					editCircle.h(hiddenProperty);
					lastPointLine.h(hiddenProperty);
					directionSymbol.h(visibleProperty);
				}
			} else {
				trackLine.h(hiddenProperty);
				boundingCircle.h(hiddenProperty);
				directionSymbol.h(hiddenProperty);
				lastPointLine.h(hiddenProperty);
				editCircle.h(hiddenProperty);
			}
			// Runs after visibility is set so the auto track mode preference can override it.
			applyAutoTrackMode(track);
		}
	}

	/**
	 * Assumes all layers were created; unlike updateTrack it has no null guards.
	 */
	public void setTrackVisible(boolean visible) {
		PropertyValue visibilityProperty = visible ? visibleProperty : hiddenProperty;
		trackLine.h(visibilityProperty);
		boundingCircle.h(visibilityProperty);
		directionSymbol.h(visibilityProperty);
		lastPointLine.h(visibilityProperty);
		editCircle.h(visibilityProperty);
	}

	public void setEditMode(boolean locked) {
		if(locked) {
			editCircle.h(visibleProperty);
			lastPointLine.h(visibleProperty);
			directionSymbol.h(hiddenProperty);
		} else {
			editCircle.h(hiddenProperty);
			lastPointLine.h(hiddenProperty);
			directionSymbol.h(visibleProperty);
		}
	}
}
