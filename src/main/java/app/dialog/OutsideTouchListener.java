/*
 * Forwards touches that land outside a dialog's content area to the dialog as outside events,
 * while touches inside are left to normal dispatch.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchListener implements View.OnTouchListener {
    private final Dialog dialog;
    private final int left;
    private final int top;
    private final int touchSlop;

    public OutsideTouchListener(Dialog d, Rect bounds) {

        this.dialog = d;
        this.left = bounds.left;
        this.top = bounds.top;
        this.touchSlop = ViewConfiguration.get(d.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View decor = v.findViewById(android.R.id.content);
        int x = left + decor.getLeft();
        int y = top + decor.getTop();
        // Content bounds in the touched view's coordinates, shifted by the bounds origin; with
        // bounds left 10, content left 0 and width 300, the x range is 10 to 310.
        RectF contentRectF = new RectF(x, y, x + decor.getWidth(), y + decor.getHeight());
        float x2 = event.getX();
        float y2 = event.getY();
        if (contentRectF.contains(x2, y2)) {
            // inside dialog
            return false;
        }

        // A copy is edited so that the incoming event itself stays unchanged.
        MotionEvent e = MotionEvent.obtain(event);

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // On newer versions the up event is sent as ACTION_OUTSIDE; the older-version branch
            // below overwrites this action.
            e.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        if(Build.VERSION.SDK_INT<28) {
            // Report a press just beyond the window's touch slop so the dialog treats it as outside
            e.setAction(MotionEvent.ACTION_DOWN);
            e.setLocation(-touchSlop - 1, -touchSlop - 1);
        }

        v.performClick();
        return dialog.onTouchEvent(e);
    }

}
