package app.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import app.color.ColorMapper;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Image;

/**
 * Renders the app's SVG icons into bitmaps with AndroidSVG (com.caverock:androidsvg). Before
 * parsing, the hex colours (#rgb, #rrggbb) of fill, stroke, stop-color, color, flood-color and
 * lighting-color in attributes and style declarations go through the caller's ColorMapper, as
 * opaque ARGB (a result without alpha bits counts as opaque). The drawing is fitted into the requested size less a margin on every side.
 */
public class SvgRenderer {

	/**
	 * How the drawing is fitted into the requested width and height.
	 */
	public enum ScaleMode {
		/** Keeps the aspect ratio; the image is as large as the fitted drawing plus the margins. */
		Default,
		/** Keeps the aspect ratio; the image has the requested size with the drawing centred. */
		Center,
		/** Stretches the drawing over the requested size less the margins. */
		ScaleFill
	}

	private static final Pattern COLOUR = Pattern.compile(
			"((?:fill|stroke|stop-color|flood-color|lighting-color|color)\\s*[:=]\\s*[\"']?\\s*)#([0-9a-fA-F]{6}|[0-9a-fA-F]{3})(?![0-9a-fA-F])");

	/**
	 * Renders without colour mapping in ScaleMode.Default.
	 */
	public static ImageFrame render(InputStream data, int width, int height, int margin, String url) {
		return renderFitted(data, width, height, null, ScaleMode.Default, margin, url);
	}

	/**
	 * @param data the SVG document; it is read to its end but not closed
	 * @param width requested width in pixels
	 * @param height requested height in pixels
	 * @param colorMap replaces colours of the document, or null
	 * @param mode how the drawing is fitted
	 * @param margin pixels left free on every side
	 * @param url the document's name, for error messages
	 * @return the image and the rectangle the drawing takes in it
	 * @throws ParseException when the document cannot be read or parsed
	 */
	public static ImageFrame renderFitted(InputStream data, int width, int height, ColorMapper colorMap, ScaleMode mode, int margin, String url) {
		final float areaW = width - 2 * margin, areaH = height - 2 * margin;
		if (areaW <= 0 || areaH <= 0) {
			throw new IllegalArgumentException("No room for " + url + ": " + width + "x" + height + " margin " + margin);
		}
		final SVG svg;
		try {
			String source = readText(data);
			if (colorMap != null) {
				source = mapColours(source, colorMap);
			}
			svg = SVG.getFromString(source);
		} catch (IOException | SVGParseException e) {
			throw new ParseException("Cannot read SVG " + url, e);
		}

		// the drawing's own size: its viewBox, else its width and height, else the free area
		float docW = svg.getDocumentWidth(), docH = svg.getDocumentHeight();
		final RectF viewBox = svg.getDocumentViewBox();
		if (viewBox != null && viewBox.width() > 0 && viewBox.height() > 0) {
			docW = viewBox.width();
			docH = viewBox.height();
		} else if (docW > 0 && docH > 0) {
			svg.setDocumentViewBox(0, 0, docW, docH);
		} else {
			docW = areaW;
			docH = areaH;
		}
		try {
			// the render options' viewport alone gives the size
			svg.setDocumentWidth("100%");
			svg.setDocumentHeight("100%");
		} catch (SVGParseException e) {
			throw new ParseException("Cannot size SVG " + url, e);
		}

		final float fit = Math.min(areaW / docW, areaH / docH);
		final int imageW, imageH;
		final float x, y, w, h;
		if (mode == ScaleMode.ScaleFill) {
			imageW = width;
			imageH = height;
			x = margin;
			y = margin;
			w = areaW;
			h = areaH;
		} else {
			w = Math.max(1, Math.round(docW * fit));
			h = Math.max(1, Math.round(docH * fit));
			if (mode == ScaleMode.Center) {
				imageW = width;
				imageH = height;
				x = (width - w) / 2;
				y = (height - h) / 2;
			} else {
				imageW = (int) w + 2 * margin;
				imageH = (int) h + 2 * margin;
				x = margin;
				y = margin;
			}
		}

		final Bitmap bitmap = Bitmap.createBitmap(imageW, imageH, Bitmap.Config.ARGB_8888);
		final RenderOptions options = RenderOptions.create().viewPort(x, y, w, h);
		if (mode == ScaleMode.ScaleFill) {
			options.preserveAspectRatio(PreserveAspectRatio.STRETCH);
		}
		svg.renderToCanvas(new Canvas(bitmap), options);
		return new ImageFrame(new Image(bitmap), new ImageFrame.Rect2(x, y, w, h));
	}

	private static String readText(InputStream data) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[4096];
		int n;
		while ((n = data.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static String mapColours(String source, ColorMapper colorMap) {
		final Matcher m = COLOUR.matcher(source);
		final StringBuffer out = new StringBuffer(source.length());
		while (m.find()) {
			String hex = m.group(2);
			if (hex.length() == 3) {
				hex = new String(new char[] {hex.charAt(0), hex.charAt(0), hex.charAt(1), hex.charAt(1), hex.charAt(2), hex.charAt(2)});
			}
			final int argb = colorMap.map(0xFF000000 | Integer.parseInt(hex, 16));
			m.appendReplacement(out, Matcher.quoteReplacement(m.group(1) + toSvgColour(argb)));
		}
		m.appendTail(out);
		return out.toString();
	}

	/**
	 * As in Graphics.setColor, a colour without alpha bits is opaque RGB: "#00FF00" maps to 0x0000FF00.
	 */
	private static String toSvgColour(int argb) {
		final int alpha = argb >>> 24;
		if (alpha == 0xFF || alpha == 0) {
			return String.format("#%06x", argb & 0xFFFFFF);
		}
		return "rgba(" + ((argb >> 16) & 0xFF) + "," + ((argb >> 8) & 0xFF) + "," + (argb & 0xFF) + "," + (alpha / 255f) + ")";
	}
}
