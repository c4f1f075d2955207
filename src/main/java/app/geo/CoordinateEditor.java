package app.geo;

import app.core.AppLog;
import app.core.TextUtils2;
import app.geo2.Coordinate;
import app.ui.ExpandableGroup;
import app.ui3.AppController;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceInfo;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import shared.onyx.lang.StringTable;

/** Eingabegruppe für eine Koordinate in wählbarem Format: Parsen der Eingabefelder und Formatieren von Koordinaten. */
public class CoordinateEditor extends ExpandableGroup implements ItemStateListener {
	// Zuletzt aus den Eingabefeldern gelesene Koordinate
	private Coordinate     cachedLocation = null;
	// Auswahl des Koordinaten-Formats
	private ChoiceGroup            formatChoice   = null;
	// Auswahl der UTM-Zone
	private ChoiceGroup            zoneChoice     = null;
	// Eingabefeld für Breite bzw. N-Wert oder MGRS-Koordinate
	private TextField           latitudeField  = null;
	// Eingabefeld für Länge bzw. E-Wert
	private TextField           longitudeField = null;
	private int            savedFormat    = 0;
	private int            currentFormat  = 1;
	private Coordinate     presetLocation;

	public CoordinateEditor(Coordinate presetLocation) {
		super(StringTable.coordinates, new Item[0]);

		this.presetLocation = presetLocation;
	}

	private int getFormatIndex() {
		// Choice indices are zero-based and format numbers one-based; no field or no selection
		// falls back to format 1.
		return formatChoice == null ? 1 : (formatChoice.getSelectedIndex() >= 0 ? formatChoice.getSelectedIndex() + 1 : 1); // without a selection the default format 1 is used
	}

	private static void appendPaddedDecimal(double value, int precision, StringBuffer sb) {
		// Pads on the rounded value, so 9.99996 with 4 places becomes 10.0 and gets no leading
		// zero.
		double rounded = roundTo(value, precision);
		if (rounded < 10)
			sb.append("0");
		sb.append(String.valueOf(rounded));
	}

	private static void appendPaddedInt(int value, StringBuffer sb) {
		if (value < 10)
			sb.append("0");
		sb.append(String.valueOf(value));
	}

	private static double roundTo(double value, int decimals) {
		double m = 1;
		for (int i = 0; i < decimals; i++) {
			m *= 10;
		}
		// Rounds half up on the absolute value; the cast truncates toward zero, so callers pass
		// non-negative values. Example: 12.34567 with 4 decimals gives (long)(123456.7 + 0.5) /
		// 10000 = 12.3457.
		return (long)(value * m + 0.5) / m;
	}

	private String removeDecimalSeparator(String s) {
		 // Only on devices with flag 32 and strings longer than 3 characters is the dot removed,
		 // and only after an even number of digits, where the parser puts it back, so "12.5"
		 // becomes "125" while "1.5" stays unchanged.
		 if (s != null && DeviceInfo.getInstance().hasFlag(32)
			 && s.length() > 3) {
			 int pos = s.indexOf('.');
			 int digits = s.startsWith("-") ? pos - 1 : pos;

			 if (pos != -1 && digits % 2 == 0) {
				 s = s.substring(0, pos) + s.substring(pos+1);
			 }
		 }
		 
		 return s;
	}

	private String getFieldText(TextField field) {
		// Komma durch Dezimalpunkt ersetzen
		if (DeviceInfo.getInstance().hasFlag(32)) {
			// On devices with flag 32 a typed comma is read as the decimal point.
			return field.getString().replace(',', '.');
		} else {
			return field.getString();
		}
	}

