package messaging;

/**
 * A short message made by {@link SmsConnection#newMessage(String, String)}; the address has the
 * form sms://number or sms://number:port.
 */
public abstract class Message {
    final String address;

    Message(String address) {
        this.address = address;
    }
}
