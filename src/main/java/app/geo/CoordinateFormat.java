/*
 * Turns a Coordinate into display text through static helpers, chosen either by an explicit format
 * number or by Coordinate.defaultFormat. Format 5 goes through UtmProjection, format 6 through
 * SwissGridConverter, format 7 (in the default-format helpers) through the grid reference of
 * UtmProjection, and every other number is passed to Coordinate.formatCoordinate once per axis.
 * The describe variants share one rule: an invalid location yields a fixed placeholder or empty
 * result instead of numbers.
 */
package app.geo;

import app.core.AppLog;
import app.geo2.Coordinate;

import shared.onyx.lang.StringTable;

public class CoordinateFormat {
	/**
	 * Formatiert eine Koordinate im angegebenen Format, beide Werte durch Komma getrennt.
	 */
	public static String formatCoordinates(int type, Coordinate loc) {
		StringBuffer sb = new StringBuffer();
		try {
			if (type == 5) { // UTM
				// The second projected value is written before the first, both truncated to whole
				// units by the int cast; the same order is used for Swiss Grid below.
				double[] en = UtmProjection.latLonToUtm(loc.getLatitude(), loc.getLongitude());
				sb.append(String.valueOf((int)(en[1])));
				sb.append(",");
		 		sb.append(String.valueOf((int)(en[0])));
			} else
			if (type == 6) { // Swiss Grid
				double[] en = SwissGridConverter.fromWgs(loc.getLatitude(), loc.getLongitude());
				sb.append(String.valueOf((int)(en[1])));
				sb.append(",");
				sb.append(String.valueOf((int)(en[0])));
			} else {
				sb.append(Coordinate.formatCoordinate(loc.getLatitude(), type));
				sb.append(",");
				sb.append(Coordinate.formatCoordinate(loc.getLongitude(), type));
			}
		} catch (Exception e) {
			// A failing conversion is only logged, so the caller gets whatever was appended before
			// the failure, possibly an empty string.
			AppLog.logErrorTrace("Format Err", e);
		}
		return sb.toString();
	}
	
	/** Koordinaten-Wert als Text im Standardformat */
	public static String describe(Coordinate loc) {
		String ort;
		
		// Invalid locations never reach a converter and come back as the literal "Undefined",
		// which describeWithHeight relies on.
		if (loc.isValid()) {
			if (Coordinate.defaultFormat == 5) {
				ort = UtmProjection.toUtmString(loc.getLatitude(), loc.getLongitude(), ' ');
			} else if (Coordinate.defaultFormat == 7) {
				ort = UtmProjection.toGridReference(loc.getLatitude(), loc.getLongitude(), true, ' ');
			} else if (Coordinate.defaultFormat == 6) {
				ort = SwissGridConverter.formatSwiss(loc.getLatitude(), loc.getLongitude(), ' ');
			} else {
				StringBuffer ortBuf = new StringBuffer(32);
				ortBuf.append("B").append(Coordinate.formatCoordinate(loc.getLatitude(), Coordinate.defaultFormat));
				ortBuf.append(" L"); //$NON-NLS-1$
				ortBuf.append(Coordinate.formatCoordinate(loc.getLongitude(), Coordinate.defaultFormat));
				ort = ortBuf.toString();
			}
		} else {
			ort = "Undefined"; //$NON-NLS-1$
		}
		return ort;
	}
	
	/** Koordinaten-Wert als 2 getrennte Labels für ein Custom-Item mit 2 Zeilen.
	 * @return ein Array mit Label/Value/Label/Value
	 */
	public static String[] labelsFor(Coordinate loc) {
		String[] ort;
		
		if (loc.isValid()) {
			if (Coordinate.defaultFormat == 5) {
				ort = UtmProjection.toUtmFields(loc.getLatitude(), loc.getLongitude());
			} else if (Coordinate.defaultFormat == 7) {
				ort = UtmProjection.toGridReferenceFields(loc.getLatitude(), loc.getLongitude());
			} else if (Coordinate.defaultFormat == 6) {
				ort = SwissGridConverter.toSwissParts(loc.getLatitude(), loc.getLongitude());
			} else {
				// Here longitude comes first, so the pairs read lengthLabel/value, then
				// widthLabel/value.
				ort = new String[] {
						StringTable.lengthLabel, Coordinate.formatCoordinate(loc.getLongitude(), Coordinate.defaultFormat),
						StringTable.widthLabel,  Coordinate.formatCoordinate(loc.getLatitude(),  Coordinate.defaultFormat)
				};
			}
		} else {
			// Invalid input gives an empty array, not null, so callers must check the length
			// before reading label/value pairs.
			ort = new String[] { };
		}
		return ort;
	}
	
	/** Koordinaten-Wert im Standardformat, mit Höhe falls diese positiv ist */
	public static String describeWithHeight(Coordinate loc) {
		String ort = describe(loc);
		// describe returns the same "Undefined" literal, so this reference comparison matches
		// exactly that case.
		if ("Undefined" != ort) {
			int height = (int)loc.getAltitude();  
			// The altitude is truncated first, so 0.9 gives 0 and no height is appended.
			if(height > 0) {
				ort += " H"+String.valueOf(height);
			}
		}
		return ort;
	}
	
	/** Koordinaten-Wert als kurzer Textblock für ein Custom-Item, zuerst die Koordinaten, danach ggf. die Höhe */
	public static String describeMultiline(Coordinate loc) {
		StringBuffer sb = new StringBuffer();
		if (loc.isValid()) {
			if (Coordinate.defaultFormat == 5) {
				sb.append(UtmProjection.toUtmString(loc.getLatitude(), loc.getLongitude(), '\n'));
			} else if (Coordinate.defaultFormat == 7) {
				sb.append(UtmProjection.toGridReference(loc.getLatitude(), loc.getLongitude(), true, '\n'));
			} else if (Coordinate.defaultFormat == 6) {
				sb.append(SwissGridConverter.formatSwiss(loc.getLatitude(), loc.getLongitude(), '\n'));
			} else {
				sb.append(StringTable.widthLabel).append(' ');
				sb.append(Coordinate.formatCoordinate(loc.getLatitude(), Coordinate.defaultFormat));
				sb.append('\n');
				sb.append(StringTable.lengthLabel).append(' ');
				sb.append(Coordinate.formatCoordinate(loc.getLongitude(), Coordinate.defaultFormat));
			}
			int height = (int)loc.getAltitude();  
			// Unlike describeWithHeight, negative heights are shown too; only a truncated value of
			// zero is left out.
			if(height != 0) {
				sb.append('\n').append(StringTable.altitudeLabel).append(' ');
				sb.append(String.valueOf(height));
			}
		}
		return sb.toString();
	}

	
}
