/*
 * Reads a line-based text file through a FileJob when constructed and splits it into blocks
 * separated by blank lines. Each block becomes a HeightRange: its polygon comes from the DP
 * points, and its limits, prefix and suffix come from AH, AL, AC and AN lines. Features are stored
 * in reading order, and nextFeature returns them one by one and null at the end.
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

public class OpenAirSource extends AbstractFeatureSource {
	public Hashtable lookup = new Hashtable();
	public ObjectList<Feature2> features = new ObjectList();
	private Enumeration<Feature2> iterator;

	public OpenAirSource(final StyleProvider styles, String path){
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
	
    static double parseCoordinate(String rec, int start, boolean[] outIsUserFormat) {
		// The degrees may be a single digit, which is detected by a ':' right after it; shift then
		// moves every later field back by one. For example "47:30:00 N" at start 3 gives 47 +
		// 30/60 = 47.5, and "7:30:00 N" gives 7.5 with the hemisphere letter at start+8.
		boolean isMms = rec.charAt(start + 1) == ':';
		int degrees = parseDigitPair(rec, start, isMms);	
		int shift = isMms ? -1 : 0; //single digit in the first field
				
		int minutes = parseDigitPair(rec, start + 3 + shift, false);	

		int seconds = parseDigitPair(rec, start + 6 + shift, false);	
		
		char latSign = rec.charAt(start + 9 + shift);
        double latSign2 = latSign == 'S' || latSign == 'W' ? -1 : 1;

        // Reports whether this value used one-digit degrees, which parseBoundaryPoint uses to find
        // where the longitude starts.
        if(outIsUserFormat != null) {
          outIsUserFormat[0] = isMms;
        }
        return latSign2 * (degrees + minutes / 60d + seconds / 3600d);
	}

	private static int parseDigitPair(String rec, int start, boolean isMms) {
		// With isMms set, only the digit at start is read, so '7' gives 7; otherwise two digits
		// are read, so "47" gives 47.
		return 
			((isMms ? 0 : (rec.charAt(start + 0) - '0')) * 10)
			+ ((isMms ? rec.charAt(start + 0) : rec.charAt(start + 1)) - '0');
	}

	private void readRecords(InputStream in) {
		try {
			LineReader reader = new LineReader(new InputStreamReader(in, "UTF-8"));

			for (;;) {
				Feature2 feature = readRecord(reader);
				if (feature == null) {
					break;
				}
				features.add(feature);
			}

		} catch (Throwable e) {
			throw rethrow(e);
		}

	}

	private Feature2 readRecord(LineReader reader) {
		String rec;
		boolean[] isUserFormat = new boolean[1];
		ObjectList<Point2d> coords = new ObjectList<>();

		HeightRange range = new HeightRange();
		for (;;) {
			rec = reader.readLine();
			if (rec == null) {
				break;
			}
			
			// A blank line ends the block only after at least one DP point. Earlier blank lines
			// are skipped, so lines on both sides of them feed the same feature.
			if(rec.length() == 0){
				if(coords.size() > 0){
					break;
				}
				continue;
			}
			
			if (rec.startsWith("DP")) { //Geographical boundary point
				coords.add(parseBoundaryPoint(rec, isUserFormat));
			}else if (rec.startsWith("AH")) { //Upper limit
				// The value starts at index 3, after a two-letter tag and one separator. A
				// repeated tag overwrites the earlier value.
				range.setMaxText(rec.substring(3));
			}else if (rec.startsWith("AL")) { //Lower limit
				range.setMinText(rec.substring(3));
			}else if (rec.startsWith("AC ")) { 
				range.setPrefix(rec.substring(3));
			}else if (rec.startsWith("AN")) { 
				range.setSuffix(rec.substring(3));
			}else if (rec.startsWith("*")) { 
				//ignored
			}
		}
		
		// Input that ends with no points stops reading. If points were read, the last block is
		// still returned and the next call yields null.
		if(rec == null && coords.size() == 0){
			return null;
		}
		range.setSource(new Polygon2(coords));
		
		return range;
	} 
	   
	static Point2d parseBoundaryPoint(String rec, boolean[] isUserFormat) {
		double lat = parseCoordinate(rec, 3, isUserFormat);
		
		// The longitude starts at index 14, or 13 when the latitude had one-digit degrees. For
		// example "DP 7:30:00 N 9:15:00 E" puts it at 13 and gives (9.25, 7.5) as (lon, lat).
		int start = 14 + (isUserFormat[0] ? -1 : 0);
		double lon = parseCoordinate(rec, start, isUserFormat);

		return new Point2d(lon, lat);
	}
  
	@Override
	public Feature2 nextFeature() {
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
		throw (T) thrown;
	}
}
