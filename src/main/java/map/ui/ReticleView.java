/*
 * Transparent surface that draws a reticle pane rotated about its center. Each rotate call clears
 * the surface, rotates the canvas and lets ReticlePane draw through a reused Graphics wrapper.
 * Drawing is skipped while the pane is disabled or the surface is not ready. setReticleEnabled
 * toggles visibility and redraws at zero rotation.
 */
package map.ui;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.SurfaceView;
import android.view.View;

import app.maps2.MapHost;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import app.map4.ReticlePane;

public class ReticleView extends SurfaceView {
	// render onto canvas

	private final ReticlePane mapRenderer;
	/**
	 * Created on the first draw and reset onto each new canvas after that.
	 */
	private Graphics renderer;

	public ReticleView(MapHost mapHost) {
		super(MIDlet.getContext());
		mapRenderer = new ReticlePane(mapHost);
		// transparent
		getHolder().setFormat(PixelFormat.TRANSPARENT);
	}

	private void drawWithRotation(float direction) {
		if (!this.isEnabled()
				|| !getHolder().getSurface().isValid()
				|| getHolder().isCreating()) {
			return;
		}
		Canvas canvas = null;
		try {
			// Uses the hardware canvas only above API 26; lower levels use the software canvas.
			if (Build.VERSION.SDK_INT > 26) {
				canvas = this.getHolder().lockHardwareCanvas();
			} else {
				canvas = this.getHolder().lockCanvas();
			}
			if (canvas != null) {
				// Clears to fully transparent so the previous frame does not remain under the new
				// rotation.
				canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
				canvas.rotate(direction, getWidth() / 2, getHeight() / 2);
				mapRenderer.handleCommand(getRenderer(canvas));

			}

		} finally {
			// Posting in finally releases the locked canvas even when drawing throws.
			if (canvas != null)
				getHolder().unlockCanvasAndPost(canvas);
		}
	}

	private Graphics getRenderer(Canvas gc) {
		if (renderer == null)
			renderer = new Graphics(gc, getWidth(), getHeight());
		else
			renderer.reset(gc, getWidth(), getHeight());
		return renderer;
	}

	public void onResume() {
	}

	public void rotate(float rotation) {
		drawWithRotation(rotation);
	}

	@Override
	public boolean isEnabled() {
		return mapRenderer.isEnabled();
	}

	public void setNavStyle(boolean s) {
		mapRenderer.setActive(s);
	}

	public void setReticleEnabled(boolean s) {
		mapRenderer.setEnabled(s);
		if (s) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}
		// Redraws at once; when disabling, isEnabled is now false, so nothing is drawn.
		drawWithRotation(0.0F);
	}

}
