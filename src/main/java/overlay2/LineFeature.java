/*
 * Styled feature with integer minimum and maximum size fields.
 */
package overlay2;

public class LineFeature extends StyledFeature {
	public int minSize;
	public int maxSize;
}
