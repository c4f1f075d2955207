package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.bootstrap.AppBootstrap;
import app.core.ArrayValueOptions;
import app.core.MenuEntry;
import app.core.StringCallback;
import app.core.TextStyle;
import app.core.TextUtils2;
import app.ui.HitTester;
import app.ui.Layer2;
import app.ui.Widget;
import app.ui2.ContentPanel;
import app.ui2.SplitLayout;
import render.SurfacePainter;

import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;

/**
 * Main Widget holder.
 */
public class WidgetContainer extends FrameLayout implements
        StringCallback, Repaintable {

	/**
	 * Portrait divisor of the usable screen height for the widget area; 2.5 for setting "0",
	 * otherwise 3.5.
	 */
	private static float heightScale = 2.5f;

	public static int widgetBarHeight;

	protected WidgetContainer() {
		super(MIDlet.getContext());
		widgetBarHeight = MIDlet.dpToPx(20);
		outerLayout = new LinearLayout(MIDlet.getContext());
		// setupLayout runs before pager exists, so its setWidgetMode(0) call is skipped here.
		setupLayout();

		outerLayout.setLayoutParams(new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT,
		        LinearLayout.LayoutParams.MATCH_PARENT));

		outerLayout.setFocusable(true);
		outerLayout.setFocusableInTouchMode(true);

		if (display == null)
			display = ((WindowManager) MIDlet.getContext()
			        .getSystemService(Context.WINDOW_SERVICE))
			        .getDefaultDisplay();

		widgetFrame = new TouchFrame(MIDlet.getContext(), this);
		widgetFrame.setBackgroundColor(0xffffffff);
		outerLayout.addView(widgetFrame);
		outerLayout.setBackgroundColor(0xffffffff);

		pager = new WidgetScrollView(7);
		pager.setBackgroundColor(0xffffffff);
		pager.setListener(this);

		widgetRow = new LinearLayout(MIDlet.getContext());
		widgetRow.setOrientation(LinearLayout.HORIZONTAL);

		widgetRow.setLayoutParams(new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT,
		        LinearLayout.LayoutParams.MATCH_PARENT));
		widgetRow.setBackgroundColor(0xffffffff);
		pager.addView(widgetRow);

		iconPager = new IconBar();
		iconPager.setLayoutParams(new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT, widgetBarHeight));

		bottomBar = new LinearLayout(MIDlet.getContext());
		bottomBar.setOrientation(LinearLayout.VERTICAL);

		bottomBar
		        .setLayoutParams(new LinearLayout.LayoutParams(
		                LinearLayout.LayoutParams.MATCH_PARENT,
		                LinearLayout.LayoutParams.MATCH_PARENT));
		bottomBar.setBackgroundColor(0xffffffff);

		bottomBar.addView(pager);
		bottomBar.addView(iconPager);

		addView(outerLayout);

		// The overlay reports mode changes back into setWidgetMode, so both stay in sync.
		this.setOverlayView(overlay = new SplitLayout() {
			@Override
			public void onModeChanged(int visualMode) {
				setWidgetMode(visualMode);
			}
		});

		// Gives the overlay a white splash background until a layer becomes active.
		setSplashBackground(this.overlayView);
	}

	/**
	 * Returns the first surface painter layer of the widget frame.
	 * @return surface painter
	 */
	private SurfacePainter getBG() {
		// Returns the first child that is both a Layer2 and a SurfacePainter, or null when none is
		// present.
		int framesN;
		if (widgetFrame != null && (framesN = widgetFrame.getChildCount()) > 0) {
			for (int i = 0; i < framesN; i++) {
				View view = widgetFrame.getChildAt(i);
				if (view instanceof Layer2
				        && view instanceof SurfacePainter) {
					return (SurfacePainter) view;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the height of the icon bar.
	 */
	private int getIconPageViewHeight() {
		return widgetBarHeight;
	}

	/**
	 * Returns the height of the widgets area.
	 */
	public static int getWidgetsHeight() {
		int height = 0;
		Context ctx = MIDlet.getContext();
		if (ctx != null) {
			WindowManager ws = ((WindowManager) ctx
			        .getSystemService(Context.WINDOW_SERVICE));
			Display display = ws.getDefaultDisplay();
			if (display != null) {
				height = display.getHeight()
				        - MIDlet.statusBarHeight;
				// In portrait only a fraction of the height is used; for example 1280 minus a 40
				// pixel status bar is 1240, and 1240 / 2.5 gives 496.
				if (MIDlet.getRotation() == 0)
					height /= heightScale;
			}
		}
		return height;
	}

	/**
	 * Returns the width of the widgets area.
	 */
	public static int getWidgetsWidth() {
		int width = 0;
		Context ctx = MIDlet.getContext();
		if (ctx != null) {
			WindowManager ws = ((WindowManager) ctx
			        .getSystemService(Context.WINDOW_SERVICE));
			Display display = ws.getDefaultDisplay();
			if (display != null) {
				width = display.getWidth();
				int heightP = display.getHeight();
				// In landscape the width is half the screen but never more than the height; for
				// example 1920 by 1080 gives min(960, 1080) = 960.
				if (MIDlet.getRotation() != 0) {
					int widthL = (int) (width / 2);
					if (widthL < heightP)
						width = widthL;
					else
						width = heightP;
				}
			}
		}
		return width;
	}

	/**
	 * Sets the height and width for all of the current widget view groups.
	 */
	private void layoutWidgets() {
		if (widgetFrame != null) {
			// set the correct layout to the widgets
			int count = widgetRow.getChildCount();
			int widgetWidth = getWidgetsWidth();
			int widgetHeight = getWidgetsHeight();
			for (int i = 0; i < count; i++) {
				View widgetView = widgetRow.getChildAt(i);
				if (widgetView instanceof ContentPanel) {
					ContentPanel widgetHolder = (ContentPanel) widgetView;
					ViewGroup.LayoutParams params = widgetHolder
					        .getLayoutParams();
					if (params != null) {
						params.height = widgetHeight;
						params.width = widgetWidth;
					} else
						widgetHolder
						        .setLayoutParams(new LinearLayout.LayoutParams(
						                widgetWidth, widgetHeight));
				}
				// Minimum size is set on every child, ContentPanel or not.
				widgetView.setMinimumWidth(widgetWidth);
				widgetView.setMinimumHeight(widgetHeight);
			}
		}
	}

	/*
	 * Returns the widget mode stored in the settings.
	 */
	public static int getWidgetMode() {
		int mode = 0;
		try {
			String modeS = AppBootstrap
			        .getHandler().getSettings()
			        .getProperty2("widget.vmode");
			mode = TextUtils2
			        .parseIntOrZero(modeS);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return mode;
	}

	/*
	 * Loops through all widget views and enables/disables the navigation
	 * buttons.
	 */
	private void updateWidgetButtons() {
		if (widgetFrame != null) {
			// hide/show the pager navigation buttons
			int count = widgetRow.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = widgetRow.getChildAt(i);
				if (view instanceof ContentPanel) {
					ContentPanel holder = (ContentPanel) view;
					// A lone widget has all buttons disabled, the first gets only the menu button,
					// the last hides its close button, and the rest enable all buttons.
					if (count == 1) {
						holder.disableButtons();
					} else if (i == 0) {
						holder.enableMenuButton();
					} else if (i == count - 1) {
						holder.hideCloseButton();
					} else {
						holder.enableButtons();
					}
				}
			}
		}
	}

	/**
	 * Saves the current mode in the user preferences.
	 */
	private void saveWidgetMode(int mode) {
		try {
			widgetMode = mode;
			AppBootstrap
			        .getHandler().getSettings()
			        .setProperty("widget.vmode",
			                widgetMode + "");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getCurrentWidgetId() {
		View view = pager.getCurrentView();
		if (view != null && view instanceof Widget)
			return ((Widget) view).getWidgetId();
		return null;
	}

	/**
	 * Returns the current mode
	 */
	public int getCurrentWidgetMode() {
		return widgetMode;
	}

	/**
	 * Sets the currently visible widget on the screen.
	 * 
	 */
	public void setCurrentWidgetById(String widgetId) {
		pager.setCurrentWidgetById(widgetId);
	}

	/**
	 * Returns the number of widgets in the widget row.
	 */
	public int getWidgetSize() {
		return widgetFrame == null ? 0
		        : widgetRow.getChildCount();
	}

	/**
	 * Checks if the specified widget is the current view of the pager.
	 * 
	 * @param widget The widget view to check.
	 * @return <code>true</code> if it is the current view, <code>false</code>
	 * otherwise.
	 */
	public boolean hasWidget(Object widget) {
		return pager.isCurrentView((View) widget);
	}

	/**
	 * Updates the height scale when the widget height setting changes.
	 */
	@Override
	public void onValue(String key) {
		if (key.equals("widget.height")) {
			if ("0".equals(AppBootstrap.getHandler().getSettings()
			        .getProperty2(key))) {
				heightScale = 2.5f;
			} else {
				heightScale = 3.5f;
			}
		}
	}

	@Override
	public void refresh() {
		refreshIcons();
	}

	private void refreshIcons() {
		if (iconPager != null) {
			iconPager.rebuild(widgetRow, getCurrentWidgetId());
		}
	}

	/*
	 * Requests the focus for the first canvas in the widget frame.
	 */
	public void focusFirstIcon() {
		int count = widgetFrame.getChildCount();
		for (int i = 0; i < count; i++) {
			View widget = widgetFrame.getChildAt(i);
			if (widget instanceof Canvas) {
				widget.requestFocus();
				break;
			}
		}
	}

	public boolean isFrameShown() {
		return outerLayout.indexOfChild(widgetFrame) != -1;
	}

	public boolean isBarShown() {
		return outerLayout.indexOfChild(bottomBar) != -1;
	}

	/**
	 * Adds the widget to the widget row if it is not there yet.
	 * 
	 * @param newWidget A new created widget
	 * @param showWidget If false the widget is added but not viewed. If true
	 * then the widget is viewed and added.
	 */
	public void showWidget(Object newWidget, boolean showWidget) {
		View widget = (View) newWidget;
		View currentWidget = pager.getCurrentView();

		// Widgets already in the row are not added again, but may still become the current view
		// below.
		if (widgetRow.indexOfChild(widget) == -1) {
			int pos = -1;
			int height = getWidgetsHeight();
			int width = getWidgetsWidth();

			if (widget instanceof ContentPanel) {
				ContentPanel holder = (ContentPanel) widget;
				Widget w = pager.findWidgetById(holder
				        .getWidgetId());
				// remove the widget with the same id
				if (w != null) {
					w.removeFromDisplay();
				}
				pos = holder.getPreferredPosition();
				holder.setLayoutParams(new LinearLayout.LayoutParams(width,
				        height));
			}
			widget.setMinimumWidth(width);
			widget.setMinimumHeight(height);

			// No preferred position, or a widget that is not a ContentPanel, appends at the end.
			if (pos == -1) {
				widgetRow.addView(widget);
			} else {
				widgetRow.addView(widget, pos);
			}

		}
		if (showWidget) {
			pager.setCurrentView(widget);
		} else {
			// Re-selects the previous view, because inserting a view can shift the pager's
			// position.
			if (currentWidget != null) {
				pager.setCurrentView(currentWidget);
			}
		}

		updateWidgetButtons();
		refreshIcons();
	}

	/**
	 * Removes one widget from the widget container.
	 */
	public void removeWidget(Object widgetView) {
		View widget = (View) widgetView;
		// Removing the widget that is shown first falls back to mode 0.
		if (pager.isCurrentView(widget)) {
			setWidgetMode(0);
		}

		pager.removeView(widget);

		updateWidgetButtons();
		refreshIcons();
	}

	/*
	 * Sets up the visual properties of the layout.
	 */
	public void setupLayout() {
		try {
			MenuEntry sl = new MenuEntry(
			        TextStyle.PRESET_DISPLAY, 3, 2,
			        StringTable.functionBarHeight,
			        StringTable.functionBarHeightDesc,
			        new ArrayValueOptions(
			                StringTable.functionBarHeightOptions),
			        this);
			AppBootstrap
			        .getHandler().getPreferences()
			        .addWithCallback("widget.height", "0", sl);
			// Applies the stored height setting right away; any failure while registering the
			// setting is ignored.
			this.onValue("widget.height");
		} catch (Exception ex) {
		}
		if (MIDlet.getRotation() == 0) {
			outerLayout.setOrientation(LinearLayout.VERTICAL);
		} else {
			outerLayout.setOrientation(LinearLayout.HORIZONTAL);
			// Landscape always uses the 2.5 divisor, overriding the height setting.
			heightScale = 2.5f;
		}

		if (pager != null)
			setWidgetMode(0);
	}

	/**
	 * Adds the frame view to the widget frame, ordered by its layer
	 * z-position, and makes it visible.
	 */
	public boolean addFrameView(final Object frameView) {
		if (widgetFrame != null && DisplayManager.instance != null
		        && frameView instanceof View) {
			// The view hierarchy is changed only on the UI thread; the method returns true before
			// the change is made.
			DisplayManager.instance.callSerially(new Runnable() {
				@Override
				public void run() {
					View frame = (View) frameView;
					try {
						boolean processing = true;

						// if child already shown just set the visibility on
						// else add the child at a possible place
						// in respect to the Z-position
						if (widgetFrame.indexOfChild(frame) != -1) {
							frame.setVisibility(View.VISIBLE);
							return;
						} else if (frameView instanceof Layer2) {
							Layer2 layer2 = (Layer2) frameView;
							int childCount = widgetFrame.getChildCount();

							// Inserts the frame before the first Layer2 whose z-position is
							// strictly greater, so frames with equal z keep their insertion order;
							// if none is greater, the frame goes to the end.
							for (int i = 0; processing;) {
								if (i < childCount) {
									View child = widgetFrame.getChildAt(i);
									if (child instanceof Layer2) {
										int childZPos = ((Layer2) child)
										        .getLayerZPosition();
										if (childZPos > layer2
										        .getLayerZPosition()) {
											widgetFrame.addView(frame, i);
											processing = false;
										}
									}
									i++;
								} else {
									break;
								}
							}
						}
						// still processing? then add the new child in the
						// back
						if (processing) {
							widgetFrame.addView(frame);
						}

						frame.setVisibility(View.VISIBLE);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			postInvalidate();
		}
		return true;
	}

	/**
	 * Hides the frame view and removes it from the widget frame if its layer
	 * is closed.
	 */
	public boolean hideFrameView(final Object frameView) {
		if (widgetFrame != null && DisplayManager.instance != null
		        && frameView instanceof View) {
			DisplayManager.instance.callSerially(new Runnable() {
				@Override
				public void run() {
					View frame = (View) frameView;
					try {
						// Only a closed Layer2 is detached; any other frame just becomes invisible
						// and stays in place.
						if (widgetFrame.indexOfChild(frame) >= 0
						        && frameView instanceof Layer2 && ((Layer2) frameView)
						                .isClosed()) {
							widgetFrame.removeView(frame);
						}

						frame.setVisibility(View.INVISIBLE);
						widgetFrame.invalidate();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			postInvalidate();
		}
		return true;
	}

	private View overlayView;

	/**
	 * Sets the overlay view shown on top of the container.
	 * @param view View
	 */
	public void setOverlayView(View view) {
		// Removing the view first keeps a repeated call from adding it twice and moves it to the
		// top of the z-order.
		removeView(view);
		addView(view);
		this.overlayView = view;
	}

	/**
	 * Sets the visibility of the overlay view.
	 * @param visible false or true
	 */
	public void setOverlayVisible(boolean visible) {
		if (overlayView != null)
			if (visible) {
				overlayView.setVisibility(View.VISIBLE);
			} else {
				overlayView.setVisibility(View.INVISIBLE);
			}
	}

	/**
	 * Creates a thread for the splash screen background removement.
	 */
	public void setSplashBackground(final View backgroundView) {
		if (backgroundView == null)
			return;
		backgroundView.setBackgroundColor(Color.WHITE);
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				try {
					boolean layerActive = false;
					// Polls at most 10 times at 500 ms, about 5 s, then clears the splash
					// background even if no layer became active.
					for (int i = 0; i < 10; i++) {
						Thread.sleep(500);
						int count = widgetFrame.getChildCount();
						for (int j = 0; j < count; j++) {
							View child = widgetFrame.getChildAt(j);
							if (child instanceof Layer2
							        && ((Layer2) child).isActive()) {
								layerActive = true;
								break;
							}
						}
						if (layerActive)
							break;
					}

					if (DisplayManager.instance != null) {
						DisplayManager.instance.callSerially(new Runnable() {
							@Override
							public void run() {
								backgroundView.setBackgroundColor(0x00000000);
							}
						});

					}
				} catch (InterruptedException e) {
				}
			}
		};
		splashThread.start();

	}

	private int widgetMode;
	private final LinearLayout outerLayout;
	private Display display;
	private final FrameLayout widgetFrame; // holds the frame views
	private final WidgetScrollView pager; // scroll view holding the widget row
	private final LinearLayout widgetRow; // horizontal row holding the widgets
	public SplitLayout overlay;

	private final IconBar iconPager; // the bar which holds the icons of the
	// widgets in the widget row.
	private final LinearLayout bottomBar; // the bar containing icon bar and the
	// widget pager

	/**
	 * Set the system wide touch listener to the scroll view.
	 * @param onTouchListener system wide touch listener
	 */
	public void setWidgetSystemTouchListener(
	        HitTester onTouchListener) {
		pager
		        .setWidgetSystemTouchListener(onTouchListener);
	}

	public synchronized void setWidgetMode(int newMode) {
		// The switch request restores the saved mode: saved 0 does nothing, and any saved value
		// above 1 becomes 1.
		if (WIDGET_MODE_SWITCH == newMode) {
			newMode = getWidgetMode();
			if (newMode == 0)
				return;
			if (newMode > 1)
				newMode = 1;
		}

		SurfacePainter painter = getBG();
		if (painter != null)
			painter.setBackgroundColor(0xffffffff);

		final int newMode2 = newMode;
		Runnable layoutUpdater = new Runnable() {
			@Override
			public void run() {
				saveWidgetMode(newMode2);
				// 0 shows the frame only, 1 adds the bottom bar above it, and 2 shows the pager
				// without the frame; any other value changes no children but is still saved.
				switch (newMode2) {
					case 0 : // widget frame without the bottom bar

						if (!isFrameShown()) {
							outerLayout.addView(widgetFrame);
							focusFirstIcon();
						} else if (AppBootstrap.getHandler() != null) {
							AppBootstrap
							        .getHandler().refreshScreen();
						}

						outerLayout.removeView(bottomBar);

						overlay.setVisibleMode(0);

						layoutWidgets();

						MIDlet.hideKeyboard(null);
						break;
					case 1 : // widget frame with the bottom bar
						if (!isFrameShown()) {
							outerLayout.addView(widgetFrame);
							focusFirstIcon();
						} else if (AppBootstrap.getHandler() != null) {
							AppBootstrap
							        .getHandler().refreshScreen();
						}

						pager.refreshLayout();
						if (!isBarShown()) {
							outerLayout.addView(bottomBar, 0);
						}

						pager.refreshCurrentView();

						overlay.setVisibleMode(1);

						break;
					case 2 : // widget pager without the widget frame
						if (!isBarShown()) {
							outerLayout.addView(bottomBar, 0);
						}

						outerLayout.removeView(widgetFrame);

						pager.resize(true);
						pager.refreshCurrentView();

						overlay.setVisibleMode(2);

						break;
				}

				if (MIDlet.getRotation() == 0) {
					// Both orientation branches size the bottom bar the same way: pager width, and
					// pager height plus the icon bar height.
					bottomBar.getLayoutParams().width = pager
					        .getLayoutParams().width;
					bottomBar.getLayoutParams().height = pager
					        .getLayoutParams().height
					        + getIconPageViewHeight();
				} else {
					bottomBar.getLayoutParams().width = pager
					        .getLayoutParams().width;
					bottomBar.getLayoutParams().height = pager
					        .getLayoutParams().height
					        + getIconPageViewHeight();
				}

				if (painter != null) {
					outerLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							// A short delay lets the new layout draw before the painter's
							// background is cleared and it is stopped.
							painter.setBackgroundResource(0);
							painter.stop();
						}
					}, 6);
				}
			}
		};
		outerLayout.post(layoutUpdater);
	}

	public void set3dButtonModus(boolean flag) {
		if (this.overlay.pinned != flag) {
			this.overlay.pinned = flag;
			this.overlay.refresh();
		}
	}

	static final int WIDGET_MODE_SWITCH = 10;

	/**
	 * Custom layout used for the child views
	 * 
	 */
	static class TouchFrame extends FrameLayout {

		private final TouchEventHandler touchHandler;

		/**
		 * Creates a new instance.
		 * 
		 * @param context The application context to use.
		 */
		public TouchFrame(Context context, WidgetContainer widgetHolder) {
			super(context);
			touchHandler = new TouchEventHandler(widgetHolder);
		}

		private Canvas findTopIcon() {
			// Only the topmost child is considered; it must be a shown DisplayCanvas, otherwise
			// null is passed to the handler.
			View widget = getChildAt(getChildCount() - 1);
			if (widget instanceof Canvas
			        && widget.isShown()) {
				return (Canvas) widget;
			} else {
				return null;
			}
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			// All touches go to the handler and are not passed on to the children by default.
			boolean processedEvent = touchHandler.onTouchEvent(event,
			        findTopIcon());
			return processedEvent;
		}
	}
}
