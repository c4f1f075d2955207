/*
 * Bridges Android's onDraw to the abstract drawContent through a single Graphics wrapper. The
 * wrapper is created on the first draw, and later draws refresh its canvas, size and clip before
 * subclasses paint.
 */
package javax.microedition.lcdui;

import android.graphics.Canvas;
import android.view.View;

import javax.microedition.midlet.MIDlet;

public abstract class CanvasView extends View
{
	private Graphics canvasData;

	public CanvasView(){
		super(MIDlet.getContext());

	}

	protected abstract void drawContent(Graphics canvasData);

	@Override
	protected void onDraw(Canvas canvas) {
		if( canvasData == null ){
			canvasData = new Graphics( canvas, getWidth(), getHeight() );
		} else {
			canvasData.canvas = canvas;
			canvasData.canvasWidth = getWidth();
			canvasData.canvasHeight = getHeight();
			canvasData.clip = canvas.getClipBounds();
		}
		drawContent( canvasData );
	}
}
