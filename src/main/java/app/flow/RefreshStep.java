package app.flow;

import app.maps2.MapActionHandler;

import fendelor.apps.common.AppHost;

/**
 * Reloads the map tiles of the stored AppHost, ignores the handler argument, then continues
 * synchronously if a continuation is given.
 */
public class RefreshStep extends Step {

	private AppHost app;
	
	public RefreshStep(AppHost app) {
		this.app = app;
	}
	
	@Override
	public void execute(MapActionHandler handler, Runnable then) {

		this.app.getMapController().reloadTiles();
		if ( then != null ) {
			then.run();
		}
	}

}
