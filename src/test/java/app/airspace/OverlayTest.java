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
import overlay2.Feature2;
import overlay2.HeightRange;

/**
 * Overlay files as the program opens them (SourceRegistry, the loader OverlayFactory calls), on
 * files the tests write.
 */
public class OverlayTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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
        assertTrue(one.inRange(1000) && !one.inRange(2000));
        assertEquals(1500, two.getMinHeight());
        assertTrue(one.appliesTo(new Point2d(11.6, 47.6)) && !two.appliesTo(new Point2d(11.6, 47.6)));
    }

    /** A limit the format does not know is reported with the line's text. */
    @Test
    public void aMalformedLineIsReported() throws Exception {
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
        ByteBuffer lake = record(1, 5, 4 + 32 + 4 + 4 + 4 + 4 * 16);
        lake.putInt(5).put(new byte[32]).putInt(1).putInt(4).putInt(0);
        double[][] ring = {{11.0, 47.0}, {11.0, 48.0}, {12.0, 48.0}, {11.0, 47.0}};
        for (double[] p : ring) {
            lake.putDouble(p[0]).putDouble(p[1]);
        }
        ByteBuffer tower = record(2, 1, 4 + 16);
        tower.putInt(1).putDouble(11.5).putDouble(47.5);
        ByteBuffer header = ByteBuffer.allocate(100).order(ByteOrder.LITTLE_ENDIAN);
        header.order(ByteOrder.BIG_ENDIAN).putInt(9994).position(24);
        header.putInt((100 + lake.capacity() + tower.capacity()) / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(5);
        write("obst.shp", header.array(), lake.array(), tower.array());
        write("obst.dbf", dbf(new String[]{"NAME", "TYPE"}, new String[][]{{"Lake", "water"}, {"Tower", "mast"}}));
        write("obst.prop.mf", "ObjectNameField=NAME\nObjectTypeField=TYPE\n");

        FeatureSource source = SourceRegistry.open("file://" + new File(folder.getRoot(), "obst.shp").getPath(), null, false);
        Feature2 area = source.nextFeature();
        Feature2 point = source.nextFeature();
        assertNull(source.nextFeature());
        assertEquals("overlay2.AreaFeature: Lake", area.toString());
        assertEquals(4, area.points.length);
        assertEquals(48.0, area.points[1].feature.getLatitude(), 1e-9);
        assertEquals("overlay2.SizedFeature: Tower", point.toString());
        assertEquals(11.5, point.points[0].feature.getLongitude(), 1e-9);
    }

    /** A record of the .shp: its big-endian header, then the content, little-endian. */
    private static ByteBuffer record(int number, int type, int contentBytes) {
        ByteBuffer b = ByteBuffer.allocate(8 + contentBytes);
        b.putInt(number).putInt(contentBytes / 2).order(ByteOrder.LITTLE_ENDIAN);
        return b;
    }

    /** A dBASE III file with text fields of 10 characters. */
    private static byte[] dbf(String[] names, String[][] rows) {
        int headerLength = 32 + 32 * names.length + 1;
        int recordLength = 1 + 10 * names.length;
        ByteBuffer b = ByteBuffer.allocate(headerLength + rows.length * recordLength + 1).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 3).put(new byte[3]).putInt(rows.length).putShort((short) headerLength).putShort((short) recordLength).put(new byte[20]);
        for (String name : names) {
            byte[] field = new byte[32];
            System.arraycopy(name.getBytes(StandardCharsets.ISO_8859_1), 0, field, 0, name.length());
            field[11] = 'C';
            field[16] = 10;
            b.put(field);
        }
        b.put((byte) 0x0D);
        for (String[] row : rows) {
            b.put((byte) ' ');
            for (String value : row) {
                b.put(String.format("%-10s", value).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        b.put((byte) 0x1A);
        return b.array();
    }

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
