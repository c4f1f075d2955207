/*
 * Passes only values below the threshold when the direction is 2; any other direction accepts
 * every value.
 */
package app.speed;

import app.stats.Filter;
import app.stats.FloatFilter;
import app.stats.StatRegistry;

public class LimitFilter extends Filter implements FloatFilter {
	
	private int limit = -333333333;
	private StatRegistry filter = null;
	private float threshold;
	private int mode;
	
	public LimitFilter(float limit, int direction) {
		this.threshold = limit;
		this.mode = direction;
	}

	@Override
	public boolean accepts(float value) {
		if ( this.mode == 2 ) {
			return value < this.threshold;
		} else {
			return true;
		}
	}

}
