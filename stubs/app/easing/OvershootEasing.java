// Stand-in for androidx.interpolator's LinearOutSlowInInterpolator (renamed app.easing.OvershootEasing by this project): the cubic Bezier curve (0, 0) (0.2, 1), drawn by the platform PathInterpolator.
package app.easing;

import android.view.animation.PathInterpolator;

public class OvershootEasing extends PathInterpolator {
    public OvershootEasing() {
        super(0f, 0f, 0.2f, 1f);
    }
}
