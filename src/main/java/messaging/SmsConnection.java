package messaging;

import android.telephony.SmsManager;

import app.bluetooth2.ConnectionHandle;

import java.nio.charset.StandardCharsets;

/**
 * Connection for "sms://" URLs: makes text and binary messages and sends them through the
 * platform's SMS manager. A message whose address names a port goes out as a data message to that
 * port, any other text message as a plain text message.
 */
public class SmsConnection implements ConnectionHandle {
    private MessageListener listener;

    /**
     * @param type    "text" or "binary"
     * @param address sms://number or sms://number:port
     */
    public Message newMessage(String type, String address) {
        if ("binary".equals(type))
            return new BinaryMessage(address);
        if ("text".equals(type))
            return new TextMessage(address);
        throw new IllegalArgumentException("message type " + type);
    }

    public void send(Message message) {
        String target = message.address.substring(message.address.indexOf("//") + 2);
        int colon = target.lastIndexOf(':');
        String number = colon < 0 ? target : target.substring(0, colon);
        byte[] data = message instanceof BinaryMessage ? ((BinaryMessage) message).data
                : ((TextMessage) message).text.getBytes(StandardCharsets.UTF_8);
        SmsManager sms = SmsManager.getDefault();
        if (colon >= 0)
            sms.sendDataMessage(number, null, (short) Integer.parseInt(target.substring(colon + 1)), data, null, null);
        else if (message instanceof TextMessage)
            sms.sendTextMessage(number, null, ((TextMessage) message).text, null, null);
        else
            throw new IllegalArgumentException("binary message needs a port: " + message.address);
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void close() {
        listener = null;
    }
}
