/*
 * Base for map layers attached to the LayerCanvas that AppController holds as its current screen
 * at construction time. Width, height and scale are read from that root. Every area and point test
 * except isPointInside answers with consumesInput, so a subclass changes them together by
 * overriding one method. Drawing and visibility go through surface, which starts as the root and
 * can be swapped for a popup by attachPopup or setDisplayable. cancel and finish detach the layer
 * and call release, which stops the surface only when it is not active.
 */
package app.ui3;

import app.overlay2.MapSurface;
import app.overlay2.ScreenSurface;
import app.ui.Layer2;

import javax.microedition.lcdui.Graphics;

import render.SurfacePainter;

public abstract class BaseCanvasLayer implements MapSurface {
    /**
     * White, used only when fillBackground is set.
     */
    public int backgroundColor = 0xffffff;
    public boolean fillBackground;
    protected LayerCanvas root;
    protected ScreenSurface surface;
    private ScreenSurface overlay;
    private int offset;

    /**
     * root and surface start as the same object; setDisplayable later changes only surface.
     */
    protected BaseCanvasLayer() {
        root = AppController.getInstance().currentScreen;
        surface = root;
    }

    @Override
    public void reset() {
    }

    public LayerCanvas getRootLayer() {
        return root;
    }

    public final int getRootValue(int i) {
        return root.getGameAction(i);
    }

    protected LayerCanvas getRoot() {
        return root;
    }

    public boolean isDisplayed() {
        return surface.isActive2();
    }

    @Override
    public void paintOverlay(Graphics graphics) {
        // The background is filled only while a popup overlay is attached, since getUserData
        // returns that overlay.
        if (getUserData() != null) {
            paintBackground(graphics);
        }
    }

    public boolean isScreenShown() {
        return surface.isShown();
    }

    public boolean isActiveLayer() {
        return root.isActiveCanvas() && root.containsLayer(this);
    }

    @Override
    public boolean isAreaVisible(int i, int i2, int i3, int i4) {
        // Returns false by default, so the layer claims no area until a subclass overrides
        // consumesInput.
        return consumesInput();
    }

    public void paintBackground(Graphics graphics) {
        if (fillBackground) {
            graphics.setColor(backgroundColor);
            graphics.fillRect(0f, 0f, getWidth(), getHeight());
        }
    }

    public boolean consumesInput() {
        return false;
    }

    public float getScaleX() {
        return root.getWeight();
    }

    @Override
    public boolean isAreaClear(int i, int i2, int i3, int i4) {
        return consumesInput();
    }

    @Override
    public boolean hasPendingTrack() {
        return consumesInput();
    }

    @Override
    public boolean isPointInside(int i, int i2) {
        return false;
    }

    @Override
    public void setZoomLevel(int i) {
        // Only stores the value for getOffset; no zoom is applied.
        offset = i;
    }

    public float getScaleY() {
        return root.getOffset();
    }

    /**
     * The popup overlay is checked first when it is a Layer2. The surface counts only when it is a
     * Layer2 that is not the root LayerCanvas. Otherwise the layer is inactive.
     */
    @Override
    public boolean isActive() {
        if (overlay != null && overlay instanceof Layer2) {
            return ((Layer2) overlay).isActive();
        } else if (surface != null && !(surface instanceof LayerCanvas) && surface instanceof Layer2) {
            return ((Layer2) surface).isActive();
        } else {
            return false;
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean isAreaOverlapping(int i, int i2, int i3, int i4) {
        return consumesInput();
    }

    public void detach() {
        root.removeLayer(this);
    }

    @Override
    public void commit() {
    }

    /**
     * The popup is kept only if it reports locked. It then becomes both overlay and surface;
     * otherwise surface stays unchanged.
     */
    protected void attachPopup() {
        SurfacePainter popup = new SurfacePainter(this);
        if (popup.isLocked()) {
            overlay = popup;
            setDisplayable(popup);
        }
    }

    public void requestRedraw() {
        if (!surface.isActive2()) {
            surface.onShow();
        }
    }

    public void setAnimation(Object event) {
        if (surface != null)
            surface.attachAnimation(event, this);
    }

    @Override
    public void release() {
        // The surface is stopped only when it is not active.
        if (!surface.isActive2())
            surface.stop();
    }

    @Override
    public Object getUserData() {
        return overlay;
    }

    @Override
    public boolean isPointOver(int i, int i2) {
        return consumesInput();
    }

    public void setRoot(LayerCanvas canvas) {
        root = canvas;
    }

    @Override
    public boolean canZoom(int i) {
        return false;
    }

    public void setDisplayable(ScreenSurface screenSurface) {
        surface = screenSurface;
    }

    public void cancelFling() {
        if (surface != null) {
            surface.dismiss();
        }
    }

    @Override
    public int getHeight() {
        return root.screenHeight2;
    }

    @Override
    public int getLayerZPosition() {
        // Fixed z-position for every layer of this type.
        return 2;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public int getWidth() {
        return root.screenWidth2;
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public void invalidate() {
    }

    @Override
    public boolean isPointOnTrack(int i, int i2) {
        return consumesInput();
    }

    /**
     * Acts only while the root holds this layer, so a repeated cancel neither removes nor releases
     * again.
     */
    @Override
    public void cancel() {
        if (root.containsLayer(this)) {
            root.removeLayer(this);
            release();
        }
    }

    @Override
    public boolean isPointNear(int i, int i2) {
        return consumesInput();
    }

    /**
     * Switches the display to the controller's current screen before releasing the surface.
     */
    @Override
    public void finish() {
        removeFromRoot();
        AppController.getPlatform().setCurrent(AppController.getInstance().currentScreen);
        release();
    }

    @Override
    public String toString() {
        return "CanvasLayer";
    }

    @Override
    public boolean isLevelSupported(int i) {
        return false;
    }

    public void removeFromRoot() {
        root.addLayer(this);
    }
}
