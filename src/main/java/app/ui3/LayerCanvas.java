package app.ui3;

import app.core.AppLog;
import app.overlay2.MapSurface;
import app.overlay2.ScreenSurface;
import app.ui.Layer2;
import render.TouchTracker;
import settings.AppSettings;
import shared.onyx.lang.StringTable;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * A canvas that manages layered rendering, animations, pointer gestures and
 * touch zone dispatch.
 * Keeps a Z-ordered stack of layers that receive paint, pointer and key
 * events, and runs full-screen animations that may block the layer paint.
 */
public final class LayerCanvas extends Canvas implements CommandListener, Runnable, Layer2, ScreenSurface {

	/**
	 * The constructor registers itself as command listener, so i0 receives both commands added
	 * below.
	 */
	public LayerCanvas() {
		setFrameLayout(true);
		layers = new Vector<>();
		// getWidth()/getHeight() may return 0 before the canvas is sized —
		// fall back to the display dimensions.
		screenWidth2 = getWidth() > 0 ? getWidth() : AppController.getPlatform().getDisplayable().getScreenWidth(0);
		screenHeight2 = getHeight() > 0 ? getHeight() : AppController.getPlatform().getDisplayable().getScreenHeight(0);
		gestureDetector2 = new TouchTracker(this);
		// 3×3 touch zone grid for logical direction mapping.
		final int third = screenWidth2 / 3;
		final int thirdH = screenHeight2 / 3;
		leftZoneEnd = third;
		rightZoneStart = third * 2;
		topZoneEnd = thirdH;
		bottomZoneStart = thirdH * 2;
		setCommandListener(this);
		addCommand(selectCommand);
		addCommand(okCommand);
	}

	private static final Command selectCommand = AppController.cmdSelect;

	private static final Command okCommand = new Command(StringTable.ok, 4, 2);

	/** Layer below which layers are painted underneath the animation. */
	private MapSurface ownerLayer;

	/** Timestamp of the previous pointer press, used for double-tap detection. */
	private long lastPressTime;

	/** True when the current press was a double tap. */
	private boolean doubleTap;

	/** When true, the active animation blocks the normal layer paint pipeline. */
	protected boolean animationBlocking;

	/** Flag passed with the animation when it is set; cleared on dismiss. */
	protected boolean keepAnimation;

	/** When true, layers must be laid out again on the next paint pass. Set by Q1(). */
	protected boolean needsRelayout;

	/** True while a multi-pointer region gesture is in progress. */
	protected boolean dragging;

	/** The layer that accepted the last press, used for event forwarding. */
	private MapSurface pressedLayer;

	/** When true, the current gesture is no longer a tap, so no click is dispatched.
	 *  Set by {@link #updateTapState}. */
	private boolean tapCancelled;

	/** The animation currently running on this canvas, or {@code null}. */
	public AnimatedLayer activeAnimation;

	/** The animation last set through {@link #setActiveAnimation(AnimatedLayer, boolean)}. */
	private AnimatedLayer pendingAnimation;

	/** True until the first size change has been handled. */
	protected boolean firstLayout = true;

	/** X coordinate of the last pointer press. */
	public int pressX = -1;

	/** Y coordinate of the last pointer press. */
	public int pressY = -1;

	/** Timestamp (ms) of the last pointer press. */
	private long pressTime = -1L;

	/** Ordered stack of layers — index 0 = bottom, last = top. */
	private final Vector<MapSurface> layers;

	/** Cached screen width in pixels. */
	protected int screenWidth2;

	/** Cached screen height in pixels. */
	protected int screenHeight2;

	/** Gesture tracker fed with press, drag and release positions. */
	public TouchTracker gestureDetector2;

	// Touch zone boundaries — a third of the screen dimensions.
	private int leftZoneEnd;

	private int rightZoneStart;

	private int topZoneEnd;

	private int bottomZoneStart;

	/**
	 * Calls commit() on every layer.
	 */
	private void pauseLayers() {
		for (MapSurface layer : layers) {
			layer.commit();
		}
	}

