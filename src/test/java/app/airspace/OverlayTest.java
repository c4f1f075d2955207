/*
 * Checks that SourceRegistry.open turns each overlay format it supports into the expected sequence
 * of features, reading from files written into a temporary folder. Each test builds its input in
 * code: OpenAir or ARINC text, .ovl INI sections, OeAMTC XML, or a shapefile assembled byte by
 * byte with record, dbf and the binary write. It then pulls features with nextFeature until null
 * and checks their kind, names, points and height limits. TWO_AIRSPACES is package-visible and is
 * also the overlay file the other airspace tests load.
 */
package app.airspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.geom.Point2d;
import overlay2.AreaFeature;
import overlay2.Feature2;
import overlay2.HeightRange;
import overlay2.PointFeature;
import overlay2.TextFeature;

/**
 * Overlay files as the program opens them (SourceRegistry, the loader OverlayFactory calls), on
 * files the tests write.
 */
public class OverlayTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Two OpenAir airspaces separated by a blank line: AC gives the class, AN the name, AL and AH
     * the lower and upper limit, and each DP a corner. ZONE ONE is the square 47–48 N, 11–12 E,
     * and ZONE TWO is a small triangle further south-west.
     */
    static final String TWO_AIRSPACES = "* test airspaces\n"
            + "AC R\nAN ZONE ONE\nAL 1000 msl\nAH FL 050\n"
            + "DP 47:00:00 N 11:00:00 E\nDP 48:00:00 N 11:00:00 E\nDP 48:00:00 N 12:00:00 E\nDP 47:00:00 N 12:00:00 E\n"
            + "\n"
            + "AC D\nAN ZONE TWO\nAL FL 050\nAH FL 100\n"
            + "DP 46:00:00 N 10:00:00 E\nDP 46:30:00 N 10:00:00 E\nDP 46:30:00 N 10:30:00 E\n";

    /** An OpenAir file with two airspaces: two areas, with their classes, names and limits. */
    @Test
    public void anOpenAirFileGivesItsAirspacesWithTheirLimits() throws Exception {
        FeatureSource source = SourceRegistry.open(write("air.openair", TWO_AIRSPACES), null, false);
        HeightRange one = (HeightRange) source.nextFeature();
        HeightRange two = (HeightRange) source.nextFeature();
        assertNull(source.nextFeature());
        assertEquals("R ZONE ONE 1000 msl/FL 050", one.describe());
        assertEquals("D ZONE TWO FL 050/FL 100", two.describe());
        // 1000 lies between ZONE ONE's limits and 2000 above its upper one. Point2d takes
        // longitude first, so (11.6, 47.6) is inside the square of ZONE ONE and outside the
        // triangle of ZONE TWO.
        assertTrue(one.inRange(1000) && !one.inRange(2000));
        assertEquals(1500, two.getMinHeight());
        assertTrue(one.appliesTo(new Point2d(11.6, 47.6)) && !two.appliesTo(new Point2d(11.6, 47.6)));
    }

    /** A limit the format does not know is reported with the line's text. */
    @Test
    public void aMalformedLineIsReported() throws Exception {
        // Only ZONE TWO's upper limit is made unreadable; the message must carry that text so the
        // line can be found.
        String path = write("bad.openair", TWO_AIRSPACES.replace("AH FL 100", "AH banana"));
        try {
            SourceRegistry.open(path, null, false);
            fail("the malformed limit was read");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("banana"));
        }
    }

    /**
     * A shapefile (a lake polygon and a tower point) with its .dbf and the .prop.mf naming the
     * name and type fields: two features with their names and points.
     */
    @Test
    public void aShapefileIsReadIntoFeatures() throws Exception {
        // The polygon record's content is 112 bytes: the shape type, a 32-byte bounding box left
        // at zero, the part count 1, the point count 4, the part's start index 0, and four points
        // of two doubles each.
        ByteBuffer lake = record(1, 5, 4 + 32 + 4 + 4 + 4 + 4 * 16);
        lake.putInt(5).put(new byte[32]).putInt(1).putInt(4).putInt(0);
        // The ring ends on its first point, so four points close it.
        double[][] ring = {{11.0, 47.0}, {11.0, 48.0}, {12.0, 48.0}, {11.0, 47.0}};
        for (double[] p : ring) {
            lake.putDouble(p[0]).putDouble(p[1]);
        }
        ByteBuffer tower = record(2, 1, 4 + 16);
        tower.putInt(1).putDouble(11.5).putDouble(47.5);
        // The 100-byte main header mixes byte orders: the file code and the file length at offset
        // 24 are big-endian, and the version and shape type after them are little-endian.
        ByteBuffer header = ByteBuffer.allocate(100).order(ByteOrder.LITTLE_ENDIAN);
        header.order(ByteOrder.BIG_ENDIAN).putInt(9994).position(24);
        // The file length counts 16-bit words over the whole file: (100 + 120 + 28) / 2 = 124,
        // where each record adds its 8 header bytes to its content.
        header.putInt((100 + lake.capacity() + tower.capacity()) / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(5);
        write("obst.shp", header.array(), lake.array(), tower.array());
        // The .dbf rows follow the .shp records in order, so the first row names the lake and the
        // second the tower.
        write("obst.dbf", dbf(new String[]{"NAME", "TYPE"}, new String[][]{{"Lake", "water"}, {"Tower", "mast"}}));
        // The .prop.mf tells the reader which .dbf columns hold each feature's name and type.
        write("obst.prop.mf", "ObjectNameField=NAME\nObjectTypeField=TYPE\n");

        // Only the .shp URL is passed, so the names in the asserts show that the .dbf beside it is
        // read as well.
        FeatureSource source = SourceRegistry.open("file://" + new File(folder.getRoot(), "obst.shp").getPath(), null, false);
        Feature2 area = source.nextFeature();
        Feature2 point = source.nextFeature();
        assertNull(source.nextFeature());
        assertEquals("overlay2.AreaFeature: Lake", area.toString());
        assertEquals(4, area.points.length);
        // Point index 1 is the ring's second corner, (11.0, 48.0).
        assertEquals(48.0, area.points[1].feature.getLatitude(), 1e-9);
        assertEquals("overlay2.SizedFeature: Tower", point.toString());
        assertEquals(11.5, point.points[0].feature.getLongitude(), 1e-9);
    }

    /** A record without parts gives no feature, and the records after it are still read. */
    @Test
    public void aShapefileRecordWithoutPartsIsSkipped() throws Exception {
        // Content of 44 bytes: the shape type, the empty box, zero parts and zero points, so no
        // part index or point follows.
        ByteBuffer empty = record(1, 5, 4 + 32 + 4 + 4);
        empty.putInt(5).put(new byte[32]).putInt(0).putInt(0);
        ByteBuffer tower = record(2, 1, 4 + 16);
        tower.putInt(1).putDouble(11.5).putDouble(47.5);
        ByteBuffer header = ByteBuffer.allocate(100).order(ByteOrder.LITTLE_ENDIAN);
        header.order(ByteOrder.BIG_ENDIAN).putInt(9994).position(24);
        // (100 + 52 + 28) / 2 = 90 words.
        header.putInt((100 + empty.capacity() + tower.capacity()) / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(5);
        write("obst.shp", header.array(), empty.array(), tower.array());
        // The .dbf still has a row for the skipped record, so the tower must take the second row's
        // name, not the first.
        write("obst.dbf", dbf(new String[]{"NAME", "TYPE"}, new String[][]{{"Nothing", "water"}, {"Tower", "mast"}}));
        write("obst.prop.mf", "ObjectNameField=NAME\nObjectTypeField=TYPE\n");

        FeatureSource source = SourceRegistry.open("file://" + new File(folder.getRoot(), "obst.shp").getPath(), null, false);
        assertEquals("overlay2.SizedFeature: Tower", source.nextFeature().toString());
        assertNull(source.nextFeature());
    }

    /** Once a shapefile's records are all read, it and its .dbf are closed (no descriptor of the process names them). */
    @Test
    public void aShapefileIsClosedOnceRead() throws Exception {
        ByteBuffer tower = record(1, 1, 4 + 16);
        tower.putInt(1).putDouble(11.5).putDouble(47.5);
        ByteBuffer header = ByteBuffer.allocate(100).order(ByteOrder.LITTLE_ENDIAN);
        header.order(ByteOrder.BIG_ENDIAN).putInt(9994).position(24);
        // A single point record: (100 + 28) / 2 = 64 words, and the header's shape type is 1.
        header.putInt((100 + tower.capacity()) / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(1);
        write("obst.shp", header.array(), tower.array());
        // No .prop.mf is written here; the test checks only the count and the closing.
        write("obst.dbf", dbf(new String[]{"NAME"}, new String[][]{{"Tower"}}));

        FeatureSource source = SourceRegistry.open("file://" + new File(folder.getRoot(), "obst.shp").getPath(), null, false);
        // readAll reads the source to its end, which is when both files must be closed.
        assertEquals(1, FeatureReader.readAll(source, null).size());
        // Each entry of /proc/self/fd links to a file the process has open, and none may resolve
        // into the temporary folder; this relies on a Linux-style /proc.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            String target = fd.getCanonicalPath();
            assertTrue(target, !target.startsWith(folder.getRoot().getCanonicalPath()));
        }
    }

    /**
     * ARINC 424 airspace boundaries: "G" points up to the "GE" point make one area, with the
     * class, the name and the limits (feet, flight levels) of its first point.
     */
    @Test
    public void anArincFileGivesItsAirspacesWithTheirLimits() throws Exception {
        // Each airspace is a run of boundary records of one kind, the last one marked "GE", and
        // only the first record carries the limits and the name. The "SEURPA" line between the two
        // runs must neither split nor end either airspace.
        String text = "HDR01 test\nHDR02\n"
                + arinc('D', "G ", "N47000000E011000000", "05000M", "FL100M", "ZONE ONE")
                + arinc('D', "G ", "N48000000E011000000", "", "", "")
                + arinc('D', "GE", "N48000000E012000000", "", "", "")
                + "SEURPA other record\n"
                + arinc('C', "G ", "S01303000W001450000", "GND  M", "UNLTDM", "ZONE TWO")
                + arinc('C', "G ", "S01300000W001300000", "", "", "")
                + arinc('C', "GE", "S01400000W001300000", "", "", "");
        FeatureSource source = SourceRegistry.open(write("eur.arinc", text), null, false);
        HeightRange one = (HeightRange) source.nextFeature();
        HeightRange two = (HeightRange) source.nextFeature();
        assertNull(source.nextFeature());
        assertEquals("D ZONE ONE 5000msl/FL100", one.describe());
        // The checked heights are metres: 5000 ft is about 1524 m and FL100 about 3048 m, so 2000
        // lies within the limits, 1400 below them and 3100 above.
        assertTrue(one.inRange(2000) && !one.inRange(1400) && !one.inRange(3100));
        // (11.4, 47.6) lies inside the triangle N47 E11, N48 E11, N48 E12.
        assertTrue(one.appliesTo(new Point2d(11.4, 47.6)));
        assertEquals("C ZONE TWO 0agl/UNLTD", two.describe());
        // The first point of ZONE TWO is S 01°30'30" W 001°45'00": 1 + 30/60 + 30/3600 = 1.508333
        // and 1 + 45/60 = 1.75, both negative for south and west.
        assertEquals(-1.508333, two.points[0].feature.getLatitude(), 1e-6);
        assertEquals(-1.75, two.points[0].feature.getLongitude(), 1e-9);
    }

    /** One boundary record of 132 columns (lower and upper limit with their unit, then the name). */
    private static String arinc(char kind, String via, String position, String lower, String upper, String name) {
        // Places the fields by column: "SEURUCED" and 8 blanks, the kind at column 16, 13 blanks,
        // the two-character via code at 30, the 19-character position at 32, 30 blanks, then the
        // lower and upper limit in 6 columns each and the name in 30.
        String rec = String.format("SEURUCED%-8s%c%-13s%s%s%-30s%-6s%-6s%-30s", "", kind, "", via, position, "", lower, upper, name);
        // Pads the record to 132 characters before the newline, so a record with empty limits and
        // name still has its full width.
        return String.format("%-132s\n", rec);
    }

    /**
     * An .ovl file (INI sections): a polygon with its points and filled colour, a text at its
     * position; a symbol of an unknown type is left out.
     */
    @Test
    public void anOvlFileGivesItsSymbols() throws Exception {
        // Symbol 2 has type 9, which the reader does not know, so only the polygon and the text
        // come back.
        String text = "[Overlay]\nSymbols=3\n"
                + "[Symbol 1]\nTyp=4\nCol=3\nArea=2\nid=Sperrgebiet\nPunkte=3\n"
                + "XKoord0=11.0\nYKoord0=47.0\nXKoord1=11.5\nYKoord1=47.5\nXKoord2=12.0\nYKoord2=47.0\n"
                + "[Symbol 2]\nTyp=9\n"
                + "[Symbol 3]\nTyp=2\nText=Mast 120 m\nXKoord=11.2\nYKoord=47.1\n";
        FeatureSource source = SourceRegistry.open(write("zones.ovl", text), null, false);
        AreaFeature area = (AreaFeature) source.nextFeature();
        PointFeature label = (PointFeature) source.nextFeature();
        assertNull(source.nextFeature());
        assertEquals("Sperrgebiet", area.description);
        assertEquals(3, area.points.length);
        assertEquals(47.5, area.points[1].feature.getLatitude(), 1e-9);
        assertEquals(0x0000ff, area.paint.color);
        // The text symbol takes its section name as its name and its Text value as its label.
        assertEquals("Symbol 3", label.name);
        assertEquals("Mast 120 m", label.label);
        assertEquals(11.2, label.points[0].feature.getLongitude(), 1e-9);
    }

    /** An .ovl file without its [Overlay] section is refused. */
    @Test(expected = Exception.class)
    public void anOvlFileWithoutItsOverlaySectionIsRefused() throws Exception {
        SourceRegistry.open(write("bad.ovl", "[Symbol 1]\nTyp=2\n"), null, false);
    }

    /** An OeAMTC XML file: the objects of one ID make one line, in the file's order, with heights. */
    @Test
    public void anOeamtcFileGroupsItsObjectsById() throws Exception {
        // The mast of ID 8 sits between the two ID 7 objects, so the objects must be grouped by
        // ID, not by being next to each other.
        String text = "<?xml version=\"1.0\"?>\n<Objects>\n"
                + obj(7, "Seilbahn", "cable", 47.1, 11.1, 900) + obj(8, "Mast", "mast", 47.5, 11.5, 1200)
                + obj(7, "Seilbahn", "cable", 47.2, 11.3, 1400) + "</Objects>\n";
        FeatureSource source = SourceRegistry.open(write("hindernisse.oeamtc.xml", text), null, false);
        Feature2 first = source.nextFeature();
        Feature2 second = source.nextFeature();
        assertNull(source.nextFeature());
        // The test leaves the order of the two features open, so it finds the cable as the feature
        // with two points.
        Feature2 cable = first.points.length == 2 ? first : second;
        assertTrue(cable instanceof TextFeature);
        assertEquals(1, (cable == first ? second : first).points.length);
        assertEquals(47.1, cable.points[0].feature.getLatitude(), 1e-9);
        assertEquals(11.3, cable.points[1].feature.getLongitude(), 1e-9);
        // The altitude comes from the MSL elevation of the second ID 7 object.
        assertEquals(1400, cable.points[1].feature.getAltitude(), 1e-3);
        assertTrue(((TextFeature) cable).style != null);
    }

    /** An object without a type is kept as a feature of its own, in the default style. */
    @Test
    public void anOeamtcObjectWithoutATypeIsKept() throws Exception {
        // The crane's Type element is removed outright rather than left empty.
        String text = "<?xml version=\"1.0\"?>\n<Objects>\n" + obj(8, "Mast", "mast", 47.5, 11.5, 1200)
                + obj(9, "Kran", "", 47.6, 11.6, 800).replace("<Type></Type>", "") + "</Objects>\n";
        FeatureSource source = SourceRegistry.open(write("kran.oeamtc.xml", text), null, false);
        Feature2 first = source.nextFeature();
        Feature2 second = source.nextFeature();
        assertNull(source.nextFeature());
        // The crane is the feature north of 47.55, since the mast lies at 47.5 and the crane at
        // 47.6.
        TextFeature crane = (TextFeature) (first.points[0].feature.getLatitude() > 47.55 ? first : second);
        assertEquals(11.6, crane.points[0].feature.getLongitude(), 1e-9);
        assertTrue(crane.style != null);
    }

    /**
     * Builds one OeAMTC object with its name, type, point and height above sea level.
     */
    private static String obj(int id, String name, String type, double lat, double lon, int msl) {
        return "<UserObject ID=\"" + id + "\"><Name>" + name + "</Name><Type>" + type + "</Type>"
                + "<Point lat=\"" + lat + "\" lon=\"" + lon + "\"/><Elevation MSL=\"" + msl + "\"/></UserObject>\n";
    }

    /** A record of the .shp: its big-endian header, then the content, little-endian. */
    private static ByteBuffer record(int number, int type, int contentBytes) {
        // The 8-byte record header (the record number, then the content length in 16-bit words) is
        // big-endian. The buffer then switches to little-endian and stays positioned after the
        // header, for the content the caller writes.
        ByteBuffer b = ByteBuffer.allocate(8 + contentBytes);
        b.putInt(number).putInt(contentBytes / 2).order(ByteOrder.LITTLE_ENDIAN);
        return b;
    }

    /** A dBASE III file with text fields of 10 characters. */
    private static byte[] dbf(String[] names, String[][] rows) {
        // The header is the 32-byte file header, 32 bytes per field descriptor and the 0x0D
        // terminator. Each record is a one-byte deletion flag plus 10 bytes per field, so two
        // fields give 97 and 21 bytes.
        int headerLength = 32 + 32 * names.length + 1;
        int recordLength = 1 + 10 * names.length;
        // The extra byte holds the 0x1A end-of-file mark.
        ByteBuffer b = ByteBuffer.allocate(headerLength + rows.length * recordLength + 1).order(ByteOrder.LITTLE_ENDIAN);
        // Writes version byte 3, a zero date, the record count and the two lengths, then 20
        // reserved bytes.
        b.put((byte) 3).put(new byte[3]).putInt(rows.length).putShort((short) headerLength).putShort((short) recordLength).put(new byte[20]);
        for (String name : names) {
            byte[] field = new byte[32];
            // The name fills the descriptor's first bytes; byte 11 holds the type 'C' for text and
            // byte 16 the field length 10.
            System.arraycopy(name.getBytes(StandardCharsets.ISO_8859_1), 0, field, 0, name.length());
            field[11] = 'C';
            field[16] = 10;
            b.put(field);
        }
        b.put((byte) 0x0D);
        for (String[] row : rows) {
            // A blank flag marks the record as not deleted.
            b.put((byte) ' ');
            for (String value : row) {
                // Each value is padded with blanks to the field's 10 characters.
                b.put(String.format("%-10s", value).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        b.put((byte) 0x1A);
        return b.array();
    }

    /**
     * Joins the parts in order into one file; the .shp header and its records are built separately
     * and written this way.
     */
    private void write(String name, byte[]... parts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part);
        }
        Files.write(new File(folder.getRoot(), name).toPath(), out.toByteArray());
    }

    private String write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return "file://" + file.getPath();
    }
}
