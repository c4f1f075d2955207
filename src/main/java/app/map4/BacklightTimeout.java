/*
 * Decides when a subclass-defined active state is switched on or off, driven by numbered location
 * events, lifecycle callbacks and two timeouts registered with the application's location
 * listeners. onEvent derives a wanted state from the event type and fix. Switching off happens at
 * once, while switching on goes through scheduleState, which either applies it immediately or arms
 * the delay timer for what is left of the window. applyState is where the state is flipped, the
 * subclass and the heading tracker are told, and the current location is added to the history on
 * an off-to-on change. The hold timer separately switches on when the subclass reports ready and
 * allowed.
 */
package app.map4;

import app.geo.HeadingTracker;
import app.geo.Timeout;
import app.geo2.Coordinate;
import app.geo2.GpsFix;
import app.history.LastLocationEntry;
import render.CanvasOps;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.Phase;

public abstract class BacklightTimeout {

    /**
     * Last wanted state derived in onEvent, compared with each new event to detect a change.
     */
    private boolean active;

    private DelayTimer timer = new DelayTimer(16);
    public HoldTimer holdTimer = new HoldTimer();
    /**
     * Counts type 5 events; the first only increments it, every later one resets the state first.
     */
    private int depth;
    private boolean on = false;
    /**
     * Reference point for the switch-on delay; it is 0 after reset or after switching on, which
     * makes scheduleState treat the whole delay as elapsed.
     */
    private long startTime;
    /**
     * -1 when nothing is saved, otherwise 1 or 0 for whether isActive() held when the wanted state
     * last dropped; a saved 0 suppresses the next switch-on.
     */
    private int savedState = -1;

    /**
     * True until the first applyState, selecting a 0 s rather than 16 s delay in onEvent.
     */
    private boolean fresh = true;
    private boolean paused;

    private int lastMode = -1;

    public BacklightTimeout() {
        registerListener(timer);
    }

    private void start() {
        startTime = System.currentTimeMillis();
        timer.stop();
        holdTimer.start();
    }

    private void arm() {
        holdTimer.setTimeoutSeconds(32);
        holdTimer.start();
    }

    private void reset() {
        startTime = 0;
        savedState = -1;
        holdTimer.start();
        active = false;
        fresh = true;
        lastMode = -1;
    }

