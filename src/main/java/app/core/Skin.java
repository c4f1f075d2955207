package app.core;

/**
 * Sizes of the parts drawn around a panel's content: its header bar and the images of its
 * buttons.
 */
public class Skin {
    /** A bar across the panel. */
    public static class Bar {
        /** Height of the bar in pixels. */
        public final int size;

        public Bar(int size) {
            this.size = size;
        }
    }

    /** The header bar above the content, which holds the title and the close and menu buttons. */
    public final Bar header;
    /** Size of the image buttons drawn over the content. */
    public final ImageSpec buttonImage;

    public Skin(Bar header, ImageSpec buttonImage) {
        this.header = header;
        this.buttonImage = buttonImage;
    }
}
