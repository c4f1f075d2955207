/*
 * Holds a point as latitude, longitude and altitude, and converts single degree values between
 * text and numbers. Every constructor that takes values stores them through the range-checked
 * setters, so bad input throws IllegalArgumentException. parseDegrees reads strict colon notation
 * and parseDegreeParts reads loose colon notation. formatCoordinate writes a value under a numeric
 * format code, and colonFormatNames and compactFormatNames list those codes at index code minus
 * one. Instance methods compare and measure points: squared and scaled distances in degrees, a
 * great-circle distance in meters optionally combined with altitude, an initial bearing on the
 * ellipsoid, and corner expansion for bounding boxes.
 */
package app.geo2;

import app.core.MathUtil;
import app.core.TextUtils2;
import app.core.Transformer;

public class Coordinate {
	// Do NOT change the order
	public static final int				FORMAT_DEGREES_MINUTES_SECONDS				= 1;
	public static final int				FORMAT_DEGREES_DECIMAL_MINUTES				= 2;
	public static final int				FORMAT_DEGREES_MINUTES 						= 3;
	public static final int				FORMAT_DEGREES_DECIMAL_MINUTES_SECONDS 	= 4;
	public static final int				FORMAT_UTM_METERS 							= 5;
	public static final int				FORMAT_CH_1903 								= 6;
	public static final int				FORMAT_UTM_MGRS_REFERENCE					= 7;
	public static final int				FORMAT_LATLON								= 8;

	/**
	 * Formats a point as "lat,lon" with format code 1 (DD:MM:SS) for both parts, the same text
	 * toString produces.
	 */
	public static Transformer<Coordinate, String> formatter = new Transformer<Coordinate, String>() {
		@Override
		public String transform(Coordinate param1) {
			return Coordinate.formatCoordinate(param1.getLatitude(), 1) + "," + Coordinate.formatCoordinate(param1.getLongitude(), 1);
		}
	};

	/**
	 * Indexed by format code minus one, so code 1 is entry 0; formatCode relies on this alignment,
	 * which is why the constants' order is fixed, and compactFormatNames follows the same order.
	 */
	public static String[] colonFormatNames = new String[]{"DD:MM:SS", "DD:MM.MMMMM", "DD.DDDD", "DD:MM:SS.SSS", "UTM", "CH1903", "UTMREF/MGRS", "DD.DDDDDD"};
	public static String[] compactFormatNames = new String[]{"DDMMSS", "DDMM.MMMMM", "DD.DDDD", "DDMMSS.SSS", "UTM", "CH1903", "UTMREF/MGRS", "DD.DDDDDD"};
	public static int defaultFormat = FORMAT_DEGREES_MINUTES_SECONDS;
	/**
	 * Decimal degrees, default is 0.0
	 */
	public double				latitude		= 0.0;
	/**
	 * Decimal degrees, default is 0.0
	 */
	public double				longitude		= 0.0;
	/**
	 * Altitude in meters, -1 by default
	 */
	public float				altitude		= -1.0f;

	/**
	 * Set to this by the boolean constructor, which every value-taking constructor chains into.
	 */
	protected Coordinate		self;

	/**
	 * The argument is not read; the constructor only sets self.
	 */
	public Coordinate(boolean skipInit) {
		self = this;
	}

	/**
	 * Values go through the setters, so a latitude outside -90..90, a longitude outside -180..180
	 * or a NaN throws IllegalArgumentException.
	 */
	public Coordinate(double latitude2, double longitude2, float altitude2) {
		this(true);
		setLatitude(latitude2);
		setLongitude(longitude2);
		setAltitude(altitude2);
	}

	public Coordinate(String latitude, String longitude) {
		// Both strings go through the strict parseDegrees; altitude -1 makes distanceWithAltitude
		// leave altitude out.
		this(parseDegrees(latitude), parseDegrees(longitude), -1.0f);
	}

