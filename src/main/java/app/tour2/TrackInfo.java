/*
 * Holds a tour's metadata decoded from its file name, whose base name carries up to ten
 * '_'-separated fields. In order these are an escaped id, grade, difficulty, altitude class,
 * height, hours, minutes, a digit-encoded coordinate, masked flags and a GPX path. parse fills the
 * fields by position, so a shorter name leaves the later fields at their defaults. Equality and
 * hashing use trackId only, and distance is filled separately by computeDistance against a
 * reference point.
 */
package app.tour2;

import app.core.TextUtils2;

import app.geo2.Coordinate;

public class TrackInfo {
    public String gpxPath;
    public String trackId;
    public Object owner;
    public int gradeBit;
    public int gradeIndex;
    public int difficulty;
    public int altitudeClass;
    public int heightMeters;
    public int durationHours;
    public int durationMinutes;
    public int flags;
    public double distance;
    public Coordinate geoPoint;
    public String filePath;
    public String fileName;

    /**
     * parse already sets filePath; fileName is set only here and stays null with the one-argument
     * constructor.
     */
    public TrackInfo(String path, String file) {
        parse(path);
        filePath = path;
        fileName = file;
    }

    public TrackInfo(String path) {
        parse(path);
    }

    protected TrackInfo() {
    }

    // the stored flags are XOR-masked with the first two characters of the id
    private int decodeFlags(int value) {
        if (trackId.length() >= 2) {
            // Each character is cut to its low byte first. For example, id "AB" gives 65 ^ 66 = 3,
            // so a stored 5 decodes to 6, and XOR with the same value re-encodes it.
            value ^= (byte) trackId.charAt(0);
            value ^= (byte) trackId.charAt(1);
        }
        return value;
    }

    private void parse(String path) {
        // Dateipfad merken
        filePath = path;

        // Pfad analysieren und Trackinfos extrahieren
        int i1 = filePath.lastIndexOf('/');
        // Strips the directory and extension; with a '/' but no '.' after it, the whole path is used
        // as the base name.
        int i2 = filePath.lastIndexOf('.');
        // Example: "maps/Alm_2_1.gpx" gives the base "Alm_2_1", and "Alm_2_1.gpx" without a
        // directory gives the same.
        if (i1 != -1 && i2 > i1) {
            path = filePath.substring(i1 + 1, i2);
        } else if (i1 == -1 && i2 != -1) {
            path = filePath.substring(0, i2);
        }

        String[] ss = TextUtils2.split(path, '_', 'c');
        for (int i = 0; i < ss.length; i++) {
            String s = ss[i];
            switch (i) {
                case 0:
                    // ID mit Umlauten/Leerzeichen ersetzen
                    StringBuffer sb = new StringBuffer();
                    decodeUmlauts(sb, s);
                    trackId = sb.toString();
                    break;
                case 1:
                    // Grades count from 1 in the name: "3" gives gradeIndex 2 and gradeBit 4.
                    // Non-numeric text throws NumberFormatException.
                    gradeIndex = Integer.parseInt(s) - 1;
                    gradeBit = 1 << gradeIndex;
                    break;
                case 2:
                    difficulty = Integer.parseInt(s);
                    break;
                case 3:
                    altitudeClass = Integer.parseInt(s);
                    break;
                case 4:
                    heightMeters = Integer.parseInt(s);
                    break;
                case 5:
                    durationHours = Integer.parseInt(s);
                    break;
                case 6:
                    durationMinutes = Integer.parseInt(s);
                    break;
                case 7:
                    // insert the separators that turn the digits into a coordinate string
                    sb = new StringBuffer(s);
                    // Worked example: "471234112233" becomes "47:12:34,11:22:33". A leading '-' on
                    // either half shifts the later inserts by one. A field shorter than the
                    // inserts need raises StringIndexOutOfBoundsException.
                    int pos = (sb.charAt(0) == '-') ? 3 : 2;
                    sb.insert(pos, ':');
                    pos += 3;
                    sb.insert(pos, ':');
                    pos += 3;
                    sb.insert(pos, ',');
                    // pos still points at the comma here, so pos + 1 is the first longitude
                    // character.
                    pos += (sb.charAt(pos + 1) == '-') ? 4 : 3;
                    sb.insert(pos, ':');
                    sb.insert(pos + 3, ':');
                    geoPoint = new Coordinate(sb.toString());
                    break;
                case 8:
                    // Needs trackId from field 0, which the positional loop has already set.
                    flags = decodeFlags(Integer.parseInt(s));
                    break;
                case 9:
                    gpxPath = s;
                    break;
            }
        }
    }

    /**
     * '+' escapes the next character: "M+unchen" gives "München", "+b" a space and "+p" a literal
     * '+'. "+l" yields '_', which cannot appear raw because it separates the fields. Any other
     * character after '+' is copied as is, and a '+' at the very end throws.
     */
    public static void decodeUmlauts(StringBuffer sb, String s) {
        int n = s.length();
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            if (c == '+') {
                c = s.charAt(++i);
                switch (c) {
                    case 'A':
                        sb.append('Ä');
                        break;
                    case 'O':
                        sb.append('Ö');
                        break;
                    case 'U':
                        sb.append('Ü');
                        break;
                    case 'a':
                        sb.append('ä');
                        break;
                    case 'o':
                        sb.append('ö');
                        break;
                    case 'u':
                        sb.append('ü');
                        break;
                    case 's':
                        sb.append('ß');
                        break;
                    case 'b':
                        sb.append(' ');
                        break;
                    case 'p':
                        sb.append('+');
                        break;
                    case 'd':
                        sb.append('.');
                        break;
                    case 'l':
                        sb.append('_');
                        break;
                    default:
                        sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }
    }

    /**
     * Bit 0 of the decoded flags; setFlagged leaves the other bits untouched.
     */
    public boolean isFlagged() {
        return (flags & 0x01) != 0;
    }

    public void setFlagged(boolean flag) {
        if (flag) {
            flags |= 0x01;
        } else {
            flags &= ~0x01;
        }
    }

    /**
     * With no trackId an instance never equals anything, and hashCode matches this by returning 0.
     */
    public boolean equals(Object object) {
        return trackId != null && trackId.equals(((TrackInfo) object).trackId);
    }

    public void computeDistance(Coordinate geoPoint) {
        // Reset first so a missing point on either side leaves 0 rather than an older value.
        distance = 0;
        if (geoPoint != null && this.geoPoint != null) {
            distance = geoPoint.distanceTo(this.geoPoint);
        }
    }

    public int hashCode() {
        return trackId != null ? trackId.hashCode() : 0;
    }

    public String toString() {
        // Difficulty is shown one higher than stored, and minutes are split into hours and
        // remainder: 135 gives "2.15", meaning 2 h 15 min, not a decimal.
        return "Schwierikeit:" +  (difficulty + 1) +
                " Dauer(h):" +
                durationMinutes / 60 +
                "." + durationMinutes % 60 +
                " Höhe(m):" +
                heightMeters;
    }
}
