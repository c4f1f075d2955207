/*
 * Draws a track's elevation profile on a Canvas. setTrack queues a track, and paint adopts it and
 * rebuilds the ElevationProfile painter when the queued track differs or the canvas size changes.
 * setPos then uses the painter to place a cursor. A painter is built only for tracks with points,
 * speed data and bounds.
 */
package app.track4;

import app.geo2.Coordinate;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Canvas;
import app.track3.Track;
import app.track3.TrackStats;
import app.ui3.AppController;

public class TrackView extends Canvas {
	private ElevationProfile painter;
	private int width;
	private int height;
	private Track track;
	private Track pendingTrack;

	@Override
	protected void paint(Graphics g) {
        int currentWidth = getWidth();
        int currentHeight = getHeight();

        boolean sizeChanged = currentWidth != width || currentHeight != height;
        
        width = currentWidth;
        height = currentHeight;

        g.setColor(16777215);
        g.fillRect(0.0F, 0.0F, width, height);

        // Reinitialises when the size changed or a different track is queued; the queue is cleared
        // afterwards either way.
        boolean needsInit = sizeChanged || (pendingTrack != null && pendingTrack != track);

        if (needsInit) {
            // Apply pending track update if available
            if (pendingTrack != null && pendingTrack != track) {
                track = pendingTrack;
            } else if (track == null && pendingTrack != null) {
                track = pendingTrack;
            }

            // Update the profile painter with current dimensions
            updatePainter(width, height);
            pendingTrack = null; // Clear pending update
        }

        // Paint the profile if available
        if (painter != null) {
            onAfterPaint();
            painter.paint(g);
        } 
            
	}

	public void updatePainter(int width, int height) {
		if (track != null && track.getPointCount() > 0 && track.hasSpeed() && track.isBounded()) {

			this.width = width == 0 ? getWidth() : width;
			this.height = height == 0 ? getHeight() : height;

			// The profile height leaves room for one line of the small font below it.
			this.painter = new ElevationProfile(track, 0, 0, this.width, this.height
					- AppController.fontSmallFaceA.getHeight(), 0, null);
			this.painter.updateLabels(track);
		}
	}

	public void onAfterPaint() {

	}


	public Track getTrack() {
		return track;
	}

	@Override
	public void onResume() {
	}

	@Override
	public void refreshView() {

	}

	public void setPos(Coordinate position) {
		if (this.painter != null && track != null) {
			if(position!=null)
			{
			   // info[0] is the distance along the track and info[1] is passed on as the cursor's
			   // last argument; no match resets the cursor to distance 0.
			   int[] info = track.stats.getPosition(position);

			   if (info != null)
			   {
			      painter.setCursorInfo(info[0], TrackStats.ascentUpToDistance(track.model.profile, info[0]), info[1]);
			   }
			   else
			   {
			      painter.setCursorDistance(0);
			   }
			}
			else
			   painter.setCursorDistance(0);
		}
	}

	public void setTrack(Track m) {
		// Before the first paint the size is still 0, so the track is only applied later in paint.
		pendingTrack = m;

		// Once the canvas has a size, the painter is refreshed at once from the current track; the
		// queued one is adopted in paint.
		if(width>0 && height>0) {
			// Update the profile painter with current dimensions
			updatePainter(width, height);
        }
	}
}
