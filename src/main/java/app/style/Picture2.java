/*
 * Image style element wrapping an atlas entry. Measuring and painting both hand it to
 * canvas.picture, and the constructor's label argument is the image.
 */
package app.style;

import map.atlas.AtlasEntry;
import draw.Painter;

public final class Picture2 extends Element {
    public final AtlasEntry image;

    public Picture2(AtlasEntry label) {
        this.image = label;
    }

    @Override
    public void measure(Painter.Canvas canvas) {
        canvas.picture(this);
    }

    @Override
    public void paint(Painter.Canvas canvas) {
        canvas.picture(this);
    }
}