	/** Konvertiert einen Koordinatenwert (Grad) in einen String im angegebenen Format. */
	private static String coordinateToString(double value, int format) {
		StringBuffer sb = new StringBuffer();
		// Save the sign if coordinate is negative
		boolean negative = false;
		if (value < 0) {
			negative = true;
		}
		// Always operate on a positive value
		if (negative) {
			// Digits are split on the absolute value and the sign is put back at the end, so -7.5
			// in format 2 becomes "-730.0" and not a negative minutes part.
			value *= -1;
		}
		// Do the actual conversion & formatting
		switch (format) {
			case 1: // degrees, minutes, whole seconds
				// Get degrees and subtract
				int degrees = (int) value;
				value = (value - degrees) * 60;
				// Get minutes and subtract
				int minutes = (int) value;
				value = (value - minutes) * 60;
				// Append all extracted values
				sb.append(String.valueOf(degrees));
				appendPaddedInt(minutes, sb);
				appendPaddedInt((int) value, sb);
				break;
			case 2: // degrees, decimal minutes
				// Get degrees and subtract
				degrees = (int) value;
				value = (value - degrees) * 60;
				// Append all extracted values
				sb.append(String.valueOf(degrees));
				// Decimal minutes keep 4 places. Example: 8.25 gives degrees 8 and minutes 15.0,
				// written "815.0".
				appendPaddedDecimal(value, 4, sb);
				break;
			case 4: // degrees, minutes, decimal seconds
				// Get degrees and subtract
				degrees = (int) value;
				value = (value - degrees) * 60;
				// Get minutes and subtract
				minutes = (int) value;
				value = (value - minutes) * 60;
				// Append all extracted values
				sb.append(String.valueOf(degrees));
				appendPaddedInt(minutes, sb);
				appendPaddedDecimal(value, 2, sb);
				break;
			case 3: // decimal degrees, 4 places
				sb.append(String.valueOf(roundTo(value,4)));
				break;
			case 8: // decimal degrees, 6 places
				sb.append(String.valueOf(roundTo(value,6)));
				break;
			default:
				// Formats 5, 6 and 7 are grid systems and must go through formatCoordinatePair,
				// not this method.
				throw new IllegalArgumentException("convertCoordinate2String, unsupported format " + format);
		}
		// Finally, reset sign if coordinate was negative
		if (negative) {
			sb.insert(0,"-");
		}
		return sb.toString();
	}

	/**
	 * Konvertiert eine Koordinate in zwei Strings im angegebenen Format.
	 * Für UTM und Swiss-Grid enthalten die Einträge die beiden Gitterwerte,
	 * für MGRS enthält Index 0 die ganze Koordinate und Index 1 ist leer,
	 * für Graddarstellungen enthält Index 0 die Breite und Index 1 die Länge.
	 */
	private static String[] formatCoordinatePair(Coordinate l, int format) {
		String[] r = new String[2];

		if (format == 5) { // UTM
			double[] en = UtmProjection.latLonToUtm(l.getLatitude(), l.getLongitude());
			// The projection returns easting first; index 0 holds the north value so it matches
			// the N field, and the cast drops the sub-metre part.
			r[0] = String.valueOf((int)(en[1]));
	 		r[1] = String.valueOf((int)(en[0]));
		} else if (format == 6) { // Swiss Grid
			double[] en = SwissGridConverter.fromWgs(l.getLatitude(), l.getLongitude());
			r[0] = String.valueOf((int)(en[1]));
	 		r[1] = String.valueOf((int)(en[0]));
		} else if (format == 7) { // MGRS
			r[0] = UtmProjection.toGridReference(l.getLatitude(), l.getLongitude(), true, ' ');
			r[1] = "";
		} else {

		    r[0] = coordinateToString(l.getLatitude(),  format);
		    r[1] = coordinateToString(l.getLongitude(), format);
		}

		return r;
	}

