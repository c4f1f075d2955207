/*
 * Draws J2ME-style primitives, text and images onto an Android Canvas held in canvas, with one
 * shared Paint whose colour, alpha, stroke width, cap, join and shader the drawing calls pick up.
 * Most shape methods switch the paint style to FILL or STROKE for one draw and put the old style
 * back. The clip rectangle and the translateX/translateY offsets are kept in fields beside the
 * canvas: translate moves the canvas and shifts clip the opposite way, while flush saves canvas
 * and clip and reset() restores both. Image draws return early when JniCheck reports invalid, and
 * image and RGB draws reach the canvas only while the MIDlet has a context and is CREATED or
 * STARTED.
 */
package javax.microedition.lcdui;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import javax.microedition.midlet.MIDlet;

import onyx.util.JniCheck;
import gfx.Canvas2;
import app.graphics.ImageFrame;
import app.ui.Painter;
import render.CachedPath;
import render.PathStroker;
import render.ShaderPaint;
import render.TransformMatrix;

public class Graphics implements Canvas2, Painter {

	/**
	 * J2ME anchor bits, as B and u read them: 1 centres horizontally, 2 centres vertically, 8
	 * aligns the right edge and 0x20 the bottom edge.
	 */
	public static final int HCENTER = 1, VCENTER = 2, RIGHT = 8, BOTTOM = 32;

	/**
	 * Target of all drawing; set through setCanvas or reset(Canvas, int, int), and left null by
	 * the no-argument constructor until one of them runs.
	 */
	public Canvas canvas;
	/**
	 * Methods that change style, stroke width or anti-aliasing for a single draw restore it
	 * afterwards, but colour, alpha, shader, cap, join and bitmap filtering persist across calls.
	 */
	public Paint paint = new Paint();
	/**
	 * Used for text by drawString and drawTextBounded, which copy the current paint colour into it
	 * before drawing; setFont falls back to the default font for null.
	 */
	public Font font;
	public int canvasWidth, canvasHeight;
	/**
	 * Running sum of translate offsets since the last setCanvas; reset(Canvas, int, int),
	 * attachStyle and reset() leave them unchanged.
	 */
	public int translateX, translateY;
	private Rect clipBounds;
		
	static final Rect scratchA = new Rect();
	static final Rect scratchB = new Rect();
	/**
	 * savedClip starts as the same object as clip; setCanvas replaces clip with the canvas clip
	 * bounds, after which flush copies into a separate rectangle. savedClip holds one level only,
	 * so a second flush before reset() overwrites it.
	 */
	public Rect clip = new Rect(), savedClip = clip;

	private final ShaderPaint shaderPaint = new ShaderPaint();
	private final Rect srcRect = new Rect(0, 0, 0, 0);
	private final Rect dstRect = new Rect(0, 0, 0, 0);

	public Graphics() {}

	/**
	 * setCanvas runs first so the canvas state is saved and clip and translation start from the
	 * canvas clip bounds and zero.
	 */
	public Graphics(final Canvas canvasIn, final int canvasWidth, final int canvasHeight) {
		setCanvas(canvasIn);
		setFont(Font.getDefault());
		this.canvasWidth = canvasWidth;
		this.canvasHeight = canvasHeight;
		paint.setDither(true);
	}
	
	/**
	 * Whether the MIDlet has a context and is created or started
	 * @return
	 */
	private boolean isCanvasActive() {
		// Image and RGB draws check this just before touching the canvas, so outside those two
		// lifecycle states they draw nothing without any error.
		return MIDlet.context != null && (MIDlet.state == MIDlet.LifecycleState.CREATED || MIDlet.state == MIDlet.LifecycleState.STARTED);
	}
	
	private boolean isJniInvalid() {
		return !JniCheck.isJniValid();
	}

