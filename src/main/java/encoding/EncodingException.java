package encoding;

/**
 * Unchecked failure while encoding, e.g. a value without a registered encoder.
 */
public class EncodingException extends RuntimeException {

	public EncodingException(String message) {
		super(message);
	}
}
