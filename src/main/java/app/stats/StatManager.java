/*
 * Owns the single set of statistics, keeps them fed with location data and tells observers when
 * values change. The constructor registers each statistic at an index equal to its key, so
 * getStatistic(key) is a direct lookup. It then adds a movement-mode tracker as observer and runs
 * refresh. start subscribes a forwarder to the location provider and starts a one-second timer
 * that advances elapsed time and notifies with code 0; stop undoes both. Fixes update kind-3
 * statistics in onLocation and a few fixed indices in updateFromFix, while positions update kind-4
 * statistics.
 */
package app.stats;

import app.core.ObjectList;

import java.util.Timer;
import java.util.TimerTask;

import app.geo2.Coordinate;
import app.geo2.FixListener;
import app.geo2.GpsFix;

import app.geo.LocationProvider;

import app.render.MovementModeSource;
import app.render.MovementModeTracker;

import app.statistics.AltitudeGainRate;
import app.statistics.AltitudeGainStatistic;
import app.statistics.AltitudeGainTrackStatistic;
import app.statistics.AltitudeLossStatistic;
import app.statistics.AltitudeLossPerHour;
import app.statistics.AltitudeLossRate;
import app.statistics.AltitudeStatistic;
import app.statistics.SpeedStatistic;
import app.statistics.PaceStatistic;
import app.statistics.AveragePaceStatistic;
import app.statistics.PaceSpeedStatistic;
import app.statistics.PaceSpeedMaxStatistic;
import app.statistics.MaxHeightStatistic;
import app.statistics.MaxHeightValueStatistic;
import app.statistics.SmoothedSpeedStatistic;
import app.statistics.AverageSpeedStatistic;
import app.statistics.MinHeightStatistic;
import app.statistics.AverageSpeedValueStatistic;
import app.statistics.MinHeightValueStatistic;
import app.statistics.MaxSpeedStatistic;
import app.statistics.HeightLossStatistic;
import app.statistics.HeightStatistic;
import app.statistics.MaxSpeedValueStatistic;
import app.statistics.CalorieStatistic;
import app.statistics.ElapsedTimeStatistic;
import app.statistics.TrackCalorieStatistic;
import app.statistics.ElapsedTimeTrackStatistic;
import app.statistics.CompassStatistic;
import app.statistics.DistanceFromStartStatistic;
import app.statistics.DistanceToEndStatistic;
import app.statistics.DistanceStatistic;
import app.statistics.DistanceValueStatistic;
import app.statistics.HeartRateStatistic;
import app.statistics.HeartRateAverage;
import app.statistics.TrackHeartRateAverage;
import app.statistics.HeartRateMax;
import app.statistics.TrackHeartRateMax;
import app.statistics.ElevationGainPerHour;

import app.core2.IconLoader;

import app.track3.Track;

import java.util.function.Predicate;

import fendelor.apps.common.AppContext;

public class StatManager implements StatRegistry, LocationListener2 {

    /**
     * the array of all statistics
     */
    private ObjectList<StatValue> statistics = null;

    private final String[] hints = null;

    /**
     * timer to update the statistics
     */
    private Timer timer;
    /**
     * Non-null means the one-second tick is scheduled, which keeps start from scheduling a second
     * one.
     */
    private TimerTask timerTask;

    /**
     * Registered with the location provider in start and removed in stopTimer; the same object is
     * used for both so the removal matches.
     */
    private FixListener locationListener = null;

    private boolean running;
    /**
     * Elapsed-time statistic at index 0, ticked by the timer with sample 1 and by shutdown with
     * sample 2.
     */
    private final ElapsedTimeStatistic updater;

    /**
     * MovementModeTracker created in the constructor and also registered as an observer.
     */
    private MovementModeSource renderer = null;

    /**
     * Holds ValueObserver objects, cast on each notify; addObserver refuses duplicates.
     */
    private ObjectList listeners = null;

    /**
     * Set to 0 by start and to 2 by resetByKind.
     */
    private int stateCode;
    private boolean[] dirtyFlags = null;
    /**
     * Set after each fix, position update or reset.
     */
    private boolean dirty = false;
    /**
     * Compared by identity in start and stop to decide whether to reset values or clear the key.
     */
    private Object currentKey;
    /**
     * Assigned in the constructor before any statistic is built, and cleared by release.
     */
    private static volatile StatManager instance;
    /**
     * Number of statistics registered by the constructor, fixed afterwards.
     */
    private final int statisticCount;

