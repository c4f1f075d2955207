/*
 * Provides an abstract form for entering one coordinate in a selectable format: four degree
 * layouts (1 to 4), UTM with zone (5), Swiss grid (6) or a single grid-reference string (7).
 * Whenever the format choice changes, rebuildFields reads the current text with the old format,
 * converts it to latitude and longitude, and writes it into freshly built fields in the new
 * format, so a typed value survives a switch. Each edit of a degree field refreshes its label with
 * a parsed preview. OK runs submitInput, which parses the fields with the selected format and
 * hands the result to the subclass's acceptLocation. The form closes only when acceptLocation
 * returns true.
 */
package app.geo;

import app.ui3.AppController;
import app.core.AppLog;
import app.core.TextUtils2;

import app.menu.PointerEvent;
import app.geo2.Coordinate;
import app.ui.Visualisation;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.VisualisedForm;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceInfo;

/**
 * Formular zur Eingabe einer Koordinate in einem wählbaren Format.
 * Formate 1 bis 4 sind Grad-Darstellungen, 5 ist UTM mit Zone, 6 Swiss Grid, 7 MGRS.
 */
public abstract class CoordinateInputForm extends VisualisedForm implements ItemStateListener, CommandListener {

    /**
     * Static and shared by every form; commandAction recognises both commands by reference
     * comparison.
     */
    public static final Command backCommand = new Command(StringTable.back, 2, 0);
    public static final Command okCommand = new Command(StringTable.ok, 4, 1);
    /*--------------- Membervariable  ----------------*/
    /**
     * Letzte Eingabe als lonlat
     */
    private Coordinate lastLocation = null;
    /**
     * Wahl Format und Zone
     */
    private ChoiceGroup formatChoice = null, zoneChoice = null;
    /**
     * Eingabefelder für Breite und Länge
     */
    private TextField latField = null,
            lonField = null;
    /**
     * Optionale zusätzliche Eingabefelder am Ende
     */
    private TextField[] extraFields = null;
    private int initialFormat = 0;
    /**
     * Das aktuelle gewählte Format
     */
    private int format = 1;
    /**
     * Coordinate given to the constructor; rebuildFields falls back to it when the fields cannot
     * be parsed, and readLocation copies its values before overwriting latitude and longitude.
     */
    private Coordinate presetLocation;

    /**
     * Konstruktor mit zusätzlichen Eingabefeldern am Ende
     *
     * @param title
     * @param coordinate
     * @param numFields
     */
    public CoordinateInputForm(String title, Coordinate coordinate, int numFields) {
        super(title, Visualisation.NONE);
        presetLocation = coordinate;
        addCommand(backCommand);
        addCommand(okCommand);
        setItemStateListener(this);
        setCommandListener(this);

        // The array starts with numFields null entries; rebuildFields only re-creates and appends
        // entries that are non-null.
        extraFields = new TextField[numFields];
        // At this point this.format is 1 and latField is null, so readLocation fails and the
        // fields are prefilled from presetLocation in Coordinate.defaultFormat.
        rebuildFields(Coordinate.defaultFormat);
    }

    /**
     * Konstruktor ohne zusätzliche Eingabefelder
     *
     * @param title
     * @param coordinate
     */
    public CoordinateInputForm(String title, Coordinate coordinate) {
        this(title, coordinate, 0);
    }

