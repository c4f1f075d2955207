/*
 * Holds a text fixed at construction, which FileSharer.share receives.
 */
package app.service2;

public class Label {

	private String text;
	
	public Label (String text) {
		this.text = text;
	}
	
	public String getText() {
		return text;
	}
	
}
