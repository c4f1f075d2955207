/*
 * FeatureGrid leaves these out at levels above its textLimit.
 */
package overlay2;

public class PointFeature extends Feature2 {
	public int level;
	public double distance;
	public String label;	
	public double radius;
}
