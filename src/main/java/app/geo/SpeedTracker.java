package app.geo;

import app.filter.AltitudeFilter;
import app.geo2.Coordinate;
import app.geo2.GpsFix;
import app.stats.MovingAverage;

/**
 * Calculates the current speed from consecutive GPS fixes. Fixes whose
 * speed is an outlier or whose bearing differs too much from the previous
 * samples are not used for the speed.
 */
public class SpeedTracker {
	// Last speed computed from an accepted sample
	private float lastSpeed = 0;
	// Max. bearing change in degrees for a sample to be used for the speed.
	private float threshold;
	// Speed computed in the last update, -1 if none
	private float currentSpeed = -1;
	// Moving average of the raw speeds, used to detect outliers
	private MovingAverage filter;
	// Smoothing of the reported speed
	private AltitudeFilter averager;
	// Ring buffer of stored samples
	private Sample[] samples;
	// Capacity of the above array samples
	private int capacity;
	// Index of the latest sample in the ring buffer
	private int head;
	// Current number of samples stored in the array
	private int size;
	
	/**
	 * @param capacity Number of samples to store
	 * @param threshold Max. bearing change in degrees between samples
	 */
	public SpeedTracker(int capacity, float threshold) {
		this.threshold = threshold;
		this.filter = new MovingAverage(capacity);
		this.averager = new AltitudeFilter(capacity);
		this.samples = new Sample[capacity];
		this.capacity = capacity;
		this.reset();
	}
	
	/**
	 * Stores a new sample in the ring buffer.
	 *
	 * @param fix The fix to store
	 * @param speed Speed computed for this fix
	 * @param bearing Bearing from the last location to the new one
	 */
	private void addSample(GpsFix fix, float speed, float bearing) {
		// head starts at -1, so the first sample goes into slot 0. The oldest sample is
		// overwritten when the buffer is full.
		head = (head + 1) % capacity;
		samples[head] = new Sample(fix, speed, bearing);
		size++;
		// Keep the count within the capacity
		if (size > capacity) {
			size = capacity;
		}
	}
	
	/**
	 * Drops the latest sample from the ring buffer.
	 */
	private void removeLastSample() {
		// Only moves head back; the slot keeps its sample until it is overwritten. Stepping back
		// past the oldest sample wraps to stale or null slots.
		head = (head-1 + capacity) % capacity;
		size--;
		if (size < 0) {
			size = 0;
		}
	}
	
	/**
	 * Calculates the difference between two bearings.
	 *
	 * @param b1 bearing to be calculated
	 * @param b2 bearing to compare with
	 * @return difference in degrees, between 0 and 180
	 */
	private float angleDifference(float b1, float b2) {
		float absolute = b1-b2;
		
		if (absolute < 0)
			absolute = -absolute;
		
		// Takes the shorter way round the circle. Example: 350 and 10 give 20, not 340.
		if (absolute > 180f)
			absolute = 360f - absolute;
		
		return absolute;
	}
	
	/**
	 * @return the sample stored before the latest one
	 */
	private Sample getPreviousSample() {
		// May point to a slot that was never filled when size is small; update uses it only when
		// size >= 3.
		int index = (head - 1 + capacity) % capacity;
		
		return samples[index];
	}
	
	/**
	 * @return the latest stored sample
	 */
	private Sample getLatestSample() {
		return samples[head];
	}
	
	/**
	 * Empties the ring buffer.
	 */
	private void reset() {
		head = -1;
		size = 0;
	}
	
	/**
	 * Processes a new fix and updates the current speed.
	 *
	 * @param fix Next fix to process.
	 */
	public void update(GpsFix fix) {
		// No speed unless computed below
		currentSpeed = -1;
		
		// Whether the fix is stored as a new sample
		boolean addSample = true;
		
		float bearing = 0;
		float speed = 0;
		// A speed is only computed once three samples are stored
		if (size >= 3) {
			Sample last = getLatestSample();
			GpsFix lastFix = last.fix;
			Coordinate location = fix.getLocation();
			Coordinate lastLocation = lastFix.getLocation();
			
			bearing = lastLocation.bearing(location);
			
			if (location.differsFrom(lastLocation)) {
				// Speed in km/h from the distance and the time in ms between the fixes
				speed =
					((float) location.distanceTo(lastLocation)/
					((fix.getTime() - lastFix.getTime()) / 1000F)) * 3.6F;
				
				// Speeds of four times the average of the speeds before or more are dropped as
				// outliers; the first speed has no average to be tested against
				float average = filter.getAverage();
				filter.addValue(speed);
				
				if (average == 0 || speed < average * 4) {
					Sample previous = getPreviousSample();
					
					float deltaLast = angleDifference(bearing, last.bearing);
					float deltaPrevious = angleDifference(bearing, previous.bearing);
					
					// Test if bearing change was lower than the threshold
					if (deltaLast < threshold) {
						// Smooth the reported speed
						currentSpeed = averager.smooth((int)(speed * 1000), 100);
						currentSpeed /= 1000F;
						lastSpeed = currentSpeed;
					} else if (deltaPrevious < threshold) {
						// Drop the latest sample and report the last speed again
						removeLastSample();
						currentSpeed = lastSpeed;
					} else {
						// Invalidate the last speed
						lastSpeed = -1;
					}
				} else {
					// Outliers and the positions that fail the location check are not stored, so
					// the next fix is compared with the same last sample.
					addSample = false;
				}
			} else {
				addSample = false;
			}
		}
		
		if (addSample) {
			addSample(fix, speed, bearing);
		}
	}
	
	/**
	 * @return the speed computed in the last update in km/h, or -1 if none was computed
	 */
	public float getCurrentSpeed() {
		return currentSpeed;
	}
	
	/**
	 * A stored fix together with the speed and bearing computed for it.
	 */
	public class Sample {
		// The GPS fix of this sample
		public GpsFix fix;
		
		// Speed computed for this fix
		public float speed;
		
		// Bearing from the previous location to this one
		public float bearing;
		
		/**
		 * @param fix The GPS fix of this sample
		 * @param speed Speed computed for this fix
		 * @param bearing Bearing from the previous location to this one
		 */
		public Sample(GpsFix fix, float speed, float bearing) {
			this.fix = fix;
			this.speed = speed;
			this.bearing = bearing;
		}
	}
}
