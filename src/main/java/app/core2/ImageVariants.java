/*
 * Groups four image slots under one name and picks one from two flags: both set gives bothSlot,
 * right alone gives rightSlot, left alone gives leftSlot and neither gives defaultSlot. Every slot
 * exists from construction.
 */
package app.core2;

public class ImageVariants {
    public String name;
    public ImageSlot defaultSlot = new ImageSlot();
    public ImageSlot leftSlot = new ImageSlot();
    public ImageSlot rightSlot = new ImageSlot();
    public ImageSlot bothSlot = new ImageSlot();

    public ImageVariants(String name) {
        this.name = name;
    }

    public ImageSlot selectSlot(boolean left, boolean right) {
        if (left && right) {
            return this.bothSlot;
        }
        if (right) {
            return this.rightSlot;
        }
        if (left) {
            return this.leftSlot;
        }

        return this.defaultSlot;
    }
}
