/*
 * Releasable session that exposes a POI writer and a POI repository.
 */
package app.poi3;

import app.core.Releasable;

public interface PoiSession extends Releasable {

	public PoiWriter getWriter();
	
	public PoiRepository getRepository();
	
}