	/**
	 * Calls refresh() on every layer.
	 */
	private void resumeLayers() {
		for (MapSurface layer : layers) {
			layer.refresh();
		}
	}

	/**
	 * Calls invalidate() on every layer.
	 */
	private void releaseLayers() {
		for (MapSurface layer : layers) {
			layer.invalidate();
		}
	}

	/**
	 * Paints the layers above the owner layer, from the bottom of the stack up.
	 *
	 * @param anim the animation
	 * @param g    the graphics context
	 */
	private void paintLayersBelow(AnimatedLayer anim, Graphics g) {
		// Finds ownerLayer in the stack and paints only the layers above it, bottom-up. If
		// ownerLayer is null or not in the stack, every BaseCanvasLayer is painted.
		int start = 0;
		for (int i = layers.size() - 1; i >= 0; i--) {
			Object o = layers.elementAt(i);
			if (o instanceof BaseCanvasLayer && o == ownerLayer) {
				start = i + 1;
				break;
			}
		}
		for (int i = start; i < layers.size(); i++) {
			Object o = layers.elementAt(i);
			if (o instanceof BaseCanvasLayer) {
				((BaseCanvasLayer) o).paintBackground(g);
			}
		}
	}

	/**
	 * Begins animating: paints the first frame and queues the animation
	 * on the UI thread.
	 *
	 * @param anim the animation to start
	 */
	private void beginAnimation(AnimatedLayer anim) {
		if (anim != null && anim.isRunning()) {
			anim.setSurface(this);
			// The first frame is painted into the animation's own graphics before activeAnimation
			// is set. setActiveAnimation has already cleared activeAnimation, so this paint call
			// paints layers without advancing the animation.
			final Graphics frameGraphics = anim.createFrame();
			if (frameGraphics != null) {
				paint(frameGraphics);
				anim.afterPaint(frameGraphics);
			}
			activeAnimation = anim;
			// The frame counter restarts on every start, including a restart of the same instance.
			anim.frameCount = 0;
			AppController.runOnUi(anim);
		}
	}

	/**
	 * Updates the current tap gesture state based on the latest pointer position.
	 * If the pointer has moved too far from the press position or the press
	 * lasted longer than 500 ms, the tap is cancelled.
	 *
	 * @param x the current pointer X coordinate
	 * @param y the current pointer Y coordinate
	 * @return true if the tap has been cancelled (should not dispatch a click)
	 */
	private boolean updateTapState(int x, int y) {
		// If already cancelled, propagate cancellation and exit early.
		if (tapCancelled) {
			// Cancellation is sticky until handlePointerPressed clears it on the next press.
			return true;
		}
		// Movement is checked per axis against the same limit, not as a diagonal distance. A move
		// of 8 px in both x and y stays a tap when the limit is 10.
		final int moveDeltaX = pressX - x;
		final int moveDeltaY = pressY - y;
		final int absMoveX = moveDeltaX < 0 ? moveDeltaX * -1 : moveDeltaX;
		final int absMoveY = moveDeltaY < 0 ? moveDeltaY * -1 : moveDeltaY;
		final int tapClickDuration = MIDlet.dpToPx(10);
		final boolean tapCanced = absMoveX > tapClickDuration || absMoveY > tapClickDuration;
		if (tapCanced) {
			// Cancel click if moved beyond scaled threshold.
			tapCancelled = true;
		} else {
			// Cancel click if held too long (> 500ms).
			final long pressDuration = System.currentTimeMillis() - pressTime;
			// With no press recorded, pressTime is -1, so the duration is huge and the tap is
			// cancelled.
			if (pressDuration > 500) {
				tapCancelled = true;
			}
		}
		return tapCancelled;
	}

