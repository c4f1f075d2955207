// Stand-in for the mapbox-gestures library's MoveGestureDetector (renamed gestures.GestureDetector in this project): not the real detector; holds the focal point and current event it is given.
package gestures;

import android.graphics.PointF;
import android.view.MotionEvent;

public class GestureDetector {
    private final PointF focalPoint;
    private final MotionEvent currentEvent;

    public GestureDetector(PointF focalPoint, MotionEvent currentEvent) {
        this.focalPoint = focalPoint;
        this.currentEvent = currentEvent;
    }

    public PointF getFocalPoint() {
        return focalPoint;
    }

    public MotionEvent getCurrentEvent() {
        return currentEvent;
    }
}
