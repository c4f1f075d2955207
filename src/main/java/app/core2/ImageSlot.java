package app.core2;

import javax.microedition.lcdui.g0_2;

/**
 * Holds one lazily set image, null until assigned.
 */
public class ImageSlot {
    g0_2 image;
}
