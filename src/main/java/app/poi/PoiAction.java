/*
 * Named operation that subclasses apply to a given POI.
 */
package app.poi;

public abstract class PoiAction {

	private String name;

	public PoiAction(final String name) {
		this.name = name;
	}

	public abstract void apply(final Poi poi);

	public String getName() {
		return name;
	}

}
