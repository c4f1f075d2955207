/*
 * Collects map commands tagged with a MapType and hands out per-type arrays of them, optionally
 * hiding restricted entries. Callers chain add, addEntries and restrictNext, then read
 * offlineMaps, netMaps or garlenixNetMaps. Each array is filtered on its first request and cached,
 * so entries added later never appear in an array already built.
 */
package maps;

import app.core.ObjectList;

import javax.microedition.lcdui.Command;

public class MapCollection
{
    private ObjectList<MapEntry> entries = new ObjectList<MapEntry>();
    private boolean restrictNext;
    private boolean includeRestricted;
	private Command[] offlineCache;
	private Command[] netCache;
	private Command[] garlenixNetCache;
    
    public MapCollection(boolean includeRestricted)
    {
    	this.includeRestricted = includeRestricted;
    }

    /**
     * Keeps entries whose type is AllMaps or equals type, in insertion order, and drops restricted
     * ones unless includeRestricted was set.
     */
    private Command[] filter(MapType type)
    {
        ObjectList<Command> result = new ObjectList<Command>();
        for(MapEntry entry: entries)
        {
            if ((entry.getType()==MapType.AllMaps || entry.getType()==type) && (!entry.isRestricted() || includeRestricted))
                result.add(entry.getItem());
        }
        return result.toArray(new Command[result.size()]);
    }

    public MapCollection add(Command map, MapType type)
    {
        return addEntries(map, type, type);
    }

    /**
     * Two different types store the command twice, so it shows up in both arrays; a null or equal
     * withDevice stores it once. Only the first entry takes the restrictNext flag.
     */
    public MapCollection addEntries(Command map, MapType withoutDevice, MapType withDevice)
    {
    	entries.add(new MapEntry(map, withoutDevice).setRestricted(restrictNext));

        if (withDevice != null && withoutDevice != withDevice)
            entries.add(new MapEntry(map, withDevice));
        return this;
    }

    /**
     * The flag is never cleared, so it applies to this and every later addEntries call.
     */
    public MapCollection restrictNext()
    {
        this.restrictNext = true;
        return this;
    }

	public Command[] garlenixNetMaps()
	{
		return garlenixNetCache!=null?garlenixNetCache:(garlenixNetCache=filter(MapType.GarlenixNetMaps));
	}

	public Command[] offlineMaps()
	{
		return offlineCache!=null?offlineCache:(offlineCache=filter(MapType.OfflineMaps));
	}

	public Command[] netMaps()
	{
		return netCache!=null?netCache:(netCache=filter(MapType.NetMaps));
	}
}