	/** Konvertiert einen Koordinatenwert im angegebenen Format in Grad. */
	private static double parseCoordinate(String s, int format) {
		// Delete any spaces
		s = s.trim();

		// Komma durch Dezimalpunkt ersetzen
		s = s.replace(',', '.');
		
		// Calculate length & check for decimal point
		int pos = s.indexOf('.');
		int len = s.length();
		// Special case: If the input value is negative, fix length
		boolean negative = false;

		// charAt(0) throws on an empty string after trimming; callers catch that as a parse error.
		if (s.charAt(0) == '-') {
			negative = true;
		}

		switch (format) {
			case 3:
			case 8:
		        if (pos < 0) {
		        	// Insert decimal point
		        	pos = negative ? 3 : 2;
			        StringBuffer sb = new StringBuffer(s);
			        sb.insert(pos, '.');
			        s = sb.toString();
		        }
		        // Return value
		        return Double.valueOf(s).doubleValue();

			case 4:
				// Format 4 needs at least two digits each for degrees, minutes and seconds, plus
				// one more digit, before the implied point.
				if ((len < 7 && !negative) || (len < 8 && negative)) {
					throw new IllegalArgumentException(StringTable.err0158CoordSecondsLength);
				}
		        if (pos < 0) {
		        	// The implied decimal point comes after DDMMSS, so "4730155" reads as
		        	// 47°30'15.5".
		        	pos = negative ? 7 : 6;
		        	// Insert decimal point
			        StringBuffer sb = new StringBuffer(s);
			        sb.insert(pos, '.');
			        s = sb.toString();
		        }
		        // Extract values
		        String secs = s.substring(pos - 2);				// seconds
		        String mins = s.substring(pos - 4, pos - 2); 	// minutes
		        String degrees = negative ? s.substring(1, pos - 4) : s.substring(0, pos - 4);		// degrees without sign
		        // Append all parts
		        double value = 		Double.valueOf(degrees).doubleValue();
		        value = value + 	Double.valueOf(mins).doubleValue() / 60.0;
		        value = value + 	Double.valueOf(secs).doubleValue() / 3600.0;

		        // Return value; if we parsed a negative value, we make it negative now!
		        if (negative) {
		        	return value * -1.0;
		        } else {
		        	return value;
		        }

			case 2:
				if ((len < 5 && !negative) || (len < 6 && negative)) {
					throw new IllegalArgumentException(StringTable.err0157CoordMinutesLength);
				}
		        if (pos < 0) {
		        	// The implied point comes after DDMM, so "47305" reads as 47°30.5'.
		        	pos = negative ? 5 : 4;
		        	// Insert decimal point
			        StringBuffer sb = new StringBuffer(s);
			        sb.insert(pos, '.');
			        s = sb.toString();
		        }
		        // Extract values
		        String mins2 = s.substring(pos - 2);			// minutes
		        String degrees2 = negative ? s.substring(1, pos - 2) : s.substring(0, pos - 2);		// degrees without sign
		        // Return value
		        double value2 = Double.valueOf(degrees2).doubleValue();
				value2 = value2 + Double.valueOf(mins2).doubleValue() / 60.0;

				// Return value; if we parsed a negative value, we make it negative now!
		        if (negative) {
		            return value2 * -1.0;
		        } else {
		        	return value2;
		        }

			case 1:
				// Format 1 has whole seconds only, so a decimal point is an input error, not a
				// place to split.
				if (pos >= 0) {
					throw new IllegalArgumentException(StringTable.err0153CoordDotSeparator);
				}
				if ((len < 5 && !negative) || (len < 6 && negative)) {
					throw new IllegalArgumentException(StringTable.err0155CoordLength);
				}
		        // Extract values
		        String secs2 = s.substring(len - 2);				// seconds
		        mins2 = s.substring(len - 4, len - 2); 	// minutes
		        degrees2 = negative ? s.substring(1, len - 4) : s.substring(0, len - 4);				// degrees without sign
		        // Append all parts
		        double value3 = 	Double.valueOf(degrees2).doubleValue();
		        value3 = value3 + 	Double.valueOf(mins2).doubleValue() / 60.0;
		        value3 = value3 + 	Double.valueOf(secs2).doubleValue() / 3600.0;
		        // Return value; if we parsed a negative value, we make it negative now!
		        if (negative) {
		        	return value3 * -1.0;
		        } else {
		        	return value3;
		        }
		}
		// Unsupported format
		return 0.0;
	}

