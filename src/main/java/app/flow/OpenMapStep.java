/*
 * Loads its map descriptor through the handler, which receives the continuation and so controls
 * when the next step starts.
 */
package app.flow;

import app.atlas.MapDescriptor2;
import app.maps2.MapActionHandler;

public class OpenMapStep extends Step {
	private MapDescriptor2 target;
	public OpenMapStep( MapDescriptor2 target ) {
		this.target = target;
	}
	@Override
	public void execute(MapActionHandler map, Runnable then) {
		map.loadDescriptor( this.target, then );
	}
}