	/**
	 * Recomputes the touch-zone boundaries from the current screen
	 * dimensions and resets every layer.
	 */
	public void relayoutLayers() {
		final int third = screenWidth2 / 3;
		final int thirdH = screenHeight2 / 3;
		leftZoneEnd = third;
		rightZoneStart = third * 2;
		topZoneEnd = thirdH;
		bottomZoneStart = thirdH * 2;
		// needsRelayout is cleared in finally even when a reset throws, so paint skips only that
		// frame and does not retry on every paint.
		try {
			for (int i = 0; i < layers.size(); i++) {
				MapSurface layer = layers.elementAt(i);
				layer.reset();
			}
		} catch (IllegalArgumentException e) {
			throw e;
		} finally {
			needsRelayout = false;
		}
	}

	/**
	 * Routes a key to the layers from the top down, or to the pending
	 * animation while one is blocking.
	 *
	 * @param keyCode the key code
	 */
	@Override
	protected void onGameAction(int keyCode) {
		try {
			Vector<MapSurface> vector;
			if ((!animationBlocking) && ((vector = layers) != null)) {
				// The first layer from the top whose canZoom returns true consumes the key. Lower
				// layers never see it.
				for (int i = vector.size(); --i >= 0;) {
					MapSurface layer = layers.elementAt(i);
					if (layer != null && layer.canZoom(keyCode)) {
						break;
					}

				}
			} else {
				AnimatedLayer animation = pendingAnimation;
				if (animation != null) {
					// The key is passed through C1 before it reaches the animation.
					animation.skipFrame(getGameAction(keyCode));
				}
			}
			// Maintain brightness after key event.
			final AppController instance = AppController.instance;
			// A brightness of -1 means no level is set, and then the backlight is left alone.
			if (instance != null && instance.backLight != null && instance.backLight.getBrightness() != -1) {
				AppController.instance.backLight.applyBrightness(2);
			}
		} catch (Throwable th) {
			AppLog.logErrorTrace("key err", th);
		}
	}

	/**
	 * Returns true if an animation is currently active on this canvas.
	 *
	 * @return true if an animation instance is running
	 */
	@Override
	public boolean isActive2() {
		return activeAnimation != null;
	}

	/**
	 * Paints the layers and advances the active animation.
	 *
	 * @param g the canvas graphics context for drawing
	 */
	@Override
	protected void paint(Graphics g) {
		// Run a pending relayout first; skip this frame if it fails.
		if (needsRelayout) {
			try {
				relayoutLayers();
			} catch (IllegalArgumentException e) {
				return;
			}
		}
		// While an animation is blocking, layers are not painted here.
		if (!animationBlocking) {
			for (int i = 0; i < layers.size(); i++) {
				Object o = layers.elementAt(i);
				if (o instanceof BaseCanvasLayer) {
					final BaseCanvasLayer layer = (BaseCanvasLayer) o;
					// Only paint layers without user data.
					if (layer.getUserData() == null) {
						layer.paintBackground(g);
					}
				}
			}
		}
		final AnimatedLayer anim = activeAnimation;
		if (anim != null) {
			anim.getTotalWidth();
			anim.getTotalHeight();
			anim.getDrawY();
			g.getClipWidth();
			g.getClipHeight();
			g.getClipY();
			boolean paused = anim.suspended;
			if (anim.isAlive()) {
				boolean animating = anim.isRunning();
				Runnable runner;
				if (animating) {
					// While the animation runs, blocking stays true. This suppresses the layer
					// paint above and, in legacy mode, the repaint requests in a().
					animationBlocking = true;
					runner = anim.createPaintTask(g);
					if (anim.active) {
						paintLayersBelow(anim, g);
					}
				} else {
					animationBlocking = false;
					// Draw the final frame, then clear the active animation.
					runner = anim.createDrawTask(g);
					if (anim.active) {
						paintLayersBelow(anim, g);
					}
					// Cleared after the final frame so the next paint does not draw this animation
					// again.
					activeAnimation = null;
				}
				if (runner != null) {
					AppController.runOnUi(runner);
				}
			} else {
				// The animation died while blocking. Earlier frames skipped the layers, so all of
				// them are repainted now.
				if (animationBlocking) {
					// Animation finished, paint all layer backgrounds.
					for (int ix = 0; ix < layers.size(); ix++) {
						Object o = layers.elementAt(ix);
						if (o instanceof BaseCanvasLayer) {
							((BaseCanvasLayer) o).paintBackground(g);
						}
					}
				}
				animationBlocking = false;
				keepAnimation = false;
				activeAnimation = null;
			}
		}
	}

