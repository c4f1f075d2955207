/*
 * Holds a packed ARGB colour with a label and an enabled flag, and gives static helpers to pack,
 * unpack, replace alpha and convert to and from '#' hex text.
 */
package colour;

import app.core.TextUtils2;

public class Colour {
	// Packed ARGB value
	public int argb;
	public String label;
	public boolean enabled;
	
	public Colour(int argb, String label) {
		this(argb,label,true);
	}

	public Colour(int argb, String label, boolean enabled) { 
		this.argb = argb;
		this.label= label;
		this.enabled = enabled;
	}
	public static String toHex(int argb) {
		// Bytes run alpha, red, green, blue, so the hex digits follow the int from its top byte
		// down.
		byte[] abgr = new byte [] {
			(byte)((argb >> 24) & 0xff),
			(byte)((argb >> 16) & 0xff),
			(byte)((argb >>  8) & 0xff),
			(byte)((argb >>  0) & 0xff)
		};
		String hex = TextUtils2.bytesToHex(abgr);
		return "#"+hex; 
	}
	
	public static int argb(int red, int green, int blue, int alpha) {
		// Each channel must be 0 to 255 or it spills into the next one; argb(0x12,0x34,0x56,0xff)
		// gives 0xff123456, which is negative as an int.
		return blue + green * 256 + red * 256*256 + alpha*256*256*256;
	}

	/**
	 * Turn hex string of '#a8c277' into its int value.
	 */
	public static int parseHex(String hexColour) {
		return TextUtils2.hexToInt(hexColour.substring(1)); 	 // Skip leading '#'
	}
	
	// The middle argument is not used.
	public static int withAlpha(int argb, int unused, int alpha) {
		int a0= (alpha & 0xff);
		// 6*4 is a 24-bit shift, so withAlpha(0x80112233, 0, 0xff) gives 0xff112233.
		return (argb&0x00ffffff)+(a0 << (6*4));
	}
	
	public int getAlpha() {
		return (argb >> 24) & 0xff;
	}
	
	public int getBlue() {
		int bit7 = (argb >> 0) & 0xff;
		return bit7; 
	}
	
	public String hexString() {
		return toHex(this.argb); 
	}
	
	public int getGreen() {
		return (argb >> 8) & 0xff;
	}
	public int getRed() {
		int bit7 = (argb >> 16) & 0xff;
		return bit7; 
	}

	/**
	 * Writes "argb,label" with argb in signed decimal, so opaque white is written as -1.
	 */
	public void appendTo(StringBuffer buf) {
		// Separator
		if (buf.length() > 0)
			buf.append(";");
		
		// Write terms
		buf.append(String.valueOf(this.argb));
		buf.append(",");
		buf.append(this.label);
	}

}
