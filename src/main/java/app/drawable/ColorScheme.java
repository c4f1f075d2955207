package app.drawable;

import app.color.ColorMapper;

/**
 * Colours a drawable after one given colour, for example the text colour of the item it is the
 * background of.
 */
public class ColorScheme implements ColorMapper {
	private final int color;

	public ColorScheme(int color) {
		this.color = color;
	}

	/**
	 * Keeps the alpha of the given colour and takes the RGB of the scheme colour. Example: scheme
	 * 0xff336699 maps 0x80ffffff to 0x80336699.
	 */
	@Override
	public int map(int argb) {
		return (argb & 0xff000000) | (color & 0xffffff);
	}
}
