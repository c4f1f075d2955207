/*
 * Lists the three operations a map task can run, each printing as its StringTable label through
 * toString.
 */
package app.maps2;

import shared.onyx.lang.StringTable;

public enum MapAction
{
	Delete(StringTable.deleteMap), Update(StringTable.updateMap), ClearCache(
			StringTable.clearCache);

	private String label;

	private MapAction(String label) {
		this.label = label;
	}

	public String toString() {
		return label;
	}

}
