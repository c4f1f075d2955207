/*
 * Bridges MIDP-style displayables to an Android activity through one shared instance per activity,
 * which getDisplay hands out. setCurrent stores a displayable and runs run() on the UI thread.
 * run() closes an outdated displayable held in MIDlet.currentDialog, then shows the new one in one
 * of three ways: as a modal widget, as the activity content view through setFocusedView, or as a
 * managed dialog through showDisplayable. Every widget-forwarding method checks that currentView
 * is a WidgetContainer, and otherwise does nothing or returns a default. The class also keeps
 * registered alert dialogs, screen and backlight wake locks, a vibrator, and a density bucket with
 * font size that is set once at construction.
 */
package javax.microedition.lcdui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.midlet.MIDlet;

import app.core.AppLog;
import shared.onyx.microedition.lcdui.WidgetSystemState;
import app.ui.FlagListener;
import app.ui.HitTester;
import app.ui.Mode;
import app.ui.Widget;

/**
 * Displayable manager for the activity: switches content views, keeps dialogs and wake locks, and
 * forwards widget calls to a WidgetContainer content view.
 */
public class DisplayManager implements FlagListener, Runnable
{
  /**
   * Owning activity; getDisplay compares it by identity to decide whether the shared instance can
   * be reused.
   */
  Activity                              activity;
  /**
   * Content view last installed by setFocusedView; the widget methods act on it only while it is a
   * WidgetContainer.
   */
  public View                           currentView;
  /**
   * Set by setCurrent; run() reads it to decide how to show it.
   */
  Displayable                                   currentDisplayable;
  /**
   * Displayable meant to follow an alert, stored by setCurrentWithNext; run() clears it once it
   * has become the current displayable.
   */
  Displayable                                   pendingDisplayable;
  Vibrator                              vibrator;
  public Display                        display;

  /**
   * Filled with the real display metrics in the constructor; its densityDpi selects densityLevel.
   */
  public DisplayMetrics                 metrics               = new DisplayMetrics();

  PowerManager                          powerManager;
  PowerManager.WakeLock                 dimLock;
  PowerManager.WakeLock                 brightLock;
  PowerManager.WakeLock                 screenLock;

  /**
   * Alert dialogs registered through addDialog, held without duplicates; being copy-on-write, the
   * loop in dismissDialogs does not fail if removeDialog runs during it.
   */
  private final CopyOnWriteArrayList<AlertDialog> dialogs               = new CopyOnWriteArrayList<AlertDialog>();

  /**
   * Shared instance returned by getDisplay; run() does nothing while it is null.
   */
  public static DisplayManager                     instance              = null;
  /**
   * When true, run() does not open displayables whose view is a Dialog.
   */
  public boolean                        dialogSuppressed;
  /**
   * Density bucket from 2 to 6, derived from densityDpi in the constructor.
   */
  public int                            densityLevel;

  /**
   * Captured on the constructing thread, so isUiThread is correct only if the instance is created
   * on the UI thread.
   */
  public Thread                         uiThread              = Thread.currentThread();


  /**
   * Fetches the system services, creates the wake locks, paints the system bars black, then
   * derives densityLevel and the font size from the display density.
   */
  public DisplayManager(final MIDlet activity)
  {
    this.activity = activity;

    vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    display = ((WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    powerManager = (PowerManager) this.activity.getSystemService(Context.POWER_SERVICE);
    // Wake locks are created here but held only through flashBacklight and setScreenOn.
    dimLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "ape:DimTag");
    brightLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "ape:BrightTag");
    // ACQUIRE_CAUSES_WAKEUP makes acquiring this full lock also turn the screen on, which
    // setScreenOn relies on.
    int wakeMode = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
    screenLock = powerManager.newWakeLock(wakeMode, "ape:ScreenTag");

    Window window = this.activity.getWindow();
    // The bar colours are applied only when the activity already has a window.
    if (window != null)
    {
      // draw the system bar backgrounds in black
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

      window.setNavigationBarColor(Color.BLACK);
      window.setStatusBarColor(Color.BLACK);
    }

    // Real metrics give the full panel size without subtracting system decorations.
    display.getRealMetrics(metrics);

    float density = metrics.density;
    int dpi = metrics.densityDpi;
    int realH = metrics.heightPixels;
    int realW = metrics.widthPixels;

    // The thresholds are strict: 320 dpi lands in the 270 branch (level 4, font size 2), and
    // exactly 400 dpi lands in the 370 branch (level 5, font size 3).
    if (dpi > 400)
    {
      densityLevel = 6;
      Font.setFontSize(3);
    }
    else if (dpi > 370)
    {
      densityLevel = 5;
      Font.setFontSize(3);
    }
    else if (dpi > 270)
    {
      densityLevel = 4;
      Font.setFontSize(2);
    }
    else if (dpi > 200)
    {
      densityLevel = 3;
      Font.setFontSize(2);
    }
    else
    {
      // At 200 dpi or below the font size is left as it was.
      densityLevel = 2;
    }
  }


