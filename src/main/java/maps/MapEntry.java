/*
 * Holds one map command with its MapType and restricted flag for MapCollection; setRestricted
 * returns the entry so it can be chained.
 */
package maps;

import javax.microedition.lcdui.Command;

class MapEntry
{
	private Command item;
	private MapType type;
	private boolean restricted;
	
	public MapEntry(Command item, MapType type)
	{
		this.item = item;
		this.type = type;
	}
	
	public Command getItem()
	{
		return item;
	}

	public MapType getType()
	{
		return type;
	}

	public boolean isRestricted()
	{
		return restricted;
	}

	public MapEntry setRestricted(boolean restricted)
	{
		this.restricted = restricted;
		return this;
	}
}
