/*
 * Declares the callback through which a GPS fix is delivered.
 */
package app.stats;

import app.geo2.GpsFix;

public interface LocationListener2 {
    public void onLocation(GpsFix fix);
}
