/*
 * Map item for a stored location kept as raw bytes; getLocation parses them again on every call.
 */
package waypoint;

import app.core.AppLog;
import app.geo2.Coordinate;
import app.poi.Poi;

import java.util.StringTokenizer;

public class DbLocation implements MapItem {
	private byte[] bytes;
	private String key;
	@SuppressWarnings("unused")
	private String extra;

	public DbLocation(String key, byte[] bytes) {
		this(key, bytes, null);
	}

	public DbLocation(String key, byte[] bytes, String extra) {
		this.bytes = bytes;
		this.key = key;
		this.extra = extra;
	}

	/**
	 * Splits on any of '(', ';' and ')', so "(47.5;11.2)" gives latitude 47.5 and longitude 11.2.
	 * A missing or unreadable number is logged and left at -1, and a coordinate is still returned.
	 * Bytes are decoded with the platform's default charset.
	 */
	private Coordinate parseLocation(byte[] data2) {
		String value = new String(data2);
		StringTokenizer stringTokenizer = new StringTokenizer(value, "(;)");
		double latitude = -1;
		double longitude = -1;
		try {
			if (stringTokenizer.hasMoreTokens())
				latitude = Double.parseDouble(stringTokenizer.nextToken());
			if (stringTokenizer.hasMoreTokens())
				longitude = Double.parseDouble(stringTokenizer.nextToken());
		} catch (Exception e) {
			AppLog.logErrorLine("Location DB Error " + e);
		}
		if (latitude == -1 || longitude == -1)
			AppLog.logErrorLine("Location DB Error");
		return new Coordinate(latitude, longitude, -1.0F);
	}

	@Override
	public Poi getTrack() {
		return null;
	}

	@Override
	public String getIcon() {
		return "poi_wp.svg";
	}

	@Override
	public Coordinate getLocation() {
		return parseLocation(bytes);
	}

	@Override
	public String getKey() {
		return key;
	}

}
