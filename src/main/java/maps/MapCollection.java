package maps;

import app.core.ObjectList;

import javax.microedition.lcdui.n_2;

/**
 * Collects map items and caches each filtered list on first request, so entries added afterwards
 * do not show up in lists already built.
 */
public class MapCollection
{
    private ObjectList<MapEntry> entries = new ObjectList<MapEntry>();
    private boolean restrictNext;
    private boolean includeRestricted;
	private n_2[] offlineCache;
	private n_2[] netCache;
	private n_2[] garlenixNetCache;
    
    public MapCollection(boolean includeRestricted)
    {
    	this.includeRestricted = includeRestricted;
    }

    private n_2[] filter(MapType type)
    {
        ObjectList<n_2> result = new ObjectList<n_2>();
        for(MapEntry entry: entries)
        {
            // An entry matches its own type or AllMaps, and restricted ones pass only when
            // includeRestricted is set.
            if ((entry.getType()==MapType.AllMaps || entry.getType()==type) && (!entry.isRestricted() || includeRestricted))
                result.add(entry.getItem());
        }
        return result.toArray(new n_2[result.size()]);
    }

    public MapCollection add(n_2 map, MapType type)
    {
        return addEntries(map, type, type);
    }

    public MapCollection addEntries(n_2 map, MapType withoutDevice, MapType withDevice)
    {
    	// restrictNext is never reset here, so once set it marks every later primary entry as
    	// restricted.
    	entries.add(new MapEntry(map, withoutDevice).setRestricted(restrictNext));

        // The second entry is only added when the types differ and is never restricted.
        if (withDevice != null && withoutDevice != withDevice)
            entries.add(new MapEntry(map, withDevice));
        return this;
    }

    public MapCollection restrictNext()
    {
        this.restrictNext = true;
        return this;
    }

	public n_2[] garlenixNetMaps()
	{
		return garlenixNetCache!=null?garlenixNetCache:(garlenixNetCache=filter(MapType.GarlenixNetMaps));
	}

	public n_2[] offlineMaps()
	{
		return offlineCache!=null?offlineCache:(offlineCache=filter(MapType.OfflineMaps));
	}

	public n_2[] netMaps()
	{
		return netCache!=null?netCache:(netCache=filter(MapType.NetMaps));
	}
}