	/**
	 * Value parser for "Latitude,Longitude"; without a comma the coordinate stays 0,0
	 * 
	 * @param latLon "Latitude,Longitude"
	 */
	public Coordinate(String latLon) {
		this(0.0, 0.0, -1.0f);
		int comma = latLon.indexOf(",");
		// Because comma must be above zero, text starting with a comma such as ",8.5" also keeps
		// 0,0; each half goes to the lenient parseDegreeParts, so "47:30,8:15" gives 47.5, 8.25.
		if (comma > 0) {
			String lat_ = latLon.substring(0, comma);
			String lon_ = latLon.substring(comma + 1);
			setLatitude(parseDegreeParts(lat_));
			setLongitude(parseDegreeParts(lon_));
		}
	}

	protected Coordinate() {
		// nothing to do
	}

	public Coordinate(Coordinate that) {
		// Fields start at 0, 0 and -1, and a null argument leaves them so because copyFrom skips
		// null.
		copyFrom(that);
	}

	/**
	 * Convert degrees in colon notation.
	 * Reads:
	 * <ul>
	 * <li>DD:MM:SS - Degrees minutes seconds
	 * <li>DD:MM.MMMMM - Degrees decimal-minutes MM.
	 * </ul>
	 */
	public static double parseDegrees(String text) {
		text = text.trim();
		int len = text.length();
		// Four characters is the shortest accepted form, e.g. "1:00" in degree-minute notation,
		// which gives 1.0.
		if (len < 4) { // '1:0:0'
			throw new IllegalArgumentException("Coordinate should have 3 parts, actual: " + len + " : " + text);
		}
		char lastChar = text.charAt(text.length() - 1);
		if (lastChar < '0' || lastChar > '9') { // last character should be
			 // number
			throw new IllegalArgumentException("Last character is not between 0-9! " + lastChar);
		}
		int colon1 = text.indexOf(':');
		if (colon1 < 1) {
			throw new IllegalArgumentException("S1");
		}
		// don't allow leading 0
		if ((colon1 > 1) && (text.charAt(0) == '0')) {
			throw new IllegalArgumentException("S2");
		}
		// The same leading-zero rule applies to negative values: "-05:30" is rejected, while
		// "0:30" and "-0:30" pass these checks.
		if ((colon1 > 2) && (text.charAt(0) == '-') && (text.charAt(1) == '0')) {
			throw new IllegalArgumentException("S2");
		}
		// Every failure inside leaves as IllegalArgumentException: a NumberFormatException becomes
		// "S16", and any other exception, including the checks below, is rewrapped with an "S17"
		// prefix before its own text.
		try {
			int degrees = Integer.parseInt(text.substring(0, colon1));
			if ((degrees > 180) || (degrees < -180)) {
				throw new IllegalArgumentException("Value should be between -180 and 180! : " + degrees);
			}
			int sign;
			// The sign comes from the text, not from degrees, so "-0:30" still gives -0.5; degrees
			// is made positive so minutes and seconds are added before the sign is applied.
			if (text.startsWith("-")) {
				sign = -1;
				degrees = -degrees;
			}
			else {
				sign = 1;
			}
			// With one colon the text is degrees and decimal minutes (type 2); with two it is
			// degrees, minutes and seconds (type 1).
			int colon2 = text.indexOf(':', colon1 + 1);
			int type1Or2;
			if (colon2 < 1) {
				// Did not contain the second colon,type2(dd:mm.mmm)
				type1Or2 = 2;
				colon2 = text.length(); // force match to end of string
			}
			else {
				type1Or2 = 1;
			}
			if (type1Or2 == 2) {
				// type2(dd:mm.mmm)
				String degMin_mm = text.substring(colon1 + 1, text.length());
				// Minutes need two integer digits: "12:5" fails here and "12:5.5" fails the dot
				// check; at most eight characters are allowed, as in "59.99999".
				if (degMin_mm.length() < 2) { // at least 1.0
					throw new IllegalArgumentException("Length < 2 \"" + degMin_mm + "\"");
				}
				if (degMin_mm.length() > 2) {
					if (degMin_mm.charAt(2) != '.') {
						throw new IllegalArgumentException("Missing . at 2 " + degMin_mm);
					}
				}
				char mmChar = degMin_mm.charAt(0);
				if (mmChar < '0' || mmChar > '9') { // should be a number
					throw new IllegalArgumentException("minIntChar1 character is not between 0-9! " + lastChar);
				}
				char mm2Char = degMin_mm.charAt(1);
				if (mm2Char < '0' || mm2Char > '9') {
					throw new IllegalArgumentException("minIntChar2 character is not between 0-9! " + lastChar);
				}
				if (degMin_mm.length() > 8) { // at most 00.00000
					throw new IllegalArgumentException("Length>8 " + degMin_mm.length());
				}
				double minutes_mm = Double.parseDouble(degMin_mm);
				if ((minutes_mm >= 60) || (minutes_mm < 0)) {
					throw new IllegalArgumentException("Minutes and seconds must be 0-59!");
				}
				// Example: "12:30" gives 12 + 30/60 = 12.5, and "-12:30" then becomes -12.5.
				double result = degrees + (minutes_mm / 60);
				result *= sign;
				if ((result > 180) || (result < -180)) {
					throw new IllegalArgumentException("S3");
				}
				return result;
			}
			else if (type1Or2 == 1) { // aaa:bbb:ccc
				// At least two characters must sit between the two colons.
				if (colon2 - (colon1 + 1) < 2) {
					throw new IllegalArgumentException("S4");
				}
				String minutes = text.substring(colon1 + 1, colon2);
				if ((minutes.length() > 2) && (minutes.charAt(2) != '.')) {
					throw new IllegalArgumentException("S5");
				}
				char mmChar = minutes.charAt(0);
				if (mmChar < '0' || mmChar > '9') { // should be a number
					throw new IllegalArgumentException("S6");
				}
				char mm2Char = minutes.charAt(1);
				if (mm2Char < '0' || mm2Char > '9') {
					throw new IllegalArgumentException("S7");
				}
				// parseInt takes whole minutes only, so "12:30.5:10" fails here and surfaces as
				// "S16".
				int minutesNum = Integer.parseInt(minutes);
				if ((minutesNum > 59) || (minutesNum < 0)) {
					throw new IllegalArgumentException("S8");
				}
				double secs = 0.0;
				if (colon2 != text.length()) {
					// Seconds need two integer digits and may carry a fraction: "12:30:36" gives
					// 12 + 30/60 + 36/3600 = 12.51.
					String secs_ss = text.substring(colon2 + 1, text.length());
					if (secs_ss.length() < 2) {
						throw new IllegalArgumentException("S9");
					}
					if (secs_ss.length() > 2) {
						if (secs_ss.charAt(2) != '.') {
							throw new IllegalArgumentException();
						}
					}
					char mmChar1 = secs_ss.charAt(0);
					if (mmChar1 < '0' || mmChar1 > '9') { // should be a
						 // number
						throw new IllegalArgumentException("S10");
					}
					char mm2Char1 = secs_ss.charAt(1);
					if (mm2Char1 < '0' || mm2Char1 > '9') {
						throw new IllegalArgumentException("S11");
					}
					secs = Double.parseDouble(secs_ss);
					if ((secs >= 60) || (secs < 0)) {
						throw new IllegalArgumentException("S13");
					}
				}
				double result = degrees + ((double) minutesNum / 60) + (secs / 3600);
				result *= sign;
				if ((result >= 180) || (result < -180)) {
					throw new IllegalArgumentException("S14");
				}
				return result;
			}
			throw new IllegalArgumentException("S15");
		}
		catch (NumberFormatException ioe) {
			throw new IllegalArgumentException("S16");
		}
		catch (Exception e) {
			throw new IllegalArgumentException("S17" + e.toString());
		}
	}

