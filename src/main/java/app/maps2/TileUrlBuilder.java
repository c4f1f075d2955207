package app.maps2;

import app.atlas.MapDescriptor;

/**
 * Ableitung von {@link TileSource}, die einfache Dateinamen-Muster erzeugt.
 * 
 */
public class TileUrlBuilder extends TileSource 
{
	private int zoomLevel;
	private String baseUrl;

	//###########################################################################

	/**
	 * Instantiates a new TileUrlBuilder
	 * 
	 * @param map The map properties
	 */
	public TileUrlBuilder(MapDescriptor map)
	{
		this.zoomLevel = map.getMapData().tiledDelimiter;
		this.baseUrl = map.getMapData().mapSubPath;
	}

	//###########################################################################

	/**
	 * Formatiert zu Fileformat 5_5/1_1/map_5_5.npg
	 * 
	 * @param base The base url 
	 * @param xTile The tile number (x) 
	 * @param yTile The tile number (y) 
	 * @param isMap ob die Endung .npg angehaengt wird
	 * 
	 * @return the tile url
	 */
	@Override
	public String buildPath(String base, int xTile, int yTile, boolean isMap) 
	{
		// Formatierung des Pfades fuer Tiles
		StringBuffer tileURL = new StringBuffer();
		// Two directory levels: groups of 5*zoomLevel tiles, then groups of zoomLevel tiles. With
		// zoomLevel 2 and tile (23,7) the path is base/2_0/11_3/map_23_7.
		int superFactor = 5 * this.zoomLevel;

		if(base==null)
			base=this.baseUrl;
		
		tileURL.append(base);
		if(!base.endsWith("/"))
			tileURL.append("/");
		
		// With zoomLevel 0 the directory levels are left out and the tile file sits directly under
		// base.
		if(superFactor!=0){
		
			tileURL.append((int)(xTile/superFactor)  + "_" + 
					(int)(yTile/superFactor) + "/");
			tileURL.append((int)(xTile/this.zoomLevel) + "_" + 
					(int)(yTile/this.zoomLevel) +  "/");
		}

		tileURL.append("map_");
		tileURL.append(xTile);
		tileURL.append("_");
		tileURL.append(yTile);

		if(isMap)
			tileURL.append(".npg");

		return tileURL.toString();
	}

	@Override
	public String tileUrl(int x, int y) 
	{
		return null;
	}
}