    private StatManager() {
        this.statistics = new ObjectList<StatValue>(33);
        this.listeners = new ObjectList(10);
        // Published before the statistics are built. Each StatValue calls
        // StatManager.getInstance() in its field initialiser, and on this thread the reentrant
        // class lock lets that call return this object instead of constructing another one without
        // end.
        instance = this;

        this.locationListener = new LocationForwarder();

        // Each statistic receives the current list size as its key, so keys run 0, 1, 2 and so on
        // in append order and equal list indices. Inserting or reordering a statistic shifts every
        // later key.
        ElapsedTimeStatistic timeStatistic = new ElapsedTimeStatistic(this.statistics.size());
        this.updater = timeStatistic;
        this.statistics.append(timeStatistic);

        this.statistics.append(new AltitudeStatistic(this.statistics.size()));

        this.statistics.append(new HeightStatistic(this.statistics.size()));

        this.statistics.append(new CalorieStatistic(this.statistics.size()));

        this.statistics.append(new TrackCalorieStatistic(this.statistics.size()));

        this.statistics.append(new ElapsedTimeTrackStatistic(this.statistics.size()));

        // max height
        MaxHeightStatistic maxHeightStat2 = new MaxHeightStatistic(this.statistics.size());
        this.statistics.append(maxHeightStat2);

        MaxHeightValueStatistic max2 = new MaxHeightValueStatistic(this.statistics.size());
        this.statistics.append(max2);

        // min height
        MinHeightStatistic minHeightStat2 = new MinHeightStatistic(this.statistics.size());
        this.statistics.append(minHeightStat2);

        MinHeightValueStatistic minHeightValueStatistic = new MinHeightValueStatistic(this.statistics.size());
        this.statistics.append(minHeightValueStatistic);

        this.statistics.append(new AltitudeGainStatistic(this.statistics.size()));
        this.statistics.append(new AltitudeGainTrackStatistic(this.statistics.size()));

        AltitudeLossStatistic altitudeChange = new AltitudeLossStatistic(this.statistics.size());
        this.statistics.append(altitudeChange);
        HeightLossStatistic heightLossStatistic = new HeightLossStatistic(this.statistics.size());
        this.statistics.append(heightLossStatistic);
        this.statistics.append(new ElevationGainPerHour(this.statistics.size()));

        AltitudeGainRate dh = new AltitudeGainRate(this.statistics.size());
        this.statistics.append(dh);

        this.statistics.append(new AltitudeLossPerHour(this.statistics.size()));

        this.statistics.append(new AltitudeLossRate(this.statistics.size()));

        DistanceToEndStatistic dt = new DistanceToEndStatistic(this.statistics.size());
        this.statistics.append(dt);

        this.statistics.append(new DistanceFromStartStatistic(this.statistics.size()));

        DistanceStatistic distanceStatistic = new DistanceStatistic(this.statistics.size());
        this.statistics.append(distanceStatistic);
        DistanceValueStatistic dtt = new DistanceValueStatistic(this.statistics.size());
        this.statistics.append(dtt);

        this.statistics.append(new SmoothedSpeedStatistic(this.statistics.size()));

        this.statistics.append(new AverageSpeedStatistic(this.statistics.size()));
        AverageSpeedValueStatistic as = new AverageSpeedValueStatistic(this.statistics.size());
        this.statistics.append(as);

        this.statistics.append(new MaxSpeedStatistic(this.statistics.size()));
        MaxSpeedValueStatistic ms = new MaxSpeedValueStatistic(this.statistics.size());
        this.statistics.append(ms);

        this.statistics.append(new SpeedStatistic(this.statistics.size()));

        this.statistics.append(new PaceSpeedMaxStatistic(this.statistics.size()));

        this.statistics.append(new PaceSpeedStatistic(this.statistics.size()));

        this.statistics.append(new PaceStatistic(this.statistics.size()));

        this.statistics.append(new AveragePaceStatistic(this.statistics.size()));

        CompassStatistic compassAverageStatistic = new CompassStatistic(this.statistics.size());
        this.statistics.append(compassAverageStatistic);

        HeartRateStatistic hr = new HeartRateStatistic(this.statistics.size());
        this.statistics.append(hr);

        this.statistics.append(new HeartRateMax(this.statistics.size()));

        this.statistics.append(new HeartRateAverage(this.statistics.size()));

        this.statistics.append(new TrackHeartRateMax(this.statistics.size()));

        this.statistics.append(new TrackHeartRateAverage(this.statistics.size()));

        // 38 statistics are appended above, so statisticCount is 38 and dirtyFlags gets one slot
        // per statistic.
        this.statisticCount = this.statistics.size();
        this.dirtyFlags = new boolean[this.statistics.size()];

        // Registered before refresh, so the tracker receives the first notification, with code 1.
        this.addObserver((ValueObserver) (renderer = new MovementModeTracker()));

        IconLoader.resetCaches();
        this.refresh();

    }

