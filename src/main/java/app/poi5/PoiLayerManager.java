/*
 * Adds two symbol layers for points of interest to a map style: one fed by a GeoJsonPoiSource with
 * every POI, and one holding only the selected POI with its own icon, both hidden below zoom 10.
 * attach must run first; reset and setSelectedFeature do nothing until it has, and queryPois reads
 * back from the main POI layer by its id.
 */
package app.poi5;

import app.icons.TourDownloader;
import app.map.listener.PositionListener;
import app.poi.Poi;
import app.poi.PoiSelection;
import app.poi4.PoiManager;
import app.tour2.TrackInfo;
import app.geojson.PoiFeatures;
import app.geojson.PoiListParser;
import map.ui.NearestFeatureQuery;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

public class PoiLayerManager {

    private PoiSourceProvider sourceProvider;
    private Style mapboxMap;
    private GeoJsonSource poiSource;
    private SymbolLayer poiLayer;

    private void addPoiLayer(PositionListener map, Style mapbox) {
        GeoJsonPoiSource geoJsonPoiSource = new GeoJsonPoiSource(map, "garlenix-poi-source", PoiManager.getInstance());
        this.sourceProvider = geoJsonPoiSource;
        mapbox.addSource(geoJsonPoiSource.getSource());
        // The layer id must match the one queryPois searches, and the source id the one given to
        // GeoJsonPoiSource.
        this.poiLayer = createSymbolLayer("garlenix-pois", "garlenix-poi-source", PoiFeatures.iconTemplate);
        SymbolLayer symbolLayer = this.poiLayer;
        symbolLayer.setMinZoom(10.0f);
        mapbox.addLayer(symbolLayer);
    }

    private void addSelectedPoiLayer(Style mapbox) {
        this.poiSource = new GeoJsonSource("garlenix-poi-source-selected");
        mapbox.addSource(this.poiSource);
        SymbolLayer clusterLayer = createSymbolLayer("garlenix-pois-selected", "garlenix-poi-source-selected", PoiFeatures.selectedIconTemplate);
        clusterLayer.setMinZoom(10.0f);
        mapbox.addLayer(clusterLayer);
    }

    private static SymbolLayer createSymbolLayer(String layerId, String sourceId, String iconId) {
        SymbolLayer symbolLayer = new SymbolLayer(layerId, sourceId);
        // Icons are anchored at their bottom edge and drawn even when they overlap.
        return symbolLayer.withProperties(PropertyFactory.iconImage(iconId), PropertyFactory.iconSize(Float.valueOf(1.0f)), PropertyFactory.iconAllowOverlap(true), PropertyFactory.iconAnchor("bottom"));
    }

    public static PoiSelection queryPois(MapboxMap map, LatLng latLng) {
        // Asks for the nearest features around the point in the main POI layer, with a radius
        // argument of 15, and parses them into a selection.
        return PoiListParser.parsePois(NearestFeatureQuery.query(map, latLng, 15, "garlenix-pois"));
    }

    public void attach(PositionListener map, Style mapbox) {
        addPoiLayer(map, mapbox);
        addSelectedPoiLayer(mapbox);
        this.mapboxMap = mapbox;
    }

    public void reset() {
        if (this.sourceProvider == null) {
            return;
        }
        this.sourceProvider.reset();
        setSelectedFeature(null);
    }

    public void setSelectedFeature(Poi poi) {
        if (this.poiSource != null) {
            if (poi != null) {
                this.poiSource.setGeoJson(PoiFeatures.toFeature(poi));
                Object tag = poi.getData();
                // Selecting a shown POI whose data is a TrackInfo also prompts its download.
                if (poi.isShown() && (tag instanceof TrackInfo)) {
                    TourDownloader.instance.promptDownload((TrackInfo) tag, false);
                }
            } else {
                // Clearing sets an empty feature collection rather than removing the source.
                this.poiSource.setGeoJson(FeatureCollection.fromFeatures(new Feature[0]));
            }
        }
    }

}
