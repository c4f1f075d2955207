/*
 * Named source of map items; load opens a cursor for the selected entry.
 */
package waypoint;

public abstract class Provider {
	private String name;
	protected Provider(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public abstract ListState load(String selectedItem) throws Exception;


}
