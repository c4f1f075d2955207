/*
 * Holds a pack header and converts it to and from a binary layout: a 64-byte key, a 16-byte id,
 * three longs and three length-prefixed byte blocks for name, info and data. readHeader and
 * writeHeader use the same field order, and serializedSize measures the layout by writing it to
 * memory, which the pack reader uses to find where its index starts. The name block carries a
 * display key, optionally followed by "@{...}" settings that getHeaders parses.
 */
package app.pack;

import app.core.ConfigTable;
import app.geo3.GeoMath;
import app.io.CacheEntry;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import lombok.SneakyThrows;

public class PkHeader implements CacheEntry {
    public int nameLength;
    public byte[] key, id, nameBytes, infoBytes, dataBytes;
    public long timestamp, zoom, size;
    public int dataLength, infoLength;

    public PkHeader() {
        this("ape@map");
    }

    /**
     * The label's bytes are copied into a zero-padded 64-byte key, cut at 64 bytes; readHeader
     * compares incoming keys against its first 7 bytes.
     */
    public PkHeader(String label) {
        byte[] keyb = label.getBytes();
        key = new byte[64];
        System.arraycopy(keyb, 0, key, 0, keyb.length <= 64 ? keyb.length : 64);
    }

    @Override
    public String getKey() {
        String namekey = "";
        if (nameBytes != null) {
            String temp = null;
            try {
                temp = new String(nameBytes, StandardCharsets.UTF_8);
                // For the name "Alps@{a=1}" the key is "Alps", and getHeaders parses "a=1".
                int idx = temp.indexOf("@{");
                if (idx != -1)
                    temp = temp.substring(0, idx);
                namekey = GeoMath.unescapeNewlines(temp);
            } catch (Exception ex) {
                ex.printStackTrace();
                namekey = temp;
            }
        }
        return namekey;
    }

    @Override
    public long getExpiry() {
        return zoom;
    }

    @Override
    public boolean readFrom(InputStream in) {
        return readHeader(new DataInputStream(in));
    }

    @Override
    public ConfigTable getHeaders() {
        if (nameBytes == null)
            return null;
        try {
            String temp = new String(nameBytes, StandardCharsets.UTF_8);
            int idx = temp.indexOf("@{");
            if (idx != -1) {
                // The first '}' in the text must come after "@{", otherwise no table is returned.
                int idx2 = temp.indexOf("}");
                if (idx2 > idx) {
                    temp = temp.substring(idx + 2, idx2);
                    return new ConfigTable(temp);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] getData() {
        return dataBytes;
    }

    @Override
    public String getMimeType() {
        String mimePart = "";
        if (infoBytes != null) {
            try {
                mimePart = new String(infoBytes);
            } catch (Exception ex) {
                ex.printStackTrace();
                mimePart = null;
            }
        }
        return mimePart;
    }

    @Override
    public long getSize() {
        return size;
    }

    public String getUrl() {
        String urlpart = "";
        if (id != null) {
            String idstr = new String(id);
            // Returns the trimmed second comma-separated field of the id, or an empty string when
            // the id has no comma; "a, b" gives "b".
            if (idstr.contains(",")) {
                String[] idarray = idstr.split(",");
                urlpart = idarray[1].trim();
            }
        }
        return urlpart;
    }

    // write header to a new stream and return total size
    public int serializedSize() {
        // With a 10-byte name and empty info and data blocks this measures 116 + 10 = 126 bytes.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PkHeader node = this;
        DataOutputStream out = new DataOutputStream(bos);
        node.writeHeader(out);
        return bos.size();
    }

    @SneakyThrows
    public boolean readHeader(DataInput in) {
        // A fresh header holding only the expected key reads a new key and rejects the stream
        // unless its first 7 bytes match; otherwise the key is read unchecked.
        if (key != null && id == null) {
            byte[] newkey = new byte[64];
            id = new byte[16];
            in.readFully(newkey);
            // check if the first 7 bytes of the key match
            for (int idx = 0; idx < 7; idx++) {
                if (newkey[idx] != key[idx])
                    return false;
            }
            key = newkey;
        } else {
            key = new byte[64];
            in.readFully(key);
        }

        in.readFully(id);
        timestamp = in.readLong();
        zoom = in.readLong();
        size = in.readLong();

        // Rejects a zoom outside 0 to 16 or a size above 1e11 before any variable-length block is
        // read.
        if (zoom > 16 || zoom < 0 || size > 1e11)
            return false;

        nameLength = in.readInt();
        if (nameLength > 0) {
            nameBytes = readBytes(in, nameLength);
        }
        infoLength = in.readInt();
        if (infoLength > 0) {
            infoBytes = readBytes(in, infoLength);
        }
        dataLength = in.readInt();
        if (dataLength > 0) {
            dataBytes = readBytes(in, dataLength);
        }
        return true;
    }

    // read a block of the given length, growing the buffer only as data actually arrives
    private static byte[] readBytes(DataInput in, int length) throws IOException {
        // Reads in chunks of at most 8192 bytes, so a corrupt length fails at end of input instead
        // of allocating its full size up front; 20000 bytes arrive as 8192, 8192 and 3616.
        byte[] chunk = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            in.readFully(chunk, 0, n);
            bos.write(chunk, 0, n);
            remaining -= n;
        }
        return bos.toByteArray();
    }

    // write header to existing stream
    @SneakyThrows
    public void writeHeader(DataOutput out) {
        out.write(key); // 64
        out.write(id); // 16
        out.writeLong(timestamp); // 8
        out.writeLong(zoom); // 8
        out.writeLong(size); // 8
        // The length fields are written as stored, so they must match the arrays for the output to
        // read back.
        out.writeInt(nameLength); // 4
        if (nameLength > 0)
            out.write(nameBytes);
        out.writeInt(infoLength); // 4
        if (infoLength > 0)
            out.write(infoBytes);
        out.writeInt(dataLength); // 4
        if (dataLength > 0)
            out.write(dataBytes);
    }

    @Override
    public String toString() {
        String header = new String(id) + "," + new String(key) + "," + timestamp + "," + zoom + "," + size + "," + getKey();
        return header;
    }


}
