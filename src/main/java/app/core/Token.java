package app.core;

/**
 * Two pieces of a split text: the main part a and the delimiter or unit text b that followed it.
 * Neither piece is null; a missing piece is "".
 */
public class Token {
	private final String a;
	private final String b;

	public Token(String a, String b) {
		this.a = a == null ? "" : a;
		this.b = b == null ? "" : b;
	}

	public String a() {
		return a;
	}

	public String b() {
		return b;
	}

	/**
	 * The two pieces joined again, e.g. "47" and "\u00b0" give "47\u00b0".
	 */
	@Override
	public String toString() {
		return a + b;
	}
}
