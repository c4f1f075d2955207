package app.gesture;

import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.core.Point;
import org.oscim.event.Event;
import org.oscim.event.MotionEvent;
import org.oscim.map.Map;
import org.oscim.renderer.GLMatrix;

/**
 * Camera of the vector map: keeps the view angles and scale of the current frame with the
 * matrices built from them, and converts between screen pixels and geographic points through the
 * map it is attached to. The map view attaches it to its map, which then reports every view
 * change and every touch to it; subclasses build the matrices in updateMatrices and react to
 * touches, drags and view changes.
 */
public class GestureBase implements Map.UpdateListener, Map.InputListener {

	/** View angles and scale of the current frame (bearing is the heading, tilt the pitch). */
	protected final MapPosition view = new MapPosition();
	/** Rotation and tilt of the view. */
	protected final GLMatrix modelMatrix = new GLMatrix();
	protected final GLMatrix tempMatrix = new GLMatrix();
	/** View matrix. */
	protected final GLMatrix frustum = new GLMatrix();
	/** View-projection matrix. */
	protected final GLMatrix glUtils = new GLMatrix();
	/** Projection matrix. */
	protected final GLMatrix viewBounds = new GLMatrix();
	/** Matrix from the screen back to the map (unprojection). */
	protected final GLMatrix scaleMatrix = new GLMatrix();
	/** Inverse of the projection matrix. */
	protected final GLMatrix scratch = new GLMatrix();
	/** Map scale of the current frame. */
	protected float scale = 1;

	private Map map;
	private float touchX, touchY;

	/**
	 * All matrices start as the identity; the projection and its inverse stay so until the
	 * renderer sets them for the surface size.
	 */
	public GestureBase() {
		modelMatrix.setIdentity();
		tempMatrix.setIdentity();
		frustum.setIdentity();
		glUtils.setIdentity();
		viewBounds.setIdentity();
		scaleMatrix.setIdentity();
		scratch.setIdentity();
	}

	/**
	 * Attaches the camera to the map: the map's view changes and touches are passed on to it
	 * from now on.
	 */
	public void setMap(Map map) {
		this.map = map;
		map.events.bind(this);
		map.input.bind(this);
		map.getMapPosition(view);
		scale = (float)view.scale;
	}

	@Override
	public void onMapEvent(Event e, MapPosition pos) {
		onViewChange(pos);
	}

	@Override
	public void onInputEvent(Event e, MotionEvent m) {
		int action = m.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_MOVE)
			onPointer(m.getX(), m.getY(), 1);
		else
			onTouch(m.getX(), m.getY());
	}

	/**
	 * A pointer went down, up or was cancelled at (x, y); later moves are measured from there.
	 */
	public synchronized void onTouch(float x, float y) {
		touchX = x;
		touchY = y;
	}

	/**
	 * The pointer moved to (x, y), with the given pinch scale factor. Returns true when the view
	 * was dragged or scaled.
	 */
	public boolean onPointer(float x, float y, float scale) {
		float dx = x - touchX;
		float dy = y - touchY;
		touchX = x;
		touchY = y;
		return (dx != 0) || (dy != 0) || (scale != 1);
	}

	/**
	 * The map moved, turned, tilted or zoomed: the view angles and scale are taken over and the
	 * matrices rebuilt.
	 */
	public void onViewChange(MapPosition pos) {
		view.copy(pos);
		scale = (float)pos.scale;
		updateMatrices();
	}

	/**
	 * Builds the model matrix from the heading and the tilt, and the scale matrix from the scale.
	 */
	protected void updateMatrices() {
		modelMatrix.setRotation(view.bearing, 0, 0, 1);
		tempMatrix.setRotation(view.tilt, 1, 0, 0);
		modelMatrix.multiplyLhs(tempMatrix);
		scaleMatrix.setScale(scale, scale, 1);
	}

	/**
	 * Turns the map to the given angle in degrees.
	 */
	public void setAngle(float angle) {
		view.bearing = angle;
		if (map != null) {
			// vtm turns its viewport on the main thread only
			final Map target = map;
			target.post(new Runnable() {
				@Override
				public void run() {
					target.viewport().setRotation(angle);
				}
			});
		}
		updateMatrices();
	}

	/**
	 * The geographic point under the screen pixel (x, y); null before the camera is attached to
	 * a map.
	 */
	public GeoPoint toWorld(int x, int y) {
		if (map == null)
			return null;
		return map.viewport().fromScreenPoint(x, y);
	}

	/**
	 * Screen position of p, relative to the view centre. Before the camera is attached to a map
	 * the point cannot be projected, and out gets NaN in x and y.
	 */
	public void toScreen(GeoPoint p, Point out) {
		if (map == null) {
			out.x = Double.NaN;
			out.y = Double.NaN;
			return;
		}
		map.viewport().toScreenPoint(p, out);
	}
}