    private void scheduleState(int delaySeconds, boolean targetState) {
        if (isActive() == targetState) {
            return;
        }

        int remainingTime = delaySeconds * 1000;

        if (targetState && remainingTime > 0) {
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > remainingTime) {
                applyState(targetState);
            } else {
                // Example: a 16 s delay with startTime 5000 ms ago leaves 11000 ms, so the timer
                // gets 11000/1000 + 1 = 12 s; the +1 keeps truncation from firing early.
                remainingTime = (int) (remainingTime - elapsedTime) / 1000 + 1;
                // A running delay timer is left alone, so repeated events do not push the
                // switch-on further out.
                if (!timer.isRunning()) {
                    timer.stop();
                    timer.setTimeoutSeconds(remainingTime);
                    timer.start();
                }
            }
        } else {
            applyState(targetState);
        }
    }

    private void applyState(boolean targetState) {
        // A locked subclass blocks switching on but never switching off.
        if (targetState && isLocked()) {
            return;
        }
        if (targetState) {
            startTime = 0;
        }
        fresh = false;
        // Only an off-to-on transition posts the location, so repeated on calls add no history
        // entries.
        if (targetState && !on) {
            postLocationEvent();
        }
        on = targetState;
        onStateChanged(on);
        HeadingTracker.setEnabled(targetState);
    }

    public void applyStateKeepFresh(boolean targetState) {
        boolean originalFresh = fresh;
        applyState(targetState);
        // Restoring fresh keeps the next delay choice in onEvent as if this call had not happened.
        fresh = originalFresh;
    }

    protected void registerListener(Timeout timeout) {
        AppContext.getApplication().getLocationListeners().addTimeout(timeout);
    }

    public void setListening(boolean enable) {
        if (enable) {
            registerListener(holdTimer);
            holdTimer.start();
        } else {
            unregisterListener(holdTimer);
        }
    }

    protected void postLocationEvent() {
        String eventLabel = StringTable.lastPositionBeforeGps;
        Coordinate currentLocation = AppContext.getApplication().getTrackView().getLocation();
        if (currentLocation != null) {
            AppContext.getApplication().getHistory().addEntry(new LastLocationEntry(eventLabel, currentLocation));
        }
    }

    // -------------------------------------------------------------------------
    // Template methods
    // -------------------------------------------------------------------------
    protected abstract boolean isReady();

    protected abstract boolean isAllowed();

    protected abstract boolean isActive();

    protected abstract boolean isLocked();

    protected abstract void onStateChanged(boolean on);

    protected abstract void onInput(boolean in);

    /** True if active and not paused. */
    public boolean isEffectivelyOn() {
        if (paused) {
            return false;
        }
        return isActive();
    }

    public void onVisibility(boolean visible) {
    }

    public void onEvent(int type, boolean hasFix, GpsFix fix) {
        if (type == 7) {
            return;
        }
        if (type == 6 || type == 2) {
            return;
        }
        if (type == 1 && fix == null) {
            return;
        }

        // True only for event types 1 and 4 with a fix; every other type reaching here means off.
        boolean newActive = !(type != 1 && type != 4) && hasFix;

        if (type == 5) {
            if (depth > 0) {
                reset();
            }
            depth++;
            return;
        }

        // Entering type 1 from any other type, including the first event while lastMode is -1,
        // calls resetBacklight.
        if (type == 1 && lastMode != type) {
            resetBacklight();
        }
        lastMode = type;

        if (newActive != active) {
            if (!newActive) {
                savedState = isActive() ? 1 : 0;
            }
            active = newActive;
            if (newActive) {
                // A saved 0 means the subclass was already inactive when the state dropped, so it
                // is not switched back on.
                if (savedState != 0) {
                    // no delay while fresh, otherwise 16 s
                    scheduleState(fresh ? 0 : 16, newActive);
                }
                savedState = -1;
            }
        }

        // Every inactive event cancels a pending delayed switch-on and forces off.
        if (!newActive) {
            timer.stop();
            scheduleState(0, newActive);
        }

        if (fix != null) {
            // onInput receives false only when the satellite count equals this constant.
            onInput(fix.getSatelliteCount() != 131072);
        }
    }

    public void onWindowFocus(boolean focused) {
        if (!focused) {
            // Losing focus rearms the hold timer with 32 s; HoldTimer returns itself to 16 s after
            // it fires.
            arm();
        }
    }

    public void onPause() {
        paused = true;
        // While inactive, pausing restarts the delay window and the hold timer and stops any
        // pending delayed switch-on.
        if (!isActive()) {
            start();
        }
    }

    public void onResume() {
        paused = false;
    }

    public void onCancel(Phase phase) {
        applyState(false);
    }

    public void onSleep(boolean val) {
        if (val) {
            applyState(false);
        }
    }

    public void onStart() {
    }

    /** Applies the active state once the delay has elapsed. */
    class DelayTimer extends Timeout {

        public DelayTimer(int delaySeconds) {
            super(delaySeconds);
        }

        @Override
        protected void onTimeout() {
            applyState(true);
            // Stopped after applying, so it acts once per arming by scheduleState.
            stop();
        }
    }

    /** Applies the active state when allowed, then rearms itself with 16 s. */
    class HoldTimer extends Timeout {

        public HoldTimer() {
            super(16);
        }

        @Override
        protected void onTimeout() {
            if (!isEffectivelyOn() && isReady()) {
                if (!isAllowed()) {
                    // Returns before stop() and the reset to 16 s, leaving the timer as it was.
                    return;
                }
                applyState(true);
            }
            stop();
            setTimeoutSeconds(16);
        }
    }

    protected void unregisterListener(Timeout timeout) {
        AppContext.getApplication().getLocationListeners().removeTimeout(timeout);
    }

    protected void resetBacklight() {
        CanvasOps.exitMidlet();
    }
}
