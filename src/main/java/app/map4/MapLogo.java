/*
 * Draws a logo panel made of a background fill, a centered icon, a caption and a version line.
 * When the device reports flag 128, it also owns a MapLogoAnimation that replaces the static panel
 * with a scaled image once the logo is shown and not busy. Two-finger input flows through onPress,
 * which records the starting squared distance, then onDrag, which rescales live, then onRelease,
 * which snaps to the nearest step and animates there. zoomTo and zoomToSteps start the animation.
 * postAction holds one action until the animation's reset hands it back, or otherwise delays it.
 */
package app.map4;

import app.core.ExecutorId;
import app.core.MathUtil;
import app.core.ShadowCanvas;
import app.core.TaskExecutor;
import app.core2.IconLoader;
import app.ui.Painter;
import app.ui3.AnimatedLayer;
import app.ui3.AppController;
import app.ui3.InputTarget;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceInfo;

/* Logo widget drawn on the map view; optionally runs a scale animation of a map image
   during zoom transitions. */
public class MapLogo implements InputTarget {
    /**
     * Set by setImage. It is true when the caption is narrower, in font face C, than the larger of
     * viewHeight and 200, and it selects the C font faces over the A faces.
     */
    private boolean smallFont = true;

    /**
     * Squared distance between the two points at the last drag that was applied; isMoved measures
     * change against it.
     */
    private int lastDistance;

    public MapLogoAnimation animation;

    /**
     * Index into the animation's steps, chosen by onRender. The values -2 and -4 mark twice and
     * four times the first step.
     */
    public int snapIndex;

    /**
     * Base zoom factor. It starts zoomToSteps, and the pinch ratio in updateZoomByDistance is
     * multiplied by it.
     */
    public float scale = 1.0F;

    private Image image;

    private String text;
    private String imageName;
    private String defaultImage;

    /**
     * Fill colour for the static panel. Zero also suppresses the version line.
     */
    private int backgroundColor = 16777215;

    private int alpha = 1;

    private int width;
    private int height;

    /**
     * handleCommand paints the animation only while shown is true, busy is false and an animation
     * exists.
     */
    public boolean shown;
    private boolean busy;

    /**
     * Holds at most one action; a later postAction replaces an earlier one. reset returns it and
     * clears it, so it is handed out once.
     */
    private Runnable pendingActions;

    private boolean enabled;


    public MapLogo(String imageName, String text, int width, int height) {
        // setImage checks the old caption, which is still null here, so the default icon is loaded
        // at construction.
        this.defaultImage = imageName == null ? "map.svg" : imageName;
        setImage(null, text, 16777215);
        handleTap(width, height);
    }

    @Override
    public void handleTap(int width, int height) {
        this.height = height;
        this.width = width;
        // Without this flag no animation exists. Every animation method then does nothing, and
        // handleCommand always draws the static panel.
        if (DeviceInfo.getInstance().hasFlag(128))
            this.animation = new MapLogoAnimation(this, null);
    }

    @Override
    public boolean handlePointer(int a, int b) { return false; }

    @Override
    public synchronized boolean handleCommand(Graphics g) {
        // The static path returns true. The animation path paints the layer and returns false.
        if (!shown || busy || animation == null) {
            int centerX = width / 2;
            int centerY = height / 2;
            int bottomY = centerY + 16;
            Font oldFont = g.getFont();
            g.setColor(backgroundColor);
            g.fillRect(0.0F, 0.0F, width, height);
            if (image != null) {
                g.drawImage(image, centerX, centerY, 3);
                // Text goes 16 pixels below the image's lower edge, e.g. centerY 100 with
                // image.getHeight() 40 puts text at 136; with no image it sits at centerY + 16.
                bottomY = centerY + image.getHeight() / 2 + 16;
            }
            if (text != null) {
                if (smallFont) {
                    g.setFont(AppController.fontSmallFaceC);
                } else {
                    g.setFont(AppController.fontSmallFaceA);
                }
                g.setColor(25802);
                g.drawString(text, centerX, bottomY, 17);
            }
            // The version line sits below the caption by the medium font height plus 4. For
            // example, a bottomY of 136 and a font height of 20 draw it at 160. It is also spaced
            // this way when there is no caption.
            if (backgroundColor != 0) {
                int h;
                if (smallFont) {
                    Font f = AppController.fontMediumFaceC;
                    g.setFont(f);
                    h = f.getHeight();
                } else {
                    Font f = AppController.fontMediumFaceA;
                    g.setFont(f);
                    h = f.getHeight();
                }
                bottomY += h + 4;
                if (AppContext.gpsAvailable) {
                    g.drawString(StringTable.fullVersion, centerX, bottomY, 17);
                } else {
                    g.drawString(StringTable.standardVersion, centerX, bottomY, 17);
                }
            }
            // Restores the caller's font so the panel leaves the Graphics font as it was.
            g.setFont(oldFont);
        } else {
            animation.paint(g);
            return false;
        }
        return true;
    }


