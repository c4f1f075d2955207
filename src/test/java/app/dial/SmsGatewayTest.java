/*
 * Checks how SmsGateway sends. A data SMS goes to port 7500. sendSmsTo with false sends plain
 * text. A text of 161 characters gives -1 and sends nothing. Robolectric's SmsManager shadow
 * records the last message of each kind.
 */
package app.dial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import app.bluetooth2.Connector;
import app.bluetooth2.SmsProvider;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSmsManager;

import testing.MidpTestRunner;

@RunWith(MidpTestRunner.class)
public class SmsGatewayTest {

    @Test
    public void messagesGoToTheAppPortAsDataOrAsPlainTextAndLongOnesAreDropped() throws IOException {
        // The SmsProvider is registered with Connector before the gateway sends anything.
        Connector.registerProvider(new SmsProvider());
        // The empty braces make an anonymous subclass, built with a null argument.
        SmsGateway gateway = new SmsGateway(null) {
        };
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

        // For "hello" the call returns 155 and sends it as a data message, checked below.
        assertEquals(155, gateway.sendSms("hello", "+4912345"));
        ShadowSmsManager.DataMessageParams data = sms.getLastSentDataMessageParams();
        assertEquals("+4912345", data.getDestinationAddress());
        assertEquals(7500, data.getDestinationPort());
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), data.getData());

        gateway.sendSmsTo("plain", "+4967890", false);
        assertEquals("+4967890", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("plain", sms.getLastSentTextMessageParams().getText());

        // Clearing the record first means a null afterwards proves the long text was not sent.
        sms.clearLastSentTextMessageParams();
        // A char array of 161 NUL characters becomes 161 'x' characters when each '\0' is
        // replaced.
        assertEquals(-1, gateway.sendSmsTo(new String(new char[161]).replace('\0', 'x'), "+4967890", false));
        assertNull(sms.getLastSentTextMessageParams());
    }
}
