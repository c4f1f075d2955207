/*
 * A custom-drawn view that shows one line of text centred in its area. setText masks the digits,
 * measures the text into textBounds and then asks for a new layout and a redraw. onMeasure and
 * getLineHeight size the view from those bounds plus a gap, and drawContent paints the text with
 * the current font.
 */
package javax.microedition.lcdui;

import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * View that draws a single line of text centered.
 * 
 */
public class TextItem extends CanvasView {

	private int backgroundColor = 0x00000000;
	private int textColor = 0xFF000000;
	private Rect textBounds = new Rect();
	private int lineGap = 0;
	private boolean showText = true; 
	
	private String text;
	private String digitsText;
	private Font paint = new Font(Typeface.DEFAULT, 30, false);
	private int[] location = new int[] { -99999, -99999 };
	
	/**
	 * Every digit becomes '0', and so does the first '-' met; later dashes are kept. Strings that
	 * differ only in their digits therefore measure alike. For example, "-12:5-3" becomes
	 * "000:0-0".
	 */
	private String maskDigits(String source) {
		int n = source.length();
		StringBuffer buf = new StringBuffer();
		boolean writeDigits = true;
		for (int i = 0; i < n; i++) {
			char ch = source.charAt(i);
			if ('0' <= ch && ch <= '9') {
				ch = '0';
			} else if (writeDigits) {
				if (ch == '-') {
					ch = '0';
					writeDigits = false;
				}
			}
			buf.append(ch);
		}
		return buf.toString();
	}

	private String cachedText;
	private Font cachedFont;
	
	/**
	 * Measures digitsText when showText is set, otherwise text, and returns early when that string
	 * was measured last. lineGap is a tenth of the measured height, so a 30-pixel bound gives a
	 * gap of 3.
	 */
	private void updateBounds() {
		String displayedText;
		if (showText) {
			displayedText = this.digitsText;
		} else {
			displayedText = this.text;
		}
		if (cachedText != null && cachedText.equals(displayedText) && paint == cachedFont) {
			return;
		}
		paint.getTextBounds(displayedText, 0, displayedText.length(), textBounds);
		lineGap = (int)((textBounds.bottom - textBounds.top) * 0.1);
		cachedText = displayedText;
	}

	@Override
    protected void drawContent(Graphics g) {
		// The fill runs only when the alpha byte is nonzero, so the default transparent colour
		// draws nothing.
		if ((backgroundColor & 0xFF000000) != 0) {
			g.setColor(backgroundColor);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		g.setColor(textColor);
		g.setFont(paint);
		
		g.drawTextBounded(text, getWidth() / 2, getHeight() / 2, 3, null, 0, 0, textBounds);
		g.font.setColor(g.paint.getColor());
    }
	
	public int getLineHeight() {
		return textBounds.bottom - textBounds.top + lineGap;
	}
	
	public String getText() {
		return text;
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the measured text width plus 50 pixels; height equals getLineHeight.
		setMeasuredDimension(textBounds.right - textBounds.left + 50, textBounds.bottom - textBounds.top + lineGap);
    }

	public void setGravity(int gravity) {
	}

	public void setIncludeFontPadding(boolean includeFontPadding) {
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
	}
	
	public void setText(String text) {
		this.text = text;
		this.digitsText = maskDigits(text);
		updateBounds();
		requestLayout();
		super.postInvalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		super.postInvalidate();
	}

	public void setTextSize(int pixels) {
		paint = new Font(Typeface.DEFAULT, pixels, false);
		// updateBounds reads the string's length, so it runs only once setText has supplied text.
		if (text != null) {
			updateBounds();
		}
		requestLayout();
		super.postInvalidate();
    }

}