  /**
   * Returns the shared instance, creating a new one when there is none or when it belongs to
   * another activity. A null activity returns the current instance, possibly null, without
   * creating one.
   */
  public static DisplayManager getDisplay(final MIDlet activity)
  {
    DisplayManager appRoot = instance;

    if (activity != null)
    {
      if (appRoot == null || appRoot.activity != activity)
      {
        appRoot = new DisplayManager(activity);
      }
    }

    // A newly created instance replaces the shared one, so the previous activity's manager is no
    // longer returned.
    instance = appRoot;

    return appRoot;
  }


  public void onItemSelected(final Item item)
  {
    // hook
  }


  public void onFocusChanged(final boolean hasFocus)
  {
    // hook
  }


  /**
   * Reapplies a state produced by saveState, setting the mode before selecting the widget by id. A
   * null state or a non-container view changes nothing.
   */
  public void restoreState(final WidgetSystemState state)
  {
    if (currentView instanceof WidgetContainer)
    {
      WidgetContainer container = (WidgetContainer) currentView;

      if (state != null)
      {
        container.setWidgetMode(state.CurrentWidgetMode);
        container.setCurrentWidgetById(state.CurrentWidgetId);
      }
    }
  }


  public void setWidgetTouchListener(final HitTester tester)
  {
    if (currentView instanceof WidgetContainer)
    {
      WidgetContainer panel = (WidgetContainer) currentView;

      panel.setWidgetSystemTouchListener(tester);
    }
  }


  /**
   * Records d as MIDlet.currentDialog, so a null d clears it. A displayable already on screen has
   * its content view invalidated so it redraws; otherwise managed dialog id 0 is opened.
   */
  public void showDisplayable(final Displayable d)
  {
    if (d != null)
    {
      Object view = d.getView();
    }

    MIDlet.currentDialog = d;

    if (d != null)
    {
      if (d.isShown())
      {
        Object contentView = MIDlet.currentDialog.getContentView();
        if (contentView != null)
        {
          View contentView2 = (View) contentView;
          contentView2.invalidate();
        }
      }
      else
      {
        // run() removes this same dialog id 0 before it shows a different displayable.
        activity.showDialog(0);
      }
    }
  }


  /**
   * Installs the view as activity content unless it already has focus. A Canvas supplies its
   * layout view as the content, but focus is still requested on the Canvas itself. The content is
   * replaced only when it differs from currentView.
   */
  public void setFocusedView(final Object view)
  {
    if (activity.getCurrentFocus() == view) return;

    View currentView2 = (View) view;

    if (view instanceof Canvas)
    {
      currentView2 = ((Canvas) view).getLayoutView();
    }

    if (currentView != currentView2)
    {
      activity.setContentView(currentView2);
      this.currentView = currentView2;
    }

    ((View) view).requestFocus();
  }


  /**
   * Applies the 3D button mode on the UI thread, posting the change when called from any other
   * thread.
   */
  public void setButtonModus3d(final boolean modus)
  {
    if (currentView instanceof WidgetContainer)
    {
      if (!isUiThread())
      {
        Runnable r = new Runnable()
        {
          @Override
          public void run()
          {
            ((WidgetContainer) currentView).set3dButtonModus(modus);
          }
        };

        activity.runOnUiThread(r);
      }
      else
      {
        ((WidgetContainer) currentView).set3dButtonModus(modus);
      }
    }
  }


  /**
   * Unlike setButtonModus3d, this runs on the calling thread without switching to the UI thread.
   */
  public void setWidgetMode(final int mode)
  {
    if (currentView instanceof WidgetContainer)
    {
      ((WidgetContainer) currentView).setWidgetMode(mode);
    }
  }


  /**
   * Always returns true; the result does not report whether the device vibrated.
   */
  public boolean vibrate(final int durationMS)
  {
    vibrator.vibrate(durationMS);

    return true;
  }


