/*
 * A search form that edits tour search criteria, runs searches on background tasks and lists the
 * hits in the plugin's shared pager list. The search path is setLocation, then checkPage, then
 * runSearch, whose task stores lastResults; its completion calls showResults, which calls
 * fillList. A command on a list item calls loadTrack, whose task resolves the track, finds a map
 * that covers it and hands the track to the host. The static lastResults and autoShow are shared
 * by all screen instances. A non-null ticker on the form acts as a busy marker that keeps
 * checkPage from starting a second search.
 */
package app.tracksearch;

import app.core.AppLog;
import app.core.ObjectList;
import app.core.Task;
import app.core.TaskExecutor;
import app.core2.IconLoader;
import support.Statistics;
import app.event.ChangeListener;
import app.geo.LatLonCopy;
import app.geo2.Coordinate;
import app.history.EntryOpener;
import app.icons.ActivityDisplay;
import app.icons.SearchCriteria;
import app.icons.TourSummaries;
import app.io.VersionMismatchException;
import app.license.LicenseManager;
import app.atlas.MapDescriptor;
import app.atlas.MapDescriptor2;
import app.atlas.OfflineMap;
import app.maps2.MapDownloadTask;
import app.maps2.TileRequest;
import app.tour.search.TourSearchSettings;
import app.track3.Track;
import app.track3.TrackPoint;
import app.tour2.TrackInfo;
import app.ui.ExpandableList;
import app.ui.ListItemData;
import app.ui.Mode;
import app.ui.Widget;
import app.ui3.AppActions;
import app.ui3.AppController;
import location.nav.SearchResult;
import location.nav.TourSearchManager;

import java.io.IOException;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;

import shared.onyx.lang.StringTable;

import settings.AppSettings;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.Consent;
import fendelor.apps.common.DeviceInfo;
import fendelor.apps.common.MapConfig;
import fendelor.apps.common.TrialTimer;
import app.map4.MapView;

