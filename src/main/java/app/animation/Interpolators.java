/*
 * Shared easing curves for animations, each held as a single reusable instance, plus plain linear
 * interpolation between two values.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import app.easing.FastOutEasing;
import app.easing.OvershootEasing;
import app.easing.SlowOutEasing;

public class Interpolators {

    public static final TimeInterpolator LINEAR = new LinearInterpolator();
    public static final TimeInterpolator FAST_OUT = new FastOutEasing();
    public static final TimeInterpolator SLOW_OUT = new SlowOutEasing();
    public static final TimeInterpolator OVERSHOOT = new OvershootEasing();
    public static final TimeInterpolator DECELERATE = new DecelerateInterpolator();

    /**
     * Gives a at t=0 and b at t=1, and t is not clamped: a=0, b=10, t=1.5 gives 15.
     */
    public static float lerp(float a, float b, float t){
        return a+t*(b-a);
    }

}
