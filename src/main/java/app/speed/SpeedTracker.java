/*
 * Follows a distance that should shrink over time and recomputes the velocity only after the
 * distance has changed by more than 50 since the last stored sample. The filtered value is the
 * current distance divided by that velocity.
 */
package app.speed;

import app.core.MathUtil;

public class SpeedTracker {

	private long timestamp;
	private double position;
	private double velocity;
	private double filteredVelocity;
	
	public SpeedTracker() {
		
	}
	
	public double getFilteredVelocity() {
		return this.filteredVelocity;
	}
	
	public void reset() {
		this.timestamp = 0;
		this.position = 0;
		this.velocity = 0;
	}

	public void update(double distance, long timestamp)  {
		
		// Non-positive timestamps are replaced with the current time.
		if ( timestamp <= 0 ) timestamp = System.currentTimeMillis();
		
		if ( this.timestamp == 0 ) {
			this.timestamp = timestamp;
			this.position = distance;
		} else {
			double diff = this.position - distance;
			// only recompute after a change of more than 50
			if ( MathUtil.abs(diff) > 50 ) {
				if ( diff > 0 ) {
					double elapsedSec = (timestamp-this.timestamp)/1000.0;
					this.velocity = diff / elapsedSec;
				} else {
					// A growing distance sets the velocity to zero, which also makes the filtered
					// value zero.
					this.velocity = 0;
				}
				this.timestamp = timestamp;
				this.position = distance;
			}
		}
		
		if ( velocity > 0 ) {
			filteredVelocity = distance / velocity;
		} else {
			filteredVelocity = 0;
		}
	}
	
}
