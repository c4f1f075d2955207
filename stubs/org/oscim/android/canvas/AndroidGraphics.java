// Stand-in for vtm-android's org.oscim.android.canvas.AndroidGraphics (with its AndroidPaint and AndroidCanvas), the vtm canvas backend on android.graphics, which vtm-android's map view installs; bitmaps are the project's bitmap.BitmapSource (vtm-android's AndroidBitmap).
package org.oscim.android.canvas;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;

import org.oscim.backend.CanvasAdapter;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.backend.canvas.Canvas;
import org.oscim.backend.canvas.Paint;
import org.oscim.theme.XmlThemeResourceProvider;

import bitmap.BitmapSource;

public final class AndroidGraphics extends CanvasAdapter {

    /** Installs this backend as vtm's canvas adapter. */
    public static void init() {
        CanvasAdapter.init(new AndroidGraphics());
    }

    private AndroidGraphics() {
    }

    @Override
    protected Canvas newCanvasImpl() {
        return new AndroidCanvas();
    }

    @Override
    protected Paint newPaintImpl() {
        return new AndroidPaint();
    }

    @Override
    protected Bitmap newBitmapImpl(int width, int height, int format) {
        // The format argument is ignored here, and every new bitmap is ARGB_8888. vtm-android
        // chooses the Android bitmap config from the format.
        return new BitmapSource(android.graphics.Bitmap.createBitmap(width, height,
                android.graphics.Bitmap.Config.ARGB_8888));
    }

    @Override
    protected Bitmap decodeBitmapImpl(InputStream in) throws IOException {
        android.graphics.Bitmap b = BitmapFactory.decodeStream(in);
        if (b == null)
            throw new IOException("not an image");
        return new BitmapSource(b);
    }

    @Override
    protected Bitmap decodeBitmapImpl(InputStream in, int width, int height, int percent) throws IOException {
        Bitmap b = decodeBitmapImpl(in);
        if (width > 0 && height > 0)
            b.scaleTo(width, height);
        return b;
    }

    /** SVG symbols are not in the app's themes; an SVG stream is refused. */
    @Override
    protected Bitmap decodeSvgBitmapImpl(InputStream in, int width, int height, int percent) throws IOException {
        // vtm-android's own AndroidGraphics renders the SVG stream to a bitmap at the asked size
        // instead of throwing.
        throw new IOException("SVG symbols are not decoded");
    }

    @Override
    protected Bitmap loadBitmapAssetImpl(String relativePathPrefix, String src, XmlThemeResourceProvider provider,
            int width, int height, int percent) throws IOException {
        return createBitmap(relativePathPrefix, src, provider, width, height, percent);
    }

    /** vtm's Paint on android.graphics.Paint. */
    static class AndroidPaint implements Paint {
        final android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);

        @Override
        public int getColor() {
            return paint.getColor();
        }

        @Override
        public void setColor(int color) {
            paint.setColor(color);
        }

        @Override
        public void setStrokeCap(Cap cap) {
            paint.setStrokeCap(android.graphics.Paint.Cap.valueOf(cap.name()));
        }

        @Override
        public void setStrokeJoin(Join join) {
            paint.setStrokeJoin(android.graphics.Paint.Join.valueOf(join.name()));
        }

        @Override
        public void setStrokeWidth(float width) {
            paint.setStrokeWidth(width);
        }

        @Override
        public void setStyle(Style style) {
            paint.setStyle(android.graphics.Paint.Style.valueOf(style.name()));
        }

        @Override
        public void setTextAlign(Align align) {
            paint.setTextAlign(android.graphics.Paint.Align.valueOf(align.name()));
        }

        @Override
        public void setTextSize(float size) {
            paint.setTextSize(size);
        }

        @Override
        public void setTypeface(FontFamily family, FontStyle style) {
            int s = style == FontStyle.BOLD ? Typeface.BOLD : style == FontStyle.ITALIC ? Typeface.ITALIC
                    : style == FontStyle.BOLD_ITALIC ? Typeface.BOLD_ITALIC : Typeface.NORMAL;
            // Here every family other than MONOSPACE and SERIF falls back to SANS_SERIF.
            // vtm-android gives its other families, such as the thin and light ones, their own
            // Android typefaces.
            Typeface base = family == FontFamily.MONOSPACE ? Typeface.MONOSPACE
                    : family == FontFamily.SERIF ? Typeface.SERIF : Typeface.SANS_SERIF;
            paint.setTypeface(Typeface.create(base, s));
        }

        @Override
        public float measureText(String text) {
            return paint.measureText(text);
        }

        @Override
        public float getFontHeight() {
            android.graphics.Paint.FontMetrics fm = paint.getFontMetrics();
            return (float) Math.ceil(Math.abs(fm.bottom) + Math.abs(fm.top));
        }

        @Override
        public float getFontDescent() {
            return (float) Math.ceil(Math.abs(paint.getFontMetrics().descent));
        }

        @Override
        public float getStrokeWidth() {
            return paint.getStrokeWidth();
        }

        @Override
        public Style getStyle() {
            return Style.valueOf(paint.getStyle().name());
        }

        @Override
        public float getTextHeight(String text) {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            return bounds.height();
        }

        @Override
        public float getTextWidth(String text) {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            return bounds.width();
        }
    }

    /** vtm's Canvas on android.graphics.Canvas, drawing into a BitmapSource. */
    static class AndroidCanvas implements Canvas {
        final android.graphics.Canvas canvas = new android.graphics.Canvas();

        @Override
        public void setBitmap(Bitmap bitmap) {
            canvas.setBitmap(((BitmapSource) bitmap).getBitmap());
        }

        @Override
        public void drawText(String text, float x, float y, Paint fill) {
            canvas.drawText(text, x, y, ((AndroidPaint) fill).paint);
        }

        @Override
        public void drawText(String text, float x, float y, Paint fill, Paint stroke) {
            if (stroke != null)
                canvas.drawText(text, x, y, ((AndroidPaint) stroke).paint);
            canvas.drawText(text, x, y, ((AndroidPaint) fill).paint);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float x, float y) {
            canvas.drawBitmap(((BitmapSource) bitmap).getBitmap(), x, y, null);
        }

        @Override
        public void drawBitmapScaled(Bitmap bitmap) {
            android.graphics.Bitmap b = ((BitmapSource) bitmap).getBitmap();
            canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()),
                    new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        }

        @Override
        public void drawCircle(float x, float y, float radius, Paint paint) {
            canvas.drawCircle(x, y, radius, ((AndroidPaint) paint).paint);
        }

        @Override
        public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
            canvas.drawLine(x1, y1, x2, y2, ((AndroidPaint) paint).paint);
        }

        @Override
        public void fillColor(int color) {
            canvas.drawColor(color, android.graphics.PorterDuff.Mode.SRC);
        }

        @Override
        public void fillRectangle(float x, float y, float width, float height, int color) {
            android.graphics.Paint p = new android.graphics.Paint();
            p.setColor(color);
            canvas.drawRect(x, y, x + width, y + height, p);
        }

        @Override
        public int getHeight() {
            return canvas.getHeight();
        }

        @Override
        public int getWidth() {
            return canvas.getWidth();
        }
    }
}