public class TrackSearchScreen extends Form implements 
	CommandListener, Runnable {

    /**
     * The mode only chooses which error message runSearch logs when a search fails.
     */
    public static final int MODE_ONLINE=1;
    public static final int MODE_OFFLINE=2;
    public static final int MODE_CACHED=0;
    
	/**
	 * Static, so results outlive the screen that produced them; hasResults and showCachedResults
	 * read them from any instance.
	 */
	private static SearchResult lastResults;
	private static final Command cmdRetry = new Command(StringTable.retry, 4, 2);
	private static final Command cmdSearch = new Command(StringTable.newSearch, 1, 3);
	/**
	 * Because the shared select command doubles as close, commandAction tells the form and the
	 * pager apart by the source displayable.
	 */
	private static final Command cmdClose = AppController.cmdSelect;
	private static final Command cmdShowOnMap = new Command(StringTable.show, 5, 6);
	private static final Command cmdShowDetails = new Command(StringTable.tourInfo, 5, 6);
	/**
	 * When true, showResults switches the display to the pager. It is cleared for cached results
	 * and for searches started by location changes, and set again after each successful search.
	 */
	public static boolean autoShow=true;
    
    private TourSearchSettings searchModel;
    
    private ObjectList<TrackInfo> results;

	/**
	 * Attached to every list item. commandAction maps cmdShowDetails to opening the tour as an
	 * entry and cmdShowOnMap to keeping the loaded track editable.
	 */
	private Command [] commands2 = { cmdShowOnMap, cmdShowDetails};
	private int mode=MODE_CACHED;
	/**
	 * Also true while a track is loading, because the loading ticker message is non-null;
	 * commandAction ignores item commands until onComplete clears it.
	 */
	private boolean hasError=false;
	/**
	 * Taken from the host's track view when there is one. checkPage does not search while it is
	 * null.
	 */
	private Coordinate location;
	private Ticker progressMessage = new Ticker("...");
	private TrackSearchScreen self3 = this;
    
    
	public TrackSearchScreen(int mode) {
		super(StringTable.tourSearch);
		// A null ticker marks the form as idle, which checkPage needs before it will start a
		// search.
		this.setTicker(null);
		this.self3 = this;
        this.mode = mode;
        if (TrackSearchPlugin.app != null && TrackSearchPlugin.app.getTrackView() != null) {
            this.location = TrackSearchPlugin.app.getTrackView().getLocation();
        }
        this.addCommand(cmdRetry);
        this.addCommand(cmdClose);
        this.setCommandListener(this);
		init(); 
	} 
	
	
	/**
	 * Compares the path of the host's first loaded track with the downloaded track's path. It is
	 * false when there is no loaded track or its path is null.
	 */
	private  static boolean isSameTrack(TrackDownloader track){
		final Track sel= TrackSearchPlugin.app.getTrack().getFirstTrack();
		if (sel != null && sel.getPath() != null) {
			if (sel.getPath().equals(track.track.getPath()))
			{
				return true;
			}
		}
		return false;
	}
	    
	private void refreshSearchModel()  {
	    searchModel.applySettings(TourSearchManager.getInstance().getSettings());
	}
	
	/**
	 * Runs on the default executor: onStart shows the loading ticker, onInit resolves the track
	 * and picks a map, and onComplete clears the ticker and handles errors. The load counter is
	 * raised when the task is scheduled, whether or not the load later succeeds.
	 */
	private void loadTrack(final TrackInfo selected, final boolean openAsEntry, final boolean keepOpen) {
		if (selected != null)
        {
            Task t = new Task() {
                
                
                private void updateTicker(Displayable target, String msg)
                {
                    // Any message sets hasError and null clears it, so selections stay blocked
                    // from onStart until onComplete.
                    hasError = (msg != null);
                    // With device flag 512 the ticker is set on the given displayable; otherwise
                    // the controller's global ticker is used.
                    if (DeviceInfo.getInstance().hasFlag(512)){
                        if (msg != null) 
                            target.setTicker(new Ticker(msg));
                        else
                        	target.setTicker(null);
                    }else {
                        if (msg != null) 
                        	AppController.setTicker(true, msg);
                        else
                        	AppController.setTicker(false, null);
                    }
                }
                
                
                @Override
                public void onStart() {
                    updateTicker(TrackSearchPlugin.instance.pager, StringTable.loadingTour);
                }
                @Override
                public void onInit() throws Exception {
                    final TrackDownloader track = TourSearchManager.getInstance().resolve(selected);
                    if(track == null)
                    {
                        throw new Exception("Load Failed!");
                    }
                    boolean editable = (keepOpen || TrackSearchPlugin.instance.pager.isWidgetVisible() || TrackSearchScreen.isPremiumBlocked(selected) || isSameTrack(track) );
                    // The details command opens the tour through a bookmark entry built from the
                    // track directory and skips map selection altogether.
                    if (openAsEntry)
                    {
                        EntryOpener opae = new EntryOpener(AppContext.getApplication().getBookmarks());
                        opae.openTour(new TrackInfo(track.track.getDirectory()));
                    }
                    else
                    {
                        boolean loaded=false;
                        final TrackPoint startPoint = track.track.getPoint(0);
                        track.track.selected = selected.gradeIndex;
                    	
                        // If a cancel has been requested, nothing is loaded and no error is
                        // raised.
                        if (!AppController.isCancelRequested()) {
                            // no map switch needed when the current map already covers the start point
                            final MapDescriptor currentMap = TrackSearchPlugin.app.getTrackView().getLayer();
                            if (currentMap != null && currentMap.contains2(startPoint))
                            {
                                // tt stays null in this case, so no openMap call follows and the
                                // current map stays on screen.
                                loaded= true;
                            }
                            MapDescriptor2 tt=null;
                            if (!loaded)
                            {
                        		// Fallback order: first a downloadable map entry covering the
                        		// track's bounding box, then the first offline map that contains
                        		// the start point.
                        		MapDownloadTask.MapEntry mapTarget=MapDownloadTask.findMapForBounds(track.track.getNorthWest(), track.track.getSouthEast());
                        		if (mapTarget != null)
                        		{
                        			tt = MapDownloadTask.openMap(mapTarget);
                        			if (tt !=null) loaded = true;
                        		}
                        		if (!loaded)
                        		{
                                    MapDescriptor2 [] options = OfflineMap.filterByPoint(OfflineMap.listMaps(3), startPoint);
                                    if (options != null && options.length > 0) {
                                        tt = options[0];
                                        if (tt != null) {
                                            loaded = true;
                                        }
                                    }
                                    
                                }
                            }
                                
                            if (!loaded) 
                            {
                                throw new Exception(StringTable.noMatchingMap);
                            }
                                
                            // The current track is discarded only after a map has been found, so a
                            // "no matching map" failure leaves it in place.
                            AppContext.getApplication().getTrack().discard();
                            if (tt != null)
                            {
                                AppContext.getApplication().openMap(tt, TileRequest.wrap(startPoint), MapView.MapType.MAP_TYPE_2D);
                            }

                            try
                            {
                            	Thread.sleep(50);
                            }catch (Exception ex){}
                            track.track.setDisplayName(selected.trackId);
                            // editable was worked out above from keepOpen, pager visibility,
                            // isPremiumBlocked and isSameTrack.
                            TrackSearchPlugin.app.getTrack().finishTrack(track.track, editable, Consent.ALLOWED);
                            AppController.setTicker(false,  null);
                            AppController.instance.currentScreen.repaint();
                        }
                    }
                }
                
                @Override
                public void onComplete() {
                    // Passing null also resets hasError, which lets item selection work again.
                    updateTicker(TrackSearchPlugin.instance.pager, null);
                    if (this.error != null) {
                        AppLog.logErrorTrace(StringTable.err0162NetworkOrStorage , this.error);
                        this.error.printStackTrace();
                        // Only IOExceptions offer a retry. Plain exceptions such as "Load Failed!"
                        // or the no-matching-map error skip the prompt and fall through to the
                        // close-after-load check.
                        if (this.error instanceof IOException) {
                            final Task self = this; 
                            AppActions.showPrompt(StringTable.connectionError,StringTable.retryNew, new CommandListener(){
                                @Override public void commandAction(Command command,
                                        Displayable displayable) {
							// The screen is hidden on either answer; confirming reruns this same
							// task object.
							TrackSearchScreen.this.hide();
                                    if (command == AppActions.cmdConfirm) {
                                        TaskExecutor.runDefault(self);
                                    }
                                }
                            });
                            // Returning here skips the close-after-load setting while the retry
                            // prompt is shown.
                            return;
                        }
                    }
                    
			if (AppSettings.closeSearchAfterLoad.isEnabled())
			{
				TrackSearchScreen.this.hide();
			}
                }
            };
            TaskExecutor.runDefault(t);
            Statistics.getInstance().tourLoads++;
        }
	}
	
	/**
	 * Starts a search only when no ticker is showing and a location is known, and saves the
	 * current form criteria to the manager before searching.
	 */
	private void checkPage()
	{
	    
		if (this.getTicker() == null && this.location != null ) {
		    this.progressMessage.setString(StringTable.searchStarted);
			this.setTicker(progressMessage);
			this.applySearchParams();
			runSearch(buildSearchQuery());
		}
	}
	
	/**
	 * The ticker is set on both the form and the pager while the task runs, and both are cleared
	 * in onComplete whatever the outcome. A VersionMismatchException also switches the application
	 * configuration to read-only before the error is logged.
	 */
	private void runSearch(final SearchCriteria criteria)
	{
	    if (getTicker() == null) {
	        this.progressMessage.setString(StringTable.searchStarted);
	        this.setTicker(progressMessage);
	    }
	    List pager = TrackSearchPlugin.instance.pager;
	    if (pager != null) pager.setTicker(progressMessage);
        TaskExecutor.runDefault(new Task(){
            @Override
            public void onInit() throws IOException {
                lastResults = TourSearchManager.getInstance().search(criteria);
                TrackSearchPlugin.app.getMenus().getSecondaryTool().refresh();
            }
            @Override
            public void onComplete() {
                self3.setCommandListener(self3);
                self3.setTicker(null);
                List pager = TrackSearchPlugin.instance.pager;
                if (pager != null) pager.setTicker(null);
                if (this.error == null) {
                    showResults(lastResults);
                    autoShow = true;
                }
                else {
                    if (error instanceof VersionMismatchException) {
                        AppContext.getApplication().configure(new MapConfig().setReadOnly(true));
                    }
                    this.error.printStackTrace();
                    if (TrackSearchScreen.this.mode == MODE_ONLINE) 
                    	AppLog.logError(StringTable.err0159OnlineTourSearch, error);
                    else
                    	AppLog.logError(StringTable.err0160LocalTourSearch, error);
                }
            }
        });
	}
	
	/**
	 * Clears the form and adds the criteria groups again. searchModel is created only once per
	 * screen and is then loaded with the manager's current settings.
	 */
	private void init() {
		this.deleteAll();
		if (this.searchModel == null)
		{
		    this.searchModel = new TourSearchSettings(TourSearchManager.getInstance(), true,true);	
		}
	
		this.searchModel.addGroupsTo(this);
		refreshSearchModel();
		
	}
	
	/**
	 * ensurePager runs first so the list is either new or emptied, which keeps list positions
	 * matching the results list filled below.
	 */
	private void showResults(SearchResult result)
	{
        this.ensurePager();
	    fillList(TrackSearchPlugin.instance.pager, result.getTours());

        this.showPagerIfVisible();
	}
	private void showPagerIfVisible() {
	    if (autoShow)
	    {
	        AppController.getPlatform().setCurrent(TrackSearchPlugin.instance.pager);
	    }   
	}
	
	private void applySearchParams()  {
	    TourSearchManager.getInstance().setSettings(buildSearchQuery());
	}
	
	/**
	 * An item counts as locked when it is flagged or the trial has expired, and then gets the
	 * second icon variant. The distance is truncated to whole km, so 12,750 m shows as "12km".
	 * Altitude class and difficulty are passed one higher than stored.
	 */
	private ListItemData createItem(boolean trialExpired, TrackInfo t)
	{
	    Image icon;
	    boolean locked = (t.isFlagged() || trialExpired);
	    
	    
	    if (!locked) {
	        icon = ActivityDisplay.activityIcon(t.gradeIndex, true);
		}
		else {
		    icon = ActivityDisplay.activityIcon(t.gradeIndex, false);
		}
	    
	    // Falls back to a generic icon when no activity icon is available for the grade.
	    if (icon == null ) icon = IconLoader.getIcon("wp.svg");
	    int km;
    
	    String dist = "";
	    if (location != null && t.geoPoint != null) {
	        km = (int)((location.distanceTo(t.geoPoint)/1000.0));
	        dist = "\n" + StringTable.distance  + " " + km + "km";
	        
	    }
	    
	    
	    final ListItemData it = new ListItemData(t.trackId,
	            icon,
	            TourSummaries.formatSummary(t)  + dist,
	            t.altitudeClass+1, t.difficulty+1
	            );
	    
	    it.icons = this.commands2;
	
	    return it;
	}
	
	
	private void fillList(ExpandableList list, ObjectList<TrackInfo> result)
	{
	    // Evaluated once for the whole list rather than once per item.
	    final boolean trialExpired = TrialTimer.checkLevel(0);
	    if (result.size() > 0)
	    {
	        for (TrackInfo t : result) {
	            list.addItemWrapper(this.createItem(trialExpired, t));
	        }
	    }
	    else {
	        // An empty result shows a single "no hits" row, and results is still replaced with the
	        // empty list.
	        list.append(StringTable.noHits, null);
	    }
	    // The first item is preselected only when the list holds more than one row.
	    if (list.size() > 1 ) TrackSearchPlugin.instance.pager.selectItem(0, true);
	    // commandAction indexes this list with the pager's selected index, so both must stay in
	    // the same order.
	    results = result;
	}
	
	/**
	 * The same criteria object feeds both applySearchParams, which saves the settings, and
	 * runSearch. The location may be null.
	 */
	private SearchCriteria buildSearchQuery()
	{
        SearchCriteria cloe = searchModel.readSettings();
        cloe.setLocation(location);
        cloe.hasLicense = LicenseManager.getInstance().hasSecondaryLicense();
	    return cloe;
	}
	
	public static boolean hasResults()
	{
	    return lastResults != null && lastResults.getTours().size() > 0;
	}


    /**
     * Reuses the shared pager by clearing its items, or creates it when it is missing. Listener
     * and commands are attached in both cases.
     */
    private void ensurePager() {
        final String title = StringTable.searchResult;
        List pager = TrackSearchPlugin.instance.pager;
	    if (pager != null) {
	        pager.clearItems();
	    }else {
	      TrackSearchPlugin.instance.pager = new ExpandableList(title, 241) {
    	        
    	        @Override
    	        public String defaultIconName() {
    	            return "pager_toursearch.svg";
    	        }
    	        @Override public void onWidgetEvent(Mode mode_) {
                    // Widget mode FIRST re-registers this screen's location listener, removing it
                    // before adding it; mode SECOND unregisters it and hides the form.
                    if (mode_ == Mode.FIRST && locationListener != null) {
                        AppContext.getApplication().getLocations().removeListener(locationListener);
                        AppContext.getApplication().getLocations().addListener(locationListener);
                    }
    	            if (mode_ == Mode.SECOND && locationListener != null) {
                        AppContext.getApplication().getLocations().removeListener(locationListener);
                        TrackSearchScreen.this.hide();
                    }
    	        }
    	        
    	        @Override
    	        public String getWidgetId() {
    	            return "tourswidget";
    	        }
	        };
	    }
	    TrackSearchPlugin.instance.pager.setCommandListener(self3);
	    TrackSearchPlugin.instance.pager.onItemHighlighted(1);
	    TrackSearchPlugin.instance.pager.addCommand(cmdClose);
	    TrackSearchPlugin.instance.pager.addCommand(cmdSearch);
    }
	
	/**
	 * Exactly the negation of createItem's locked test: true when the item is shown with the
	 * unlocked icon.
	 */
	private static boolean isPremiumBlocked(final TrackInfo selected)
	{
		return !(selected.isFlagged() || TrialTimer.checkLevel(0));
	}
	
	/**
	 * A null location is ignored, so retrying before any location is known does nothing. A new
	 * location triggers a search only if no ticker is showing.
	 */
	public void setLocation(Coordinate geoLocation) {
	    if (geoLocation != null) {
	        this.location = geoLocation;
	        checkPage();
	    }
	    
    }
	
	/**
	 * Clears autoShow so filling the pager does not display it; the caller decides what to show.
	 */
	public boolean showCachedResults()
	{
		if (hasResults())
		{
			autoShow = false;
			showResults(lastResults);
		    return true;
		}
		return false;
	}
	
	@Override
	public void hide()
	{
		// Clearing the ticker also marks the form idle for the next checkPage.
		this.setTicker(null);
        AppController.getPlatform().setCurrent(AppController.getInstance().currentScreen);
        
	}
		
	@Override
	public void commandAction(Command cmd, Displayable source) {	
		try
		{
			// Close from the pager while autoShow is set goes back to the form. Otherwise the form
			// is hidden and the pager dropped, so the next search builds a new list. Both cases
			// save the current criteria.
			if (cmd == cmdClose) {
			    if (source == TrackSearchPlugin.instance.pager && autoShow) {
			        AppController.getPlatform().setCurrent(self3);
			    }else {
			        this.hide();
			        TrackSearchPlugin.instance.pager = null;
			    }
			    this.setTicker(null);
				this.applySearchParams();
			}
			else if (cmd == cmdRetry) {
			    this.setLocation(this.location);
			}
			else if (cmd == cmdSearch) {
	
				TrackSearchPlugin.openSearchScreen();
			}else if (source == TrackSearchPlugin.instance.pager){
			    if (hasError)
			    { // do nothing
			        return;
			    }
			    int idx = TrackSearchPlugin.instance.pager.getSelectedIndex();
			    if (idx >= 0)
			    {
			        boolean asEntry = cmd == cmdShowDetails;
			        boolean editable = cmd == cmdShowOnMap;
			        loadTrack(results.elementAt(idx), asEntry, editable);
			    }
			}

		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void run()
	{
		// Lets the screen be posted as a Runnable whose only effect is clearing the ticker.
		this.setTicker(null);
	}
	
    /**
     * One listener per screen, registered and removed by the pager's widget events in ensurePager.
     */
    public SearchLocationListener locationListener = new SearchLocationListener(this);
    static class SearchLocationListener implements ChangeListener<Coordinate>{

        private TrackSearchScreen screen;

        public SearchLocationListener(TrackSearchScreen screen)
        {
            this.screen = screen;
        }

        /**
         * Reacts only to LatLonCopy locations, and only while the pager's widget has a visible
         * mode above zero. On the UI thread it clears autoShow so the refreshed results stay in
         * the widget, then searches around the new location.
         */
        @Override
        public void onChanged(final Coordinate geoLocation) {
            if (TrackSearchPlugin.instance != null
                    && TrackSearchPlugin.instance.pager != null) {
                Widget w = TrackSearchPlugin.instance.pager.getWidget();
                if (geoLocation instanceof LatLonCopy) {
                    if (w != null && w.getVisibleMode() > 0) {
                        AppController.runOnUi(new Runnable() {
    
                            @Override
                            public void run() {
                                autoShow = false;
                                screen.setLocation(geoLocation);
    
                            }
                            
                        });
                    }
                }
            }
        }
        
        /**
         * Equality depends only on toString, so every SearchLocationListener equals any other, and
         * all of them share one hash code.
         */
        @Override
        public boolean equals(Object obj)
        {
            return "SearchLoc".equals(obj.toString());
        }
        @Override
        public int hashCode()
        {
            return -512809896;
        }
        @Override
        public String toString()
        {
            return "SearchLoc";
        }
    }
	
}
