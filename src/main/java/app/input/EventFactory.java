package app.input;

import java.util.ArrayDeque;

import android.os.SystemClock;

import org.oscim.event.MotionEvent;

/**
 * Makes the touch events that a map view fires into its map's input dispatcher. Action codes
 * follow MotionEvent (0 down, 1 up, 2 move, 5 pointer down, 6 pointer up). Events are pooled:
 * a recycled event is handed out again by the next obtain.
 */
public class EventFactory {

	private final ArrayDeque<TouchEvent> pool = new ArrayDeque<TouchEvent>();

	/**
	 * A single-pointer event at (x, y).
	 */
	public MotionEvent obtain(int action, int x, int y) {
		TouchEvent e = take();
		e.set(action, 1, x, y, 0, 0);
		return e;
	}

	/**
	 * An event with count pointers: the first at (x, y), the second at the reference point
	 * (xref, yref).
	 */
	public MotionEvent obtainMulti(int action, int count, int x, int y, int xref, int yref) {
		TouchEvent e = take();
		e.set(action, count, x, y, xref, yref);
		return e;
	}

	private synchronized TouchEvent take() {
		TouchEvent e = pool.poll();
		return (e != null) ? e : new TouchEvent();
	}

	private synchronized void giveBack(TouchEvent e) {
		pool.push(e);
	}

	private class TouchEvent extends MotionEvent {

		private long time;
		private int action;
		private int count;
		private final float[] xs = new float[2];
		private final float[] ys = new float[2];

		void set(int action, int count, float x, float y, float xref, float yref) {
			this.time = SystemClock.uptimeMillis();
			this.action = action;
			this.count = count;
			xs[0] = x;
			ys[0] = y;
			xs[1] = xref;
			ys[1] = yref;
		}

		@Override
		public long getTime() {
			return time;
		}

		@Override
		public int getAction() {
			return action;
		}

		@Override
		public float getX() {
			return xs[0];
		}

		@Override
		public float getY() {
			return ys[0];
		}

		@Override
		public float getX(int pointer) {
			checkPointer(pointer);
			return xs[pointer];
		}

		@Override
		public float getY(int pointer) {
			checkPointer(pointer);
			return ys[pointer];
		}

		@Override
		public int getPointerCount() {
			return count;
		}

		/**
		 * A copy, for a listener that keeps the event after it was handled.
		 */
		@Override
		public MotionEvent copy() {
			TouchEvent c = new TouchEvent();
			c.time = time;
			c.action = action;
			c.count = count;
			System.arraycopy(xs, 0, c.xs, 0, 2);
			System.arraycopy(ys, 0, c.ys, 0, 2);
			return c;
		}

		@Override
		public void recycle() {
			giveBack(this);
		}

		private void checkPointer(int pointer) {
			if (pointer < 0 || pointer >= count || pointer >= xs.length)
				throw new IllegalArgumentException("pointer index out of range: " + pointer);
		}
	}
}
