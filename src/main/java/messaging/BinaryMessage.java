package messaging;

/**
 * Short message with a binary payload, sent to the port of its address.
 */
public class BinaryMessage extends Message {
    byte[] data;

    BinaryMessage(String address) {
        super(address);
    }

    public void setPayloadData(byte[] data) {
        this.data = data;
    }
}
