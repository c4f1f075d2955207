/*
 * Styled feature that FeatureGrid indexes as an area, enclosed cells included.
 */
package overlay2;

public class AreaFeature extends StyledFeature {
}
