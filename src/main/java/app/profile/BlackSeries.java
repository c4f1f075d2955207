/*
 * Area series drawn in black with the speed label, whose values are the speed array TrackStats
 * builds from the track's points.
 */
package app.profile;

import app.core.ObjectList;
import shared.onyx.lang.StringTable;
import app.track3.Track;
import app.track3.TrackPoint;
import app.track3.TrackStats;

public class BlackSeries extends AreaSeries
{

    public BlackSeries(Track data)
    {
        super(data, StringTable.speedKmh);
        color = 0x000000;
    }

    @Override
    public float[] readValues(ObjectList<TrackPoint> data)
    {
        return TrackStats.speedArray(data);
    }

}
