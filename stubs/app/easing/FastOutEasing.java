// Stand-in for androidx.interpolator's FastOutSlowInInterpolator (renamed app.easing.FastOutEasing by this project): the cubic Bezier curve (0.4, 0) (0.2, 1), drawn by the platform PathInterpolator.
package app.easing;

import android.view.animation.PathInterpolator;

public class FastOutEasing extends PathInterpolator {
    public FastOutEasing() {
        super(0.4f, 0f, 0.2f, 1f);
    }
}
