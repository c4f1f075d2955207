package app.bluetooth2;

import app.core.DelimitedTokenizer;

public class BluetoothProvider implements ConnectionProvider {
    @Override
    public boolean supports(String str) {

        return str.startsWith("btspp");
    }

    @Override
    public ConnectionHandle open(String str) {

        String address = null;
        String uuid = null;
        DelimitedTokenizer delimitedTokenizer = new DelimitedTokenizer(str, ";");
        while (delimitedTokenizer.hasMoreTokens()) {

            String token = delimitedTokenizer.nextToken();
            boolean isAddress = token.startsWith("btspp://");
            if (isAddress) {


                address = token.substring(8);
            } else {

                boolean isName = token.startsWith("name=");
                if (isName) {


                    token.substring(5);
                } else {

                    boolean isUuid = token.startsWith("uuid=");
                    if (isUuid) {


                        uuid = token.substring(5);
                    }
                }
            }
        }
        // Returns null, not an exception, when either part is missing.
        if (address == null || uuid == null) {


            return null;
        }
        return new BluetoothConnection(address, uuid);
    }
}
