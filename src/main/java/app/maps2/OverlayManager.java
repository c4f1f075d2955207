/*
 * Keeps one shared instance that turns a stored list of overlay file names into an OverlayRenderer
 * and forwards the OverlayLayer calls to it. Without a delegate nothing is shown, and render hands
 * the tile back unchanged. reset drops the instance, so the next getInstance reads the stored list
 * again. setOverlayFiles rebuilds the delegate and writes the list back.
 */
package app.maps2;

import app.core.CollectionUtils;
import javax.microedition.lcdui.Image;

import app.core.AppLog;
import app.core.ObjectList;
import app.core2.AppRoot;
import app.geo2.Coordinate;
import app.geo3.MapSource;
import app.io.FileJob;
import app.overlay3.OverlayRenderer;
import overlay2.FeatureSearch;
import overlay2.HeightRange;
import fendelor.apps.common.AppContext;

/**
 * Manages and renders the current overlays on a map.
 */
public class OverlayManager implements OverlayLayer {

    private static OverlayManager instance;

    private String[] overlayFiles;
    private OverlayLayer delegate;

    public static OverlayManager getInstance() {
        if (instance == null) {
            instance = new OverlayManager();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    private OverlayManager() {
        try {
            // Any failure is only logged, so the instance still exists, possibly without a
            // delegate.
            loadOverlays(AppRoot.getInstance().getStringArray("prop.overlayfiles"));
        } catch (Exception e) {
            AppLog.logErrorTrace("#TiledMapPostprocessorManager()", e);
        }
    }

    private void loadOverlays(String[] paths) throws Exception {
        this.overlayFiles = paths;
        // Clearing first means a null or empty list, or a renderer that fails to build, leaves no
        // delegate, while overlayFiles already holds the new list.
        setDelegate(null);
        if (paths != null && paths.length != 0) {
            setDelegate(new OverlayRenderer(resolveOverlayPaths(paths)));
        }
    }

    private static String[] resolveOverlayPaths(String[] overlayPaths) {
        String[] fullPaths = new String[overlayPaths.length];
        String overlayDir = AppContext.getApplication().getDirectory("overlays");

        for (int i = 0; i < overlayPaths.length; i++) {
            String overlayPath = overlayPaths[i];
            // Names that already start with file: are kept and the others are joined to the
            // overlays directory; entries must not be null.
            if (overlayPath.startsWith("file:")) {
                fullPaths[i] = overlayPath;
            } else {
                fullPaths[i] = FileJob.joinPath(overlayDir, overlayPath);
            }
        }
        return fullPaths;
    }

    @Override
    public boolean isShown() {
        return (delegate != null) && delegate.isShown();
    }

    @Override
    public void setShown(boolean shown) {
        if (delegate != null) {
            delegate.setShown(shown);
        }
    }

    @Override
    public Image render(MapSource mapSource, float rotation, int x, int y, Image imageTile) {
        if (delegate != null) {
            // the delegate's result is returned
            return delegate.render(mapSource, rotation, x, y, imageTile);
        }
        return imageTile;
    }

    /**
     * Queries for all the renderable items at the given geographical coordinate that the overlay(s) may contain.
     *
     * @param coordinate the coordinate for the query
     * @param items      the collection to fill
     */
    public void queryItems(Coordinate coordinate, ObjectList<HeightRange> items) {
        // Only an OverlayRenderer delegate is searched; with another kind of delegate, or none,
        // items is left as it is.
        if (delegate != null && delegate instanceof OverlayRenderer) {
            FeatureSearch openAirLayer = ((OverlayRenderer) delegate).getOpenAirLayer();
            if (openAirLayer != null) {
                openAirLayer.collectFeatures(coordinate, items);
            }
        }
    }

    public String[] getOverlayFiles() {
        return overlayFiles;
    }

    public boolean hasDelegate() {
        return delegate != null;
    }

    public boolean setOverlayFiles(String[] overlayPaths, boolean forceUpdate) throws Exception {
        String[] oldPaths = getOverlayFiles();
        // Reloads only when forced or when the lists differ. The new list is stored after loading,
        // so a load that throws leaves the stored property unchanged. Returns whether a reload
        // happened.
        if (forceUpdate || !CollectionUtils.arraysEqual(oldPaths, overlayPaths)) {
            loadOverlays(overlayPaths);
            AppRoot.getInstance().setArray("prop.overlayfiles", overlayPaths);
            return true;
        }
        return false;
    }

    public void setDelegate(OverlayLayer delegate) {
        this.delegate = delegate;
    }
}
