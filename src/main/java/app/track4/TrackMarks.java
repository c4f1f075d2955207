/*
 * Holds the state of a marked track segment: track, map segment, start, end and count; reset
 * returns all of it to the unset values, -999999 for the bounds.
 */
package app.track4;

import app.atlas.MapDescriptor;
import app.track3.Track;
import app.track3.TrackPoint;

public class TrackMarks {
    private static final TrackPoint CLIP_MARKER =  TrackPoint.parse("#CMDClip");
    private MapDescriptor markedSegment;
    private Track markedTrack;
    private int markStart=-999999;
    private int markEnd=-999999;
    private int markCount=0;

	
	
    public void reset()
    {
       markStart = -999999;
       markEnd = -999999;
       markCount = 0;
       markedTrack=null;
       markedSegment=null;
    } 
	
}
