/*
 * Styled feature carrying integer width and height.
 */
package overlay2;

public class SizedFeature extends StyledFeature {
	public int width;
	public int height;
}