    /**
     * Wandelt eine Koordinate in Grad in die Textdarstellung des gewählten Formats um.
     *
     * @param m
     * @param format
     */
    private static String formatCoordinate(double m, int format) {
        int mdeg;
        double mmin, mSec;
        StringBuffer sBuf = new StringBuffer();

        // The sign is removed first so every branch works on a non-negative value, which the (int)
        // truncation and roundTo's +0.5 rely on; the minus is put back in front at the end.
        boolean negOrigin = (m < 0);
        if (negOrigin) {
            m *= -1.0;
        }
        switch (format) {
            case 3: {
                // Decimal degrees rounded to four places, e.g. 47.123456 gives 47.1235.
                sBuf.append(String.valueOf(roundTo(m, 4)));
                break;
            }
            case 2: {
                // Whole degrees followed by decimal minutes with four places and a leading zero
                // below 10: 47.5 gives 47 and 30.0, i.e. "4730.0", the layout parseCoordinate case
                // 2 reads back.
                mdeg = (int) m;
                mmin = (m - mdeg) * 60.0;
                sBuf.append(String.valueOf(mdeg));
                appendDecimal(mmin, 4, sBuf);
                break;
            }
            case 1: {
                // Degrees, then minutes and seconds as two digits each with no separator; seconds
                // are truncated, not rounded, so 47.5 yields "473000".
                mdeg = (int) m;
                mmin = (m - mdeg) * 60;
                mSec = mmin;
                mmin = (int) mmin;
                mSec = (mSec - mmin) * 60.0;
                sBuf.append(String.valueOf(mdeg));
                appendPadded((int) mmin, sBuf);
                appendPadded((int) mSec, sBuf);
                break;
            }
            case 4: {
                // Like format 1, but the seconds keep two rounded decimals: 47.5 yields "4730"
                // plus "00.0", i.e. "473000.0".
                mdeg = (int) m;
                mmin = (m - mdeg) * 60;
                mSec = mmin;
                mmin = (int) mmin;
                mSec = (mSec - mmin) * 60.0;

                sBuf.append(String.valueOf(mdeg));
                appendPadded((int) mmin, sBuf);
                appendDecimal(mSec, 2, sBuf);
                break;
            }
            default: {
                // Reached for any format other than 1 to 4; formatPair handles 5 to 7 itself, and
                // rebuildFields catches and logs this exception.
                throw new IllegalArgumentException("convertCoordinate2String, unsupported format " + format);
            }
        }

        if (negOrigin) {
            sBuf.insert(0, "-");
        }
        return sBuf.toString();
    }

    /**
     * Umwandeln eines Coordinate in zwei Strings, nacheinander als (Breite, Länge).
     *
     * @param punkt
     * @param format
     */
    private static String[] formatPair(Coordinate punkt, int format) {
        String out[] = new String[2];
        double mgrs[];
        // The first string fills the field labelled N and the second the field labelled E; for
        // formats 5 and 6, converter element 1 goes first and element 0 second, each cut to whole
        // units by the int cast.
        if (format == 5) {
            mgrs = UtmProjection.latLonToUtm(punkt.getLatitude(), punkt.getLongitude());
            out[0] = String.valueOf((int) mgrs[1]);
            out[1] = String.valueOf((int) mgrs[0]);
        } else if (format == 6) {
            mgrs = SwissGridConverter.fromWgs(punkt.getLatitude(), punkt.getLongitude());
            out[0] = String.valueOf((int) mgrs[1]);
            out[1] = String.valueOf((int) mgrs[0]);
        } else if (format == 7) {
            // A grid reference is one string, so the second slot stays empty; rebuildFields
            // ignores it for this format.
            out[0] = UtmProjection.toGridReference(punkt.getLatitude(), punkt.getLongitude(), true, ' ');
            out[1] = "";
        } else {
            out[0] = formatCoordinate(punkt.getLatitude(), format);
            out[1] = formatCoordinate(punkt.getLongitude(), format);
        }
        return out;
    }

