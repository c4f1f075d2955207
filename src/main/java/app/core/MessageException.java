package app.core;

/**
 * Exception carrying a message for the user, optionally built from a template and one value.
 **/
public class MessageException extends Exception {
	public MessageException(String errorTemplate, String message) {
		// The single value fills the template through TextUtils2.fillTemplate.
		super(TextUtils2.fillTemplate(errorTemplate, new String[] { message }));
	}

	public MessageException(String message) {
		super(message);
	}
}
