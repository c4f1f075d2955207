/*
 * Builds J2ME-style fonts as anti-aliased Android Paints. Face codes and style bits choose a
 * Typeface, and the size argument is matched against three size presets. Width and height are
 * measured with the paint's own metrics.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

public final class Font extends Paint {
	/**
	 * Current size presets; setFontSize rewrites them, and getFont compares its size argument with
	 * whatever values they hold at call time.
	 */
	public static int smallSize = 10;
	public static int mediumSize = 16;
	public static int largeSize = 24;

	/**
	 * Starts at 12 and is replaced by each setFontSize call with a font of the new small preset.
	 */
	private static Font defaultFont = new Font(Typeface.DEFAULT, 12, false);
	public Font(Typeface tf, int size, boolean underlined)
	{
		super( Paint.ANTI_ALIAS_FLAG );
		setTypeface( tf );
		setTextSize( size );
		setUnderlineText(underlined);
	}

	public static Font getDefault() {
		return defaultFont;
	}

	public static Font getFont(int family, int style, int size) {
		Typeface tf = Typeface.SANS_SERIF;
		if (family == 0) { // system face
			tf = Typeface.DEFAULT;
		} else if (family == 32) { // monospace face
			tf = Typeface.MONOSPACE;
		}
		int tfsize = 0;
		int tfstyle = Typeface.NORMAL;
		if ((style & 1) != 0) { // bold
			tfstyle = Typeface.BOLD;
		}
		if ((style & 2) != 0) { // italic
			tfstyle = Typeface.ITALIC;
		}
		boolean underlined = (style & 4) != 0;
		if (size == Font.smallSize) {
			tfsize = Font.smallSize;
		} else if (size == Font.mediumSize) {
			tfsize = Font.mediumSize;
		} else if (size == Font.largeSize) {
			tfsize = Font.largeSize;
		}
		return new Font(Typeface.create(tf, tfstyle), tfsize, underlined);
	}

	public static Font ofSize(int size) {
		return new Font(Typeface.DEFAULT, size, false);
	}

	/**
	 * Index 3 selects 34/48/60 and index 2 selects 24/32/40; any other index selects 12/16/24.
	 */
	public static void setFontSize(int index) {
		if (index == 3) {
			smallSize = 34;
			mediumSize = 48 ;
			largeSize = 60;
		} else if (index == 2) {
			smallSize = 24;
			mediumSize = 32;
			largeSize = 40;
		} else {
			smallSize = 12;
			mediumSize = 16;
			largeSize = 24;
		}
		defaultFont = new Font(Typeface.DEFAULT, smallSize, false);
	}

    public int charWidth(char ch) {
        // measureText returns a float, and the cast drops the fraction.
        return (int) measureText(new char[] {ch}, 0, 1);
    }

    public int getHeight() {
        // getFontMetricsInt(fm) fills fm and returns the recommended line spacing, which is used
        // as the height.
        return getFontMetricsInt(getFontMetricsInt());
    }

    public int stringWidth(String str) {
        return (int) measureText(str);
    }
}