  /**
   * First releases any held screen lock and clears its keyguard flags, then reacquires only when
   * screenOn is true. Two calls with true therefore release and reacquire rather than stacking
   * acquisitions.
   */
  public void setScreenOn(final boolean screenOn)
  {
    if (screenLock.isHeld())
    {
      screenLock.release();

      Window window = this.activity.getWindow();
      if (window != null)
      {
        window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
      }
    }

    // The lock is taken only when MIDlet.isUserLeaving() is false.
    if (screenOn && !MIDlet.isUserLeaving())
    {
      screenLock.acquire();

      // show the window above the keyguard while the lock is held
      Window window = this.activity.getWindow();
      if (window != null)
      {
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
      }
    }
  }


  /**
   * The container is captured before posting, so the overlay change reaches that container even if
   * currentView is replaced before the runnable runs.
   */
  @Override
  public void onFlagChanged(final boolean overlay)
  {
    if (currentView instanceof WidgetContainer)
    {
      // A map is opened on a worker thread; the overlay view changes on the UI thread.
      final WidgetContainer view = (WidgetContainer) currentView;
      callSerially(new Runnable()
      {
        public void run()
        {
          view.setOverlayVisible(overlay);
        }
      });
    }
  }


  /**
   * A dialog already in the list is ignored, so each dialog is held once.
   */
  public void addDialog(final AlertDialog dialog)
  {
    if (!dialogs.contains(dialog))
    {
      dialogs.add(dialog);
    }
  }


  /**
   * Resolves the widget to a view: the widget itself, or its displayable's view. The view is
   * handed to the container only when currentView is a WidgetContainer. Other widget types are
   * ignored, and any exception is logged with the widget id instead of being thrown.
   */
  public void showWidget(final Widget widget, final boolean isModal)
  {
    if (widget != null)
    {
      try
      {
        View view = null;

        if (widget instanceof View)
        {
          view = (View) widget;
        }
        else if (widget instanceof Displayable)
        {
          view = (View) ((Displayable) widget).getView();
        }

        if (view != null)
        {
          if (currentView instanceof WidgetContainer)
          {
            ((WidgetContainer) currentView).showWidget(view, isModal);
            // The mode is set only when a WidgetContainer panel accepted the view; otherwise the widget is
            // left untouched.
            widget.setMode(Mode.FIRST);
          }
        }
      }
      catch (Exception e)
      {
        AppLog.logErrorTrace("add Widget failed! '" + e.getMessage() + "' " + widget.getWidgetId(), e);
      }
    }
  }


  /**
   * Activity.runOnUiThread runs the action at once when already on the UI thread, and queues it
   * otherwise.
   */
  public void callSerially(final Runnable action)
  {
    activity.runOnUiThread(action);
  }


  /**
   * Dismisses every registered dialog but keeps it in the list; entries leave only through
   * removeDialog.
   */
  public void dismissDialogs()
  {
    int size = dialogs.size();

    for (AlertDialog dialog : dialogs)
    {
      dialog.dismiss();
    }
  }


  /**
   * 0 frees both locks, 1 holds dim only, 2 holds bright only; other values change nothing. A held
   * lock is not acquired again, so one call with 0 frees it.
   */
  public boolean flashBacklight(final int mode)
  {
    switch (mode)
    {
      case 0:
        if (dimLock.isHeld())
        {
          dimLock.release();
        }

        if (brightLock.isHeld())
        {
          brightLock.release();
        }
        break;

      case 1:
        // The other lock is always released before this one is acquired, so after mode 1 or 2 at
        // most one of the two locks is held.
        if (brightLock.isHeld())
        {
          brightLock.release();
        }

        if (!dimLock.isHeld())
        {
          dimLock.acquire();
        }
        break;

      case 2:
        if (dimLock.isHeld())
        {
          dimLock.release();
        }

        if (!brightLock.isHeld())
        {
          brightLock.acquire();
        }
        break;
    }

    return true;
  }


  /**
   * The argument is ignored; the value is the pixel height reported by the default display, and
   * getScreenWidth works the same way.
   */
  public int getScreenHeight(final int dummy)
  {
    return display.getHeight();
  }


  public int getScreenWidth(final int dummy)
  {
    return display.getWidth();
  }


  public Displayable getCurrent()
  {
    // An open displayable in MIDlet.currentDialog wins over the focused view and the stored current one.
    if (MIDlet.currentDialog != null) return MIDlet.currentDialog;

    View currentFocus = activity.getCurrentFocus();

    if (currentFocus instanceof Displayable) return (Displayable) currentFocus;

    return currentDisplayable;
  }


  /**
   * Returns -1 when the current view is not a container.
   */
  public int getWidgetMode()
  {
    int currentWidgetMode = -1;

    if (currentView instanceof WidgetContainer)
    {
      WidgetContainer panel = (WidgetContainer) currentView;

      currentWidgetMode = panel.getCurrentWidgetMode();
    }

    return currentWidgetMode;
  }


