/*
 * Base for style elements, with paint, measure and scale doing nothing unless overridden; self
 * backs the subclasses' castSelf.
 */
package app.style;

import draw.Painter;

public abstract class Element {
    Element self = this;

    public void paint(Painter.Canvas canvas) {
    }

    public void measure(Painter.Canvas canvas) {
    }

    public void scale(float scale) {
    }

    public interface Builder {
        Element build();

        Builder setIndex(int index);
    }
}
