/*
 * Hands its map descriptor to the handler's clearCache along with the continuation, so the handler
 * decides when the chain resumes.
 */
package app.flow;

import app.atlas.MapDescriptor2;
import app.maps2.MapActionHandler;

public class ClearCacheStep extends Step {
	private MapDescriptor2 target;
	public ClearCacheStep( MapDescriptor2 target ) {
		this.target = target;
	}
	@Override
	public void execute(MapActionHandler map, Runnable then) {
		map.clearCache( this.target, then );
	}
	
}
