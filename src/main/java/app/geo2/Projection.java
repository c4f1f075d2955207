/*
 * Projects a phi, lambda pair to an array of doubles; START evaluates to 0.
 */
package app.geo2;

public interface Projection {
	public static final int	START	= startValue();

	public double[] project(double phi, double lambda);

	static int startValue() {
		return 0;
	}
}
