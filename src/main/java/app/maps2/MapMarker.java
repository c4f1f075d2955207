/*
 * Holds a layer entry's type and name together with its owning offline map and an optional map
 * descriptor, which setLayer links to that owner.
 */
package app.maps2;

import app.atlas.MapDescriptor;
import app.atlas.OfflineMap;

public class MapMarker  
{
	public String type;
	public String name; 
	private OfflineMap owner;
	private MapDescriptor layer;

	/**
	 * The layer stays null until setLayer is called.
	 */
	public MapMarker(OfflineMap pos,  String type, String name)
	{
		owner = pos;
		this.type=type;
		this.name=name;
	}
	
	private MapMarker()
	{
	}
	
	private void copyFrom(MapMarker m)
	{
		this.type       = m.type;
		this.name       = m.name;
		this.layer      = m.layer;
		this.owner      = m.owner;
	}	

	public MapMarker copy()
	{
		// Only field references are copied, so the copy shares the same owner and descriptor
		// objects.
		MapMarker m = new MapMarker();
		m.copyFrom(this);
		return m;
	}
	

	
	
	public MapDescriptor getLayer()
	{
		return this.layer;
	}
	
	
	
	public void setOwner(OfflineMap pos)
	{
		this.owner = pos;
	}

	/**
	 * Wires the owner only when an owner already exists; calling setOwner later does not
	 * update the layer.
	 */
	public void setLayer(MapDescriptor layer)
	{
		this.layer = layer;
		if (layer != null && this.owner != null)
			layer.setOwner(this.owner);
	}
	
	@Override
	public String toString(){
		return "type="+type+";name="+name; 
	}

	
	
}
