/*
 * Declares a sender with a readiness check for a message with recipients, text, link and files.
 */
package app.service2;

public interface MessageSender extends Readiness {
	
	void send (Object message, ProfileSettings settings, String[] recipients, String messageText, String link, String[] files);

}
