/*
 * Loads one raster tile from packaged map files as a stream and decodes it on request. load first
 * tries the parent layer found at construction, then the layer itself. resolveTile opens the
 * package, falling back to sub-map images and then to a retry that records its status in state.
 * For virtual maps it walks to the next real pyramid level and stores the offset and sample level
 * needed to cut the tile out of the coarser image. getImageAt decodes the held stream, applies
 * overlays when enabled and closes the stream.
 */
package app.maps2;

import app.atlas.MapDescriptor;
import app.atlas.OfflineMap;
import app.core.AppLog;
import app.io.EntryInputStream;
import app.io.PackLoader;
import app.io.StatusHolder;
import app.io.cipher.CipherInputStream;
import javax.microedition.lcdui.Image;
import shared.onyx.lang.StringTable;

public class TileImageLoader extends MapTileRenderer {

    public EntryInputStream image;
    private int sampleLevel;
    private int offsetX;
    private int offsetY;
    /**
     * Receives the status of the final retry in resolveTile; getTileCount reports it and load
     * resets it to 0.
     */
    private StatusHolder state = new StatusHolder();
    private boolean useParentTile = true;
    private boolean postprocess = true;

    public MapDescriptor layer;
    public MapDescriptor parentLayer;

    private int col;
    private int row;

    public TileImageLoader(MapDescriptor l, int u, int v) {
        layer = l;
        parentLayer = l.findSubMapAt(u, v);
        col = u;
        row = v;
    }

    /**
     * Assumes image is not loadable anymore at this scope, tries to find a
     * parent image.
     */
    public static EntryInputStream findSubstituteImage(MapDescriptor map, CipherInputStream.CipherConfig key, int col, int row) {
        // No sub-maps means no substitute, so null is returned before any layer is created.
        if (map.subMaps == null || map.subMaps.isEmpty()) {
            return null;
        }

        // One layer stream built from the key serves as the source for every sub-map attempt.
        EntryInputStream child = map.createLayer(key);

        int s = map.subMaps.size();
        // Tries each sub-map starting at the stored cursor and wrapping around, and the first hit
        // becomes the new cursor. Example: 3 sub-maps, cursor 2, hit at i=1 -> cursor (2+1)%3=0,
        // so the next search starts there. Returns null when no sub-map has the tile.
        int startIndex = map.subMaps.getCursor();
        for (int i = 0; i < s; i++) {
            MapDescriptor parentMap = (MapDescriptor) map.subMaps.rotatedGet(startIndex, i);

            EntryInputStream parentImage = PackLoader.openPackage(parentMap.getTileFileName(col, row), parentMap
                    .getLocalizedTileName(col, row), child, parentMap.isPackedFormat() ? 2 : 0, map
                    .getMapData().mapVersion, null);

            if (parentImage != null) {
                map.subMaps.setCursor((startIndex + i) % s);
                return parentImage;
            }
        }

        return null;
    }

    /**
     * Decodes only a substitute image from sub-maps, at subsampling 1 with no offset, and returns
     * null when none is found.
     */
    public static Image loadTile(MapDescriptor map, CipherInputStream.CipherConfig key, int col, int row) {
        EntryInputStream image = findSubstituteImage(map, key, col, row);
        return loadImage(false, map, col, row, 1, image, 0, 0, 0);
    }

    private static boolean isEmptyImage(EntryInputStream image) {
        if (image == null) {
            return true;
        }
        if (image.isExhausted()) {
            return true;
        }
        return false;
    }

    private void resolveTile(MapDescriptor map, CipherInputStream.CipherConfig key, int col, int row, boolean lowRes) {
        int offsetX = 0;
        int offsetY = 0;
        int subSampling = 0;

        // A virtual level has no files of its own, so the loop walks later descriptors, counting
        // levels, until it reaches a real one. Example: col 13, row 6 with a real map one index
        // up: subSampling 1, sz 2, offsets (1,0), tile (6,3). If the descriptors run out, the
        // method returns and leaves image and the stored offsets unchanged.
        if (map.getMapData().isVirtual) {
            int mapIndex = map.mapIndex + 1;
            OfflineMap owner = map.getOwnerMap();
            while (true) {
                subSampling++;
                MapDescriptor pyramidMap = owner.getDescriptor(mapIndex);
                if (pyramidMap == null) {
                    return; // stop search
                }

                if (!pyramidMap.getMapData().isVirtual) {
                    int sz = (1 << subSampling);
                    offsetX = col % sz;
                    offsetY = row % sz;
                    col = col / sz;
                    row = row / sz;
                    map = pyramidMap;
                    break;
                }
                mapIndex++;
            }
        }

        String relFileName;
        relFileName = map.getTileFileName(col, row);
        String tileName = map.getLocalizedTileName(col, row);

        EntryInputStream layer = map.createLayer(key);
        int flags = 0;
        if (map.isPackedFormat()) {
            flags = 2;
        }

        image = PackLoader.openPackage(relFileName, tileName, layer, flags, map.getMapData().mapVersion, null);

        // no image, try the fallback maps
        if (useParentTile && isEmptyImage(image)) {
            closeImage(image);
            image = findSubstituteImage(map, key, col, row);
        }

        // A last attempt, skipped in low-resolution mode, reopens the same tile with other flags
        // and passes state so its status is recorded.
        if (isEmptyImage(image) && !lowRes) {
            flags = 16;
            if (map.isPackedFormat()) {
                flags = 2;
            }
            closeImage(image);
            image = PackLoader.openPackage(relFileName, tileName, layer, flags, map.getMapData().mapVersion, this.state);
        }

        // Stored only when the method gets this far; for a real map all three are 0.
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.sampleLevel = subSampling;
    }

