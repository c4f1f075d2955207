/*
 * Encodes bytes as a single-line Base64 string, since NO_WRAP omits line breaks.
 */
package app.bootstrap;

import android.util.Base64;

import app.core.ByteEncoder;

public class Base64Encoder
implements ByteEncoder {
    @Override
    public String encode(byte[] bytes) {
        return new String(Base64.encode(bytes, Base64.NO_WRAP));
    }
}