	// Baut die Eingabefelder für das gewählte Koordinatenformat neu auf
	private void rebuildFields(int newFormat) {
		// Save values of former format
		StringBuffer err = new StringBuffer(); // errors are collected but not shown on rebuild
		// Reads what is typed in the old format first, so switching format converts the user's
		// current input. The preset location is used only if nothing can be parsed.
		Coordinate base = readLocation(currentFormat, err);
		Coordinate presetLocation = base == null ? this.presetLocation : base;
		String lat = "", lon = "";

		// Get current values
		if (presetLocation != null) {
			try {
				String[] pos = formatCoordinatePair(presetLocation, newFormat);
				lat = pos[0];
				lon = pos[1];

			} catch (Exception e) {
				AppLog.logErrorTrace("Prozessing presetValue",e);
				lon = "";
				lat = "";
			}
		}
		
		// A map position found here only chooses the UTM zone below; the field texts stay empty.
		if (presetLocation == null) { // Position der Karte verwenden
			try {
				presetLocation = AppContext.getApplication().getTrackView().getLocation();
			} catch (Exception e) {
				AppLog.logErrorTrace("Position von Karte holen fehlgeschlagen!", e);
			}
		}
		
		// Löscht alle Felder, die vielleicht schon vorhanden sind
		clearChildren();
		// Auswahl des Koordinaten-Formats
		formatChoice = new ChoiceGroup("Format", 4, Coordinate.compactFormatNames, null);
		// The selection is set before the choice is added, so the choice shows the format being
		// built.
		formatChoice.setSelectedIndex(newFormat - 1, true);
		append(formatChoice);

		// Show appropriate input fields; formatChoice.getSelectedIndex() + 1 == newFormat

		// Erzeugt, wenn UTM-Koordinatensystem gewählt wurde, 60 Auswahlmöglichkeiten an Zonen
		if (newFormat == 5) {
			latitudeField  = new TextField("N", removeDecimalSeparator(lat), 13, 12290);
			longitudeField = new TextField("E", removeDecimalSeparator(lon), 13, 12290);
			latitudeField.setLayout(2048);
			longitudeField.setLayout(2048);
			append(latitudeField);
			append(longitudeField);
			String[] zoneNames = new String[60];
			for (int i = 0; i < 60; i++) {
				zoneNames[i] = ""  + (i + 1);
			}
			zoneChoice = new ChoiceGroup("Zone", 4, zoneNames, null);
		    zoneChoice.setLayout(2048);
			// Zone der Ausgangsposition vorauswählen
			if (presetLocation != null) {
				int zone = UtmProjection.longitudeToZone(presetLocation.getLongitude());

				// Zone numbers run from 1 to 60 and choice indices from 0 to 59.
				zoneChoice.setSelectedIndex(zone - 1, true);
			}
			append(zoneChoice);
		} else if (newFormat == 6) {
			latitudeField = new TextField("N", removeDecimalSeparator(lat), 13, 12290);
			longitudeField = new TextField("E", removeDecimalSeparator(lon), 13, 12290);
			latitudeField.setLayout(2048);
			longitudeField.setLayout(2048);
			append(latitudeField);
			append(longitudeField);
		} else if (newFormat == 7) {
			// MGRS-Koordinate in einem einzigen Eingabefeld
			latitudeField  = new TextField("Coord (MGRS).", removeDecimalSeparator(lat), 20, 1);
			// MGRS uses one field only. The longitude field is made but not added, so
			// readLocation's non-empty check on it still passes.
			longitudeField = new TextField("E", removeDecimalSeparator("-"), 20, 1);
			latitudeField.setLayout(2048);
			longitudeField.setLayout(2048);
			append(latitudeField);
		} else {
			// Create Label fields
			String breiteLabel = "";
			String laengeLabel = "";
			// The labels echo the parsed value only when both texts are longer than one character.
			if (lat == null || lon == null || lat.length() <= 1 || lon.length() <= 1) {
				// Nothing to set here
			} else {
				double breite = parseCoordinate(lat, newFormat);
				double laenge = parseCoordinate(lon, newFormat);

				breiteLabel = " " + Coordinate.formatCoordinate(breite, newFormat);
				laengeLabel = " " + Coordinate.formatCoordinate(laenge, newFormat);
			}
			// Erzeugt die Eingabefelder für Breite und Länge
			latitudeField = new TextField(StringTable.latitudeN + breiteLabel, removeDecimalSeparator(lat), 13, 12290);
			longitudeField = new TextField(StringTable.longitudeE + laengeLabel, removeDecimalSeparator(lon), 13, 12290);
			latitudeField.setLayout(2048);
			longitudeField.setLayout(2048);
			append(latitudeField);
			append(longitudeField);
		}
		// Save current format for next run
		currentFormat = newFormat;
		if (latitudeField != null) {
			list.setCurrentItem(latitudeField);
		}
	}

	
	// Liest ein Koordinaten-Paar aus den Eingabefeldern aus
	private Coordinate readLocation(int format, StringBuffer err) {
		// Starts as a copy of the preset so that fields which are not edited, such as altitude,
		// are kept. Null is returned on any failure and no partial coordinate is handed out.
		Coordinate location = new Coordinate(0, 0, -1f);
		if (presetLocation != null) {
			location.copyFrom(presetLocation);
		}

		// Falls die benötigten Eingabefelder noch nicht gesetzt/vorhanden sind, dann nichts ausgeben, da die Eingabefelder noch nicht angezeigt werden
		if (latitudeField == null || latitudeField.getString().length() == 0 || longitudeField == null || longitudeField.getString().length() == 0) {
			if (err != null) {
				err.append(StringTable.err0152NoValue);
			}
			return null;
		}

		// Bei UTM-Koordinatensystem
		if (format == 5) {
			// Read values
			double breite = 0, laenge = 0;
			try {
				Float f = Float.valueOf(getFieldText(latitudeField));
				breite = f.floatValue();

				// The UTM zone comes from the choice, not from the typed values.
				int zone = zoneChoice.getSelectedIndex() + 1;

				f = Float.valueOf(getFieldText(longitudeField));
				double[] bl = UtmProjection.zoneToLatLon(f.floatValue(), breite, zone);
				laenge = bl[1]; breite = bl[0];
			} catch (Exception e) {
				if (err != null) {
					err.append(StringTable.err0151InvalidUtm + '\n' + e.getMessage());
				}
				return null;
			}
			location.setLatitude(breite);
			location.setLongitude(laenge);
		
		} else if (format == 6) {
			// Read values
			double breite = 0, laenge = 0;
			try {
				Float f = Float.valueOf(latitudeField.getString());
				breite = f.floatValue();
				f = Float.valueOf(longitudeField.getString());
				double[] bl = SwissGridConverter.toWgs(f.floatValue(), breite);
				laenge = bl[1]; breite = bl[0];
			} catch (Exception e) {
				if (err != null) {
					err.append(StringTable.err0151InvalidUtm + '\n' + e.getMessage());
				}
				return null;
			}
			location.setLatitude(breite);
			location.setLongitude(laenge);
		} else if (format == 7) {
			// Read values
			double breite = 0, laenge = 0;
			try {
				String mgrs = latitudeField.getString();

				double[] bl = UtmProjection.parseGridReference(mgrs);
				laenge = bl[1]; breite = bl[0];
			} catch (Exception e) {
				if (err != null) {
					err.append(StringTable.err0151InvalidUtm + '\n' + e.getMessage());
				}
				return null;
			}
			location.setLatitude(breite);
			location.setLongitude(laenge);
			
		} else {
			// Breite
			try {
				location.setLatitude(parseCoordinate(getFieldText(latitudeField), format));
			} catch (Exception e) {
				if (err != null) {
					err.append(TextUtils2.fillTemplate(StringTable.err0031InvalidWidth, new String[] { getFieldText(latitudeField) } ) + '\n' + e.getMessage());
				}
				return null;
			}
			// Länge
			try {
				// Longitude text is not passed through getFieldText, so on flag-32 devices only
				// latitude gets the comma replaced here. parseCoordinate replaces commas as well.
				location.setLongitude(parseCoordinate(longitudeField.getString(), format));
			} catch (Exception e) {
				if (err != null) {
					err.append(TextUtils2.fillTemplate(StringTable.err0032InvalidLength, new String[] { longitudeField.getString() } ) + '\n' + e.getMessage());
				}
				return null;
			}
		}
		return location;
	}
	
