/*
 * Mutable holder for one string, starting empty; GpsFix returns it as status data.
 */
package app.geo2;

public class TextHolder {
	private String	text	= "";

	public String getText() {
		return text;
	}

	public void setText(String value) {
		text = value;
	}
}