    /**
     * Textdarstellung einer Koordinate im gewählten Format in Grad (double) umwandeln.
     *
     * @param coordinate
     * @param format
     */
    private static double parseCoordinate(String coordinate, int format) {
        String sMinWhole, sMin, sSek;

        // Trimming and turning ',' into '.' lets either decimal separator be typed; an empty or
        // blank string throws at charAt(0).
        coordinate = coordinate.trim();

        coordinate = coordinate.replace(',', '.');
        int dotPos = coordinate.indexOf('.');
        int len = coordinate.length();
        boolean neg = coordinate.charAt(0) == '-';
        double out;
        switch (format) {
            case 1: {
                // Plain digits without separator: the last four characters are minutes and
                // seconds, and everything before them (after any '-') is degrees, so "473036"
                // gives 47 + 30/60 + 36/3600 = 47.51.
                if (dotPos >= 0) {
                    throw new IllegalArgumentException(StringTable.err0153CoordDotSeparator);
                }
                // Needs at least one degree digit plus four digits for minutes and seconds, one
                // character more with a leading '-'.
                if (len < 5 && !neg || len < 6 && neg) {
                    throw new IllegalArgumentException(StringTable.err0155CoordLength);
                }
                sMinWhole = coordinate.substring(len - 4, len - 2);
                sSek = coordinate.substring(len - 2);
                out = Double.valueOf((neg ? coordinate.substring(1, len - 4) : coordinate.substring(0, len - 4)))
                        + Double.valueOf(sMinWhole) / 60.0 + Double.valueOf(sSek) / 3600.0;
                return (neg ? -out : out);
            }
            case 2: {
                if (len < 5 && !neg || len < 6 && neg) {
                    throw new IllegalArgumentException(StringTable.err0157CoordMinutesLength);
                }
                // Without a dot, one is inserted after four characters (five with '-'), which
                // assumes two degree digits: "47305" becomes "4730.5". The two characters before
                // the dot are the minutes, so "4730.5" gives 47 + 30.5/60.
                if (dotPos < 0) {
                    dotPos = neg ? 5 : 4;
                    StringBuffer buff = new StringBuffer(coordinate);
                    buff.insert(dotPos, '.');
                    coordinate = buff.toString();
                }
                sMin = coordinate.substring(dotPos - 2);
                out = Double.valueOf((neg ? coordinate.substring(1, dotPos - 2) : coordinate.substring(0, dotPos - 2)))
                        + Double.valueOf(sMin) / 60.0;
                return (neg ? -out : out);
            }
            case 4: {
                if (len < 7 && !neg || len < 8 && neg) {
                    throw new IllegalArgumentException(StringTable.err0158CoordSecondsLength);
                }
                // A missing dot goes after six characters (seven with '-'), giving DDMMSS.s:
                // "4730365" becomes "473036.5", read as 47 + 30/60 + 36.5/3600.
                if (dotPos < 0) {
                    dotPos = neg ? 7 : 6;
                    StringBuffer buff = new StringBuffer(coordinate);
                    buff.insert(dotPos, '.');
                    coordinate = buff.toString();
                }
                sMinWhole = coordinate.substring(dotPos - 4, dotPos - 2);
                sSek = coordinate.substring(dotPos - 2);
                out = Double.valueOf((neg ? coordinate.substring(1, dotPos - 4) : coordinate.substring(0, dotPos - 4)))
                        + Double.valueOf(sMinWhole) / 60.0 + Double.valueOf(sSek) / 3600.0;
                return (neg ? -out : out);
            }
            case 3:
            case 8: {
                // Decimal degrees; without a dot, one is placed after two digits (three with '-'),
                // so "47512" means 47.512. The sign stays in the string and Double.valueOf applies
                // it.
                if (dotPos < 0) {
                    StringBuffer buff = new StringBuffer(coordinate);
                    buff.insert(neg ? 3 : 2, '.');
                    coordinate = buff.toString();
                }
                return Double.valueOf(coordinate);
            }
            default:
                // Formats 5 to 7 and any unknown format yield 0.0 instead of an error;
                // readLocation parses the grid formats itself.
                return 0.0;
        }

    }

