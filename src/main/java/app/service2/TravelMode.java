/*
 * Three fixed modes, each carrying a StringTable label; the private constructor keeps LOW, MEDIUM
 * and HIGH the only instances.
 */
package app.service2;

import shared.onyx.lang.StringTable;

public class TravelMode {
	
	public static final TravelMode LOW = new TravelMode(StringTable.hiking);
	public static final TravelMode MEDIUM = new TravelMode(StringTable.bike);
	public static final TravelMode HIGH = new TravelMode(StringTable.auto);
	
	public static final TravelMode[] VALUES = new TravelMode[] { LOW, MEDIUM, HIGH };
	
	private String label;
	
	private TravelMode (String label) {
		this.label = label;
	}
	
	public String getLabel () {
		return label;
	}
	
	/**
	 * Returns the label, so a mode displays as its text.
	 */
	public String toString () {
		return getLabel();
	}
	
}