    private Image loadWith(boolean postproc, int subSampling, EntryInputStream image, int sampleLevel,
            int offsetX, int offsetY) {
        return loadImage(postproc, layer, col, row, subSampling, image, sampleLevel, offsetX, offsetY);
    }

    /**
     * Decodes the stream only when it is non-null and not exhausted. With an overlay delegate the
     * tile is requested mutable so OverlayManager can draw on it, and an immutable result is only
     * logged. The stream is closed after decoding.
     */
    private static Image loadImage(boolean postproc, MapDescriptor map, int col, int row, int subSampling,
            EntryInputStream image, int sampleLevel, int offsetX, int offsetY) {
        Image img = null;
        try {

            if (image != null) {
                if (!image.isExhausted()) {
                    boolean supportsImageModification = OverlayManager.getInstance().hasDelegate();
                    img = Image.createTile(image, supportsImageModification, sampleLevel, offsetX, offsetY,
                            subSampling);
                    if (img != null) {
                        if (postproc && supportsImageModification) {
                            if (img.isMutable()) {
                                img = OverlayManager.getInstance().render(map, 1.0f, col, row, img);
                            }
                        }

                        if (supportsImageModification && !img.isMutable()) {
                            if (subSampling > 1) {
                                AppLog
                                        .logErrorLine("A tile postprocessor is set, but we did not get a mutable image, no supported when subsampling is enabled.");
                            } else {
                                AppLog
                                        .logErrorLine("A tile postprocessor is set, but we did not get a mutable image, perhapes Android version too old?");
                            }
                        }
                    }
                }
            }

            closeImage(image);

            return img;
        } catch (Throwable e) {
            if (e instanceof Exception) {
                Exception ex = (Exception) e;
                AppLog.logErrorTrace("Load Image Error TileImageMaker " + map + " " + col + " " + row + " ", ex);
                throw rethrowUnchecked(ex);
            }
            AppLog.logError(StringTable.err0109ImageMemory, e);
            return null;
        }
    }

    private static void closeImage(EntryInputStream image) {
        if (image != null) {
            try {
                image.close();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public int getTileCount() {
        return state.statusCode;
    }

    @Override
    public boolean isReady() {
        if (image != null) {
            if (!image.isExhausted()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void load(CipherInputStream.CipherConfig key, boolean lowRes) {
        // Clears the previous stream and status before resolving again.
        state.statusCode = 0;
        image = null;

        if (useParentTile && parentLayer != null) {
            resolveTile(parentLayer, key, col - 1, row - 1, lowRes);
        }

        // try original subtile
        if (image == null) {
            resolveTile(layer, key, col - 1, row - 1, lowRes);
        }
    }

    @Override
    public Image getImage() {
        return getImageAt(1);
    }

    @Override
    public Image getImageAt(int subSampling) {
        // Offsets and sample level come from the last resolveTile, so load must run first.
        return loadWith(postprocess, subSampling, image, sampleLevel, offsetX, offsetY);
    }

    @Override
    public void release() {
        closeImage(image);
    }

    @Override
    public void setNoDownload(boolean b) {
        postprocess = b;
    }

    /**
     * Used by ScaledTileLoader after scaling; null or immutable images come back unchanged.
     */
    Image postProcess(Image img) {
        if (img == null || !img.isMutable()) {
            return img;
        }
        return OverlayManager.getInstance().render(layer, 1.0f, col, row, img);
    }

    public void setPostprocessEnabled(boolean b) {
        postprocess = b;
    }

    public void setUseParentTile(boolean b) {
        useParentTile = b;
    }

    @Override
    public String toString() {
        return col + ", " + row + ": " + image;
    }

    // throws the given exception, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so nothing is checked and checked exceptions pass
        // through. The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
