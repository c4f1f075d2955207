package ident;

/**
 * Makes ids from strings through the implementation installed at start-up
 * (AppBootstrap installs {@link IdentifiersImpl}); setImplementation must be called before
 * fromString.
 */
public final class Identifiers {
	private static IdentifiersImpl implementation;

	private Identifiers() {
	}

	public static void setImplementation(IdentifiersImpl impl) {
		implementation = impl;
	}

	/**
	 * @return an id that is the same for equal strings, such as a folder id made from its path
	 */
	public static String fromString(String text) {
		return implementation.fromString(text);
	}
}
