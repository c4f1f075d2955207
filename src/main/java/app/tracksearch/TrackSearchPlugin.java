/*
 * Plugs the track search into the host: load stores the host and a new instance in static fields,
 * adds a secondary-tool menu row that reopens the search screen, and registers that instance as a
 * link target. TrackSearchScreen reads app and instance directly, and stores its result list in
 * the instance's pager field. onAction redisplays the cached results for link value 2. unload
 * clears both static fields.
 */
package app.tracksearch;

import app.core.MenuItem2;
import app.license.ContentLicense;
import app.links.LinkHandler;
import app.maps2.MapDownloadTask;
import app.menu2.ItemListener;
import app.menu2.MenuItemDef;
import app.plugin.Plugin;
import app.ui.ExpandableList;
import app.ui3.AppController;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.DeviceInfo;

public class TrackSearchPlugin implements ItemListener, Plugin {

    /**
     * The host passed to load, or null after unload. The search screen uses it for the track view,
     * the loaded track and the menus.
     */
    static AppHost app;

    /**
     * This is the object created in load, not the one the host called load on, and its pager is
     * the list the screen fills.
     */
    static TrackSearchPlugin instance;
    
    static int flags = DeviceInfo.getInstance().pageSize;
	
	/**
	 * Created lazily by TrackSearchScreen.ensurePager, and set back to null when the screen closes
	 * it from the form.
	 */
	public ExpandableList pager;
	
	/**
	 * The screen mode depends only on whether the network is reported as available when the call
	 * is made.
	 */
	public static void openSearchScreen(){
		if (AppContext.isNetAvailable())
		{
	        AppController.getPlatform().setCurrent(
                    new TrackSearchScreen(TrackSearchScreen.MODE_ONLINE));
		}
		else
		{
	        AppController.getPlatform().setCurrent(
                    new TrackSearchScreen(TrackSearchScreen.MODE_OFFLINE));
		}
	}

    public static void reopenSearchScreen() {
        // Does nothing until load has run, or after unload.
        if (instance == null) { return; }
        
        // Until the map settings are loaded, the screen is handed to the ticker-driven loader in
        // online mode, whatever the network state.
        if (!MapDownloadTask.isSettingsLoaded()) {
            // load the map settings first, showing a ticker meanwhile
            MapDownloadTask.loadMapsWithTicker(
                    new TrackSearchScreen(TrackSearchScreen.MODE_ONLINE), null);
        }
        else {
            openSearchScreen();
        }
    }
	
    @Override
    public void unload(AppHost host) {
        app = null;
        instance = null;
    }

    @Override
    public app.license.ContentLicense getRequirement() {
        return null;
    }
    
    /**
     * register the plugin with the host application
     */
    @Override
    public void load(AppHost host) {
        app = host;
        instance = new TrackSearchPlugin();
        
        // add menu item
        app.getMenus().getSecondaryTool().addRow(
                new MenuItemDef(MenuItem2.TRACK_SEARCH, new ItemListener(){
                    @Override public void onAction(Object obj) {
                        reopenSearchScreen();
                    }
                }
                ), true);
        
        // register link target to be used from elsewhere
        LinkHandler.setOverviewTarget(instance, new Integer(2));
    }

    @Override
    public void onAction(Object target) {
        // Only the Integer value 2 is acted on, which is the same value load registers with the
        // link handler. Any other target is ignored.
        if (!(target instanceof Integer)) { return; }
        
        Integer numeric = (Integer)target;
        switch (numeric.intValue()) {
            case 2:
                if (TrackSearchScreen.hasResults())
                {
                    // showCachedResults clears autoShow, so filling the pager does not switch to
                    // it there; the pager is displayed explicitly on the next line.
                    TrackSearchScreen s = new TrackSearchScreen(TrackSearchScreen.MODE_CACHED);
                    s.showCachedResults();
                    AppController.getPlatform().setCurrent(pager);
                }
                break;
        }
        
    }

    @Override
    public String getName() {
        return "TrackSearch";
    }
    	
}
