package app.profile;

import app.core.ObjectList;
import shared.onyx.lang.StringTable;
import app.track3.Track;
import app.track3.TrackPoint;
import app.track3.TrackStats;

/**
 * Series labelled pulse, drawn in red, whose values come from TrackStats.heartRatesOf.
 */
public class RedSeries extends AreaSeries
{

    public RedSeries(Track data)
    {
        super(data, StringTable.pulseBpm);
        color = 0xFF0000;
    }

    @Override
    public float[] readValues(ObjectList<TrackPoint> data)
    {
        return TrackStats.heartRatesOf(data);
    }

}