	/**
	 * Accepts -180 up to but excluding 180; the sign is written once in front and the magnitude is
	 * split into integer units, so 180 * 3,600,000 milliseconds at most stays within int.
	 */
	public static String formatCoordinate(double degrees, int type) {
		if ((degrees >= 180) || (degrees < -180)) {
			throw new IllegalArgumentException();
		}
		if (Double.isNaN(degrees)) {
			throw new IllegalArgumentException();
		}
		StringBuffer text = new StringBuffer(16);
		boolean negative;
		if (degrees < 0) {
			negative = true;
		}
		else {
			negative = false;
		}
		double degrees2 = Math.abs(degrees);
		final String dash = "-";
		final String colon = ":";
		final String dot = ".";
		switch (type) {
			case 1:
			case 4: {
				// Rounds to whole milliseconds of arc before splitting so carries propagate: 12.5
				// gives 45,000,000 ms, that is 12, 30, 0, written "12:30:00"; type 1 drops the
				// milliseconds and type 4 appends them.
				int rounded_sss3 = (int) Math.floor((degrees2 * 60 * 60 * 1000) + 0.5);
				int decimal = rounded_sss3 % 1000; // milli sec
				int rounded_ss = rounded_sss3 / 1000;
				int seconds = rounded_ss % 60;
				int rounded_mm = rounded_ss / 60;
				int minutes = rounded_mm % 60;
				int degrs = rounded_mm / 60;
				text.append(negative == false ? "" : dash);
				text.append(degrs);
				text.append(colon);
				text.append(minutes >= 10 ? "" : "0"); // 6 -> 06
				text.append(minutes);
				text.append(colon);
				text.append(seconds >= 10 ? "" : "0");
				text.append(seconds);
				text.append(type == FORMAT_DEGREES_DECIMAL_MINUTES_SECONDS && decimal != 0 ? dot : "");
				// Milliseconds are padded to three digits and then trailing zeros are cut: 0.0001
				// degrees is 360 ms, written "0:00:00.36".
				if ((decimal != 0) && (type == FORMAT_DEGREES_DECIMAL_MINUTES_SECONDS)) {
					if (decimal < 10) {
						text.append("00");
					}
					else if (decimal < 100) {
						text.append("0");
					}
					while (decimal % 10 == 0) { // remove trailing zeros
						decimal /= 10;
					}
					text.append(decimal);
				}
				return text.toString();
			}
			case 2: {
				// Rounds to hundred-thousandths of a minute: 12.5 gives 75,000,000, that is 12
				// degrees, 30 minutes and fraction 0, printed "12:30.0" since the dot and the
				// fraction are always written.
				int rounded_mmmmm = (int) Math.floor((degrees2 * 60 * 100000) + 0.5);
				int decimal = rounded_mmmmm % 100000;
				int rounded_mm = rounded_mmmmm / 100000;
				int minutes = rounded_mm % 60; // 0 - 59
				int degrs = rounded_mm / 60;
				text.append(negative == false ? "" : dash);
				text.append(degrs);
				text.append(colon);
				text.append(minutes >= 10 ? "" : "0"); // 6 -> 06
				text.append(minutes);
				text.append(dot);
				// The fraction is padded to five digits and trailing zeros are removed, e.g. 50
				// becomes "000" plus "5", giving "0005".
				if (decimal != 0) {
					if (decimal < 10) {
						text.append("0000");
					}
					else if (decimal < 100) {
						text.append("000");
					}
					else if (decimal < 1000) {
						text.append("00");
					}
					else if (decimal < 10000) {
						text.append("0");
					}
					while (decimal % 10 == 0) { // remove trailing zeros
						decimal /= 10;
					}
				}
				text.append(decimal);
				return text.toString();
			}
			case 8: {
				// Truncates toward zero instead of rounding, keeping the sign: 8.1234567 gives
				// 8.123456; case 3 does the same with four decimals.
				return String.valueOf((int) (degrees * 1E6) / 1E6);
			}
			case 3: {
				return String.valueOf((int) (degrees * 10000.0) / 10000.0);
			}
		}
		// Codes 5, 6 and 7 have no case here and throw.
		throw new IllegalArgumentException("OutputType " + type);
	}

