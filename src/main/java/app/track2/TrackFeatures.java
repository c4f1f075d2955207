/*
 * Turns a Track and chosen coordinates into GeoJSON features for the map layers. It builds a line
 * through the model's points, point markers for labelled marker points and a selection, and a
 * two-point segment. A stopped track with a pending point changes both the line, which gains that
 * point at its end, and the markers, which shrink to its endpoints.
 */
package app.track2;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;

import java.util.ArrayList;
import java.util.List;

import app.geo2.Coordinate;

import app.track3.Track;
import app.track3.TagList;
import app.track3.TrackPoint;

import app.geojson.GeoPoints;

public class TrackFeatures {

	public static Feature toTrackLine(Track track) {
		List<Point> points = new ArrayList<>();
		for(TrackPoint point : track.model.points)
			points.add(GeoPoints.toPoint(point));
		if(track.isStopped()) {
			TrackPoint pendingPoint = track.getPendingPoint();
			if(pendingPoint != null)
				points.add(GeoPoints.toPoint(pendingPoint));
		}
		return Feature.fromGeometry(LineString.fromLngLats(points));
	}

	/**
	 * For a stopped track with a pending point, only the first point and the pending point are
	 * returned, and marker points and the selection are skipped. Otherwise each marker point that
	 * has tags becomes a feature titled "S" if its label starts with S and "E" if not, and the
	 * selected coordinate is added with title "P".
	 */
	public static FeatureCollection toFeatureCollection(Track track, Coordinate selected) {
		List<Feature> features = new ArrayList<>();
		if(track.isStopped()) {
			TrackPoint last = track.getPendingPoint();
			TrackPoint first = track.getFirstPoint();
			if(last != null) {
				if(first != null)
					features.add(Feature.fromGeometry(GeoPoints.toPoint(first)));
				features.add(Feature.fromGeometry(GeoPoints.toPoint(last)));
				return FeatureCollection.fromFeatures(features);
			}
		}
		for(TrackPoint periodicPoint : track.model.markerPoints) {
			TagList tags = periodicPoint.getExtra();
			if(tags != null) {
				String text = tags.getLabelText();
				Feature bounding = Feature.fromGeometry(GeoPoints.toPoint(periodicPoint));
				bounding.addStringProperty("title", text.startsWith("S") ? "S" : "E");
				features.add(bounding);
			}

		}
		if(selected != null) {
			Feature singlePoint = Feature.fromGeometry(GeoPoints.toPoint(selected));
			singlePoint.addStringProperty("title", "P");
			features.add(singlePoint);
		}
		return FeatureCollection.fromFeatures(features);
	}

	/**
	 * Builds a straight line with exactly two vertices, from and then to.
	 */
	public static Feature toSegmentLine(Coordinate from, Coordinate to) {
		List<Point> points = new ArrayList<>();
		points.add(GeoPoints.toPoint(from));
		points.add(GeoPoints.toPoint(to));
		return Feature.fromGeometry(LineString.fromLngLats(points));
	}
}
