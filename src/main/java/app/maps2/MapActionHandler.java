/*
 * Declares cache clearing and descriptor loading for one map, each taking a callback.
 */
package app.maps2;

import app.atlas.MapDescriptor2;

public interface MapActionHandler
{
	public void clearCache(MapDescriptor2 item, Runnable callback);

	public void loadDescriptor(MapDescriptor2 descriptor, Runnable callback);
}
