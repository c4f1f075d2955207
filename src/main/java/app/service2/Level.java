package app.service2;

import shared.onyx.lang.StringTable;

public class Level {
	
	public static final Level LOW = new Level(StringTable.hiking);
	public static final Level MEDIUM = new Level(StringTable.bike);
	public static final Level HIGH = new Level(StringTable.auto);
	
	public static final Level[] VALUES = new Level[] { LOW, MEDIUM, HIGH };
	
	private String label;
	
	private Level (String label) {
		this.label = label;
	}
	
	public String getLabel () {
		return label;
	}
	
	public String toString () {
		return getLabel();
	}
	
}
