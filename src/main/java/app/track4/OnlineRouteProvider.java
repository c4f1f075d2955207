/*
 * Fetches a route between the first and last given coordinates from the configured routing server
 * and builds a Track from the reply. request builds the query URL and runs a FileJob whose stream
 * handler parses the JSON. The handler decodes the first path's encoded polyline into track points
 * and a coordinate list, then adds a turn waypoint for each instruction it can map. The shared
 * coordinate list lets instruction indices resolve to positions.
 */
package app.track4;

import app.core.AppLog;
import app.core.ObjectList;
import app.poi2.PoiCatalog;
import app.geo2.Coordinate;
import app.io.FileJob;
import app.io.ServerUrls;
import app.serial.JsonArray;
import app.serial.JsonObject;
import app.serial.JsonParser;
import app.navigation.NavPoint;
import app.poi.Poi;
import app.service2.RouteProvider;
import app.service2.TravelMode;
import app.track3.Track;
import app.track3.TrackErrorConfig;
import app.track3.TrackPoint;
import app.directions.Directions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class OnlineRouteProvider implements RouteProvider{
	String responseBody;

	/**
	 * Decodes an encoded polyline: each value is a run of 5-bit chunks offset by 63, with 0x20 set
	 * on every chunk but the last, and the low bit of the result marks a negative delta. Latitude
	 * and longitude deltas are added to running sums and scaled by 10 to the minus precision.
	 */
	private static void decodePolyline(String jsonString, int precision, Track track, ObjectList<Coordinate> coords) {
		String str = jsonString;
		int precisionDigits = precision;
		double multiplier = Math.pow(10, -precisionDigits);

		double lat = 0, lng = 0;
		int start = 0, shift = 0, result = 0;

		byte b;
		int len = str.length();
		while (start < len) {
			shift = result = 0;
			do {
				b = (byte) (str.charAt(start++) - 63);
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// Example: result 3 has its low bit set, so the delta is ~1 = -2; result 4 gives +2.
			lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			shift = result = 0;
			do {
				b = (byte) (str.charAt(start++) - 63);
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

			// With precision 5, a running sum of 3850000 becomes 38.5 degrees.
			Coordinate c = new Coordinate(lat * multiplier, lng * multiplier, 0);

			track.addPoint(new TrackPoint(c,null,null,0));
			coords.add(c);
		}
	}

	@Override
	public Track request(Coordinate[] coord, String language, TravelMode travelMode) throws Exception {
		final Track track = new Track(TrackErrorConfig.getInstance().createSettings(), "file://c:/dev/example/web/demo/mk33.trk");
		track.setAutoSave(false);

		StringBuffer sb = new StringBuffer();

		sb.append(ServerUrls.getInstance().buildUrl(ServerUrls.routing));

		if (coord.length < 2) {
			throw new Exception("We need atleast 2 positions to generate a route.");
		}

		// Only the first and last coordinates are sent; any in between are ignored.
		Coordinate start = coord[0];
		Coordinate end = coord[coord.length - 1];

		sb.append("point=").append(String.valueOf(start.getLatitude())).append("%2C").append(String.valueOf(start.getLongitude()))
				.append("&point=").append(String.valueOf(end.getLatitude())).append("%2C").append(String.valueOf(end.getLongitude()));

		if (language != null) {

			// Locales other than EN, DE and IT fall back to EN; a null language sends no locale.
			if (language.equals("EN") || language.equals("DE") || language.equals("IT")) {
				sb.append("&locale=").append(language);
			} else {
				sb.append("&locale=").append("EN");

			}

		}

		// A null or other travel mode leaves out the vehicle parameter.
		if (travelMode == TravelMode.LOW) {
			sb.append("&vehicle=").append("foot");
		} else if (travelMode == TravelMode.MEDIUM) {
			sb.append("&vehicle=").append("bike");
		} else if (travelMode == TravelMode.HIGH) {
			sb.append("&vehicle=").append("car");
		}

		final String url = sb.toString();

		FileJob fj = new FileJob(url) {

			@Override
			protected void processStreams(InputStream is, OutputStream os, Object user) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				FileJob.copyStream(is, baos);

				OnlineRouteProvider.this.responseBody = new String(baos.toByteArray());

				JsonParser parser = new JsonParser(new ByteArrayInputStream(baos.toByteArray()));
				JsonObject jobj = new JsonObject(parser);
				ObjectList<Coordinate> coords = new ObjectList<Coordinate>();
				{
					// Only the first path of the reply is used; its points decode at 5 decimal
					// digits.
					JsonObject points = jobj.getArray("paths").getObject(0);

					String jsonString = points.getString("points");
					int precision = 5;

					OnlineRouteProvider.decodePolyline(jsonString, precision, track, coords);

				}
				{
					OnlineRouteProvider.addNavPoints(jobj, track, coords);
				}
			}
		};
		fj.execute();

		return track;
	}

	/**
	 * Adds a waypoint Poi carrying the turn symbol at the start coordinate of each instruction
	 * whose sign maps to a non-straight TurnType with a symbol. Instructions pointing at the last
	 * decoded coordinate or beyond are skipped. Any parsing error ends the loop and is logged,
	 * keeping the waypoints added so far.
	 */
	protected static void addNavPoints(JsonObject jobj, Track track, ObjectList<Coordinate> coords) {
		try {
			JsonArray instructions = jobj.getArray("paths").getObject(0).getArray("instructions");

			for (int i = 0; i < instructions.length(); i++) {
				JsonObject jsonObject = instructions.getObject(i);
				String text = jsonObject.getString("text");

				String[] split = text.split(";");

				TurnType type = TurnType.findByCode(jsonObject.getInt("sign"));
				// The first interval entry is an index into the decoded coordinates.
				int coordIndex = jsonObject.getArray("interval").getInt(0);

				if (type != null && type.getSymbol() != null && type != TurnType.straight && coordIndex < coords.size() - 1) {
					Coordinate coordinate = coords.elementAt(coordIndex);
					Poi apoi = new Poi("", PoiCatalog.getInstance().waypointNamed.getId(), coordinate);
					apoi.setDetails(type.getSymbol());
					{
						track.addEntry(apoi);
					}
				}
			}
		} catch (Exception e) {
			AppLog.logErrorTrace("loadNavPoint failed " + e.getMessage(), e);
		}
	}

	/**
	 * Maps instruction sign codes to navigation symbols; findByCode scans the registry linearly
	 * and returns null for an unknown code.
	 */
	private static class TurnType {

		/**
		 * Must stay declared above the constants: static fields initialize in order, and each
		 * constructor appends to this list.
		 */
		private static ObjectList<TurnType> registry = new ObjectList<TurnType>();

		public static final TurnType straight = new TurnType(0, Directions.none);
		public static final TurnType left = new TurnType(1, Directions.slightRight);
		public static final TurnType right = new TurnType(2, Directions.right);
		public static final TurnType uTurn = new TurnType(3, Directions.sharpRight);
		public static final TurnType arrive = new TurnType(-1, Directions.slightLeft);
		public static final TurnType depart = new TurnType(-2, Directions.left);
		public static final TurnType roundabout = new TurnType(-3, Directions.sharpLeft);

		private int code;
		private NavPoint symbol;

		private TurnType(int code, NavPoint symbol) {
			this.code = code;
			this.symbol = symbol;
			registry.append(this);
		}

		private static TurnType findByCode(int code) {
			for (TurnType navPoint : registry) {
				if (navPoint.getCode() == code) {
					return navPoint;
				}
			}
			return null;
		}

		private NavPoint getSymbol() {

			return symbol;
		}

		private int getCode() {
			return code;
		}

		@Override
		public String toString() {
			return "Turntype: " + getCode();
		}
	}
}