	/**
	 * Handles a pointer drag. Routes it to the active animation when it is
	 * blocking and ready, otherwise to the pressed layer or the topmost
	 * layer that accepts it.
	 *
	 * @param x the pointer X coordinate
	 * @param y the pointer Y coordinate
	 */
	@Override
	protected void onPointerDragged(int x, int y) {
		try {
			updateTapState(x, y);
			gestureDetector2.onTouch(x, y);
			// dragging is set by K1 and cleared on release. Single-pointer drags are ignored
			// during a region gesture.
			if (!dragging) {
				if (!animationBlocking) {
					MapSurface layer;

					if (pressedLayer != null) {
						layer = pressedLayer;
						// The result is ignored: the layer that took the press keeps the drag even
						// if it declines it.
						layer.isPointNear(x, y);
					} else {
						for (int i = layers.size(); --i >= 0;) {
							layer = layers.elementAt(i);
							if (layer.isPointNear(x, y)) {
								break;
							}
						}
					}
				} else {
					AnimatedLayer anim = activeAnimation;
					// Only a live, ready animation gets the drag. Otherwise the drag falls back to
					// layer routing even while blocking.
					if (anim != null && anim.isAlive() && activeAnimation.isReady2()) {
						activeAnimation.onAnimate(x, y);
					} else {
						MapSurface layer;

						if (pressedLayer != null) {
							layer = pressedLayer;
							layer.isPointNear(x, y);
						} else {
							for (int i = layers.size(); --i >= 0;) {
								layer = layers.elementAt(i);
								if (layer.isPointNear(x, y)) {
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			AppLog.logErrorTrace("#pointerDragged1", e);
		}
	}

	/**
	 * Handles a region drag. Routes it to the pressed layer or the topmost
	 * layer that accepts it.
	 */
	@Override
	protected void onPointerDragged(int x, int y, int rx, int ry) {
		try {
			MapSurface layer;
			if (pressedLayer != null) {
				layer = pressedLayer;
				layer.isAreaOverlapping(x, y, rx, ry);
			} else {
				for (int i = layers.size(); --i >= 0;) {
					layer = layers.elementAt(i);
					if (layer.isAreaOverlapping(x, y, rx, ry)) {
						break;
					}
				}
			}
		} catch (Exception e) {
			AppLog.logErrorTrace("#pointerDragged2", e);
		}
	}

	/**
	 * Handles a pointer press.
	 *
	 * @param x the pointer X coordinate
	 * @param y the pointer Y coordinate
	 */
	@Override
	public void onPointerPressed(int x, int y) {
		try {
			// Every press pauses all layers; L1 or M1 resume them on release.
			pauseLayers();
			handlePointerPressed(x, y);
		} catch (Exception e) {
			AppLog.logErrorTrace("#pointerPressed1", e);
		}
	}

	/**
	 * Starts a region gesture. Routes it to the topmost layer that accepts it,
	 * or to the active animation while one is blocking.
	 */
	@Override
	protected void onShowRegion(int x, int y, int rx, int ry) {
		pauseLayers();
		// pressedLayer is cleared first, so a region gesture that no layer accepts is routed by
		// stack order later.
		dragging = true;
		pressedLayer = null;
		MapSurface layer;
		int i;
		Vector<MapSurface> vector = layers;
		if (vector != null) {
			if (!animationBlocking) {
				for (i = vector.size(); --i >= 0;) {
					layer = layers.elementAt(i);
					if (layer.isAreaVisible(x, y, rx, ry)) {
						pressedLayer = layer;
						return;
					}
				}
			} else {
				AnimatedLayer anim = activeAnimation;
				if (anim == null) {
					for (i = vector.size(); --i >= 0;) {
						layer = layers.elementAt(i);
						if (layer.isAreaVisible(x, y, rx, ry)) {
							pressedLayer = layer;
							return;
						}
					}
				} else {
					anim.onFrame(x, y, rx, ry);
				}
			}
		}
	}

	/**
	 * Handles a pointer release. Routes it to the pressed layer or the
	 * topmost layer that accepts it and dispatches a click if the tap
	 * was not cancelled.
	 *
	 * @param x the release X coordinate
	 * @param y the release Y coordinate
	 */
	@Override
	protected void onPointerReleased(int x, int y) {
		try {
			releaseLayers();
			gestureDetector2.onRelease(x, y);
			if (!dragging) {
				// A double tap, or a press whose key the animation consumed, skips release routing
				// and the click.
				if (!doubleTap) {
					MapSurface layer;
					int i;

					if (pressedLayer != null) {
						// Dispatch directly to the same layer that received the press.
						layer = pressedLayer;
						layer.isPointOnTrack(x, y);
					} else {
						for (i = layers.size(); --i >= 0;) {
							layer = layers.elementAt(i);
							if (layer.isPointOnTrack(x, y)) {
								break;
							}
						}
					}
					if (animationBlocking) {
						AnimatedLayer animation = activeAnimation;
						if (animation != null) {
							animation.onLayout(x, y);
						}
					}
					// Checked after routing so the release position itself can still cancel the
					// tap.
					if (!updateTapState(x, y)) {
						dispatchClick(x, y);
					}
				}
				// doubleTap is reset so the next press starts fresh, and resumeLayers balances the
				// pauseLayers from J1.
				doubleTap = false;
				resumeLayers();
				return;
			}
			// A region gesture ends with this release.
			onHideRegion(x, y, -1, -1);
			dragging = false;
		} catch (Exception e) {
			AppLog.logErrorTrace("#pointerReleased1", e);
		} finally {
			// Runs on every path, so a stale press position never reaches the next gesture.
			pressX = -1;
			pressY = -1;
		}
	}

	/**
	 * Ends a region gesture. Routes it to the pressed layer or the topmost
	 * layer that accepts it, and to the active animation while one is blocking.
	 */
	@Override
	protected void onHideRegion(int x, int y, int rx, int ry) {
		try {
			releaseLayers();
			MapSurface layer;
			int i;
			if (pressedLayer != null) {
				layer = pressedLayer;
				layer.isAreaClear(x, y, rx, ry);
			} else {
				for (i = layers.size(); --i >= 0;) {
					layer = layers.elementAt(i);
					if (layer.isAreaClear(x, y, rx, ry)) {
						break;
					}
				}
			}
			if (animationBlocking) {
				AnimatedLayer animation = activeAnimation;
				if (animation != null) {
					animation.onRender(x, y, rx, ry);
				}
			}
			if (dragging) {
				dragging = false;
			}
			resumeLayers();
		} catch (Exception e) {
			AppLog.logErrorTrace("#pointerReleased2", e);
		}
	}

	/**
	 * Routes the event to the pressed layer or the topmost layer that handles it.
	 */
	@Override
	protected void onHidden() {
		try {
			MapSurface layer;
			int i;

			if (pressedLayer != null) {
				layer = pressedLayer;
				layer.hasPendingTrack();
			} else {
				for (i = layers.size(); --i >= 0;) {
					layer = layers.elementAt(i);
					if (layer.hasPendingTrack()) {
						break;
					}
				}
			}
		} catch (Exception e) {
			AppLog.logErrorTrace("#pointerDragged2", e);
		}
	}

	/**
	 * Called when the canvas size changes. Stores the new dimensions and
	 * requests a relayout on the next paint pass.
	 *
	 * @param width  the new canvas width in pixels
	 * @param height the new canvas height in pixels
	 */
	@Override
	public void onResize(int width, int height) {
		// The first call always triggers a relayout. A settings change forces one even when the
		// size is unchanged.
		final boolean gridChanged = AppSettings.instance.isIconScaleChanged() || screenWidth2 != width
				|| screenHeight2 != height;
		if (firstLayout || gridChanged) {
			firstLayout = false;
			needsRelayout = true;
			screenWidth2 = width;
			screenHeight2 = height;
			// The repaint makes paint run relayoutLayers, since needsRelayout is now set.
			repaint();
		}
	}

	/**
	 * Adds a layer at the correct z-depth. Layers are painted bottom-up in
	 * z-order; higher z-positions overlay lower ones.
	 *
	 * @param layer the layer to add to the stack
	 */
	public void addLayer(MapSurface layer) {
		// Duplicates are not inserted again, but the layer's user data is still passed to Y on
		// every call.
		if (!layers.contains(layer)) {
			final int z = layer.getLayerZPosition();
			final int size = layers.size();
			// True while the layer has not been inserted yet.
			boolean added = true;
			// Insert the layer before the first element whose z-position is
			// greater than the new layer's z.
			for (int i = 0; added && i < size; i++) {
				if (layers.elementAt(i).getLayerZPosition() > z) {
					layers.insertElementAt(layer, i);
					added = false;
				}
			}
			// Otherwise it has the highest z, append to the end of the vector.
			if (added) {
				layers.addElement(layer);
			}
			// Give BaseCanvasLayer children a reference to this canvas.
			if (layer instanceof BaseCanvasLayer) {
				((BaseCanvasLayer) layer).setRoot(this);
			}
		}
		Object anim = layer.getUserData();
		// Layers with user data are skipped by the normal paint in paint.
		if (anim != null) {
			isEnabled(anim);
		}
	}

	/**
	 * Returns true if the given layer is currently in the layer stack.
	 *
	 * @param layer the layer to check
	 * @return true if the layer is present in the stack
	 */
	public boolean containsLayer(MapSurface layer) {
		Vector<MapSurface> vector = layers;
		return vector != null && vector.contains(layer);
	}

	/**
	 * Checks if any layer in the stack has an active animation running.
	 */
	@Override
	public boolean isActive() {
		Vector<MapSurface> vector = layers;
		if (vector != null) {
			for (MapSurface layer : vector) {
				if (layer.isActive()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the flag given with the current animation.
	 *
	 * @return true if the animation was set to be kept
	 */
	public boolean isKeepingAnimation() {
		return keepAnimation;
	}

	/**
	 * Returns true if this canvas is currently the active canvas
	 * in the host display.
	 *
	 * @return true if this canvas is current
	 */
	public boolean isActiveCanvas() {
		final boolean activeCanvas = AppController.getPlatform().getCurrent() == this;
		return activeCanvas;
	}

	/**
	 * Dispatches a click/tap to the topmost layer that handles it.
	 * Routes to pressed layer first if available.
	 *
	 * @param x the click X coordinate
	 * @param y the click Y coordinate
	 */
	protected void dispatchClick(int x, int y) {
		try {
			MapSurface layer;
			int i;

			if (pressedLayer != null) {
				// Forward to the same layer that received the press.
				layer = pressedLayer;
				layer.isPointInside(x, y);
			} else {
				for (i = layers.size(); --i >= 0;) {
					layer = layers.elementAt(i);
					if (layer.isPointInside(x, y)) {
						break;
					}
				}
			}
		} catch (Exception e) {
			AppLog.logErrorTrace("#pointerClicked1", e);
		}
	}

	/**
	 * Requests a repaint. In legacy mode this is skipped while an
	 * animation is blocking.
	 */
	@Override
	final public void repaint() {
		// The legacy-mode check relies on the paint while blocking being driven by the animation
		// runner.
		if (AppSettings.instance.isLegacyMode()) {
			if (!animationBlocking) {
				super.repaint();
			}
		} else {
			super.repaint();
		}
	}

	/**
	 * Dispatches a key action to the pressed layer or the topmost layer
	 * that handles it, or to the pending animation while one is blocking.
	 *
	 * @param keyAction the key action constant
	 */
	protected void dispatchKeyAction(int keyAction) {
		// No key actions are dispatched during a region gesture.
		if (dragging) {
			return;
		}
		if (!animationBlocking) {
			Vector<MapSurface> vector = layers;
			if (vector != null) {
				MapSurface layer = pressedLayer;
				// Dispatch the key to the layer that received the press,
				// or if none, walk the stack from top to bottom.
				if (layer != null) {
					layer.isLevelSupported(keyAction);
					return;
				}
				for (int i = vector.size(); --i >= 0;) {
					layer = layers.elementAt(i);
					if (layer.isLevelSupported(keyAction)) {
						return;
					}
				}
				return;
			}
		}
		// Reached only while an animation is blocking. When the animation consumes the key, the
		// matching release skips click dispatch.
		AnimatedLayer next = this.pendingAnimation;
		if (next != null && next.skipFrame(keyAction)) {
			doubleTap = true;
		}
	}

	/**
	 * Handles a pointer press: records the press position and time, routes
	 * it to the topmost layer that accepts it and dispatches a key action
	 * chosen by the touched screen zone.
	 *
	 * @param x the pointer X coordinate
	 * @param y the pointer Y coordinate
	 * @return true if a layer handled the press event
	 */
	public boolean handlePointerPressed(int x, int y) {
		boolean consumed = false;
		// Reset tap state for a new press.
		tapCancelled = false;
		gestureDetector2.onPress(x, y);
		if (dragging) {
			return false;
		}
		long currentTime = System.currentTimeMillis();
		long elapsed = currentTime - lastPressTime;
		int action = 1;
		// A press within 250 ms of the previous one is a double tap.
		doubleTap = elapsed < 250;
		lastPressTime = currentTime;
		pressedLayer = null;
		if (layers != null) {
			pressX = x;
			pressY = y;
			pressTime = System.currentTimeMillis();
			// Only process the press if not a double-tap.
			if (!doubleTap) {
				boolean handled = false;
				if (!animationBlocking) {
					// Route the press to the topmost layer that accepts it.
					MapSurface layer;
					for (int i = layers.size(); --i >= 0;) {
						layer = layers.elementAt(i);
						if (layer.isPointOver(x, y)) {
							pressedLayer = layer;
							handled = true;
							break;
						}
					}
				} else {
					AnimatedLayer animation = activeAnimation;
					if (animation != null) {
						animation.onUpdate(x, y);
					}
				}
				AppController instance = AppController.instance;
				if (instance != null && instance.backLight.getBrightness() != -1) {
					instance.backLight.applyBrightness(2);
				}
				// The screen is split into thirds: left 2, right 5, top 1,
				// bottom 6, center 8. Corners dispatch nothing.
				int keyCode = 2;
				if (x >= leftZoneEnd) {
					if (x > rightZoneStart) {
						keyCode = 5;
					} else {
						keyCode = 0;
					}
				}
				if (keyCode == 0) {
					if (y >= topZoneEnd) {
						if (y > bottomZoneStart) {
							action = 6;
						} else {
							action = keyCode;
						}
					}
				} else {
					if (y < topZoneEnd || y > bottomZoneStart) {
						// Side presses outside the middle row return false even when a layer took
						// the press.
						return consumed;
					}
					action = keyCode;
				}
				if (action != 0) {
					dispatchKeyAction(action);
				} else {
					// The center cell leaves action 0 and is sent as 8. The top center keeps the
					// initial 1.
					dispatchKeyAction(8);
				}
				consumed = handled;
			}
		}
		return consumed;
	}

	/**
	 * Clears the entire layer stack.
	 */
	public void clearLayers() {
		Vector<MapSurface> vector = layers;
		if (vector != null) {
			vector.removeAllElements();
		}
	}

	/**
	 * Removes a layer from the stack.
	 *
	 * @param layer the layer to remove
	 */
	public void removeLayer(MapSurface layer) {
		layers.removeElement(layer);
		Object anim = layer.getUserData();
		if (anim != null) {
			isSelectable(anim);
		}
	}

	/**
	 * Sets the animation and starts it if it is running. Ignored when it is
	 * already active, or while an animation is blocking unless {@code anim}
	 * is null.
	 *
	 * @param anim the animation to start
	 * @param keep the keep-animation flag
	 */
	public void setActiveAnimation(AnimatedLayer anim, boolean keep) {
		// Setting the same animation again does nothing. While blocking, only null can replace the
		// current one.
		if (activeAnimation != anim && (!animationBlocking || anim == null)) {
			animationBlocking = false;
			activeAnimation = null;
			pendingAnimation = anim;
			keepAnimation = keep;
			if (anim != null) {
				anim.stopRendering = false;
				beginAnimation(anim);
			}
		}
	}

	/**
	 * Returns true if the bottom layer has user data.
	 *
	 * @return true if the first layer carries user data
	 */
	@Override
	public boolean isBusy() {
		Vector<MapSurface> vector = layers;
		return vector != null && vector.size() > 0 && vector.firstElement() instanceof MapSurface
				&& ((MapSurface) vector.firstElement()).getUserData() != null;
	}

	/**
	 * Finalizer — clears all layers on garbage collection.
	 *
	 * @throws Throwable if finalization fails
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		clearLayers();
	}

	/**
	 * Clears the keep-animation flag and stops the pending and active animations.
	 */
	@Override
	public void dismiss() {
		keepAnimation = false;
		AnimatedLayer pending = this.pendingAnimation;
		if (pending != null) {
			pending.stopTracking();
		}
		AnimatedLayer anim = this.activeAnimation;
		if (anim != null) {
			anim.stopTracking();
		}
	}

	/**
	 * Returns the animation last set on this canvas.
	 *
	 * @return the pending animation, or null
	 */
	public Object getCurrentAnimation() {
		return pendingAnimation;
	}

	/**
	 * Returns the z-position of this canvas.
	 *
	 * @return the canvas z-position
	 */
	@Override
	public int getLayerZPosition() {
		return 2;
	}

	/**
	 * Returns the cached screen height.
	 *
	 * @return the canvas height in pixels
	 */
	@Override
	public int getScreenHeight() {
		return screenHeight2;
	}

	/**
	 * Returns the cached screen width.
	 *
	 * @return the canvas width in pixels
	 */
	@Override
	public int getScreenWidth() {
		return screenWidth2;
	}

	/**
	 * Returns the topmost layer in the stack (highest z-position).
	 *
	 * @return the top layer, or null if the stack is empty
	 */
	public MapSurface getTopLayer() {
		Vector<MapSurface> vector = layers;
		return vector != null && !vector.isEmpty() ? vector.lastElement() : null;
	}

	/**
	 * Called when a command is invoked on this canvas. Fires key -7 for the
	 * select command and key -5 for any other.
	 *
	 * @param cmd the fired command
	 * @param src the source screen
	 */
	@Override
	public void commandAction(Command cmd, Displayable src) {
		if (cmd == selectCommand) {
			// The select command maps to key -7. Every other command, including OK, maps to -5.
			onGameAction(-7);
		} else {
			onGameAction(-5);
		}
	}

	/**
	 * This canvas is never closed.
	 *
	 * @return always false
	 */
	@Override
	public boolean isClosed() {
		return false;
	}

	/**
	 * Requests a repaint without the legacy-mode check.
	 */
	@Override
	final public void stop() {
		super.repaint();
	}

	/**
	 * Requests a repaint.
	 */
	@Override
	public void run() {
		repaint();
	}

	@Override
	public void setAnimation(Object object) {
		AnimatedLayer animation = (AnimatedLayer) object;
		setActiveAnimation(animation, false);
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Layer Canvas{");
		for (MapSurface lay : layers) {
			buf.append(lay);
			buf.append(",");
		}
		// With an empty stack, the last character '{' is replaced, giving "Layer Canvas}".
		buf.setCharAt(buf.length() - 1, '}');
		return buf.toString();
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public void attachAnimation(Object user, MapSurface ownerLayer) {
		// The owner is stored before starting, so paintLayersBelow stops at it from the first
		// frame.
		this.ownerLayer = ownerLayer;
		setActiveAnimation((AnimatedLayer) user, false);
	}

}
