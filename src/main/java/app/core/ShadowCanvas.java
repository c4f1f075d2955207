/*
 * Wraps an off-screen image and its Graphics so that shapes drawn with a color carrying alpha can
 * have that alpha applied afterwards. Each tracked draw reads one pixel row before and after
 * drawing to find the color it laid down, then records that color with the pending alpha. flatten
 * later rewrites matching pixels into a new image with alpha. Tracking and flattening are skipped
 * when the Graphics is a Painter that reports it is animating. Two static helpers draw other
 * images, either from a ContentProvider or as a grayscale copy.
 */
package app.core;

import settings.AppSettings;
import app.ui.ContentProvider;
import app.ui.Painter;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShadowCanvas {
	private Image image;
	private Graphics graphics;
	private Painter source;
	private int shadowCount;
	/**
	 * Holds only the alpha bits of the last setColor. The fully opaque value 0xFF000000 turns row
	 * sampling off in the draw methods.
	 */
	private int shadowColor = 0xFF000000;
	private boolean prerendered = false;
	/**
	 * Ring of up to six remembered colors, each RGB combined with its alpha. Once the ring is
	 * full, the seventh new color goes to slot 0 (6 % 6) and drops the oldest entry.
	 */
	private int[] shadowColors = new int[6];
	private static int[] rowBuffer;

	public ShadowCanvas(int width, int height) {
		image = Image.createImage( width, height );
		graphics = image.getGraphics();
		if( graphics instanceof Painter ) {
			source = (Painter)graphics;
			prerendered = source.isAnimating();
		}
	}

	// Remembers a color drawn with a pending alpha so flatten() can apply that alpha later.
	private void rememberColor(int color) {
		// A color whose RGB is already stored is skipped and keeps its first alpha. The argument
		// has zero alpha bits because firstChangedColor masks them, so the OR below gives exactly
		// RGB plus pending alpha.
		for( int i = 0; i < Math.min( shadowCount, shadowColors.length ); i++ ) {
			if( ( color & 0x00FFFFFF ) == ( shadowColors[ i ] & 0x00FFFFFF ) ) {
				return;
			}
		}
		shadowColors[ shadowCount % shadowColors.length ] = color | shadowColor;
		shadowCount++;
	}

	public static Image createImage(int width, int height, boolean format)
	{
		return Image.createImage( width, height, format );
	}

	/**
	 * Draws the ContentProvider's content unchanged when the image supplies one. Otherwise it
	 * falls back to drawGrayscale between setDepth(170) and setDepth(255).
	 */
	public static void drawWithShadow(Graphics g, Image image, int x, int y, int anchorPoint) {
		Image content = null;
		if( image instanceof ContentProvider ) {
			content = ( (ContentProvider)image ).getContent();
			if( content != null ) {
				g.drawImage( content, x, y, anchorPoint );
			}
		}
		if( content == null ) {
			g.setDepth(170);
			drawGrayscale( g, image, x, y, anchorPoint );
			g.setDepth( 255 );
		}
	}

	private static void drawGrayscale(Graphics graphics, Image image, int x, int y, int anchorPoint) {
		int width = image.getWidth();
		int height = image.getHeight();
		// Turns the anchor into the top-left corner that drawRGB needs; HCENTER wins over RIGHT,
		// and VCENTER over BOTTOM.
		if( ( anchorPoint & Graphics.HCENTER ) > 0 ) {
			x -= width/2;
		} else if( ( anchorPoint & Graphics.RIGHT ) > 0 ) {
			x -= width;
		}
		if( ( anchorPoint & Graphics.VCENTER ) > 0 ) {
			y -= height/2;
		} else if( ( anchorPoint & Graphics.BOTTOM ) > 0 ) {
			y -= height;
		}
		if( rowBuffer == null || rowBuffer.length < width ) {
			rowBuffer = new int[width];
		}
		for( int row = 0; row < height; row++ ) {
			image.getRGB(rowBuffer, 0, image.getWidth(), 0, row, image.getWidth(), 1);
			for( int ii = 0; ii < width; ii++ ) {
				// The green channel becomes the gray level and alpha is kept, e.g. 0x80336699 has
				// green 0x66 and becomes 0x80666666.
				int value = 0x000000FF & ( ( rowBuffer[ ii ] & 0x0000FF00 ) >>> 8 );
				rowBuffer[ ii ] = ( ( rowBuffer[ ii ] & 0xFF000000 ) | ( value << 16 ) | ( value << 8 ) | value );
			}
			graphics.drawRGB( rowBuffer, 0, width, x, y + row, width, 1, true );
		}
	}

	/**
	 * Returns the RGB of the first pixel that differs between the two rows, or -1 if none does;
	 * masked colors are never negative, so -1 cannot clash. Nothing is recorded if the shape
	 * misses the sampled row or redraws the RGB already there.
	 */
	private int firstChangedColor(int[] first, int[] second) {
		for( int i = 0; i < first.length; i++ ) {
			if( first[ i ] != second[ i ] ) {
				return second[ i ] & 0x00FFFFFF;
			}
		}
		return -1;
	}

	private int[] readRow(int y) {
		int[] row = new int[ image.getWidth() ];
		image.getRGB( row, 0, row.length, 0, y, row.length, 1 );
		return row;
	}

	/**
	 * Every pixel whose RGB equals a remembered color takes that color's stored alpha, including
	 * pixels that only happen to share the RGB. The new image then replaces the image field.
	 */
	public Image flatten() {
		if( prerendered ) {
			return image;
		}
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[ width * height ];
		image.getRGB( pixels, 0, width, 0, 0, width, height );
		for( int ii = 0; ii < pixels.length; ii++ ) {
			for( int jj = 0; jj < Math.min( shadowCount, shadowColors.length ); jj++ ) {
				if( ( pixels[ ii ] & 0x00FFFFFF ) == ( shadowColors[ jj ] & 0x00FFFFFF ) ) {
					pixels[ ii ] = shadowColors[ jj ];
				}
			}
		}
		image = Image.createRGBImage( pixels, width, height, true );
		return image;
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		if( prerendered || shadowColor == 0xFF000000 ) {
			graphics.drawArc( x, y, width, height, startAngle, arcAngle );
		} else {
			// Samples row y + 2, which must lie inside the image for getRGB; an arc that does not
			// cross that row records nothing.
			int[] first = readRow( y + 2 );
			graphics.drawArc( x, y, width, height, startAngle, arcAngle );
			int color = firstChangedColor( first, readRow( y + 2 ) );
			if( color != -1 ) {
				rememberColor( color );
			}
		}
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		if( prerendered || shadowColor == 0xFF000000 ) {
			graphics.fillArc( x, y, width, height, startAngle, arcAngle );
		} else {
			int[] first = readRow( y + 2 );
			graphics.fillArc( x, y, width, height, startAngle, arcAngle );
			int color = firstChangedColor( first, readRow( y + 2 ) );
			if( color != -1 ) {
				rememberColor( color );
			}
		}
	}

	public void fillRect(int x, int y, int width, int height) {
		if( prerendered || shadowColor == 0xFF000000 ) {
			graphics.fillRect( x, y, width, height );
		} else {
			int[] first = readRow( y );
			graphics.fillRect( x, y, width, height );
			int color = firstChangedColor( first, readRow( y ) );
			if( color != -1 ) {
				rememberColor( color );
			}
		}
	}

	public Graphics getGraphics() {
		return graphics;
	}

	/**
	 * Sets a nearly transparent color and fills the whole canvas. Outside smartphone mode, this
	 * records whatever RGB the fill left in row 0 with alpha 0x01, if row 0 changed.
	 */
	public void clear() {
		setColor( 0x01000000 );
		fillRect( 0, 0, image.getWidth(), image.getHeight() );
	}

	/**
	 * In smartphone mode the earlier pending alpha is kept rather than replaced.
	 */
	public void setColor(int newColor) {
		if( !AppSettings.instance.isSmartphone() ) {
			shadowColor = newColor & 0xFF000000;
		}
		graphics.setColor( newColor );
	}

	public void setPlainColor(int newColor) {
		graphics.setColor( newColor );
		shadowColor = 0xFF000000;
	}
}
