package app.ui3;

import javax.microedition.lcdui.c0_2;
import javax.microedition.lcdui.g0_2;

public abstract class CachedImage {

    private static boolean cachingAllowed;
    private boolean hasHighlight;
    private g0_2 normalImage;
    private g0_2 highlightImage;

    public CachedImage(boolean hasHighlight) {
        this.hasHighlight = hasHighlight;
    }

    protected abstract void renderImage(int x, int y, boolean highlight, c0_2 graphics);

    public void draw(boolean highlight, c0_2 graphics, int x, int y, int width, int height) {
        try {
            // With caching off, the image is drawn straight onto the target on every call. This is
            // a static switch for all instances.
            if (!cachingAllowed) {
                renderImage(x, y, highlight, graphics);
            } else {
                g0_2 normalImage = this.normalImage;
                g0_2 buttonImage = this.highlightImage;

                // Both images are rendered once at the size of the first call; later width and
                // height values are ignored until clearCache.
                if (normalImage == null) {
                    normalImage = g0_2.d(width, height);
                    renderImage(0, 0, false, normalImage.u());

                    if (hasHighlight) {
                        buttonImage = g0_2.d(width, height);
                        renderImage(0, 0, true, buttonImage.u());
                    }
                    this.normalImage = normalImage;
                    this.highlightImage = buttonImage;
                }

                // Without a highlight image, a highlighted draw falls back to the normal image.
                if (highlight && buttonImage != null) {
                    graphics.u(buttonImage, x, y, 20);
                } else {
                    graphics.u(normalImage, x, y, 20);
                }
            }
        } catch (Exception e) {
            // Any failure drops both cached images so the next draw tries to render them again.
            this.normalImage = null;
            this.highlightImage = null;
        }
    }

    public void clearCache() {
        this.normalImage = null;
        this.highlightImage = null;
    }
}
