package app.core;

/**
 * Specification of an image size: target dimensions, the box mode used when fitting, and an optional scale, title,
 * tag and offset. The {@code with*} methods return a modified copy and leave the original unchanged.
 **/
public class ImageSpec {
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Classes
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /** How an image is fitted into the target size. **/
    public enum BoxMode {
        Box,
        NoBox,
        NoBoxCenter,
        NoBoxScaleFill
    }

    /** Size that is either fixed or a percentage of a given width. **/
    public static class Scale {
        private boolean percent;
        private int value;
        private boolean flagged;

        /**
         * @param flagged
         *   {@link ImageSpec#dropScaleIfFlagged} removes flagged scales,
         *   {@link ImageSpec#dropScaleUnlessFlagged} removes scales that are not flagged.
         */
        public Scale(boolean flagged, boolean percent, int value) {
            this.percent = percent;
            this.value = value;
            this.flagged = flagged;
        }

        public Scale(boolean percent, int value) {
            this(false, percent, value);
        }

        public int apply(int width) {
            // Multiplication comes before division so small percentages are not lost to integer
            // truncation: width 250 at 30% gives 7500 / 100 = 75.
            return percent ? width * value / 100 : value;
        }

        @Override

        public String toString() {
            return TextUtils2.join(new Object[] { percent, value, flagged });
        }
    }

    /** Pixel offset applied when positioning an image within its target area. **/
    public static class Offset {
        private int x;
        private int y;

        public Offset(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        @Override

        public String toString() {
            return TextUtils2.join(new Object[] { x, y });
        }
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public BoxMode boxMode;
    /** Target width in pixels. **/
    public int width;
    /** Target height in pixels. **/
    public int height;
    /** Optional scale (fixed or a percentage of the width). **/
    private Scale scale;
    /** Optional title. **/
    private String title;
    /** Optional tag. **/
    private String tag;
    /** Offset set by {@link #halved()}. **/
    private Offset offset;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public ImageSpec(int width, int height, BoxMode boxMode) {
        this(width, height, boxMode, null);
    }

    /**
     * Odd width and height values are rounded up to the next even value.
     **/
    public ImageSpec(int width, int height, BoxMode boxMode, ImageSpec.Scale scale) {
        // Adding width % 2 rounds odd values up: 101 becomes 102, 100 stays 100. A negative odd
        // width gives -1 for the remainder, so -101 becomes -102.
        this.width = width + width % 2;
        this.height = height + height % 2;
        this.boxMode = boxMode;
        this.scale = scale;
    }

    /** Returns the effective pixel width after applying the scale, or 0 if no scale is set. **/
    public int scaledWidth() {
        // Zero means there is no scale; a percent scale of 0 also yields 0 and looks the same to
        // callers.
        return scale != null ? scale.apply(width) : 0;
    }

    public Offset getOffset() {
        return this.offset;
    }

    public String getTag() {
        return this.tag;
    }

    /**
     * Returns a new spec with half the width and height, box mode {@link BoxMode#NoBox}, no scale and a vertical offset
     * of half the original height.
     */
    public ImageSpec halved() {
        // The halved size passes through the constructor and gets rounded up to even: a height of
        // 102 gives 51, which becomes 52. The offset still uses the unrounded 51.
        ImageSpec spec = new ImageSpec(width / 2, height / 2, BoxMode.NoBox, null);
        spec.offset = new Offset(0, height / 2);
        return spec;
    }

    /**
     * Returns a copy of {@code spec} without its scale if that scale is flagged. Returns null when {@code spec} is
     * null.
     */
    public static ImageSpec dropScaleIfFlagged(ImageSpec spec) {
        if (spec == null)
            return spec;

        // The copy is built before checking the scale, so the result is always a new object even
        // when nothing is dropped.
        ImageSpec newSpec = spec.copy();
        Scale scale = spec.scale;
        if (scale != null && scale.flagged) {
            newSpec.scale = null;
        }

        return newSpec;
    }

    /** Inverse of {@code dropScaleIfFlagged}: strips the scale unless it is flagged. **/
    public static ImageSpec dropScaleUnlessFlagged(ImageSpec spec) {
        if (spec == null)
            return spec;

        ImageSpec newSpec = spec.copy();
        Scale scale = spec.scale;
        if (scale != null && !scale.flagged) {
            newSpec.scale = null;
        }

        return newSpec;
    }

    public String getTitle() {
        return title;
    }

    @Override

    public String toString() {
        return TextUtils2.join(new Object[] { width, height, boxMode, title, scale, title, tag });
    }

    /** Returns a shallow copy of this spec without the offset. Used by all {@code with*} methods. **/
    private ImageSpec copy() {

        // The copy shares the same Scale instance as the original, and the offset is never copied.
        ImageSpec spec = new ImageSpec(width, height, boxMode, scale);
        spec.tag = this.tag;
        spec.title = this.title;
        return spec;
    }

    /** Returns a copy of this spec with the supplied scale replacing any existing scale. **/
    public ImageSpec withScale(Scale scale2) {
        ImageSpec copy = copy();
        copy.scale = scale2;
        return copy;
    }

    public ImageSpec withTag(String tag) {
        ImageSpec copy = copy();
        copy.tag = tag;
        return copy;
    }

    public ImageSpec withSize(int width, int height) {
        ImageSpec copy = copy();
        // Width and height are set directly here and skip the constructor's even rounding, so
        // withSize(101, 51) keeps both odd.
        copy.width = width;
        copy.height = height;
        return copy;
    }

    public ImageSpec withTitle(String title) {
        ImageSpec copy = copy();

        copy.title = title;
        return copy;
    }
}