	/**
	 * Stroke rect - nested method
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public void drawRect(final float x, final float y, final float w, final float h) {
		final Paint.Style s = paint.getStyle();
		paint.setStyle(Paint.Style.STROKE);
		// RectF takes right and bottom, so the rectangle spans x to x + w and y to y + h;
		// restoring the style keeps a later fill unaffected.
		canvas.drawRect(new RectF(x, y, w + x,h + y), paint);
		paint.setStyle(s);
	}

	/**
	 * Draws text positioned by the anchor flags
	 * @param s
	 * @param x
	 * @param y
	 * @param anchor
	 */
	public void drawString(final String s, final int x, final int y, final int anchor) {
		// Anchor 0 becomes 20, which has bit 0x10 set and neither 1 nor 8, so such text is placed
		// by the first vertical branch and starts at x.
		int x3 = x, y3 = y, a = anchor == 0 ? 20 : anchor, dy = 0;

		//align y
		if((a & 0x10) != 0) {
			// Android ascent is negative, so subtracting it moves the baseline down: with ascent
			// -12 and y 50, y3 becomes 62 and the text top sits near y.
			dy = font.getFontMetricsInt().ascent;
		} else if((a & 0x20) != 0) {
			// Descent is positive, so the baseline moves up by it and the text bottom lands near
			// y; descent 4 turns y 50 into 46.
			dy = font.getFontMetricsInt().descent;
		}
		else{
			// With neither vertical bit set, the baseline moves by half the ascent and half the
			// descent to roughly centre the text: ascent -12, descent 4 and y 50 give 50 + 6 - 2 =
			// 54.
			y3 -= font.getFontMetricsInt().ascent / 2;
			dy = font.getFontMetricsInt().descent / 2;
		}
		y3 = y3 - dy;

		//align x
		if((a & 1) != 0) {
			// Bit 1 is tested before bit 8, so with both set the text is centred; a text 40 wide
			// at x 100 starts at 80.
			x3 = (int) ((float) x - (font.measureText(s) / 2f));
		} else if((a & 8) != 0) {
			x3 = (int) ((float) x - font.measureText(s));
		}
		font.setColor(paint.getColor());
		canvas.drawText(s, x3, y3, font);
	}


	/**
	 * Draw text and install defaults if necessary
	 * @param string
	 * @param x
	 * @param y
	 * @param anchor
	 * @param reusedPos or null
	 * @param xTolerance
	 * @param yTolerance
	 * @param precalc
	 * @return
	 */
	public boolean drawTextBounded(String string, int x, int y, int anchor, final int[] reusedPos, final int xTolerance, final int yTolerance, final Rect precalc) {
		// Returns true when reusedPos was updated on either axis; without reusedPos it returns
		// false.
		Rect bounds = precalc;
		boolean changed = false;
		//measure the text when no bounds were given
		if(bounds == null) {
			if(clipBounds == null) {
				clipBounds = new Rect();
			}
			// Text bounds are relative to the baseline at the origin, so top is normally negative.
			font.getTextBounds(string, 0, string.length(), clipBounds);
			bounds = clipBounds;
		}
		// Unlike drawString, each bit is applied on its own and anchor 0 gets no default. With top
		// -10, bit 0x10 moves y down by 10 and bit 2 by 5, so both together add 15.
		if((anchor & 0x10) != 0) {
			y -= bounds.top;
		}
		if((anchor & 2) != 0) {
			y -= bounds.top / 2;
		}
		// Bit 8 shifts x left by the full text width and bit 1 by the midpoint of the bounds; both
		// shifts add up when both bits are set.
		if((anchor & 8) != 0) {
			x -= (bounds.right - bounds.left);
		}

		if((anchor & 1) != 0) {
			x -= ((bounds.right + bounds.left) / 2);
		}

		//keep the previous position while the move stays within tolerance
		if(reusedPos != null) {
			final int lastX = reusedPos[0];
			int dx = lastX - x;
			if(dx < 0) {
				dx *= -1;
			}
			final int lastY = reusedPos[1];
			int dy = lastY - y;
			if(dy < 0) {
				dy *= -1;
			}

			// Each axis snaps back to the stored position while the move is below the tolerance:
			// last x 100, new x 103 and tolerance 5 keep 100, while new x 106 is stored and marks
			// changed. A tolerance of 0 never snaps.
			if(dx < xTolerance) {
				x = lastX;
			} else {
				reusedPos[0] = x;
				changed = true;
			}
			if(dy < yTolerance) {
				y = lastY;
			} else {
				reusedPos[1] = y;
				changed = true;
			}
		}
		font.setColor(paint.getColor());
		canvas.drawText(string, x, y, font);
		return changed;
	}

