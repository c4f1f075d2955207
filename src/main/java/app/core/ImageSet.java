package app.core;

/**
 * Set of {@link ImageSpec} sizes, built by {@link #create}.
 **/
public class ImageSet {
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public ImageSpec boxTiny;
    public ImageSpec boxIcon;
    public ImageSpec boxTall;
    public ImageSpec boxMedium;
    public ImageSpec boxSmall;
    public ImageSpec boxWide;
    /** 70% of {@link #centeredBox}, centered without a box. **/
    public ImageSpec centeredSmall;
    public ImageSpec centeredBox;
    public ImageSpec plainWide;
    public ImageSpec plainSquare;
    public ImageSpec plainSmall;
    public ImageSpec plainLarge;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private ImageSet() {
    }

    /**
     * Constructs and populates all sizing fields. Only the plain specs are multiplied by {@code hdScale}.
     *
     * @param boxIcon      size of {@link #boxIcon}, width of {@link #boxWide} and {@link #boxTall}
     * @param boxTall      size of {@link #boxSmall}, {@link #boxMedium} and the centered specs
     * @param boxTiny      height of {@link #boxWide}
     * @param bigScale     size of {@link #boxTiny}
     * @param smallScale   base size of the plain specs
     * @param hdScale      multiplier applied to {@code smallScale}
     */
    public static ImageSet create(int boxIcon, int boxTall, int boxTiny, int bigScale, int smallScale, double hdScale) {
        ImageSet spec = new ImageSet();

        ImageSpec.BoxMode mode = ImageSpec.BoxMode.Box;

        spec.boxIcon = new ImageSpec(boxIcon, boxIcon, mode);
        spec.boxSmall = new ImageSpec(boxTall, boxTall, mode);
        spec.centeredBox = new ImageSpec(boxTall, boxTall, ImageSpec.BoxMode.NoBoxCenter);
        // A boxTall of 100 gives (int)70.0 = 70; results that come out odd are rounded up to even
        // by ImageSpec.
        spec.centeredSmall = new ImageSpec((int)(boxTall * 0.7), (int)(boxTall * 0.7), ImageSpec.BoxMode.NoBoxCenter);
        spec.boxWide = new ImageSpec(boxIcon, boxTiny, mode);
        spec.boxTiny = new ImageSpec(bigScale, bigScale, mode);
        spec.boxMedium = new ImageSpec(boxTall, boxTall, mode);

        // Only the plain specs are scaled by hdScale
        int imageSizeScale = (int)(smallScale * hdScale);
        int imageSizeScale2 = (int)(imageSizeScale * 0.62);
        spec.plainWide = new ImageSpec(imageSizeScale2, imageSizeScale, ImageSpec.BoxMode.NoBox);
        spec.plainSquare = new ImageSpec(imageSizeScale, imageSizeScale, ImageSpec.BoxMode.NoBox);
        // This uses the unrounded 93: (int)(93 * 0.6) = 55, which is stored as 56.
        spec.plainSmall = new ImageSpec((int)(imageSizeScale2 * 0.6), (int)(imageSizeScale2 * 0.6), ImageSpec.BoxMode.NoBox);
        spec.plainLarge = new ImageSpec(imageSizeScale * 2, imageSizeScale * 2, ImageSpec.BoxMode.NoBox);
        // boxIcon 60 gives 60 / 1.5 = 40; the float division is truncated by the cast.
        spec.boxTall = new ImageSpec(boxIcon, (int)(boxIcon / 1.5f), mode);
        return spec;
    }
}
