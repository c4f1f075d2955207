package app.map4;

import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartTest;
import testing.MidpTestRunner;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapRepaintTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A tile loader tells the map view of a loaded tile while it holds the tile cache; the UI thread,
     * moving the map, holds the map view and waits for that cache. The loader must not paint (which
     * waits for the map view) on its own thread, or both wait for good.
     */
    @Test
    public void aLoadedTileIsPaintedOffTheLoaderThread() throws Exception {
        StartTest.startOnTheMap(folder.getRoot());
        MapView2 view = (MapView2) ((MapLayer2D) NavBrowser.instance.getTrackView()).mapView;
        Thread loader = new Thread(view::update);
        synchronized (view) {
            loader.start();
            loader.join(3000);
        }
        assertFalse(loader.isAlive());
    }
}
