package overlay2;

import app.core.ObjectList;

/**	Container for Feature objects.
 */
public class Cell {
	/**
	 * Features whose geometry touches this cell; one feature may sit in many cells.
	 */
	public ObjectList<Feature2> features;

	/**  Unique index for world at this cell height (derived from lat,lon, height).
	*/
	public long cellKey=  -1;
	
	public Cell() {
		features= new ObjectList(4);
	}
}
