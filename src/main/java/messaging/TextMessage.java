package messaging;

/**
 * Short message with a text payload.
 */
public class TextMessage extends Message {
    String text;

    TextMessage(String address) {
        super(address);
    }

    /**
     * Sets the payload text.
     */
    public void setPayloadText(String text) {
        this.text = text;
    }
}
