/*
 * An unchecked exception that carries a message and the underlying cause of a parse failure.
 */
package app.graphics;

public class ParseException extends RuntimeException{

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}

}
