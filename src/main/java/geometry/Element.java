package geometry;

/**
 * Marker for the parts of a layout (app.layout.Node and its Span/Box subclasses); it declares no
 * members.
 */
public interface Element {
}