	protected boolean isAcceptable(Coordinate location) {
		// Hook for subclasses to reject a parsed location
		return true;
	}
	
	/** Reads the input fields; logs the error and returns false if they cannot be parsed. */
	public boolean validateInput() {
		StringBuffer err = new StringBuffer();
		// The result is cached here; getLocation parses again only while the cache is null.
		cachedLocation = readLocation(getFormatIndex(), err);
		if (cachedLocation == null) {
			AppLog.logNotice(err.toString());
			return false;
		} else {
			return isAcceptable(cachedLocation);
		}
	}
	
	/** Activate / deactivate editing. */
	public void setEditable(boolean editable) {
		if (formatChoice != null) {
			formatChoice.setHighlight(editable);
		}
		if (latitudeField != null) {
			latitudeField.setHighlight(editable);
		}
		if (longitudeField != null) {
			longitudeField.setHighlight(editable);
		}
			
	}
	
	@Override
	public void itemStateChanged(Item item) {
		// The choice of the coordinate system has changed!
		if (item == formatChoice) {
			// formatChoice.getSelectedIndex() + 1 == newFormat
			rebuildFields(getFormatIndex());
			// After a format change, both labels are refreshed through the same handler.
			itemStateChanged(latitudeField);
			itemStateChanged(longitudeField);
		} else
		// Breite eingegeben?
		if (item == latitudeField) {
			String val = null;
			try {
				int format = getFormatIndex();
				// Grid formats show no decoded label.
				if ((format == 5) || format == 6 || format == 7) {
					return;
				}
				val = getFieldText(latitudeField);
				double breite = parseCoordinate(val, format);
				latitudeField.setLabel(StringTable.latitudeN + " " + Coordinate.formatCoordinate(breite, format));
			} catch (Exception e) {
				AppLog.logErrorLine("Latitude: setLabel" + e + " val=" + val);
				try {
					latitudeField.setLabel(StringTable.latitudeN);
				} catch (Exception f) {
					// label stays unchanged
				}
			}
		} else
		// Länge eingegeben?
		if (item == longitudeField) {
			try {
				int format = getFormatIndex();
				if ((format == 5) || format == 6 || format == 7) {
					return;
				}
				double laenge = parseCoordinate(getFieldText(longitudeField), format);
				String val = Coordinate.formatCoordinate(laenge, format);
				longitudeField.setLabel(StringTable.longitudeE + " " + val);
			} catch (Exception e) {
				AppLog.logErrorLine("Longitude: setLabel" + e);
				try {
					longitudeField.setLabel(StringTable.longitudeE);
				} catch (Exception f) {
					// label stays unchanged
				}
			}
		}
	}
	
	@Override
	public void attachTo(Form ds) {
		super.attachTo(ds);
		// Fields are built only once the group is attached, in the global default format.
		rebuildFields(Coordinate.defaultFormat);
	}

	/** Parses the input fields and returns the resulting coordinate, or null if they cannot be parsed. */
	public Coordinate getLocation() {
		if (cachedLocation == null) {
			validateInput();
			if (presetLocation != null && latitudeField != null && longitudeField != null) {
				try {
					int format = getFormatIndex();
					// Check if the user didn't change the values from what we were given
					if (1 == format) {
						String[] pos = formatCoordinatePair(presetLocation, format);
						if (pos[0].equals(getFieldText(latitudeField)) && pos[1].equals(getFieldText(longitudeField))) {
							return presetLocation; // Don't do any round-trip to protect against rounding errors
						}
					}
				} catch (Exception e) {
					// fall back to the parsed location
				}
			}
		}
		return cachedLocation;
	}
}
