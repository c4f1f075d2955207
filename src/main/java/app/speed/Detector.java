/*
 * Checks float values against a moving average of the last ten values and returns true for values
 * that lie outside a tolerance band around the window center. The movement mode reported by
 * StatManager's renderer picks the tolerance and threshold. While the window is filling, or while
 * its average is below the threshold, it returns false.
 */
package app.speed;

import app.render.MovementModeSource;
import app.stats.MovingAverage;
import app.stats.Filter;
import app.stats.FloatFilter;
import app.stats.StatManager;

public class Detector extends Filter implements FloatFilter {

	private int rejectCount = 0;
	
	private int mode = -333333333; //invalid
	
	private int idleMode = -333333333; // invalid 
	private int walkMode = -333333333; // invalid
	private int runMode = -333333333;  // invalid
	
	private MovingAverage window = null;
	private float current = -3.333333333E8f;
	private float windowAverage = -3.333333333E8f;
	private float tolerance = -3.333333333E8f;
	private float threshold = -3.333333333E8f;
	private MovementModeSource tracker = null;
	
	public Detector() {
		
		this.window = new MovingAverage(10);
		this.tolerance = 10F;
		
		this.idleMode = 1;
		this.walkMode = 2;
		this.runMode = 3;
		
	}

	@Override public boolean accepts(float value) { 
		
		// Puffer füllen, bis er voll ist
		if ( this.window.isFilling() ) {
			this.current = value;
			this.window.addValue(value);
			return false;
		}

		// Erst nach Initialisierung prüfen
		if ( this.tracker == null ) { 
			this.tracker = ((StatManager)StatManager.getInstance()).getRenderer();
			// With no renderer yet, every value returns true, and the lookup is tried again on the
			// next call.
			if ( this.tracker == null ) return true;
		}

		this.mode = this.tracker.getMode();
		
		// A mode that matches none of the three keeps the tolerance and threshold from the last
		// mode that did match.
		if ( this.mode == this.idleMode ) {
			this.tolerance = 10F;
			this.threshold = 3F;
		} else if ( this.mode == this.walkMode ) {
			this.tolerance = 25F;
			this.threshold = 8F;
		} else if ( this.mode == this.runMode ) {
			this.tolerance = 35F;
			this.threshold = 10F;
		}
				
		// Threshold überprüfen
		this.window.addValue(value);
		this.windowAverage = this.window.getAverage();
		this.current = this.window.center();
		if ( this.windowAverage < this.threshold ) {
			if ( this.rejectCount > 0 ) this.rejectCount -=1;
			return false;
		}

		// Wert innerhalb der Toleranz
		if ( this.current - this.tolerance < value && value < this.current + this.tolerance ) {
			if ( this.rejectCount > 0 ) this.rejectCount -=1;
			return false;
		}

		// Puffer zurücksetzen
		this.rejectCount += 1;
		// After four net rejections the window restarts from this value alone. Each in-range or
		// below-threshold value lowers the count by one, but never below zero.
		if ( this.rejectCount == 4 ) {
			this.window.reset();
			this.window.addValue(value);
			this.rejectCount = 0;
		}

		return true;
	}
}