  /**
   * Returns null when the current view is not a container; restoreState accepts that null and does
   * nothing.
   */
  public WidgetSystemState saveState()
  {
    WidgetSystemState savedState = null;

    if (currentView instanceof WidgetContainer)
    {
      WidgetContainer panel = (WidgetContainer) currentView;
      savedState = new WidgetSystemState();
      savedState.CurrentWidgetMode = panel.getCurrentWidgetMode();
      savedState.CurrentWidgetId = panel.getCurrentWidgetId();
    }

    return savedState;
  }


  public boolean isPanelOpen()
  {
    if (currentView instanceof WidgetContainer)
    {
      return ((WidgetContainer) currentView).isBarShown();
    }

    return false;
  }


  public boolean containsWidget(final Widget widget)
  {
    if (currentView instanceof WidgetContainer)
    {
      return ((WidgetContainer) currentView).hasWidget(widget);
    }

    return false;
  }


  public boolean isUiThread()
  {
    return uiThread == Thread.currentThread();
  }


  /**
   * Reached through setCurrent on the UI thread. The order matters: the pending displayable is
   * dropped once it is current, an outdated displayable in MIDlet.currentDialog is closed and its
   * dialog removed, and only then is currentDisplayable shown according to its kind.
   */
  @Override
  public void run()
  {
    if (instance != null)
    {
      if (pendingDisplayable == currentDisplayable)
      {
        pendingDisplayable = null;
      }

      // A displayable in MIDlet.currentDialog that is no longer current is closed and its managed dialog
      // removed before the new one is shown.
      if (MIDlet.currentDialog != null && MIDlet.currentDialog != currentDisplayable)
      {
        MIDlet.currentDialog.close();
        activity.removeDialog(0);
        MIDlet.currentDialog = null;
      }

      Object view = null;

      if (currentDisplayable != null)
      {
        view = currentDisplayable.getView();
      }

      // Displayables that are themselves Activities are not shown here.
      if (!(currentDisplayable instanceof Activity))
      {
        if (view instanceof Widget)
        {

          // A widget without focus is shown modally rather than brought forward.
          if (activity.getCurrentFocus() != view)
          {
            ((Widget) view).showModal();
          }
        }
        else if (currentDisplayable instanceof View)
        {
          // A displayable that is itself a View is installed as content through the object its
          // getView returns.
          setFocusedView(view);
        }
        else if (!dialogSuppressed)
        {
          // A null currentDisplayable reaches this branch with a null view and opens nothing.
          if (view instanceof Dialog)
          {
            showDisplayable(currentDisplayable);
          }
        }
      }
    }
  }


  public void removeDialog(final AlertDialog dialog)
  {
    dialogs.remove(dialog);
  }


  /**
   * Resolves the view the same way as showWidget, and sets Mode.SECOND only when a container took
   * the removal. Unlike showWidget, exceptions are not caught here.
   */
  public void removeWidget(final Widget widget)
  {
    if (widget != null)
    {
      View view = null;

      if (widget instanceof View)
      {
        view = (View) widget;
      }
      else if (widget instanceof Displayable)
      {
        view = (View) ((Displayable) widget).getView();
      }

      if (view != null)
      {
        if (currentView instanceof WidgetContainer)
        {
          ((WidgetContainer) currentView).removeWidget(view);
          widget.setMode(Mode.SECOND);
        }
      }
    }
  }


  /**
   * pendingDisplayable is assigned after setCurrent; when setCurrent runs run() directly on the UI
   * thread, that run still sees the previous pending value.
   */
  public void setCurrentWithNext(final Alert current, final Displayable next)
  {
    setCurrent(current);

    pendingDisplayable = next;
  }


  /**
   * Stores the displayable, logs a stack trace for form and list types without rejecting them, and
   * shows the displayable through run() on the UI thread.
   */
  public void setCurrent(final Displayable current)
  {
    this.currentDisplayable = current;

    if (current instanceof VisualisedForm || current instanceof VisualisedList)
    {
      // The exception is thrown and caught only to capture a stack trace for the log; the call
      // carries on.
      try
      {
        throw new RuntimeException("Please do not use setCurrent(...) for Form and List, use showDisplayable(...) instead!");
      }
      catch (Exception e)
      {
        AppLog.logErrorTrace("Invalid Displayable " + current, e);
      }
    }

    if (!isUiThread())
    {
      activity.runOnUiThread(this);
    }
    else
    {
      run();
    }
  }
}
