/*
 * Loads fixed-column text records through a FileJob when constructed, then logs the elapsed time.
 * Each run of SEURU lines closed by a GE line becomes one HeightRange feature: its polygon comes
 * from the G and GE boundary points, and its limits come from the first G line. Features are kept
 * in reading order, and nextFeature hands them out one at a time, returning null at the end.
 */
package app.airspace;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import app.core.ObjectList;
import app.geom.Point2d;
import app.geom.Polygon2;
import app.io.FileJob;
import app.io.LineReader;
import app.logging2.Log2;
import overlay2.Feature2;
import overlay2.HeightRange;
import app.style2.StyleProvider;

public class ArincSource extends AbstractFeatureSource {
	public Hashtable lookup = new Hashtable();
	public ObjectList<Feature2> features = new ObjectList();
	private Enumeration<Feature2> iterator;

	public ArincSource(final StyleProvider styles, String path){
		super(styles);
		
		long start = System.currentTimeMillis();
		new FileJob(path) {
			@Override
			protected void processStreams(InputStream input, OutputStream out,Object context) {
				readRecords(input);
			}
		}.execute();
		Log2.info("Loading '" + path + "' duration: " + (System.currentTimeMillis() - start) + "ms");
	}
	
	/**
	 * The latitude field starts at start and the longitude field 9 characters later; the point
	 * stores longitude first and latitude second.
	 */
	static Point2d parseCoordinatePair(String rec, int start) {
		char lonSign = rec.charAt(start);
		
		double lat = parseCoordinate(rec, start, false);
		double lon = parseCoordinate(rec, start + 9, true);
		
		return new Point2d(lon, lat);
	}
	
	static double parseCoordinate(String rec, int start, boolean lonMode) {
		// The field is a hemisphere letter followed by degree, minute and second digits, with
		// three degree digits for longitude. For example "N474530" gives 47 + 45/60 + 30/3600 ≈
		// 47.7583, and "W0163015" gives −(16 + 30/60 + 15/3600) ≈ −16.5042.
		char latSign = rec.charAt(start++);
		double sign = latSign == 'S' || latSign == 'W' ? -1 : 1;
		int skip = lonMode ? 1 : 0; //add extra digit for longitude
		double lat = lonMode ? parseThreeDigits(rec, start) : parseTwoDigits(rec,start);
        start += 2 + skip;		
		lat += parseTwoDigits(rec, start) / 60d;
        start += 2;
		lat += parseTwoDigits(rec, start) / 3600d;
        return sign * lat;
	}

	private static int parseTwoDigits(String rec, int start) {
		// Expects two ASCII digits; for example "07" gives 0*10 + 7 = 7.
		return (rec.charAt(start + 0) - '0') * 10 + (rec.charAt(start + 1) - '0');
	}

	private static int parseThreeDigits(String rec, int start) {
		return (rec.charAt(start + 0) - '0') * 100
				+ (rec.charAt(start + 1) - '0') * 10
				+ (rec.charAt(start + 2) - '0');
	}

	public static boolean isSeuruRecord(String rec) {
		return rec.startsWith("SEURU");
	}

	private void readRecords(InputStream in) {
		try {
			LineReader reader = new LineReader(new InputStreamReader(in, "UTF-8"));

			// The first two lines are dropped as header before the first record is read.
			reader.readLine();//skip header
			reader.readLine();
			for (;;) {
				Feature2 feature = readRecord(reader);
				if (feature == null) {
					break;
				}
				features.add(feature);
			}

		} catch (Throwable e) {
			// Any failure, including checked exceptions from reading, leaves unchanged through
			// rethrow.
			throw rethrow(e);
		}

	}

	private Feature2 readRecord(LineReader reader) {
		String rec;
		ObjectList<Point2d> coords = new ObjectList<>();
		HeightRange range = null;

		for (;;) {
			rec = reader.readLine();
			if (rec == null) {
				break;
			}
			if (!isSeuruRecord(rec)) {
				continue;
			}
			// Characters 30 and 31 hold the record command, and trimming lets "G " match "G". A
			// line shorter than the columns read throws StringIndexOutOfBoundsException, which
			// readRecords rethrows.
			String cmd = rec.substring(30, 32).trim();
			
			if (cmd.equals("G")) { //Geographical boundary point
				coords.add(parseCoordinatePair(rec, 32));
				// Only the first G line of a record sets prefix, limits and suffix; later G lines
				// add points only.
				if (range == null) {
					range = new HeightRange();
					
					range.setPrefix(rec.substring(16, 17));
					
					range.setMinText(parseAltitude(rec.substring(81, 87)));
					range.setMaxText(parseAltitude(rec.substring(87, 93)));
					
					range.setSuffix(rec.substring(93, 123).trim());
				}
			}else if (cmd.equals("GE") && range != null) { //last boundary point, closes the polygon
				coords.add(parseCoordinatePair(rec, 32));

				if(coords.size() < 3)
					System.out.println("aa");
				range.setSource(new Polygon2(coords));
				return range;
			}
		}
		// Input that ends before a GE line drops the points gathered so far and returns null,
		// which stops readRecords.
		return null;
	}

	static String parseAltitude(String value) {
		// The field is six characters whose last one gives the altitude type. For example "05500M"
		// gives "5500msl", "00500A" gives "0500agl" because only one leading zero is removed, and
		// "GND  A" gives "0agl".
		char altType = value.charAt(5);

		value = value.substring(0, value.length() - 1);

		if (value.equals("UNLTD")) {
			return value;
		}

		if (value.trim().equals("GND")) {
			return "0agl";
		}

		if (value.startsWith("FL")) {
			return value;
		}

		if (value.length() > 1 && value.charAt(0) == '0') {
			value = value.substring(1);
		}

		if (altType == 'A') {
			value = value + "agl";
		} else {
			value = value + "msl";
		}
		return value;
	}

	@Override
	public Feature2 nextFeature() {
		// The enumeration is created on the first call and never reset, so once exhausted every
		// later call returns null.
		if (iterator == null) {
			iterator = features.elements();
		}

		if (iterator.hasMoreElements()) {
			return iterator.nextElement();
		}

		return null;
	}

	// rethrows any throwable unchecked
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased and unchecked, so it never fails. T is inferred as RuntimeException
		// at each call site, which lets checked exceptions pass out undeclared. The return type
		// only lets callers write "throw rethrow(e)".
		throw (T) thrown;
	}
}
