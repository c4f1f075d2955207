/*
 * Picks a backlight controller for the running device and keeps the screen lit. create probes for
 * platform classes by name, caches the outcome in the static platform code and builds a matching
 * subclass by reflection, falling back to this base class. The base turnOn keeps calling
 * DisplayManager.flashBacklight from two Timer threads until turnOff cancels them. Subclasses are
 * built with the no-argument constructor, so setScreen must run before turnOn or turnOff. Each
 * flashBacklight call here holds the screen's monitor, so the caller and the timer threads never
 * call it at once.
 */
package app.core2;

import app.core.AppLog;
import java.util.Timer;
import java.util.TimerTask;
import javax.microedition.lcdui.DisplayManager;
import settings.AppSettings;

public class Backlight {
    /**
     * Detected platform code, shared by all instances: 0 means none found, and 1 to 4 select the
     * subclass built in create. A non-zero value skips probing on later calls, while a failed
     * instantiation resets it to 0 so the next create probes again.
     */
    public static int platform = 0;
    Timer firstTimer = null;
    Timer secondTimer = null;
    int brightness = 0;
    long lastTime = 0L;
    protected DisplayManager screen;

    protected Backlight() {
    }

    protected Backlight(DisplayManager screen) {
        this.screen = screen;
    }

    public static Backlight create(DisplayManager screen) {
        // A probe runs only while no earlier probe has succeeded, so the order of these blocks
        // sets precedence. A missing class throws and leaves the code at 0.
        if (platform == 0) {
            try {
                Class.forName("net.rim.device.api.system.Backlight");
                platform = 2;
            } catch (Throwable ex) {
                platform = 0;
            }
        }

        if (platform == 0) {
            try {
                Class.forName("com.nokia.mid.ui.DirectUtils");
                platform = 1;
            } catch (Throwable ex) {
                platform = 0;
            }
        }

        // The Android and iPhone probes also need the matching application setting, so the class
        // being present is not enough on its own.
        if ((AppSettings.instance.isAndroid()) && (platform == 0)) {
            try {
                Class.forName("android.app.Activity");
                platform = 3;
            } catch (Throwable ex) {
                platform = 0;
            }
        }

        if ((AppSettings.instance.isIPhone()) && (platform == 0)) {
            try {
                Class.forName("fendelor.util.IPhoneBackLight");
                platform = 4;
            } catch (Throwable ex) {
                platform = 0;
            }
        }

        if (platform == 1) {
            try {
                Backlight backlight = (Backlight) Class.forName("fendelor.util.NokiaBackLight").newInstance();
                backlight.setScreen(screen);
                return backlight;
            } catch (Throwable ex) {
                platform = 0;
            }
        } else if (platform == 2) {
            try {
                Backlight backlight = (Backlight) Class.forName("fendelor.util.RimBackLight").newInstance();
                backlight.setScreen(screen);
                return backlight;
            } catch (Throwable ex) {
                platform = 0;
            }
        } else if (platform == 3) {
            try {
                // Code 3 is not loaded by name: it builds PlainBacklight directly, which flashes
                // at a small level and uses no timers.
                Backlight backlight = PlainBacklight.class.newInstance();
                backlight.setScreen(screen);
                return backlight;
            } catch (Throwable ex) {
                platform = 0;
            }
        } else if (platform == 4) {
            try {
                Backlight backlight = (Backlight) Class.forName("fendelor.util.IPhoneBackLight").newInstance();
                backlight.setScreen(screen);
                return backlight;
            } catch (Throwable ex) {
                platform = 0;
            }
        }

        // Reached when no probe succeeded or the chosen subclass could not be created.
        return new Backlight(screen);
    }

    public int getBrightness() {
        return -1;
    }

    public void turnOn() {
        // Timers are created only when absent, so repeated calls reuse the running tasks and just
        // repeat the immediate flash at 1000. The first task fires at 250 ms and then every 500
        // ms, the second at 750 ms and then every 500 ms. Each task logs its own exceptions, so a
        // throwing flashBacklight does not end its Timer thread.
        brightness = 1000;
        if (screen != null) {
            if (firstTimer == null) {
                firstTimer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    public void run() {
                        try {
                            synchronized (screen) {
                                screen.flashBacklight(brightness);
                            }
                        } catch (Throwable ex) {
                            AppLog.logErrorLine("Backlight1 " + ex.toString());
                        }
                    }
                };
                firstTimer.schedule(timerTask, 250L, 500L);
            }

            if (secondTimer == null) {
                secondTimer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    public void run() {
                        try {
                            synchronized (screen) {
                                screen.flashBacklight(brightness);
                            }
                        } catch (Throwable ex) {
                            AppLog.logErrorLine("Backlight2 " + ex.toString());
                        }
                    }
                };
                secondTimer.schedule(timerTask, 750L, 500L);
            }

            synchronized (screen) {
                screen.flashBacklight(brightness);
            }

        }
    }

    public void turnOff() {
        // The dark flash is sent only if at least one timer was running, so a second turnOff, or
        // one without a prior turnOn, leaves the screen and brightness untouched.
        boolean shouldClear = false;
        if (firstTimer != null) {
            firstTimer.cancel();
            firstTimer = null;
            shouldClear = true;
        }

        if (secondTimer != null) {
            secondTimer.cancel();
            secondTimer = null;
            shouldClear = true;
        }

        if (shouldClear && screen != null) {
            brightness = 0;
            synchronized (screen) {
                screen.flashBacklight(brightness);
            }
        }

    }

    protected void setScreen(DisplayManager screen) {
        this.screen = screen;
    }

    public void applyBrightness(int brightness) {
    }

    public void setLevel(int brightness) {
    }
}
