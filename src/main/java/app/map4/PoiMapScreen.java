/*
 * Draws the points of interest of a PoiSelection as markers on a vector map and lets a tap pick
 * one. loadCurrentRoute asks PoiManager for the selection. Its callback, setRoute, stores the
 * selection, marks the POI nearest the map centre through selectedIndex and repopulates the layer.
 * The anonymous MarkerLayer built in createPoiLayer reads currentRoute on every size and
 * createItem call, and draws the item at selectedIndex with its selected icon. handleTap2 repeats
 * the nearest search from the tapped point and applies a selection only when that POI lies within
 * a 30 dp screen radius. createPoiLayer must run before setRoute or handleTap2, because it sets
 * map and poiList.
 */
package app.map4;

import bitmap.BitmapSource;
import app.geo2.Coordinate;
import app.core.ObjectList;
import app.menu2.ItemListener;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import app.core2.IconLoader;
import org.oscim.map.Layers;
import org.oscim.map.Map;
import org.oscim.layers.marker.MarkerLayer;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.layers.marker.MarkerItem;
import app.poi.MapObject;
import app.poi.Poi;
import app.poi.PoiCluster;
import app.poi.PoiSelection;
import app.poi4.PoiCallback;
import app.poi4.PoiManager;
import app.selection.ToggleHolder;
import fendelor.apps.common.AppContext;