    /**
     * Creates the manager on the first call; later calls return the same object until release
     * clears it.
     */
    public static synchronized StatRegistry getInstance() {
        // The method holds the class lock, so other threads wait until construction finishes;
        // the second check under the lock keeps construction to one instance.
        if (instance != null) {
            return instance;
        }
        synchronized (StatManager.class) {
            if (instance != null) {
                return instance;
            }
            instance = new StatManager();
            return instance;
        }
    }

    /**
     * Stops the timer and location updates with a null key, then drops the instance, so the next
     * getInstance builds a fresh manager with new statistics.
     */
    public static void release() {
        if (instance != null) {
            instance.stop(null);
            instance = null;
        }
    }

    //-------------------------------------------------------
    // apply the last known location to the track statistics
    //-------------------------------------------------------
    private void applyLocation() {
        // Falls back to (0, 0, 0.0) when there is no track view or it has no location, so kind-4
        // statistics always receive a coordinate.
        Coordinate lastLocation = new Coordinate(0, 0, 0.0f);

        if (AppContext.getApplication().getTrackView() != null && AppContext.getApplication().getTrackView().getLocation() != null) {
            lastLocation = AppContext.getApplication().getTrackView().getLocation();
        }
        for (int i = 0; i < this.statistics.size(); i++) {

            StatValue stf = this.statistics.elementAt(i);
            int kind = stf.kind;
            // Only kind-4 statistics take positions; this refresh path passes sample 3, while
            // updatePosition passes 4.
            if (kind == 4) {
                stf.onPosition(lastLocation, 3);
            }
        }
    }


    /**
     * Observers receive 0 on each timer tick and 1 after refresh.
     */
    private void notifyListeners(int key) {
        for (int i = 0; i < this.listeners.size(); i++) {
            ((ValueObserver) this.listeners.elementAt(i)).onChanged(key);
        }
    }


