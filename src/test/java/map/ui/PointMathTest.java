/*
 * Checks PointMath's tap box and its squared distance with worked numbers.
 */
package map.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointMathTest {

    @Test
    public void tapBoxIsCentredOnThePointAndNearnessIsSquaredDistance() {
        RectF box = PointMath.rectAround(new PointF(10f, 20f), 5f);
        // Half-size 5 around (10,20) gives left 5, top 15, right 15 and bottom 25; from (0,0) to
        // (3,4) the result is 9+16 = 25, with no square root taken.
        assertEquals(new RectF(5f, 15f, 15f, 25f), box);
        assertEquals(25.0, PointMath.squaredDistance(new PointF(0f, 0f), new PointF(3f, 4f)), 1e-9);
    }
}
