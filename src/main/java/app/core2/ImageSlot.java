/*
 * Holds one Image in a package-private field, so only this package can set or read it.
 */
package app.core2;

import javax.microedition.lcdui.Image;

public class ImageSlot {
    Image image;
}