	/**
	 * Parses lat or lon in format: 0:0:0.0
	 */
	public static double parseDegreeParts(String text) {
		// Lenient: each part goes through Float.valueOf, so minutes or seconds above 59 and
		// fractional degrees are accepted, and the sum is computed in float, so "12:30:36" gives
		// about 12.51 at float precision.
		String parts[] = TextUtils2.split(text, ':', 3);
		float degrees = 0;
		degrees = Float.valueOf(parts[0]).floatValue();
		float sign = 1;
		// A leading minus carries the sign even with zero degrees, so "-0:30" is read as -0.5.
		if (degrees < 0 || parts[0].trim().startsWith("-")) {
			sign = -1;
			degrees = Math.abs(degrees);
		}
		float minutes = 0;
		if (parts.length >= 2) {
			minutes = Float.valueOf(parts[1]).floatValue();
		}
		float seconds = 0;
		if (parts.length >= 3) {
			seconds = Float.valueOf(parts[2]).floatValue();
		}
		degrees = degrees + minutes / 60.0f + seconds / 3600.0f;
		degrees *= sign;
		return degrees;
	}

	/**
	 * 
	 * @param value
	 * @return Format code, DD:MM:SS if unknown format
	 */
	public static int formatCode(final String value) {
		// Matches only colonFormatNames entries, case-sensitively, plus the alias "CH1904";
		// compact names such as "DDMMSS" and any unknown text fall through to code 1.
		if (value.equals(colonFormatNames[FORMAT_DEGREES_MINUTES_SECONDS - 1])) {
			return FORMAT_DEGREES_MINUTES_SECONDS; // DD:MM:SS
		}
		else if (value.equals(colonFormatNames[FORMAT_DEGREES_DECIMAL_MINUTES - 1])) {
			return FORMAT_DEGREES_DECIMAL_MINUTES; // DD:MM.MMMMM
		}
		else if (value.equals(colonFormatNames[FORMAT_DEGREES_MINUTES - 1])) {
			return FORMAT_DEGREES_MINUTES; // DD.DDDD
		}
		else if (value.equals(colonFormatNames[FORMAT_LATLON - 1])) {
			return FORMAT_LATLON; // DD.DDDDDD
		}
		else if (value.equals(colonFormatNames[FORMAT_DEGREES_DECIMAL_MINUTES_SECONDS - 1])) {
			return FORMAT_DEGREES_DECIMAL_MINUTES_SECONDS; // DD:MM:SS.SSS
		}
		else if (value.equals(colonFormatNames[FORMAT_UTM_METERS - 1])) {
			return FORMAT_UTM_METERS; // Universal Transverse Mercator
		}
		else if ((value.equals(colonFormatNames[FORMAT_CH_1903 - 1])) || (value.equals("CH1904"))) {
			return FORMAT_CH_1903; // Swiss Grid System
		}
		else if (value.equals(colonFormatNames[FORMAT_UTM_MGRS_REFERENCE - 1])) {
			// Military Grid Reference System / Universal Transverse Mercator
			return FORMAT_UTM_MGRS_REFERENCE;
		}
		// Format Other
		return FORMAT_DEGREES_MINUTES_SECONDS;
	}

