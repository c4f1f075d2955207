// Stand-in for androidx.interpolator's FastOutLinearInInterpolator (renamed app.easing.SlowOutEasing by this project): the cubic Bezier curve (0.4, 0) (1, 1), drawn by the platform PathInterpolator.
package app.easing;

import android.view.animation.PathInterpolator;

public class SlowOutEasing extends PathInterpolator {
    public SlowOutEasing() {
        super(0.4f, 0f, 1f, 1f);
    }
}
