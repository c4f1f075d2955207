/*
 * Extends the gesture base to set the map's rotation in one of three modes. In modes 1 and 2 the
 * angle comes from the view's bearing. In mode 4, currentAngle eases toward targetAngle on each
 * matrix update. updateMatrices turns that angle and the view's tilt into the model, frustum and
 * scale matrices. Touch, pointer and view-change events are forwarded to empty hooks for
 * subclasses.
 */
package app.maps2;

import org.oscim.core.MapPosition;
import app.gesture.GestureBase;

public class MapRotationController extends GestureBase
{
	private float currentAngle, targetAngle;
	private int mode = 1;
	private boolean animated = false;

	public void reset(){
		currentAngle = 0;
		this.targetAngle = 0;
		view.bearing = 0;
	}

	/**
	 * Picks the shorter turn: with current 350 and target 10, d = -340 becomes 20, so targetAngle
	 * is 370 rather than 10.
	 */
	public void setTargetAngle(float target) {
		float d = target - currentAngle;
		if (d > 180)
			d = -(360 - d);
		else if (d < -180)
			d = 360 + d;

		this.targetAngle = currentAngle + d;
	}

	public void setAngleRaw(float a)
	{
		// no default behaviour
	}

	public void setMode(int mode) {
		if (mode == this.mode)
			return;

		// Bearing and angle are mirrored as 360 minus the other, so switching modes carries the
		// rotation over without a jump; any other mode value is stored without syncing either
		// side.
		switch (mode) {
		case 1:
			view.bearing = 360 - this.currentAngle;
			break;
		case 2:
			view.bearing = 360 - this.currentAngle;
			break;
		case 4:
			this.currentAngle = 360 - view.bearing;
			break;
		}
		this.mode = mode;
	}

	@Override
	public synchronized void onTouch(float down, float moved) {
		super.onTouch(down, moved);
		onTick();
	}

	@Override
	public boolean onPointer(float x, float y, float scale) {
		super.onPointer(x, y, scale);
		onDrag(x, y, scale);
		return true;
	}

	@Override
	public void onViewChange(MapPosition view) {
		super.onViewChange(view);
		onAttach(view);
	}

	@Override
	protected void updateMatrices()
	{
		float angle = 0;
		float tilt = view.tilt;

		switch (mode) {
		case 1:
			angle = view.bearing;
			break;
		case 2:
			angle = this.view.bearing;
			break;
		case 4:
			// Each update covers 10% of the remaining gap: from 0 toward 100 the angle becomes 10,
			// then 19. Wrapping shifts both angles by 360 together, so the gap is kept.
			currentAngle = (0.9f * currentAngle) + 0.1f * targetAngle;
			if (currentAngle > 360)
			{
				currentAngle -= 360;
				targetAngle -= 360;
			}
			if (currentAngle < 0)
			{
				currentAngle += 360;
				targetAngle += 360;
			}
			angle = 360 - this.currentAngle;
			break;
		}

		modelMatrix.setRotation(angle, 0, 0, 1);
		tempMatrix.setRotation(tilt, 1, 0, 0);
		modelMatrix.multiplyLhs(tempMatrix);
		frustum.copy(modelMatrix);
		glUtils.multiplyMM(viewBounds, frustum);
		scaleMatrix.setScale(scale, scale, 1); 
		tempMatrix.transposeM(modelMatrix);
		tempMatrix.multiplyLhs(scaleMatrix);
		scaleMatrix.multiplyMM(tempMatrix, scratch);
		// Subclasses receive the final angle through this hook after every matrix update.
		setAngleRaw(angle);
	}


	public void onAttach(MapPosition view) {
		// no default behaviour
	}


	protected void onDrag(float x, float y, float scale) {
		// no default behaviour
	}


	public void onTick() {
		// no default behaviour
	}
}
