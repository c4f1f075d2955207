package app.core;

/**
 * Two pieces of a split text: the main text and the delimiter or unit text (the suffix) that followed it.
 * Neither piece is null; a missing piece is "".
 */
public class Token {
	private final String text;
	private final String suffix;

	public Token(String text, String suffix) {
		this.text = text == null ? "" : text;
		this.suffix = suffix == null ? "" : suffix;
	}

	public String text() {
		return text;
	}

	public String suffix() {
		return suffix;
	}

	/**
	 * The two pieces joined again, e.g. "47" and "\u00b0" give "47\u00b0".
	 */
	@Override
	public String toString() {
		return text + suffix;
	}
}
