/*
 * Runs a trial period of 1200000 ms (20 minutes), kept across restarts in the "PTIME" property.
 * "p" plus a count stores the time already used; "c" plus a timestamp marks when the trial ran
 * out. start reads that property and schedules a timer task for the rest of the period, and run
 * fires at the end, drops the timer and saves the expiry. While the timer exists, isEnabled and
 * createSession treat the trial as running; flag bits added with addFlag decide the rest.
 */
package fendelor.apps.common;

import map.anchor.AnchorValidator;
import app.license.LicenseManager;
import app.geo3.MapSource;
import app.core2.AppRoot;

import java.util.Timer;
import java.util.TimerTask;

public class TrialTimer extends TimerTask {
  public static long startTime;
  public static boolean active;
  private static long remaining;
  private static int flags;
  private static Timer timer;
  /**
   * Anchor validator built on the licence manager; createSession passes it whether the timer is
   * running.
   */
  public static AnchorValidator tracker = new AnchorValidator(LicenseManager.getInstance());

  /**
   * For example, with remaining 600000 and a start 100000 ms ago the result is 500000. It goes
   * negative once the period has passed.
   */
  public static long getRemaining() {
    return remaining - (System.currentTimeMillis() - startTime);
  }

  public static boolean isEnabled() {
    // A running timer enables everything; otherwise the flag with bit 16 decides.
    if (isTimerRunning()) {
      return true;
    }
    return hasFlag(16);
  }

  public static boolean checkLevel(int requiredLevel) {
    // Level 2 or more is always allowed, and lower levels only with flag bit 8. For example, level
    // 1 without bit 8 gives false.
    return requiredLevel < 2 && !hasFlagOr(8, false) ? false : true;
  }

  public static GrantState createSession(MapSource map, int tileX, int tileY, int zoom) {
    return tracker.checkAnchor(isTimerRunning(), map, tileX, tileY, zoom);
  }

  public static String getTrackerId() {
    return tracker.getDescription();
  }

  public static boolean hasFlag(int mask) {
    return (mask & flags) != 0;
  }

  /**
   * "p200000" schedules the timer for 1000000 ms, and a used time of 1200000 or more saves the
   * expiry instead. "c" starts a full new period only if more than 36000000 ms (10 hours) have
   * passed since the stored time; otherwise there is no timer. Both early returns skip
   * saveElapsed. A missing value or any other prefix starts a fresh period, and a count that fails
   * to parse ends with no timer.
   */
  public static void start() {
    active = false;
    startTime = System.currentTimeMillis();
    try {
      long usedTime;
      String data = AppRoot.getInstance().getProperty("PTIME");
      if (data != null) {
        if (data.startsWith("p")) {
          usedTime = Long.parseLong(data.substring(1));
          if (usedTime < 1200000) {
            timer = new Timer();
            remaining = 1200000 - usedTime;
            timer.schedule(new TrialTimer(), 1200000 - usedTime);
            active = true;
          } else {
            TrialTimer.saveExpiry();
          }
          return;
        }
        if (data.startsWith("c")) {
          usedTime = Long.parseLong(data.substring(1));
          if (startTime - usedTime > 36000000) {
            timer = new Timer();
            remaining = 1200000;
            timer.schedule(new TrialTimer(), 1200000);
            active = true;
          }
          return;
        }
      }
      timer = new Timer();
      remaining = 1200000;
      timer.schedule(new TrialTimer(), 1200000);
      active = true;
    } catch (Exception exception) {
      // empty catch block
    }
    // Records the fresh start right away as "p" plus the few milliseconds elapsed.
    TrialTimer.saveElapsed();
  }

  /**
   * Cancels without saving the time used.
   */
  public static void reset() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    startTime = 0;
    active = false;
    flags = 0;
  }

  private static boolean isTimerRunning() {
    return timer == null ? false : true;
  }

  public static void flushTracker() {
    tracker.reset();
  }

  public static void clearStored() {
    try {
      AppRoot.getInstance().setProperty("PTIME", "");
    } catch (Exception exception) {
      // empty catch block
    }
  }

  /**
   * Adds the time since start to a stored "p" count. For example, "p300000" plus 60000 ms gives
   * "p360000"; any other stored value is replaced by the elapsed time alone. Nothing is written
   * unless active.
   */
  public static void saveElapsed() {
    try {
      if (active) {
        long elapsed = System.currentTimeMillis() - startTime;
        String data = AppRoot.getInstance().getProperty("PTIME");
        if (data != null && data.startsWith("p")) {
          elapsed += Long.parseLong(data.substring(1));
        }
        AppRoot.getInstance().setProperty("PTIME", "p" + elapsed);
      }
    } catch (Exception exception) {
      // empty catch block
    }
  }

  /**
   * The timestamp is what start measures the 36000000 ms wait from.
   */
  public static void saveExpiry() {
    try {
      active = false;
      AppRoot.getInstance().setProperty("PTIME", "c" + System.currentTimeMillis());
    } catch (Exception exception) {
      // empty catch block
    }
  }

  public static void addFlag(int mask) {
    flags |= mask;
  }

  private static boolean hasFlagOr(int mask, boolean orDefault) {
    // With orDefault false this is just hasFlag(mask); with true, a running timer also counts as
    // set.
    return !orDefault || !TrialTimer.isTimerRunning() ? TrialTimer.hasFlag(mask) : true;
  }

  @Override
  public void run() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    TrialTimer.saveExpiry();
  }
}
