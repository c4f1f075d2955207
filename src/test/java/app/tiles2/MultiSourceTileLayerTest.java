/*
 * Builds a mapsforge binary map file byte by byte and checks that MultiSourceTileSource finds it
 * in a maps folder and decodes the elements of one zoom-14 tile. writeMapFile computes the tile's
 * edges in microdegrees, encodes a POI and two ways relative to the tile's north-west corner,
 * wraps them in a block and a sub-file, then writes a header whose file size and sub-file start
 * are patched in once they are known. Bytes supplies the big-endian and variable-byte encodings
 * the format uses. VectorStyleTest reuses writeMapFile.
 */
package app.tiles2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.core.MapElement;
import org.oscim.core.MercatorProjection;
import org.oscim.core.Tile;
import org.oscim.layers.tile.MapTile;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.QueryResult;
import org.robolectric.RuntimeEnvironment;

import testing.MidpTestRunner;

@RunWith(MidpTestRunner.class)
public class MultiSourceTileLayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void appContext() {
        // Gives the MIDlet the Robolectric application as its context before any source is opened.
        MIDlet.context = RuntimeEnvironment.getApplication();
    }

    /**
     * A .map file of one zoom-14 block near Innsbruck, found in the vector map folder, gives its
     * path and water area to the tile at zoom 14 around 47.27 N, 11.40 E.
     */
    @Test
    public void aTileIsDecodedFromTheMapFileForAPosition() throws Exception {
        File maps = folder.newFolder("maps");
        writeMapFile(new File(maps, "vtProbe/probe.map"), 47.27, 11.40);

        // This accept returns isDefault, so a path is taken only when it is marked as default.
        MultiSourceTileSource source = new MultiSourceTileSource() {
            @Override
            protected boolean accept(String path, boolean isDefault) {
                return isDefault;
            }
        };
        assertTrue(source.open("file://" + maps.getPath() + "/", ""));

        int x = MercatorProjection.longitudeToTileX(11.40, (byte) 14);
        int y = MercatorProjection.latitudeToTileY(47.27, (byte) 14);
        List<MapElement> elements = new ArrayList<MapElement>();
        // A one-element array lets the anonymous sink store the result for the assertions after
        // the query.
        QueryResult[] result = new QueryResult[1];
        source.getDataSource().query(new MapTile(null, x, y, 14), new ITileDataSink() {
            @Override
            public void process(MapElement element) {
                elements.add(new MapElement(element));
            }

            @Override
            public void setTileImage(Bitmap bitmap) {
            }

            @Override
            public void completed(QueryResult r) {
                result[0] = r;
            }
        });

        assertEquals(QueryResult.SUCCESS, result[0]);
        assertEquals(3, elements.size());
        assertEquals("shelter", elements.get(0).tags.getValue("amenity"));
        assertEquals("path", elements.get(1).tags.getValue("highway"));
        assertEquals(3, elements.get(1).getNumPoints());
        assertEquals("water", elements.get(2).tags.getValue("natural"));
        // the path runs from the tile's west edge to its east edge, in tile pixels
        assertEquals(0, elements.get(1).getPointX(0), 1);
        assertEquals(Tile.SIZE, elements.get(1).getPointX(2), 1);
    }

    /**
     * Writes a mapsforge binary map file (version 3) of the zoom-14 tile around (lat, lon): one
     * zoom interval 6..20 with base zoom 14 and one block holding a shelter, a path across the
     * tile and a square of water.
     */
    public static void writeMapFile(File file, double lat, double lon) throws IOException {
        byte zoom = 14;
        int tx = MercatorProjection.longitudeToTileX(lon, zoom);
        int ty = MercatorProjection.latitudeToTileY(lat, zoom);
        int north = micro(MercatorProjection.tileYToLatitude(ty, zoom));
        int south = micro(MercatorProjection.tileYToLatitude(ty + 1, zoom));
        int west = micro(MercatorProjection.tileXToLongitude(tx, zoom));
        int east = micro(MercatorProjection.tileXToLongitude(tx + 1, zoom));
        // Middle of the tile in microdegrees; the POI sits there and the path runs along this
        // latitude.
        int midLat = (north + south) / 2;
        int midLon = (west + east) / 2;

        // the block: zoom table, then the POI, then the ways; coordinates relative to the
        // block's north-west corner
        Bytes poi = new Bytes();
        // POI: signed latitude and longitude offsets from the north-west corner, the same special
        // byte the ways use, POI tag 0 (amenity=shelter) and a flags byte of 0.
        poi.s(midLat - north).s(midLon - west).b(0x51).u(0).b(0);

        Bytes path = new Bytes();
        // Path: a 0xffff sub-tile bitmap, the special byte, way tag 0 (highway=path), no flags,
        // one coordinate block of 3 points; the first is an offset putting it on the west edge at
        // the middle latitude, the next two are deltas, first to the middle longitude, then to the
        // east edge.
        path.short16(0xffff).b(0x51).u(0).b(0).u(1).u(3)
                .s(midLat - north).s(0)
                .s(0).s(midLon - west)
                .s(0).s(east - midLon);
        // A quarter of the tile's height, so the water square is half the tile high; a height of
        // 20000 microdegrees gives q 5000 and sides of 10000.
        int q = (north - south) / 4;
        Bytes water = new Bytes();
        // Water: way tag 1 (natural=water), one block of five points; the four deltas go east,
        // south, west and north by 2q and return to the first point, closing the square.
        water.short16(0xffff).b(0x51).u(1).b(0).u(1).u(5)
                .s(-q).s(midLon - west - q)
                .s(0).s(2 * q)
                .s(-2 * q).s(0)
                .s(0).s(-2 * q)
                .s(2 * q).s(0);
        Bytes ways = new Bytes();
        // Each way is preceded by its length in bytes.
        ways.u(path.size()).bytes(path).u(water.size()).bytes(water);

        Bytes block = new Bytes();
        // One zoom-table row per zoom from 2 to 20, matching the interval in the header: the first
        // row holds the one POI and two ways and the 18 later rows add none, so every zoom of the
        // interval sees all three.
        block.u(1).u(2);
        for (int z = 3; z <= 20; z++) {
            block.u(0).u(0);
        }
        // The POI data's length comes before it, which tells the reader where the ways begin.
        block.u(poi.size()).bytes(poi).bytes(ways);

        Bytes subFile = new Bytes();
        // Sub-file index with one 5-byte entry; the block's offset is 5 because it starts right
        // after that entry.
        subFile.int40(5).bytes(block);

        Bytes header = new Bytes();
        // Version 3, a file-size placeholder, creation time, a bounding box 100 microdegrees
        // inside the tile on each side, tile size 256, projection and flags, the POI and way tag
        // lists, then one interval (base 14, zooms 2 to 20) with a start-address placeholder and
        // the sub-file size.
        header.int32(3).int64(0).int64(System.currentTimeMillis())
                .int32(south + 100).int32(west + 100).int32(north - 100).int32(east - 100)
                .short16(256).str("Mercator").b(0)
                .short16(1).str("amenity=shelter")
                .short16(2).str("highway=path").str("natural=water")
                .b(1).b(zoom).b(2).b(20).int64(0).int64(subFile.size());
        // The sub-file follows the 20-byte magic, the 4-byte header length and the header itself.
        int headerEnd = 20 + 4 + header.size();
        byte[] h = header.toByteArray();
        long fileSize = headerEnd + subFile.size();
        // The file size goes at offset 4, right after the version; the sub-file start goes 16
        // bytes from the end, just before its size.
        put64(h, 4, fileSize);
        put64(h, h.length - 16, headerEnd);

        Bytes out = new Bytes();
        out.raw("mapsforge binary OSM".getBytes(StandardCharsets.US_ASCII)).int32(h.length)
                .raw(h).bytes(subFile);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), out.toByteArray());
    }

    /**
     * Rounds degrees to whole microdegrees; 47.27 gives 47270000.
     */
    private static int micro(double degrees) {
        return (int) Math.round(degrees * 1e6);
    }

    /**
     * Writes v big-endian into the eight bytes of b starting at at.
     */
    private static void put64(byte[] b, int at, long v) {
        for (int i = 0; i < 8; i++) {
            b[at + i] = (byte) (v >>> (56 - 8 * i));
        }
    }

    /** The map file's encodings: big-endian numbers, variable-byte unsigned and signed numbers. */
    private static class Bytes extends ByteArrayOutputStream {

        Bytes b(int v) {
            write(v);
            return this;
        }

        Bytes raw(byte[] v) {
            write(v, 0, v.length);
            return this;
        }

        Bytes bytes(Bytes v) {
            return raw(v.toByteArray());
        }

        Bytes short16(int v) {
            // High byte first; b keeps only the low 8 bits of each value it writes.
            return b(v >>> 8).b(v);
        }

        Bytes int32(int v) {
            return short16(v >>> 16).short16(v);
        }

        /**
         * Five bytes: bits 32 to 39 first, then the low 32 bits.
         */
        Bytes int40(long v) {
            return b((int) (v >>> 32)).int32((int) v);
        }

        Bytes int64(long v) {
            return int32((int) (v >>> 32)).int32((int) v);
        }

        /**
         * Seven bits per byte, lowest first, with the high bit set on each byte but the last; 300
         * gives 0xAC then 0x02.
         */
        Bytes u(int v) {
            while (v >= 0x80) {
                b((v & 0x7f) | 0x80);
                v >>>= 7;
            }
            return b(v);
        }

        /**
         * Like u on the magnitude, but the last byte keeps only six bits and uses 0x40 as the
         * sign; -5 gives 0x45, and 100 gives 0xE4 then 0x00.
         */
        Bytes s(int v) {
            int a = Math.abs(v);
            while (a >= 0x40) {
                b((a & 0x7f) | 0x80);
                a >>>= 7;
            }
            return b(a | (v < 0 ? 0x40 : 0));
        }

        /**
         * A string is its UTF-8 byte count as an unsigned variable-byte number, followed by the
         * bytes.
         */
        Bytes str(String v) {
            byte[] utf = v.getBytes(StandardCharsets.UTF_8);
            return u(utf.length).raw(utf);
        }
    }
}