    /**
     * Eingabefelder für das gewählte Format neu aufbauen und mit der bisherigen Koordinate vorbesetzen.
     */
    private void rebuildFields(int format) {
        /* Lesen alter Koordinate für Verwendung neuem Format*/
        StringBuffer errorText = new StringBuffer();
        // Must read with the old this.format, because the fields on screen still hold text in that
        // format; the error text is discarded here.
        Coordinate loc = readLocation(this.format, errorText);
        if (loc == null) {
            loc = presetLocation;
        }

        String lonOut, latOut;
        boolean isUTM = (format == 5);
        String strName = "";

        /* Eingabefelder nach gewähltem Format vorbesetzen */
        if (loc != null) {
            latOut = lonOut = "";
            try {
                String[] f = formatPair(loc, format);
                latOut = f[0];
                lonOut = f[1];
            } catch (Exception e) {
                AppLog.logErrorTrace("Prozessing presetValue", e);
            }
        } else {
            lonOut = latOut = "";
        }
        if (loc == null) {
            // Aktuelle Kartenkoordinate als Startwert ersatzweise verwenden
            try {
                // Map position is the last resort; latOut and lonOut stay empty in this case, so
                // this value only serves to preselect the UTM zone.
                loc = AppContext.getApplication().getTrackView().getLocation();
            } catch (Exception e) {
                AppLog.logErrorTrace("Position von Karte holen fehlgeschlagen!", e);
            }
        }

        // All items are removed and created anew, so the field references change on each call.
        deleteAll();

        formatChoice = new ChoiceGroup("Format", 4, Coordinate.compactFormatNames, null);
        // Formats are numbered from 1, choice indices from 0.
        formatChoice.setSelectedIndex(format - 1, true);
        append(formatChoice);

        if (isUTM) {
            latField = new TextField("N", stripSeparator(latOut), 13, 12290);
            lonField = new TextField("E", stripSeparator(lonOut), 13, 12290);
            latField.setLayout(2048);
            lonField.setLayout(2048);
            append(latField);
            append(lonField);
            // Sixty zones are listed as "1" to "60"; zone n sits at index n-1, matching
            // readLocation's getSelectedIndex() + 1.
            String[] zoneStrings = new String[60];
            for (int i = 0; i < zoneStrings.length; i++) {
                zoneStrings[i] = "" + (i + 1);
            }
            zoneChoice = new ChoiceGroup("Zone", 4, zoneStrings, null);
            zoneChoice.setLayout(2048);
            if (loc != null) {
                int selection = UtmProjection.longitudeToZone(loc.getLongitude());
                zoneChoice.setSelectedIndex(selection - 1, true);
            }
            append(zoneChoice);
        } else if (format == 6) {
            latField = new TextField("N", stripSeparator(latOut), 13, 12290);
            lonField = new TextField("E", stripSeparator(lonOut), 13, 12290);
            latField.setLayout(2048);
            lonField.setLayout(2048);
            append(latField);
            append(lonField);
        } else if (format == 7) {
            latField = new TextField("Coord (MGRS).", stripSeparator(latOut), 20, 1);
            // Created but never appended; holding "-" lets readLocation's empty check on lonField
            // pass, since only latField is parsed for this format.
            lonField = new TextField("E", stripSeparator("-"), 20, 1);
            latField.setLayout(2048);
            lonField.setLayout(2048);
            append(latField);
        } else {
            String lonName;
            // When both texts are usable, they are parsed back and each label gets a
            // Coordinate.formatCoordinate preview, the same label itemStateChanged produces after
            // later edits.
            if (latOut != null && lonOut != null && (latOut.length() > 1) && (lonOut.length() > 1)) {
                double latVal = parseCoordinate(latOut, format);
                double lonVal = parseCoordinate(lonOut, format);
                strName = " " + Coordinate.formatCoordinate(latVal, format);
                lonName = " " + Coordinate.formatCoordinate(lonVal, format);
            } else {
                lonName = "";
            }

            latField = new TextField(StringTable.latitudeN + strName, stripSeparator(latOut), 13, 12290);
            lonField = new TextField(StringTable.longitudeE + lonName, stripSeparator(lonOut), 13, 12290);
            latField.setLayout(2048);
            lonField.setLayout(2048);
            append(latField);
            append(lonField);
        }
        // Switched only after the new fields exist, so the next call's readLocation parses them
        // with the matching format.
        this.format = format;

        /* Optional Extrafelder */
        if (extraFields != null) {
            for (int i = 0; i < extraFields.length; i++) {
                if (extraFields[i] != null) {
                    // Each non-null extra field is replaced by a copy with the same title, text,
                    // maximum size and input type, and appended after the coordinate fields so its
                    // text survives a format change.
                    extraFields[i] = new TextField(extraFields[i].getTitle(),
                            extraFields[i].getString(), extraFields[i].getMaxSize(), extraFields[i].getInputType());
                    append(extraFields[i]);
                }
            }
        }

        // Erstes Eingabefeld als aktuelles Element setzen
        if (latField != null) {
            setCurrentItem(latField);
        }
    }