	public void fillArc(final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle) {
		final Paint.Style s = paint.getStyle();
		paint.setStyle(Paint.Style.FILL);
		// Android measures angles clockwise, so both angles are negated to sweep counter-clockwise
		// from startAngle; the box is one pixel larger than width by height, and useCenter true
		// fills the wedge to the centre.
		canvas.drawArc(new RectF((float) x, (float) y, (float) (x + width + 1), (float) (y + height + 1)), (float) (-startAngle),(float) (-arcAngle), true, paint);
		paint.setStyle(s);
	}

	public void fillCircle(final int x, final int y, final int r) {
		final Paint.Style s = paint.getStyle();
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle((float) x, (float) y,(float) r, paint);
		paint.setStyle(s);
	}

	public void fillOval(final ImageFrame.Rect2 r) {
		final Paint.Style s = paint.getStyle();
		paint.setStyle(Paint.Style.FILL);
		// RectF takes left, top, right, bottom, so r.width and r.height act as the right and
		// bottom coordinates rather than sizes.
		canvas.drawOval(new RectF((float)r.x, (float)r.y, (float)r.width, (float)r.height), paint);
		paint.setStyle(s);
	}

	public void fillShape(final PathStroker shape) {
		// The style is not put back, so later draws that do not set a style themselves stay in
		// FILL.
		paint.setStyle(Paint.Style.FILL);
		for(final CachedPath pish : shape.getPaths()) {
			canvas.drawPath(pish.getPath(), paint);
		}
	}

	public void fillRect(final float x, final float y, final float w, final float h) {
		final Paint.Style s = paint.getStyle();
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(new RectF(x, y, w + x,h + y), paint);
		paint.setStyle(s);
	}

	public void fillRoundRect(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
		final Paint.Style s = paint.getStyle();
		final boolean aa = paint.isAntiAlias();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// Radii are half the arc sizes by integer division, so arcWidth 5 gives radius 2;
		// anti-aliasing is forced on for this draw and then restored.
		canvas.drawRoundRect(new RectF(x, y, x + width, y + height), (float) (arcWidth / 2), (float) (arcHeight / 2), paint);
		paint.setAntiAlias(aa);
		paint.setStyle(s);
	}

	public void fillTriangle(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3) {
		final Paint.Style s = paint.getStyle();
		paint.setStyle(Paint.Style.FILL);
		// The path is left open; filling closes it back to the first vertex.
		Path path = new Path();
		path.moveTo((float) x1, (float) y1);
		path.lineTo((float) x2, (float) y2);
		path.lineTo((float) x3, (float) y3);
		canvas.drawPath(path, paint);
		paint.setStyle(s);
	}

	/**
	 * The clip getters report the clip field as last set by setCanvas, setClipRect or translate,
	 * in translated coordinates.
	 */
	public int getClipHeight() {
		return clip.bottom - clip.top;
	}

	public int getClipWidth() {
		return clip.right - clip.left;
	}

	public int getClipX() {
		return clip.left;
	}

	public int getClipY() {
		return clip.top;
	}

	public int getColor() {
		return paint.getColor();
	}

	public float getScale() {
		return 1.0f;
	}

	public Font getFont() {
		return font;
	}

	public int getCanvasHeight() {
		return canvasHeight;
	}

	public int getTranslateX() {
		return translateX;
	}

	public int getTranslateY() {
		return translateY;
	}

	public int getCanvasWidth() {
		return canvasWidth;
	}

	public void setAntiAlias(boolean antiAlias) {
		paint.setAntiAlias(antiAlias);
	}

	public void setCanvas(Canvas canvas2) {
		if(canvas2 != null) {
			((this.canvas = canvas2)).save();
			clip = canvas2.getClipBounds();
			translateY = translateX = 0;
		}
	}