    //-------------------------------------------------------
    // stop timer task and location updates
    //-------------------------------------------------------
    private void stopTimer() {
        // Failures are printed and swallowed, so stop and shutdown still run their remaining
        // steps.
        try {
            if (this.timerTask != null) {
                this.timerTask.cancel();
                this.timerTask = null;
            }

            // Removal goes through LocationProvider.current, which may be null, while start
            // registers through LocationProvider.getInstance().
            LocationProvider lp = LocationProvider.current;
            if (lp != null) {
                lp.removeListener(locationListener);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onLocation(GpsFix fix) {
        // A fix counts only when it is non-null, its status is above 1 and its altitude is not
        // exactly 0.0. Status 2 with altitude 512.0 updates every kind-3 statistic with sample 1,
        // while status 1 or altitude 0.0 updates nothing.
        boolean enabled = fix != null && (fix.getStatus() > 1 && fix.getLocation().getAltitude() != 0.0f);
        if (enabled) {
            for (int i = 0; i < this.statistics.size(); i++) {
                StatValue statistic = this.statistics.elementAt(i);
                if (statistic.kind == 3) {
                    //
                    // these are updated every location change
                    statistic.update(fix, 1);
                }
            }
        }
        // Set even when the fix was rejected.
        this.dirty = true;
    }

    public MovementModeSource getRenderer() {
        return this.renderer;
    }


    //-------------------------------------------------------
    // stop all manager tasks
    //-------------------------------------------------------
    @Override
    public void shutdown() {
        // Unlike stop, this leaves the Timer object, the running flag and the current key as they
        // are; the elapsed-time statistic gets a final update with sample 2.
        this.stopTimer();
        this.updater.update(null, 2);
    }

    @Override
    public void addObserver(ValueObserver listener) {
        // Each observer is kept once, so registering it again does not double its notifications.
        if (!this.listeners.contains(listener)) {
            this.listeners.append(listener);
        }
    }

    @Override
    public void refresh() {
        // Without an application object, nothing is reset or notified.
        if (AppContext.getApplication() != null) {
            Track x = AppContext.getApplication().getTrack().getFirstTrack();

            // Kind-4 values are cleared and rebuilt from the current track-view location, then
            // observers are told with code 1.
            this.resetByKind(4);
            this.applyLocation();
            this.notifyListeners(1);
        }
    }

    @Override
    public void start(Object key) {
        this.stateCode = 0;

        try {
            // A non-null key that differs by identity from the last one resets every statistic,
            // because resetByKind(1) matches all; a null key or the same key keeps the values. So
            // start(A), stop(null), start(A) resumes, while start(B) or start(A) after stop(A)
            // starts over.
            if (key != null) {
                if (key != this.currentKey) {
                    this.resetByKind(1);
                }
            }

            this.running = true;
            LocationProvider.getInstance().addListener(this.locationListener);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Assigned even when registering the listener threw; start(null) sets it to null.
        this.currentKey = key;
        // start timer
        if (this.timer == null) {
            this.timer = new Timer();
        }

        if (this.timerTask == null) {
            this.timerTask = new TimerTask() {
                @Override
                public void run() {
                    updater.update(null, 1);
                    notifyListeners(0);
                }
            };
            // The first tick runs immediately, then one runs every 1000 ms.
            this.timer.schedule(this.timerTask, 0, 1000L);
        }
    }

    @Override
    public void updatePosition(Coordinate pos) {
        for (int i = 0; i < this.statistics.size(); i++) {

            StatValue statistic = this.statistics.elementAt(i);
            // Only kind-4 statistics receive positions here, with sample code 4.
            if (statistic.kind == 4) {
                statistic.onPosition(pos, 4);
            }
        }
        this.dirty = true;
    }

    @Override
    public ObjectList<StatValue> getStatistics(final int key) {
        // Returns null for an empty list, so callers must check the result.
        if (this.statistics.isEmpty()) {
            return null;
        }

        // Key 1 returns the internal list itself, so changes a caller makes to it affect the
        // manager.
        if (key == 1) {
            return this.statistics;
        }

        // Key 2 keeps the enabled statistics, and any other key keeps the enabled ones of that
        // kind; key 4, for example, gives the enabled position statistics. Kinds 1 and 2 therefore
        // cannot be selected by kind here.
        if (key == 2) {
            return statistics.filter(new Predicate<StatValue>() {
                @Override
                public boolean test(final StatValue item) {

                    return item.isEnabled();
                }
            });
        } else {
            return statistics.filter(new Predicate<StatValue>() {
                @Override
                public boolean test(final StatValue value) {
                    return value.isEnabled() && value.getKind() == key;
                }
            });
        }

    }

    @Override
    public StatValue getStatistic(int key) {
        // Keys outside 0 to size minus 1 return null, for example -1 or 38.
        if (key >= this.statistics.size() || key < 0) {
            return null;
        }
        return this.statistics.elementAt(key);
    }

    //-------------------------------------------------------
    // stop the manager's activity
    //-------------------------------------------------------
    @Override
    public void stop(Object key) {
        // The timer task and location listener are stopped whatever key is passed; only currentKey
        // depends on the key.
        this.stopTimer();

        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        // Only the key that started the run clears currentKey, compared by identity.
        if (key != null && key == this.currentKey) {
            this.currentKey = null;
        }

        this.running = false;
    }

    @Override
    public boolean isRunning() {
        return this.running;
    }

    /**
     * Forwards each fix to the singleton through getInstance rather than to the enclosing object,
     * so after release it reaches, or creates, the current manager.
     */
    public class LocationForwarder implements FixListener {
        @Override
        public void onFix(app.geo2.Tracker tracker, GpsFix fix) {
            ((LocationListener2) getInstance()).onLocation(fix);
        }

        @Override
        public int getInterval() {
            return 0;
        }
    }


    @Override
    public void updateFromFix(GpsFix fix) {

        // Smoothed speed and altitude are updated with sample 4 on every call, looked up through
        // their static index fields. getStatistic returns null for an index out of range, hence
        // the checks.
        StatValue sample = this.getStatistic(SmoothedSpeedStatistic.instanceIndex);
        if (sample != null) {
            sample.update(fix, 4);
        }

        sample = this.getStatistic(AltitudeStatistic.typeKey);
        if (sample != null) {
            sample.update(fix, 4);
        }

        // Distance to end and distance from start are updated only when a first track exists.
        if (AppContext.getApplication().getTrack().getFirstTrack() != null) {
            sample = this.getStatistic(DistanceToEndStatistic.instanceIndex);
            if (sample != null) {
                sample.update(fix, 4);
            }
            sample = this.getStatistic(DistanceFromStartStatistic.instanceIndex);
            if (sample != null) {
                sample.update(fix, 4);
            }

        }

    }

    /**
     * Key 1 acts as a wildcard that resets every statistic; any other key resets only the
     * statistics of that kind. It then marks the manager dirty and sets stateCode to 2.
     */
    public void resetByKind(int key) {
        for (int i = 0; i < this.statistics.size(); i++) {
            StatValue statistic = this.statistics.elementAt(i);
            if (statistic.getKind() == key || key == 1) {
                statistic.reset();
            }
        }
        this.dirty = true;
        this.stateCode = 2;
    }

}