    /**
     * Eine lon, lat-Koordinate aus beschriebenen Textfeldern lesen.
     *
     * @param format
     * @param errorText nimmt Fehlermeldungen auf
     */
    private Coordinate readLocation(int format, StringBuffer errorText) {
        double mgrs[];
        boolean isUTM = (format == 5);
        // Starts from a copy of presetLocation's values so that only latitude and longitude are
        // replaced.
        Coordinate loc = new Coordinate(0.0, 0.0, -1.0F);
        if (presetLocation != null) {
            loc.copyFrom(this.presetLocation);
        }

        // Any failure returns null; errorText may be null, and then messages are dropped.
        if (latField == null || latField.getString().length() == 0) {
            if (errorText != null) {
                errorText.append(StringTable.err0152NoValue);
            }
            return null;
        }
        if (lonField == null || lonField.getString().length() == 0) {
            if (errorText != null) {
                errorText.append(StringTable.err0152NoValue);
            }
            return null;

        } else {

            if (isUTM) {
                // UTM Parameter lesen
                try {
                    // The UTM text goes through Float, so values are held to float precision
                    // before widening; the zone is the selected index plus one.
                    double north = Float.valueOf(readField(latField)).floatValue();
                    double east = Float.valueOf(readField(lonField)).floatValue();
                    int zone = zoneChoice.getSelectedIndex() + 1;
                    mgrs = UtmProjection.zoneToLatLon(east, north, zone);
                    loc.setLatitude(mgrs[0]);
                    loc.setLongitude(mgrs[1]);
                    return loc;
                } catch (Exception e) {
                    if (errorText != null) {
                        errorText.append(StringTable.err0151InvalidUtm + "\n" + e.getMessage());
                    }
                    return null;
                }
            } else if (format == 6) {
                // SwissGrid Parameter lesen
                try {
                    // Reads the raw field text; toWgs takes east before north.
                    double north = Float.valueOf(latField.getString()).floatValue();
                    double east = Float.valueOf(lonField.getString()).floatValue();
                    mgrs = SwissGridConverter.toWgs(east, north);
                    loc.setLatitude(mgrs[0]);
                    loc.setLongitude(mgrs[1]);
                    return loc;
                } catch (Exception e) {
                    if (errorText != null) {
                        errorText.append(StringTable.err0151InvalidUtm + "\n" + e.getMessage());
                    }
                    return null;
                }
            } else if (format == 7) {
                // Mgrs-Veriabel lesen
                try {
                    // Only latField is parsed; the hidden lonField exists only to pass the empty
                    // check above.
                    mgrs = UtmProjection.parseGridReference(latField.getString());
                    loc.setLatitude(mgrs[0]);
                    loc.setLongitude(mgrs[1]);
                    return loc;
                } catch (Exception e) {
                    if (errorText != null) {
                        errorText.append(StringTable.err0151InvalidUtm + "\n" + e.getMessage());
                    }
                    return null;
                }
            } else {

                try {
                    // Latitude and longitude are parsed in separate try blocks so that the message
                    // names the failing field and quotes its text.
                    loc.setLatitude(parseCoordinate(readField(latField), format));
                } catch (Exception e) {
                    if (errorText != null) {
                        errorText.append(TextUtils2.fillTemplate(StringTable.err0031InvalidWidth, new String[]{readField(latField)}) + "\n" + e.getMessage());
                    }
                    return null;
                }
                try {
                    loc.setLongitude(parseCoordinate(lonField.getString(), format));
                    return loc;
                } catch (Exception e) {
                    if (errorText != null) {
                        errorText.append(TextUtils2.fillTemplate(StringTable.err0032InvalidLength, new String[]{lonField.getString()}) + "\n" + e.getMessage());
                    }
                    return null;
                }
            }
        }
    }

    /**
     * Entfernt bei gesetztem Geräteflag den ersten Punkt aus dem Text.
     *
     * @param num
     */
    private String stripSeparator(String num) {
        // Only for the device flag and texts longer than 3 characters. Only the first '.' is
        // removed, and only when an even number of digits precedes it, where parseCoordinate
        // puts it back.
        if (num != null && DeviceInfo.getInstance().hasFlag(32) && num.length() > 3) {
            // digits counts the characters before the dot, not counting a leading '-'. "4730.0"
            // has four, so it becomes "47300" and parseCoordinate case 2 reinserts the dot after
            // four characters; "473.5" has three and keeps its dot.
            int idx = num.indexOf('.');
            int digits = num.startsWith("-") ? idx - 1 : idx;
            if (idx != -1 && digits % 2 == 0) {
                num = num.substring(0, idx) + num.substring(idx + 1);
            }
        }
        return num;
    }

    /**
     * Liest den Feldtext; bei gesetztem Geräteflag wird ',' durch '.' ersetzt.
     *
     * @param coord
     */
    private String readField(TextField coord) {
        if (DeviceInfo.getInstance().hasFlag(32)) {
            return coord.getString().replace(',', '.');
        }
        return coord.getString();
    }

    private int currentFormat() {
        // Falls back to format 1 before the choice exists or while nothing is selected.
        if (formatChoice == null) {
            return 1;
        }
        int idx = formatChoice.getSelectedIndex();
        return (idx >= 0) ? idx + 1 : 1;
    }

    /**
     * Gerundeten Wert anhängen, bei Werten unter 10 mit führender Null.
     *
     * @param buf_d
     */
    private static void appendDecimal(double buf_d, int digits, StringBuffer buf_s) {
        // Pads only by comparing the rounded value: 5.25 becomes "05.25", while a value that
        // rounds to 10 or more gets no zero.
        double mm = roundTo(buf_d, digits);
        if (mm < 10) {
            buf_s.append("0");
        }
        buf_s.append(String.valueOf(mm));
    }

