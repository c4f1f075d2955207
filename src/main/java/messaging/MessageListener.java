package messaging;

/**
 * Receiver of an SMS connection's incoming messages, registered with
 * {@link SmsConnection#setListener(MessageListener)}.
 */
public interface MessageListener {
}