    public boolean isMoved(int x1, int y1, int x2, int y2) {
        // Works on squared distances with a threshold of 100. For example, a last value of 400 (20
        // px apart) and a new value of 484 (22 px) differ by 84, so it is not moved; 529 (23 px)
        // differs by 129, so it is moved.
        int distance = MathUtil.distanceSquared(x1, y1, x2, y2) - lastDistance;
        return (distance > 100 || distance < -100);
    }

    @Override
    public boolean isEnabled(){ return enabled;}

    public boolean hasAnimation() { return (animation != null); }

    public void createBuffer() {
        // The frame buffer is created lazily at the logo size, only when no frame exists yet.
        if (animation != null && animation.frame == null)
            animation.frame = ShadowCanvas.createImage(width, height, false);
    }

    public final void onDrag(int a, int b, int c, int d) {
        if (animation != null && isMoved(a, b, c, d)) {
            animation.updateZoomByDistance(a, b, c, d);
            // The new distance becomes the baseline, so the next check is relative to this drag
            // and not to the press.
            this.lastDistance = MathUtil.distanceSquared(a, b, c, d);
        }
    }

    public final void onPress(int i, int j, int k, int l) {
        if (animation != null)
            animation.onFrame(i, j, k, l);
    }

    @Override
    public boolean handleDrag(int a, int b) { return false; }

    public final void onRelease(int i, int j, int k, int l) {
        if (animation != null)
            animation.onRender(i, j, k, l);
    }

    /**
     * Marking the logo shown and not busy switches handleCommand to the animation. With no
     * animation, nothing changes.
     */
    public synchronized void zoomTo(Image img, float startScale, float endScale) {
        if (animation != null) {
            shown = true;
            busy = false;
            animation.startZoom(img, startScale, endScale);
            runAnimation(animation);
        }
    }

    public synchronized void zoomToSteps(Image img, float[] scaleSteps) {
        if (animation != null) {
            shown = true;
            busy = false;
            animation.startZoomSteps(img, scaleSteps);
            runAnimation(animation);
        }
    }

    public void runAnimation(AnimatedLayer anim) { throw null; }

    /**
     * While shown, the action waits for the animation's reset. Otherwise it runs on the default
     * executor after 700 ms.
     */
    public void postAction(Runnable action) {
        if (shown) {
            pendingActions = action;
        } else {
            TaskExecutor.runOnDelayed(action, ExecutorId.DEFAULT, 700);
        }
    }

    @Override
    public synchronized void setEnabled(boolean enable) {
        enabled = enable;
        boolean navigation = AppController.navigationEnabled;
        // Without navigation, enabling loads the named or default icon and disabling drops it.
        // With navigation, an icon is loaded only if none is cached, with the other loader flag,
        // and it is never dropped.
        if (!navigation) {
            if (enable) {
                if (imageName == null) {
                    image = IconLoader.loadIconWith(defaultImage, false);
                } else {
                    image = IconLoader.loadIconWith(imageName, false);
                }
            } else {
                image = null;
            }
        } else if (navigation && image == null) {
            if (imageName == null) {
                image = IconLoader.loadIconWith(defaultImage, true);
            } else {
                image = IconLoader.loadIconWith(imageName, true);
            }

        }
    }

    public void setShown(boolean show) {
        if (animation != null)
            animation.image = null;
        this.shown = show;
        // Visibility also drives setEnabled, so hiding drops the icon unless navigation is on.
        setEnabled(show);
    }

    @Override
    public String toString() { return "Logo"; }

    public void setImages(String imageName, String text) {
        setImage(imageName, text, 16777215);
    }

    public synchronized void setImage(String imageName, String text, int bgColor) {
        // A cached icon survives only when the same non-null name is passed again. The default
        // icon loads only when the name is null and no caption was set before this call.
        if (imageName == null || !imageName.equals(this.imageName))
            this.image = null;
        if (image == null && imageName == null && this.text == null)
            this.image = IconLoader.loadIconWith(defaultImage, true);
        this.backgroundColor = bgColor;
        this.imageName = imageName;
        this.text = text;
        if (text != null) {
            // For example, a viewHeight of 160 is raised to 200. A caption 180 px wide in face C
            // then gives smallFont true, and one 240 px wide gives false.
            int i = MapView3.viewHeight;
            if (i <= 200)
                i = 200;
            smallFont = (i > AppController.fontSmallFaceC.stringWidth(text));
        }
    }