    private static void appendPadded(int buf_d, StringBuffer buf_s) {
        // Ensures two digits for 0 to 9: 5 becomes "05".
        if (buf_d < 10) {
            buf_s.append("0");
        }
        buf_s.append(String.valueOf(buf_d));
    }

    /**
     * Rundet auf die angegebene Anzahl Nachkommastellen.
     *
     * @param mm
     * @param digits
     */
    private static double roundTo(double mm, int digits) {
        double mult = 1;
        for (int i = 0; i < digits; i++) {
            mult *= 10;
        }
        // Multiplies by 10^digits, adds 0.5 and truncates with the long cast, which rounds half up
        // for the non-negative values formatCoordinate passes: roundTo(12.34567, 4) gives 123457 /
        // 10000 = 12.3457.
        return (long) (mm * mult + 0.5) / mult;
    }

    @Override
    public void showEffect(PointerEvent task) {
        super.showEffect(task);
        // Resets lastLocation so that a value from an earlier submission is not kept.
        lastLocation = null;
    }

    /* Nach Änderung eines Eingabeelements Felder neu aufbauen bzw. Beschriftungen aktualisieren */
    @Override
    public void itemStateChanged(Item item) {
        String val = null;

        if (item == formatChoice) {
            // Fields are rebuilt in the newly selected format, then the method calls itself for
            // both new fields to refresh their labels; for formats 5 to 7 these calls return at
            // once.
            rebuildFields(currentFormat());
            itemStateChanged(latField);
            itemStateChanged(lonField);
        } else if (item == latField) {
            // Latitude: setLabel
            try {
                int fmt = currentFormat();
                // The grid formats have no degree preview, so the label is left as built.
                if (fmt == 5 || fmt == 6 || fmt == 7) {
                    return;
                } else {

                    val = readField(latField);
                    // An empty field (a new format's fields) has no value to show.
                    if (val.trim().length() == 0) {
                        latField.setLabel(StringTable.latitudeN);
                        return;
                    }
                    // Any parse error goes to the catch below, which logs it and resets the label
                    // to the plain text.
                    double wert = parseCoordinate(val, fmt);
                    latField.setLabel(StringTable.latitudeN + " "
                            + Coordinate.formatCoordinate(wert, fmt));
                }
            } catch (Exception e) {
                AppLog.logErrorLine("Latitude: setLabel" + e + " val=" + val);
                try {
                    latField.setLabel(StringTable.latitudeN);
                } catch (Exception e1) {
                }
            }
        } else if (item == lonField) {
            try {
                int fmt = currentFormat();
                if (fmt == 5 || fmt == 6 || fmt == 7) {
                    return;

                } else {
                    val = readField(lonField);
                    // An empty field (a new format's fields) has no value to show.
                    if (val.trim().length() == 0) {
                        lonField.setLabel(StringTable.longitudeE);
                        return;
                    }
                    double wert = parseCoordinate(val, fmt);
                    lonField.setLabel(StringTable.longitudeE + " "
                            + Coordinate.formatCoordinate(wert, fmt));
                }
            } catch (Exception e) {
                AppLog.logErrorLine("Longitude: setLabel" + e);
                try {
                    lonField.setLabel(StringTable.longitudeE);
                } catch (Exception e1) {
                }
            }
        }
    }

    /**
     * Called by submitInput with the parsed coordinate; its result decides whether OK closes the
     * form.
     */
    protected abstract boolean acceptLocation(Coordinate loc);

    public boolean submitInput() {
        StringBuffer err = new StringBuffer();
        // The selected format matches the fields, because rebuildFields runs on every format
        // change.
        Coordinate coord = readLocation(currentFormat(), err);

        // Stored even when null, so a failed submission clears the previous value.
        lastLocation = coord;
        if (coord != null) {
            return acceptLocation(coord);
        } else {
            // Errors only go to the log here, and the form stays open.
            AppLog.logNotice(err.toString());
            return false;
        }
    }

    @Override
    public void commandAction(Command c, Displayable d) {
        // OK closes only after a successful submitInput; back closes without reading the fields.
        if (c == okCommand) {
            // Weiter
            if (this.submitInput()) {
                close();// Fenster schliessen
            }//else error messages already processed
        } else if (c == backCommand) {
            // Zurück
            close();
        }
    }
}
