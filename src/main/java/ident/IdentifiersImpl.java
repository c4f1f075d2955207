package ident;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Ids from the platform's name-based UUIDs.
 */
public class IdentifiersImpl {

	/**
	 * @return the name-based (MD5) UUID of the string's UTF-8 bytes
	 */
	public String fromString(String text) {
		return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString();
	}
}
