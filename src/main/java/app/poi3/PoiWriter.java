/*
 * Write side of the POI store; both operations can fail with I/O or SQL errors.
 */
package app.poi3;

import app.poi.MapObject;
import app.poi.Poi;

import java.io.IOException;
import java.sql.SQLException;

public interface PoiWriter {

	public void insert(MapObject item) throws IOException, SQLException;

	/**
	 * Updates the POI. 
	 */
	public void update(Poi item) throws IOException, SQLException;

}