	public float bearing(Coordinate p) {
		// Same result as calculateBearing.
		return calculateBearing(p);
	}

	/**
	 * @return Returns true if at least one dimension was changed
	 */
	public boolean expandSouthEast(Coordinate that) {
		// Treats this as the south-east corner of a box: a valid point lower in latitude or
		// greater in longitude pushes the corner out. Points failing isValid, such as 0,0, change
		// nothing. The argument must not be null.
		boolean expanded = false;
		if (that.isValid()) {
			if (that.getLatitude() < getLatitude()) {
				expanded = true;
				setLatitude(that.getLatitude());
			}
			if (that.getLongitude() > getLongitude()) {
				expanded = true;
				setLongitude(that.getLongitude());
			}
		}
		return expanded;
	}

	public boolean expandNorthWest(Coordinate that) {
		boolean expanded = false;
		// This is the mirror of expandSouthEast: it raises latitude and lowers longitude, and a
		// null argument is allowed here.
		if ((that != null) && (that.isValid())) {
			if (that.getLatitude() > getLatitude()) {
				expanded = true;
				setLatitude(that.getLatitude());
			}
			if (that.getLongitude() < getLongitude()) {
				expanded = true;
				setLongitude(that.getLongitude());
			}
		}
		return expanded;
	}

	public void copyFrom(Coordinate that) {
		// A null argument leaves this unchanged; altitude is copied through getAltitude, so NaN
		// becomes 0.
		if (that != null) {
			setLatitude(that.getLatitude());
			setLongitude(that.getLongitude());
			setAltitude(that.getAltitude());
		}
	}

