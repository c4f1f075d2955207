package app.geo2;

import app.core.ObjectList;
import app.core.TextUtils2;
import app.core.Token;
import app.logging2.Log2;

public class CoordinateParser {
	static class CoordinatePart {
		private double	value;
		private boolean	latitude;
		private boolean	longitude;

		CoordinatePart(String part) {
			Token in;
			in = TextUtils2.splitTrailingDelimiter(part, "NnSsEeOoWw");
			this.value = parseValue(in.text());
			String dir = in.suffix().toUpperCase();
			if (dir.length() > 0) {
				// An "O" or "E" suffix makes the part a longitude, and with no letter both flags
				// stay false.
				this.latitude = "SN".contains(dir);
				this.longitude = !this.latitude;
				// South and West are negative
				if ("SW".contains(dir)) {
					this.value *= -1;
				}
			}
		}

		private static double unitFactor(final Token part, final int position) {
			// A degree sign, apostrophe or double quote after a number sets its unit; otherwise
			// position 0, 1 or 2 means degrees, minutes or seconds, and a fourth unmarked number
			// throws.
			if (part.suffix().equals("\u00b0")) {// Unicode
				return 1;
			}
			else if (part.suffix().equals("'")) {
				return 1.0 / 60;
			}
			else if (part.suffix().equals("\"")) {
				return 1.0 / 3600;
			}
			// Use position
			switch (position) {
				case 0:
					return 1; // degrees
				case 1:
					return 1.0 / 60; // mins
				case 2:
					return 1.0 / 3600; // seconds
			}
			throw new IllegalArgumentException(part + " pos: " + position);
		}

		/**
		 * @param part Value between E or W, N or S notation
		 */
		private double parseValue(final String part) {
			// A comma decimal separator is normalized first, so "12,5" reads as 12.5.
			String withSeparator = part.replace(',', '.');
			String tupel = TextUtils2.splitTrailingDelimiter(withSeparator,/*or*/".").text(); // split
			ObjectList<Token> splits = TextUtils2.splitByNonNumeric(tupel);
			double value = 0.0;
			double sign = 1;
			for (int i = 0, size = splits.size(); i < size; i++) {
				Token part2 = splits.elementAt(i);
				// Strip trailing dots.
				String value2 = TextUtils2.removeLastChar(part2.text(), '.');
				double factor = unitFactor(part2, i);
				// A minus sign on the degrees negates the minutes and seconds as well.
				if (value2.startsWith("-")) {
					sign = -1;
					value2 = value2.substring(1);
				}
				value += Double.valueOf(value2).doubleValue() * factor;
			}
			return sign * value;
		}

		boolean isLatitude() {
			return latitude;
		}

		boolean isLongitude() {
			return longitude;
		}
	} // class Part

	/**
	 * @param value Two values separated by space or comma
	 * @return Null if the value could not be parsed
	 */
	public static Coordinate parse(String value) {
		try {
			// Space is tried first, then comma, and only the first two fields are used.
			String parts[] = TextUtils2.splitSkipEmpty(value, ' ', 4);
			if (parts.length < 2) {
				parts = TextUtils2.split(value, ',', 4);
				if (parts.length < 2) {
					return null; // <-- Leave immediately
				}
			}
			String a = parts[0].trim();
			String b = parts[1].trim();
			if (a.length() == 0 || b.length() == 0) {
				return null;
			}
			CoordinatePart p1 = new CoordinatePart(a);
			CoordinatePart p2 = new CoordinatePart(b);
			// Ensure member mapping to P1 and P2 do not matter and
			// the orders of the tupels is fix (long, lat) <> (lat, long)
			if (p1.isLongitude() || p2.isLatitude()) {
				return new Coordinate(p2.value, p1.value, 0);
			}
			else {
				return new Coordinate(p1.value, p2.value, 0);
			}
		}
		catch (Exception e) {
			Log2.printError("Parsing value '" + value + "' failed: " + e.getMessage(), e);
		}
		return null;
	}
}
