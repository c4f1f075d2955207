package overlay2;

import app.geo2.MapMarker;

/**
 * Feature objects will not be unique in set of cells (e.g. an area or line can turn up in multiple cells).
 */
public abstract class Feature2 {
	public Painter painter;
	public String type;
	public MapMarker[] points;
	
	public String name; // Label or name

	public String description; // Descriptive block text	

	public MapMarker[] getPoints() {
		return points;
	}
	
	// Implement equals and hashcode as a per-vertex comparison
	public boolean equals(Object obj){
		// Throws on a null argument, since obj.getClass() is called first.
		if( getClass() != obj.getClass() )
			return false;
		Feature2 pf = (Feature2)obj; // Class already checked
		// NOTE: This equality will fail if the Coordinates in the points are
		// not exactly the same.
		if( points.length != pf.points.length )
			return false;
		// Compares vertices in order, so the same ring starting at another vertex is unequal.
		for(int i = 0; i < points.length ; i++)
			if( !points[i].feature.equals( pf.points[i].feature ))
				return false;
		return true;
	}

	public int hashCode(){
		// Uses only class and vertex count, so equal features always share a hash code.
		return this.getClass().getName().hashCode() ^ points.length;
	}

	public String toString(){
		// Shorter and more manageable than the default toString
		String typename = getClass().getName();
		return typename+": "+name;
	}
}
