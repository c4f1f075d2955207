// Stands in for the routing server (routing/route below the program's base URL) and the reverse
// geocoder (the maps/api/geocode/xml host of app.service2.GeocodeService): a plain stand-in with no
// road network; routes and place names are computed from the request and a place list in the data folder.
package server;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * <ul>
 * <li>{@code GET routing/route?point=LAT,LON&point=LAT,LON[&locale=..][&vehicle=..]}
 * (app.track4.OnlineRouteProvider): one path, the straight line from the first to the last point
 * in {@link #STEPS} equal steps, as an encoded polyline (precision 5) in {@code paths[0].points},
 * with two instructions: start (sign -2) at the first coordinate and arrival (sign -1) at the last.</li>
 * <li>{@code GET maps/api/geocode/xml?latlng=LAT,LON} (app.service2.GeocodeService): the places of
 * {@code places.csv} ({@code name;country code;latitude;longitude} a line) within {@link #RADIUS_KM}
 * of the position, nearest first, as geocoder XML ({@code result}: {@code formatted_address}, the
 * country {@code address_component}, {@code geometry/location/lat,lng}); {@code ?address=NAME}: the
 * places whose name holds NAME. No place: status ZERO_RESULTS.</li>
 * </ul>
 */
class RouteGeocodeService {

	static final int STEPS = 4;
	static final double RADIUS_KM = 50;

	private final PoiTourService places;

	RouteGeocodeService(File dataFolder) {
		this.places = new PoiTourService(dataFolder);
	}

	/** routing/route: the route between the first and last point of the query. */
	PoiTourService.Answer route(String query) {
		List<double[]> points = new ArrayList<>();
		for (String value : parameters(query, "point")) {
			String[] latLon = value.split(",");
			points.add(new double[] {Double.parseDouble(latLon[0].trim()), Double.parseDouble(latLon[1].trim())});
		}
		if (points.size() < 2) {
			return PoiTourService.Answer.text(400, "application/json; charset=UTF-8",
					"{\"message\":" + PoiTourService.quote("two points are needed, got " + points.size()) + "}");
		}
		double[] from = points.get(0), to = points.get(points.size() - 1);
		StringBuilder line = new StringBuilder();
		long lastLat = 0, lastLon = 0;
		for (int i = 0; i <= STEPS; i++) {
			long lat = Math.round((from[0] + (to[0] - from[0]) * i / STEPS) * 1e5);
			long lon = Math.round((from[1] + (to[1] - from[1]) * i / STEPS) * 1e5);
			encode(lat - lastLat, line);
			encode(lon - lastLon, line);
			lastLat = lat;
			lastLon = lon;
		}
		double km = PoiTourService.distanceKm(from[0], from[1], to[0], to[1]);
		String json = "{\"paths\":[{\"distance\":" + Math.round(km * 1000) + ",\"points\":" + PoiTourService.quote(line.toString())
				+ ",\"instructions\":[{\"text\":\"Start\",\"sign\":-2,\"interval\":[0,0]},"
				+ "{\"text\":\"Ziel\",\"sign\":-1,\"interval\":[" + STEPS + "," + STEPS + "]}]}]}";
		return PoiTourService.Answer.text(200, "application/json; charset=UTF-8", json);
	}

	/** One value of an encoded polyline: the zigzag-signed value in 5-bit chunks offset by 63. */
	private static void encode(long value, StringBuilder to) {
		long v = value < 0 ? ~(value << 1) : value << 1;
		while (v >= 0x20) {
			to.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		to.append((char) (v + 63));
	}

	/** maps/api/geocode/xml: the places near latlng, or those named like address. */
	PoiTourService.Answer geocode(String query) throws IOException {
		List<String> latlng = parameters(query, "latlng");
		List<String> address = parameters(query, "address");
		final double[] at = latlng.isEmpty() ? null : parseLatLon(latlng.get(0));
		List<String[]> found = new ArrayList<>();
		for (String[] place : places.rows("places.csv", 4)) {
			double lat = Double.parseDouble(place[2].trim()), lon = Double.parseDouble(place[3].trim());
			if (at != null ? PoiTourService.distanceKm(at[0], at[1], lat, lon) <= RADIUS_KM
					: !address.isEmpty() && place[0].toLowerCase(Locale.ROOT).contains(address.get(0).toLowerCase(Locale.ROOT))) {
				found.add(place);
			}
		}
		if (at != null) {
			found.sort(Comparator.comparingDouble(p -> PoiTourService.distanceKm(at[0], at[1],
					Double.parseDouble(p[2].trim()), Double.parseDouble(p[3].trim()))));
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocodeResponse>\n");
		xml.append(" <status>").append(found.isEmpty() ? "ZERO_RESULTS" : "OK").append("</status>\n");
		for (String[] place : found) {
			xml.append(" <result>\n  <formatted_address>").append(escape(place[0].trim())).append("</formatted_address>\n");
			xml.append("  <address_component><long_name>").append(escape(place[1].trim())).append("</long_name><short_name>")
					.append(escape(place[1].trim())).append("</short_name><type>country</type></address_component>\n");
			xml.append("  <geometry><location><lat>").append(place[2].trim()).append("</lat><lng>").append(place[3].trim())
					.append("</lng></location></geometry>\n </result>\n");
		}
		return PoiTourService.Answer.text(200, "text/xml; charset=UTF-8", xml.append("</GeocodeResponse>\n").toString());
	}

	private static double[] parseLatLon(String text) {
		String[] parts = text.split(",");
		return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
	}

	/** The decoded values of a query parameter, in their order. */
	private static List<String> parameters(String query, String name) {
		List<String> values = new ArrayList<>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				values.add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;");
	}
}