import java.util.HashMap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class PoiMapScreen
	extends MapView3
	implements ItemListener
{
	private MarkerLayer poiList;

	private ObjectList<Poi> poiItems;
	private PoiSelection currentRoute;

	private int selectedIndex = -1;
	/**
	 * Compared against squared pixel distances so the tap test needs no square root; if 30 dp were
	 * 60 px this would hold 3600.
	 */
	private final int touchRadiusSquared = MIDlet.dpToPx( 30 ) * MIDlet.dpToPx( 30 );
	private int touchX;
	private int touchY;

	/**
	 * Caches one MarkerSymbol per icon Image, so createItem wraps each bitmap only once across
	 * repopulations.
	 */
	private HashMap<Image, MarkerSymbol> poiIcons = new HashMap<Image, MarkerSymbol>();
	private Map map;
	private Image defaultIcon;
	private VectorMapScreen mapHost;

	protected PoiMapScreen( VectorMapScreen mapScreen )
	{
		super( mapScreen );

		this.mapHost = mapScreen;
		this.defaultIcon = MapSymbols.dotImage;
	}

	private void putIcon( Image icon, MarkerSymbol image )
	{
		this.poiIcons.put( icon, image );
	}

	private MarkerSymbol getIcon( Image type )
	{
		return this.poiIcons.get( type );
	}

	private void setRoute( PoiSelection route )
	{
		// A null delivery is ignored and the previous selection stays shown.
		if( route == null )
			return;

		this.currentRoute = route;
		this.poiItems = route.getPois();

		// Searching from the current map centre sets selectedIndex, which createItem reads during
		// populate, so the search must run before populate.
		MapPosition center = new MapPosition();
		this.map.getMapPosition( center );
		findNearestPoi( center.getLatitude(), center.getLongitude());

		this.poiList.populate();
	}

	private Poi findNearestPoi( double x, double y )
	{
		// Returns before resetting selectedIndex, so a missing list keeps the old selection.
		if( this.poiItems == null )
			return null;

		this.selectedIndex = -1;
		// Squared distance in degrees, with latitude and longitude treated as plain axes; any real
		// coordinate pair stays below this start value.
		double closestDist = 1.0E9;
		for( int n = 0; n < this.poiItems.size(); n++ )
		{
			Poi poi = this.poiItems.elementAt( n );
			if( poi == null )
				continue;

			// A TERMINATOR entry ends the list, and entries after it are never considered.
			if( poi.getType() == MapObject.FeatureType.TERMINATOR )
				break;

			double dx = x - poi.getLocation().getCoordinate().getLatitude();
			double dy = y - poi.getLocation().getCoordinate().getLongitude();
			// For example, a query at (10, 20) and a POI at (10.3, 20.4) give 0.09 + 0.16 = 0.25;
			// strict less-than keeps the first of equal distances.
			double dist2 = dx * dx + dy * dy;
			if( dist2 < closestDist )
			{
				closestDist = dist2;
				this.selectedIndex = n;
			}
		}

		if( this.selectedIndex != -1 )
			return this.poiItems.elementAt( this.selectedIndex );
		else
			return null;
	}

	public void createPoiLayer( final Map mapCanvas, Layers layerList )
	{
		this.map = mapCanvas;
		// Default symbol for items that get no marker of their own, built from the icon looked up
		// with a null name.
		Image icon = IconLoader.getPoiIconByName( null, false );
		BitmapSource iconSource = new BitmapSource( icon.bitmap );
		MarkerSymbol style = new MarkerSymbol( iconSource, MarkerSymbol.HotspotPlace.BOTTOM_CENTER );

		this.poiList = new MarkerLayer( mapCanvas, style )
		{
			@Override
			public MarkerItem createItem( int index )
			{
				if( currentRoute == null )
					return null;

				ObjectList<Poi> items = currentRoute.getPois();
				if( items == null )
					return null;

				if( index >= items.size() )
					return null;

				Poi point = items.elementAt( index );
				if( point == null )
					return null;

				String pointName = point.getDisplayName();
				Coordinate coordinate = point.getLocation().getCoordinate();
				GeoPoint geoPoint = new GeoPoint( coordinate.getLatitude(), coordinate.getLongitude() );
				MarkerItem item = new MarkerItem( "", "", geoPoint );
				// A point with no name, size 0 or less and not selected is returned without its
				// own marker.
				if( point.getSize() <= 0 && selectedIndex != index && pointName == null )
					return item;

				Image imageSource;
				// Clusters always use the dot image; other points look up their icon by name, in
				// the selected form when this is the selected index.
				if( point instanceof PoiCluster )
					imageSource = defaultIcon;
				else
					imageSource = IconLoader.getPoiIconByName( pointName, selectedIndex == index );

				if( imageSource == null )
					return item;

				MarkerSymbol draw = getIcon( imageSource );
				if( draw == null )
				{
					BitmapSource source = new BitmapSource( imageSource.bitmap );
					draw = new MarkerSymbol( source, MarkerSymbol.HotspotPlace.BOTTOM_CENTER );
					putIcon( imageSource, draw );
				}

				item.setMarker( draw );
				return item;
			}

			@Override
			public int size()
			{
				if( currentRoute == null )
					return 0;

				// Also refreshes poiItems from the route, so findNearestPoi searches the same list
				// the layer draws.
				PoiMapScreen.this.poiItems = currentRoute.getPois();
				if( PoiMapScreen.this.poiItems == null )
					return 0;

				return PoiMapScreen.this.poiItems.size();
			}
		};

		layerList.add( this.poiList );
	}

	public boolean handleTap2( int x, int y )
	{
		boolean handled = false;
		// The tapped screen point is converted to map coordinates for the nearest search.
		GeoPoint geoPoint = this.map.viewport().fromScreenPoint( x, y );

		if( this.currentRoute != null )
			this.poiItems = this.currentRoute.getPois();

		Poi selectedPoi = findNearestPoi( geoPoint.getLatitude(), geoPoint.getLongitude() );
		if( selectedPoi != null )
		{
			int[] pos = this.mapHost.locationToGrid( selectedPoi.getLocation().getCoordinate() );
			// The grid position is shifted by half the visible size before it is compared with the
			// tap; for example, a 20 px by 30 px offset gives 1300, inside a 3600 radius.
			pos[0] += getVisibleWidth() / 2;
			pos[1] += getVisibleHeight() / 2;
			int dx = pos[0] - x;
			int dy = pos[1] - y;

			if( dx * dx + dy * dy < this.touchRadiusSquared )
			{
				handled = true;
				AppContext.getApplication().getMapController().setStyle( new ToggleHolder( PoiSelection.of( selectedPoi ) ) );
			}
		}

		// Repopulates even on a miss, because findNearestPoi has already moved selectedIndex and
		// the selected icon must follow it.
		this.poiList.populate();
		return handled;
	}

	@Override
	public void onAction( Object obj )
	{
	}

	public void reloadRoute()
	{
		loadCurrentRoute( true );
	}

	public void loadCurrentRoute( boolean forceRefresh )
	{
		PoiManager loader = PoiManager.getInstance();

		loader.updatePois( forceRefresh, new PoiCallback()
		{
			@Override
			public void deliver( PoiSelection object )
			{
				setRoute( object );
			}
		} );
	}

	@Override
	public boolean handlePointer( int x, int y )
	{
		// Only records the press point and returns false, so the press is not reported as handled.
		this.touchX = x;
		this.touchY = y;

		return false;
	}

	@Override
	public boolean handleCommand( Graphics g )
	{
		return false;
	}
}