	/**
	 * @param can
	 * @param width
	 * @param height
	 */
	public void reset(final Canvas can, final int width, final int height) {
        // Unlike setCanvas, this neither saves the canvas state nor resets clip or translation, so
        // those fields keep their values from the previous canvas.
        canvas = can;
        canvasWidth = width;
        canvasHeight = height;
    }

	/**
	 * Saves the clip and the canvas state
	 */
	@Override
	public void flush() {
		// Pair each call with reset(), which restores both the canvas state and this clip copy.
		savedClip.set(clip);
		canvas.save();
    }

	public void setClipRect(final int x, final int y, final int width, final int height) {
		//set clip boundry
		final Rect clip = this.clip;
		clip.left = x;
		clip.top = y;
		clip.right = width + x;
		clip.bottom = height + y;
		// INTERSECT can only shrink the canvas clip, so a larger rectangle does not widen it,
		// while the clip field still records the full requested rectangle.
		canvas.clipRect(clip, Region.Op.INTERSECT);
	}

	@Override
	public void drawText(String text, int textSize, int txtX, int txtY, int deg, int anchor) {

		// Draws with the shared default paint and puts its text size back afterwards, but the
		// colour set here stays changed. Alignment is measured with p, which draws the text.
		Paint p = Font.getDefault();
		final float oldTextSize = p.getTextSize();
		p.setColor(paint.getColor());
		p.setTextSize((float) textSize);

		// Anchoring is computed around a local origin of 0, which the matrix later moves to (txtX,
		// txtY); anchor 0 becomes 20 as in drawString.
		int x = 0, y = 0, a = anchor == 0 ? 20 : anchor;

		//align y
		if((a & 0x10) != 0) {
			y -= p.getFontMetricsInt().ascent;
		} else if((a & 0x20) != 0) {
			y -= p.getFontMetricsInt().descent;
		}

		//align x
		if((a & 1) != 0) {
			x = (int) ((float) x - (p.measureText(text) / 2f));
		} else if((a & 8) != 0) {
			x = (int) ((float) x - p.measureText(text));
		}

		// preRotate after setTranslate rotates in the local frame, so the text turns by deg
		// degrees about (txtX, txtY) rather than the canvas origin.
		Matrix m = new Matrix();

		//move to position
		m.setTranslate(txtX, txtY);

		// rotate around the new center position!
		m.preRotate(deg);

		canvas.save();
		canvas.concat(m);
		canvas.drawText(text, x, y, p);
		canvas.restore();
		p.setTextSize(oldTextSize);
	}

	public void setColor(int color) {
		// A colour with alpha byte 0 is taken as opaque: 0x00FF0000 becomes 0xFFFF0000, while
		// 0x80FF0000 keeps its alpha.
		paint.setColor((color & 0xff000000) != 0 ? color : color | 0xFF000000);
	}

	public void setRgb(int color1, int color2, int color3) {
		// setClip here sets the paint colour, with alpha fixed at 255, rather than a clip.
		setClip(color1, color2, color3, 255);
	}

	@Override
	public float scaleFor(final float scale) {
		// Swaps the stroke width in and returns the previous one, so calling again with the result
		// puts it back.
		float s = paint.getStrokeWidth();
		paint.setStrokeWidth(scale);
		return s;
	}

	@Override
	public boolean isAnimating() {
		return true;
	}

	public void setFont(Font inp) {
		font = inp != null ? inp : Font.getDefault();
	}

	@Override
	public void setClip(int r, int g, int b, int a) {
		// Only red, green and blue are range-checked; alpha reaches setARGB unchecked.
		if((r < 0) || (r > 255) || (g < 0) || (g > 255) || (b < 0) || (b > 255)) {
            throw new IllegalArgumentException("Value out of range");
        }
        paint.setARGB(a, r, g, b);
	}

	public void scale(float sx, float sy, float pX, float pY) {
		canvas.scale(sx, sy, pX, pY);
	}

