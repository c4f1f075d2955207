/*
 * Claims every string starting with sms and answers each open with a new SmsConnection, ignoring
 * the rest of the string.
 */
package app.bluetooth2;

import messaging.SmsConnection;

public class SmsProvider implements ConnectionProvider {
    @Override
    public boolean supports(String str) {

        return str.startsWith("sms");
    }

    @Override
    public ConnectionHandle open(String str) {
        return new SmsConnection();
    }
}
