/*
 * Serializes a tag and a payload of at most 256 bytes into one byte array. The output is a header
 * of two shorts, the tag and then the payload length, written through the stream Codec supplies,
 * followed by the raw payload.
 */
package app.license;

import codec.Codec;
import lombok.SneakyThrows;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LicenseBlock {
    public short tag;
    public short length;
    public byte[] payload;

    @SneakyThrows
    private LicenseBlock(short tag, byte[] payload) {
        this.tag     = tag;
        this.length  = (short)payload.length;
        this.payload = payload;
        if (length > 256) 
           throw new Exception("Too much data found! datalen: " + length + " max: 256");
    }

    private byte[] toBytes() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        writeTo(os);
        return os.toByteArray();
    }

    public static byte[] encode(short tag, byte[] payload) {
        // Example: tag 7 with a 3-byte payload gives a 4-byte header plus the 3 payload bytes, 7
        // bytes in all.
        return new LicenseBlock(tag, payload).toBytes();
    }

    @SneakyThrows
    private void writeTo(OutputStream out) {
        writeHeader(out);
        out.write(payload);
    }
    
    private void writeHeader(OutputStream out) throws IOException {
        DataOutputStream os = Codec.toDataOutput(out);
        os.writeShort(tag);
        os.writeShort(length);
    }
}