	@Override
	public void setOpacity(float value) {
		// Scales the whole canvas about its centre; on a 200 by 100 canvas the pivot is (100, 50),
		// and the scale stays on the canvas until a restore.
		int sX = canvasWidth / 2, sY = canvasHeight / 2;
		canvas.scale(value, value, sX, sY);
	}

	public void setOrigin(int xx, int yy) {
	}
	
	/**
	 * @param mat
	 */
	@Override
	public void attachStyle(final TransformMatrix mat) {
		// setMatrix replaces the whole matrix, including earlier translations, while translateX,
		// translateY and clip keep their old values.
		canvas.setMatrix(mat.getMatrix());
	}

	/**
	 * Apply shader to future paint operations
	 * @param paint3D
	 */
	public void applyShader(final ShaderPaint paint3D) {
		if(paint3D != null) {
			// A ShaderPaint without a shader keeps the shader the paint already had but still
			// switches the style to FILL; null removes the shader.
			if(paint3D.getShader() != null) {
				paint.setShader(paint3D.getShader());
			}
			paint.setStyle(Paint.Style.FILL);
		}else{
			paint.setShader(null);
		}
	}

	@Override
	public void paintWidget(final Image image2D, final int x, final int y,final  int width, final int height, boolean cache) {
		if(isJniInvalid()) {
			return;
		}
		if(cache) {
			// Filtering is on only for this draw and is switched off afterwards, whatever it was
			// before.
			paint.setFilterBitmap(true);
		}
		final Rect from = srcRect, to = dstRect;
		from.set(0, 0, image2D.getWidth(), image2D.getHeight());
		// Rect.set takes left, top, right, bottom, so width and height act as right and bottom
		// coordinates: x 10 and width 50 give a 40-pixel-wide target, and the whole image is
		// scaled into it.
		to.set(x, y, width, height);
		if(isCanvasActive() && !image2D.bitmap.isRecycled()) {
			canvas.drawBitmap(image2D.bitmap, from, to, paint);
		}
		if(cache) {
			paint.setFilterBitmap(false);
		}
	}

	public void setStrokeCap(int cap) {
		// Any cap other than 4 or 6, including 0, selects SQUARE.
		switch(cap) {
			case 4:
				paint.setStrokeCap(Paint.Cap.ROUND);
				break;
			case 6:
				paint.setStrokeCap(Paint.Cap.BUTT);
				break;
			default:
				paint.setStrokeCap(Paint.Cap.SQUARE);
				break;
		}
	}

	@Override
	public void setDepth(int alpha) {
		// Sets only the alpha byte; a later setColor replaces it with the new colour's alpha.
		paint.setAlpha(alpha);
	}

	public void setStrokeJoin(int joinStyle) {
		// Any join value other than 7 or 8 selects BEVEL.
		switch(joinStyle) {
			case 7:
				paint.setStrokeJoin(Paint.Join.MITER);
				break;
			case 8:
				paint.setStrokeJoin(Paint.Join.ROUND);
				break;
			default:
				paint.setStrokeJoin(Paint.Join.BEVEL);
				break;
		}	
	}

	@Override
	public void paintAt(Image bitmap2D, int xxx, int yyy, int rotation) {
		if(isJniInvalid()) {
			return;
		}
		if(bitmap2D.bitmap.isRecycled()) {
			return;
		}
		// Rotation pivots on the image centre: a 40 by 20 image at (100, 50) turns about (120,
		// 60).
		drawRotatedImage(bitmap2D, xxx, yyy, xxx + bitmap2D.getWidth() / 2, yyy + bitmap2D.getHeight() / 2, rotation);
	}
	
	/**
	 * Move the layer and drawing canvas
	 * @param dx
	 * @param dy
	 */
	public void translate(final int dx, final int dy) {
		translateX += dx;
		translateY += dy;
		canvas.translate((float) dx, (float) dy);
		// The clip shifts opposite to the translation so it covers the same device area:
		// translate(10, 0) turns a clip left of 0 into -10.
		final Rect clip = this.clip;
		clip.left -= dx;
		clip.right -= dx;
		clip.top -= dy;
		clip.bottom -= dy;
	}

	@Override
	public void setScale(float degree) {
		//pivot about center
		canvas.rotate(degree, canvasWidth / 2, canvasHeight / 2);
	}