	/**
	 * 
	 * @param dist Distance between two points with same altitude!
	 * @param coord
	 */
	public double distanceWithAltitude(double dist, Coordinate coord) {
		float altitude1 = getAltitude();
		float altitude2 = coord.getAltitude();
		// Altitude is used only when both values are above zero, so the -1 default skips it; e.g.
		// dist 300 with altitudes 500 and 100 gives sqrt(300² + 400²) = 500.
		if ((altitude1 > 0) && (altitude2 > 0)) {
			float h1 = altitude1 - altitude2;
			double value = Math.sqrt((dist * dist) + (h1 * h1));
			return value;
		}
		return dist;
	}

	/**
	 * @param that
	 * @return Distance in degrees unit squared
	 */
	public double squaredDistance(final Coordinate that) {
		// A null argument gives 0 rather than throwing; a latitude difference of 3 and a longitude
		// difference of 4 give 25.
		if (that == null) {
			return 0.0;
		}
		double y = this.getLatitude() - that.getLatitude();
		double x = this.getLongitude() - that.getLongitude();
		return (y * y) + (x * x);
	}

	/**
	 * @param that
	 * @return Distance in squared microdegrees
	 */
	public int squaredMicroDistance(final Coordinate that) {
		if (that == null) {
			return 0;
		}
		// Deltas are truncated to whole microdegrees; the sum is computed as a long and clamped
		// to Integer.MAX_VALUE when it does not fit in an int.
		final int deltaLat = (int) ((this.getLatitude() - that.getLatitude()) * 1E6);
		final int deltaLon = (int) ((this.getLongitude() - that.getLongitude()) * 1E6);
		// Example: a latitude difference of 0.001 degrees is 1000 microdegrees, which squares to
		// 1,000,000.
		final long distance = (long) deltaLat * deltaLat + (long) deltaLon * deltaLon;
		return distance > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) distance;
	}

	@Override
	public boolean equals(Object o) {
		// A null or non-Coordinate argument gives false; altitude is not compared.
		if (!(o instanceof Coordinate)) {
			return false;
		}
		Coordinate c = (Coordinate) o;
		// Doubles are compared exactly; hashCode truncates both values, so equal points hash
		// alike.
		return (getLatitude() == c.getLatitude()) && (getLongitude() == c.getLongitude());
	}

	/**
	 * @param that
	 * @return Distance in units of 0.0000133 degrees
	 */
	public double scaledDistance(final Coordinate that) {
		if (that == null) {
			return 0.0;
		}
		// Example: a latitude difference of 0.0000133 degrees alone gives 1.0.
		double y = (this.getLatitude() - that.getLatitude()) / 0.0000133;
		double x = (this.getLongitude() - that.getLongitude()) / 0.0000133;
		return Math.sqrt((y * y) + (x * x));
	}

	/**
	 * Returns a new coordinate with the same values
	 */
	public Coordinate copy() {
		// Starts from 0,0,0 and then copies; altitude passes through getAltitude, so NaN becomes
		// 0.
		Coordinate copy = new Coordinate(0, 0, 0);
		copy.setLatitude(getLatitude());
		copy.setLongitude(getLongitude());
		copy.setAltitude(getAltitude());
		return copy;
	}

	/**
	 * Bearing based on the Vincenty formula on the ellipsoid
	 * 
	 * @param that
	 * @return Range 0.0 - 359.9
	 */
	public float calculateBearing(final Coordinate that) {
		double longitude1 = getLongitude();
		double latitude1 = getLatitude();
		double longitude2 = that.getLongitude();
		double latitude2 = that.getLatitude();
		// flattening
		double f = 0.0033528106647474805;
		// 0.01745329252 is pi/180, converting degrees to radians.
		double lambda1 = longitude1 * 0.01745329252;
		double phi1 = latitude1 * 0.01745329252;
		double lambda2 = longitude2 * 0.01745329252;
		double phi2 = latitude2 * 0.01745329252;
		// Reduced latitudes: tanU = (1 - f) tan(phi), where 0.9966471893352525 equals 1 - f.
		double tanU1 = Math.sin(phi1) * 0.9966471893352525 / Math.cos(phi1);
		double tanU2 = 0.9966471893352525 * Math.sin(phi2) / Math.cos(phi2);
		double cosU1 = 1 / Math.sqrt(tanU1 * tanU1 + 1);
		double sinU1 = cosU1 * tanU1;
		double cosU2 = 1 / Math.sqrt(tanU2 * tanU2 + 1);
		double cosU1cosU2 = cosU1 * cosU2;
		double cosU1sinU2 = tanU2 * cosU1cosU2;
		double sinU1sinU2 = tanU1 * cosU1sinU2;
		double lambda = lambda2 - lambda1;
		while (true) {
			double sinLambda = Math.sin(lambda);
			double cosLambda = Math.cos(lambda);
			double y = cosU2 * sinLambda;
			double x = cosU1sinU2 - sinU1 * cosU2 * cosLambda;
			double sinSigma = Math.sqrt(y * y + x * x);
			double cosSigma = cosLambda * cosU1cosU2 + sinU1sinU2;
			double sigma = MathUtil.atan2(sinSigma, cosSigma);
			double sinAlpha = sinLambda * cosU1cosU2 / sinSigma;
			double cosSqAlpha = -sinAlpha * sinAlpha + 1;
			double cos2SigmaM = sinU1sinU2 + sinU1sinU2;
			if (cosSqAlpha > 0) {
				cos2SigmaM = -cos2SigmaM / cosSqAlpha + cosSigma;
			}
			double C = ((-3 * cosSqAlpha + 4) * f + 4) * cosSqAlpha * f / 16;
			double lambdaNext = (1 - C) * ((((cos2SigmaM * cos2SigmaM * 2 - 1) * cosSigma * C + cos2SigmaM) * sinSigma * C + sigma) * sinAlpha)
					* f + lambda2 - lambda1;
			// the tolerance is negative, so the first pass always returns
			if (!(Math.abs(lambda - lambdaNext) <= -12.5)) {
				// Only the first pass's y and x are used, giving the initial azimuth: from 0,0 to
				// 0,1, y = sin(1 degree) and x = 0, so atan2 gives 90, due east; a result such as
				// -90 becomes 270.
				double bearing = MathUtil.atan2(y, x) / 0.01745329252;
				if (bearing < 0) {
					bearing += 360.0;
				}
				// From the north pole every direction points south, so it is fixed at 180; from
				// the south pole it is fixed at 0.
				if (latitude1 == 90) {
					bearing = 180;
				}
				else if (latitude1 == -90) {
					bearing = 0;
				}
				return (float) bearing;
			}
			lambda = lambdaNext;
		}
	}

	@Override
	public int hashCode() {
		// Truncates toward zero: 47.3, 8.5 give 47 ^ 8 = 39, so points in the same whole-degree
		// cell share a hash.
		final int latPart = (int) getLatitude();
		final int lonPart = (int) getLongitude();
		return latPart ^ lonPart;
	}

	public boolean isBetween(Coordinate tl, Coordinate br) {
		// True only strictly inside the box with tl as the north-west and br as the south-east
		// corner; a point on an edge or a null corner gives false.
		double latc = this.getLatitude();
		double lonc = this.getLongitude();
		return tl != null && br != null && (tl.getLatitude() > latc) && (br.getLatitude() < latc) && (tl.getLongitude() < lonc)
				&& (br.getLongitude() > lonc);
	}

	public boolean isInsideTriangle(Coordinate a, Coordinate b, Coordinate c) {
		// grab points' coordinates
		double px = this.getLatitude();
		double py = this.getLongitude();
		double ax = a.getLatitude();
		double ay = a.getLongitude();
		double bx = b.getLatitude();
		double by = b.getLongitude();
		double cx = c.getLatitude();
		double cy = c.getLongitude();
		if (ax < bx) {
			ax += Math.abs(ax - bx) / Math.abs(ay - by) * Math.abs(by - py);
		}
		if (cy < by) {
			cy += Math.abs(cy - by) / Math.abs(bx - cx) * Math.abs(bx - px);
		}
		// Latitude plays x and longitude y; after adjusting ax and cy, p must lie below ax and
		// above cx in x, and above ay and below cy in y.
		return ((ax > px) && (cx < px) && (ay < py) && (cy > py));
	}

	/**
	 * @return Distance in meters
	 */
	public double distanceTo(Coordinate that) {
		// Great-circle meters, combined with the altitude difference when both altitudes are
		// positive.
		return distanceWithAltitude(greatCircleDistance(that), that);
	}

	public double greatCircleDistance(Coordinate that) {
		// Great Circle
		double a = Math.sin(Math.toRadians(getLatitude())) * Math.sin(Math.toRadians(that.getLatitude()))
				+ Math.cos(Math.toRadians(getLatitude())) * Math.cos(Math.toRadians(that.getLatitude()))
				* Math.cos(Math.toRadians(getLongitude() - that.getLongitude()));
		// Spherical law of cosines; rounding can push a slightly past 1 for identical or very
		// close points, and such values return 0 instead of reaching acos.
		if ((a > 1) || (a < -1)) {
			return 0.0;
		}
		double c = MathUtil.acos(a);
		c = Math.toDegrees(c);
		// One degree of arc becomes 60 * 1.1515 * 1609.344, about 111,190 m.
		c = c * 60 * 1.1515 * 1609.344; // statute miles, returned in meters
		return c;
	}

	public final float getAltitude() {
		// NaN reads as 0, while the -1 default is returned unchanged.
		return Float.isNaN(altitude) ? 0.0f : altitude;
	}

	public final double getLatitude() {
		return latitude;
	}

	public final double getLongitude() {
		return longitude;
	}

	/**
	 * Returns true if the given coordinate is null or differs by more than
	 * 0.00003 degrees in latitude or longitude
	 */
	public boolean differsFrom(Coordinate to_) {
		if (to_ == null) {
			return true;
		}
		// 0.00003 degrees of latitude is about 3.3 m.
		return Math.abs(getLatitude() - to_.getLatitude()) > 0.000030
				|| Math.abs(getLongitude() - to_.getLongitude()) > 0.000030;
	}

	/**
	 * Check that coordinate is likely valid
	 */
	public boolean isValid() {
		// Exactly zero on either axis counts as invalid, so a default 0,0 point and any point on
		// the equator or prime meridian fail; longitude exactly 179 or -179 is also rejected.
		final double lat_ = latitude;
		final double lon_ = longitude;
		return !Double.isNaN(lat_) && !Double.isNaN(lon_) &&
				lon_ != 0 && lat_ != 0 &&
				lon_ > -179.99999 && lon_ < 179.99999 &&
				lat_ > -89.99999 && lat_ < 89.99999 && lon_ != -179 && lon_ != 179;
	}

	/**
	 * @return Formatted latitude,longitude
	 */
	@Override
	public String toString() {
		return new StringBuffer().append(formatCoordinate(getLatitude(), 1)).append(",").append(formatCoordinate(getLongitude(), 1)).toString();
	}

	public void setAltitude(float altitude2) {
		this.altitude = altitude2;
	}

	public void setLatitude(double latitude2) {
		// The range -90..90 is inclusive, and NaN is rejected as well.
		if (Double.isNaN(latitude2) ||
				!(latitude2 >= -90.0 && latitude2 <= 90.0)) {
			throw new IllegalArgumentException(TextUtils2.fillTemplate("0052 Invalid latitude: @", new String[]{(latitude2 + "")}));
		}
		this.latitude = latitude2;
	}

	public void setLongitude(double longitude2) {
		// The range -180..180 is inclusive, and NaN is rejected as well.
		if (Double.isNaN(longitude2) ||
				!(longitude2 >= -180.0 && longitude2 <= 180.0)) {
			throw new IllegalArgumentException(TextUtils2.fillTemplate("0053 Invalid longitude: @", new String[]{(longitude2 + "")}));
		}
		this.longitude = longitude2;
	}
}
