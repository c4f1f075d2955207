package app.core;

/**
 * Encodes bytes as text, e.g. Base64; the one in use is held by ByteEncoders.
 */
public interface ByteEncoder
{
    public String encode(byte[] bytes);
}