	@Override
	public TransformMatrix getStyle() {
		return new TransformMatrix(canvas.getMatrix());
	}

	@Override
	public void reset() {
		// Undoes one canvas save and restores the clip copied by the last flush, so calls must not
		// outnumber the saves made by setCanvas and flush.
		clip.set(savedClip);
		canvas.restore();
	}

	@Override
	public void setActive(boolean active) {
		paint.setFilterBitmap(active);
	}

	@Override
	public void applyScaled(final PathStroker shape) {
		// The stroke style is not put back afterwards. Dashed shapes are drawn through each
		// CachedPath's drawLines instead of drawPath.
		paint.setStyle(Paint.Style.STROKE);
		final boolean dashed = shape.isDashed();
		for(final CachedPath pish : shape.getPaths()) {
			if(dashed) {
				pish.drawLines(canvas, paint);
			} else{
				canvas.drawPath(pish.getPath(), paint);
			}
		}
	}

	/**
	 * Does nothing
	 */
	public void flush2() {}

	/**
	 * Apply transform to the graphics context
	 * @param mat
	 */
	public void concatTransform(TransformMatrix mat) {
		canvas.concat(mat.getMatrix());
	}

	/**
	 * Whether any corner of the rectangle lies on the canvas
	 * @param x2
	 * @param y2
	 * @param height
	 * @param width
	 */
	public boolean intersects(int x2, int y2, int height, int width) {
		// The parameters come as height then width. Only the four corners are tested, so a
		// rectangle at (-10, -10) sized 1000 on a 100 by 100 canvas returns false although it
		// covers the canvas.
		final int x3 = x2 + width, y3 = y2 + height;
		return (x2 >= 0 && y2 >= 0 && x2 < canvasWidth && y2 < canvasHeight) || (x3 >= 0 && y3 >= 0 && x3 < canvasWidth && y3 < canvasHeight)
		|| ((x2 >= 0 && y3 >= 0 && x2 < canvasWidth && y3 < canvasHeight)) || ((x3 >= 0 && y2 >= 0 && x3 < canvasWidth && y2 < canvasHeight));
	}

	public void drawArc(final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle) {
		final Paint.Style s = paint.getStyle();
		paint.setStyle(Paint.Style.STROKE);
		// Same box and angle handling as fillArc, but stroked and without lines to the centre.
		canvas.drawArc(new RectF((float) x, (float) y, (float) (x + width + 1), (float) (y + height + 1)), (float) (-startAngle), (float) (-arcAngle), false, paint);
		paint.setStyle(s);
	}

	public void drawCircle(final int x, final int y, final int r) {
		final Paint.Style s = paint.getStyle();
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle((float) x, (float) y,(float) r, paint);
		paint.setStyle(s);
	}

	/**
	 * Draw the image positioned by the anchor flags.
	 * @param bitmap2D
	 * @param x
	 * @param y
	 * @param anchor
	 */
	public void drawImage(final Image bitmap2D,  int x, int y,   int anchor) {
		if(isJniInvalid()) {
			return;
		}
		//get best anchor
		if(bitmap2D != null) {
			if(!bitmap2D.bitmap.isRecycled()) {
				// Bit 8 takes precedence over bit 1 and 0x20 over 2; anchor 0 becomes 20, which
				// sets none of these, so x and y are the top-left corner. A 40 by 20 image with
				// anchor 1 | 2 at (100, 50) starts at (80, 40).
				anchor = anchor == 0 ? 20 : anchor;

				if((anchor & 8) != 0) {
				x -= bitmap2D.getWidth();
				}else if((anchor & 1) != 0) {
				x -= bitmap2D.getWidth() / 2;
				}

				if((anchor & 0x20) != 0) {
				y -= bitmap2D.getHeight();
				}else if((anchor & 2) != 0) {
				y -= bitmap2D.getHeight() / 2;
				}

				//get alpha on that base
				final int alpha = paint.getAlpha();
				// The paint is passed only for partial alpha; alpha 0 or 255 draws with no paint,
				// so the image appears fully opaque even when alpha is 0.
				final Paint wrapped = (alpha != 0 && alpha != 255) ? paint : null;

				//draw to android context
				if(isCanvasActive() && !bitmap2D.bitmap.isRecycled()) {
					canvas.drawBitmap(bitmap2D.bitmap, x, y, wrapped);
				}
			}
		}
	}