    public void setBusy(boolean busy) { this.busy = busy; }

    public void setAlpha(int a) {
        this.alpha = a;
    }

    /**
     * Layer that draws the frame image scaled about the logo center. startZoom animates in five
     * equal steps. startZoomSteps holds a list of scale steps that pinch input snaps to.
     */
    public static class MapLogoAnimation
            extends AnimatedLayer {
        private boolean zoomIn;

        private boolean pendingZoom;

        /**
         * One fifth of the zoom distance; paint applies it at most five times.
         */
        private float stepSize;

        private float[] scaleSteps;

        public Image frame;

        private Image startImage;

        private int stepCounter;

        private MapLogo logo;

        /**
         * During a pinch this holds the starting squared finger distance, not a zoom factor. After
         * snapping it holds the chosen step.
         */
        private float targetZoom;

        /**
         * The factor paint uses to size the frame.
         */
        private float currentZoom;

        public MapLogoAnimation(MapLogo logo, Image image) {
            super(0, 0, logo.width, logo.height, 70, 5, 1, true);
            this.active = false;
            this.startImage = image;
            this.logo = logo;
            this.ready = true;
        }


        @Override
        public final void onFrame(int a, int b, int c, int d) {
            this.pendingZoom = true;
            int dx = a - c;
            int dy = b - d;
            // For example, points 100 px apart store 10000 as the baseline for
            // updateZoomByDistance.
            this.targetZoom = (dx * dx + dy * dy);
            this.currentZoom = this.logo.scale;
            this.zoomIn = false;
        }

        @Override
        public final void onRender(int a, int b, int c, int d) {
            // Snapping needs a canvas, a press recorded by onFrame, a step list and an in-range
            // snapIndex.
            if (canvas != null && pendingZoom &&
                    scaleSteps != null && this.logo.snapIndex < this.scaleSteps.length && this.logo.snapIndex >= 0) {
                // The current step times the live zoom; the second search below maps it to the
                // next snapIndex.
                float targetScale = scaleSteps[this.logo.snapIndex] * this.currentZoom;
                float minDistance = 1000.0F;
                int nearestIndex = 0;
                float nearestDist = 1000.0F;
                int i;
                // Finds the step nearest to currentZoom. A nearest last step more than 1 away is
                // replaced by the one before it. For example, with steps {1,2,4} and a zoom of 6,
                // index 2 falls back to index 1, giving a target of 2.
                for (i = 0; i < scaleSteps.length; i++) {
                    float diff = Math.abs(scaleSteps[i] - this.currentZoom);
                    if (diff < nearestDist) {
                        nearestDist = diff;
                        nearestIndex = i;
                    }
                }
                this.targetZoom = scaleSteps[nearestIndex];
                if (nearestIndex == scaleSteps.length - 1 && nearestDist > 1.0F && nearestIndex > 0) {
                    nearestIndex--;
                    this.targetZoom = scaleSteps[nearestIndex];
                }
                // At the first step, twice and four times that step also compete. For example,
                // with steps {1,3,5} and a zoom of 1.8, step 1 wins the search (0.8 away), but 2
                // is only 0.2 away, so the target becomes 2.
                if (nearestIndex == 0) {
                    float diff = Math.abs(this.scaleSteps[0] * 2.0F - this.currentZoom);
                    if (diff < nearestDist) {
                        this.targetZoom = this.scaleSteps[0] * 2.0F;
                        nearestDist = diff;
                    }
                    diff = Math.abs(this.scaleSteps[0] * 4.0F - this.currentZoom);
                    if (diff < nearestDist)
                        this.targetZoom = this.scaleSteps[0] * 4.0F;
                }
                // Repeats the same rules on targetScale but stores an index, with -2 and -4
                // standing for the doubled and quadrupled first step.
                for (i = 0; i < scaleSteps.length; i++) {
                    float diff = Math.abs(scaleSteps[i] - targetScale);
                    if (diff < minDistance) {
                        minDistance = diff;
                        nearestIndex = i;
                    }
                }
                if (nearestIndex == scaleSteps.length - 1 && minDistance > 1.0F && nearestIndex > 0)
                    nearestIndex--;
                if (nearestIndex == 0) {
                    float diff = Math.abs(scaleSteps[0] * 2.0F - targetScale);
                    if (diff < minDistance) {
                        nearestIndex = -2;
                        minDistance = diff;
                    }
                    diff = Math.abs(scaleSteps[0] * 4.0F - targetScale);
                    if (diff < minDistance)
                        nearestIndex = -4;
                }
                this.logo.snapIndex = nearestIndex;
                // Animates from the live zoom to the snapped target, then hands the layer to the
                // canvas.
                startZoom(null, currentZoom, targetZoom);
                this.canvas.setAnimation(this);
                run();
            }
            // Cleared in every case, so a release without a preceding press does nothing.
            this.pendingZoom = false;
        }

        public final void updateZoomByDistance(int px, int py, int a, int b) {
            int dx = px - a;
            int dy = py - b;
            float ratio = (float) (dx * dx + dy * dy) / this.targetZoom;
            // The zoom is 0.3 plus 0.7 times the squared-distance ratio, times the logo scale. For
            // example, a baseline of 10000 and 40000 now gives a ratio of 4 and a zoom of 3.1;
            // unchanged fingers give 1.0.
            this.currentZoom = 0.3F + ratio * 0.7F;
            this.currentZoom *= this.logo.scale;
            run();
        }

        @Override
        public void paint(Graphics g) {
            if (startImage == null) {
                g.setColor(-2236963);
                g.fillRect(0.0F, 0.0F, logo.width, logo.height);
                g.setColor(-5197648);
                // Grid spacing is the longer side divided by 25. For example, 480x320 gives 19 px,
                // and lines stop within half a spacing of the far edge.
                int spacing = ((logo.height > logo.width) ? logo.height : logo.width) / 25;
                int offset = spacing / 2;
                for (int y = 0, limit = logo.height - offset; y < limit; y += spacing) {
                    g.drawLine(0, y, logo.width, y);
                }
                for (int x = 0, limit = logo.width - offset; x < limit; x += spacing) {
                    g.drawLine(x, 0, x, logo.height);
                }
            } else {
                g.drawImage(startImage, 0, 0, 20);
            }
            // Outside mode 3, the first five paints each move currentZoom one step. For example,
            // going from 1 to 2 passes 1.2, 1.4 and so on to 2.0.
            if (3 != mode) {
                if (stepCounter++ < 5)
                    currentZoom = this.zoomIn ? (this.currentZoom + this.stepSize) : (this.currentZoom - this.stepSize);
            }
            if (frame != null && currentZoom != 0.0F) {
                int newWidth = (int) (this.logo.width * this.currentZoom);
                int newHeight = (int) (this.logo.height * this.currentZoom);
                // Centers the scaled frame. For example, a width of 240 at zoom 0.5 gives a new
                // width of 120 drawn at x = 60.
                int x = (this.logo.width - newWidth) / 2;
                int y = (this.logo.height - newHeight) / 2;
                drawScaledImage(g, frame, x, y, x + newWidth, y + newHeight, this.logo.alpha);
            }
        }

        public void drawScaledImage(Graphics g, Image img, int x1, int y1, int x2, int y2, int alpha) {
            // Draws only on a Painter; any other Graphics gets nothing.
            if (g instanceof Painter) {
                if (alpha > 1)
                    g.setDepth(alpha);
                g.paintWidget(img, x1, y1, x2, y2, false);
            }
        }

        public void startZoomSteps(Image bmpImage, float[] steps) {
            super.setMode(10000, 3);
            this.frame = bmpImage;
            this.stepCounter = 0;
            // In step mode paint leaves currentZoom alone, and the pinch callbacks drive it from
            // the logo scale.
            this.currentZoom = this.targetZoom = this.logo.scale;
            this.scaleSteps = steps;
        }

        public void startZoom(Image bmpImage, float fromZoom, float toZoom) {
            super.setMode(5, 1);
            if (bmpImage != null)
                this.frame = bmpImage;
            this.currentZoom = fromZoom;
            this.targetZoom = toZoom;
            this.zoomIn = toZoom > fromZoom;
            // For example, going from 2 to 1 gives zoomIn false and a stepSize of 0.2.
            this.stepSize = this.zoomIn ? ((toZoom - fromZoom) / 5.0F) : ((fromZoom - toZoom) / 5.0F);
            this.stepCounter = 0;
        }

        @Override
        public Graphics createBuffer() { return null; }

        @Override
        public Graphics createBufferSized(int width, int height) { return null; }

        @Override
        public Runnable reset() {
            // Stops the layer and disables the logo. The pending action is returned once and
            // cleared.
            this.frameCount = 0;
            this.alive = false;
            this.logo.enabled = false;
            Runnable action = this.logo.pendingActions;
            this.logo.pendingActions = null;
            return action;
        }
    }
}
