package app.map.listener;

import app.event.KeyedListeners;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * A map that reports its camera position changes and takes the icons its layers show.
 */
public interface PositionListener {
	KeyedListeners<LatLng> getMapPositionChangedEvent();

	void addIcon(String url);
}