	/**
	 * Draw the image rotated about the given center.
	 * @param bitmap2D
	 * @param x
	 * @param y
	 * @param xCenter
	 * @param yCenter
	 * @param deg
	 */
	public void drawRotatedImage(final Image bitmap2D, final int x, final int y, final int xCenter, final int yCenter, final int deg) {
		if(isJniInvalid()) {
			return;
		}
		if(bitmap2D == null) {
			return;
		}
		if(bitmap2D.bitmap.isRecycled()) {
			return;
		}
		final int alpha = paint.getAlpha();
		final Paint wrapped = ((alpha == 0 || alpha == 255) ? null : paint);
		if(isCanvasActive() && !bitmap2D.bitmap.isRecycled()) {
			if(deg != 0) {
				// Rotating back by -deg instead of save/restore undoes only the rotation and
				// leaves other canvas state as it was.
				canvas.rotate((float) deg, (float) xCenter,(float) yCenter);
				canvas.drawBitmap(bitmap2D.bitmap, x, y, wrapped);
				canvas.rotate((float) -deg, (float) xCenter,(float) yCenter);
			}else{
				canvas.drawBitmap(bitmap2D.bitmap, x, y, wrapped);
			}
		}
	}

	/**
	 * Draw a line
	 * @param p1X
	 * @param p1Y
	 * @param p2X
	 * @param p2Y
	 */
	public void drawLine(final int p1X, final int p1Y, final int p2X, final int p2Y) {
		canvas.drawLine(p1X, p1Y, p2X, p2Y, paint);
	}

	/**
	 * Use canvas to draw the thickness
	 * @param thickness
	 * @param p1X
	 * @param p1Y
	 * @param p2X
	 * @param p2Y
	 */
	public void drawThickLine(final int p1X, final int p1Y, final int p2X, final int p2Y, final int thickness) {
		final float w = paint.getStrokeWidth();
		// Stroke width is swapped in for this one line and put back.
		paint.setStrokeWidth(thickness);
		canvas.drawLine(p1X, p1Y, p2X, p2Y, paint);
		paint.setStrokeWidth(w);
	}

	/**
	 * @param r
	 */
	public void strokeOval(final ImageFrame.Rect2 r) {
		final Paint.Style s = paint.getStyle();
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawOval(new RectF((float)r.x,(float)r.y,(float)r.width,(float)r.height), paint);
		paint.setStyle(s);
	}

	/**
	 * Apply the argb values to the canvas
	 * @param rgbData
	 * @param offset
	 * @param scanlength
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param isTrans
	 */
	public void drawRGB(final int[] rgbData, final int offset, final int scanlength, final int x, final int y, final int width, final int height, final boolean isTrans) {
		 if(rgbData == null) {
            throw new NullPointerException();
        }
		 //bounds and conditions check(draw nothing)
        final int rgbLength = rgbData.length;
        // Zero size returns before the range checks, so even an out-of-range offset passes when
        // width or height is 0.
        if(width == 0 || height == 0) {
            return;
        }

        if(width < 0 || height < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        if(offset < 0 || offset >= rgbLength) {
            throw new ArrayIndexOutOfBoundsException();
        }
        //negative scan length
        if(scanlength < 0 && (offset + ((height - 1) * scanlength)) < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }

        //last pixel must lie inside the array
        if((scanlength >= 0) && (((height - 1) * scanlength) + width - 1) >= rgbLength) {
            throw new ArrayIndexOutOfBoundsException();
        }

        // The checks above run even when the canvas is inactive, so bad arguments throw in any
        // lifecycle state.
        if(isCanvasActive()) {
            canvas.drawBitmap(rgbData, offset, scanlength, x, y, width, height, isTrans, paint);
        }
	}
}
