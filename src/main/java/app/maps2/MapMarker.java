package app.maps2;

import app.atlas.MapDescriptor;
import app.atlas.OfflineMap;

public class MapMarker  
{
	public String type;
	public String name; 
	private OfflineMap position;
	private MapDescriptor layer;

	public MapMarker(OfflineMap pos,  String type, String name)
	{
		position = pos;
		this.type=type;
		this.name=name;
	}
	
	private MapMarker()
	{
	}
	
	/**
	 * Shallow copy: the copy shares the same layer and map objects.
	 */
	private void copyFrom(MapMarker m)
	{
		this.type       = m.type;
		this.name       = m.name;
		this.layer      = m.layer;
		this.position   = m.position;
	}	

	public MapMarker copy()
	{
		MapMarker m = new MapMarker();
		m.copyFrom(this);
		return m;
	}
	

	
	
	public MapDescriptor getLayer()
	{
		return this.layer;
	}
	
	
	
	public void setPosition(OfflineMap pos)
	{
		this.position = pos;
	}

	/**
	 * Wires the owner only when a position already exists; calling setPosition later does not
	 * update the layer.
	 */
	public void setLayer(MapDescriptor layer)
	{
		this.layer = layer;
		if (layer != null && this.position != null)
			layer.setOwner(this.position);
	}
	
	@Override
	public String toString(){
		return "type="+type+";name="+name; 
	}

	
	
}
