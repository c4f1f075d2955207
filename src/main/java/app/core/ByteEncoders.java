/*
 * Static holder for one ByteEncoder that encode delegates to; setEncoder must run first, or encode
 * throws a NullPointerException.
 */
package app.core;

public final class ByteEncoders
{
    private static ByteEncoder encoder;
    
    public static String encode(byte[] input)
    {
        return encoder.encode(input);
    }
    
    public static void setEncoder(ByteEncoder encoder2)
    {
        encoder = encoder2;
    }
}
