/*
 * Draws a subclass-rendered picture either directly or from cached images. When caching is
 * allowed, the first draw renders a normal image and, if requested, a highlighted one at that
 * draw's size. Later draws blit the cached images until clearCache or an error drops them.
 */
package app.ui3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class CachedImage {

    /**
     * Static and shared by every instance; while false, each draw renders straight into the given
     * Graphics.
     */
    private static boolean cachingAllowed;
    private boolean hasHighlight;
    private Image normalImage;
    private Image highlightImage;

    public CachedImage(boolean hasHighlight) {
        this.hasHighlight = hasHighlight;
    }

    protected abstract void renderImage(int x, int y, boolean highlight, Graphics graphics);

    public void draw(boolean highlight, Graphics graphics, int x, int y, int width, int height) {
        try {
            if (!cachingAllowed) {
                renderImage(x, y, highlight, graphics);
            } else {
                Image normalImage = this.normalImage;
                Image buttonImage = this.highlightImage;

                // The cache is filled once, at the first draw's size; later draws with other sizes
                // reuse those images until clearCache.
                if (normalImage == null) {
                    normalImage = Image.createImage(width, height);
                    renderImage(0, 0, false, normalImage.getGraphics());

                    if (hasHighlight) {
                        buttonImage = Image.createImage(width, height);
                        renderImage(0, 0, true, buttonImage.getGraphics());
                    }
                    this.normalImage = normalImage;
                    this.highlightImage = buttonImage;
                }

                // Without a highlight image, highlighted draws fall back to the normal one. Anchor
                // 20 is TOP|LEFT.
                if (highlight && buttonImage != null) {
                    graphics.drawImage(buttonImage, x, y, 20);
                } else {
                    graphics.drawImage(normalImage, x, y, 20);
                }
            }
        } catch (Exception e) {
            this.normalImage = null;
            this.highlightImage = null;
        }
    }

    public void clearCache() {
        this.normalImage = null;
        this.highlightImage = null;
    }
}
