/*
 * Base for one statistic. It holds an integer value scaled by a divisor, a display name and icon,
 * and a small property map persisted per statistic. The value -3000000 means no data; reset
 * restores it, and the getters turn it into 0 or a placeholder text. Subclasses supply update for
 * fixes and may override onPosition, the enlargement and priority defaults, and the suffix.
 * Property changes are saved on a background task, and refreshObserver notifies the attached
 * observer only when the value or observer changed since the last notice.
 */
package app.stats;

import app.core.AppLog;
import app.core.BackgroundStyle;
import app.core.StringMap;
import app.core.TaskExecutor;
import app.core.TextUtils2;

import app.core2.IconLoader;
import app.core2.AppRoot;

import javax.microedition.lcdui.Image;

import app.geo2.Coordinate;
import app.geo2.GpsFix;

import app.track3.Track;

import fendelor.apps.common.AppContext;

public abstract class StatValue {
    /**
     * user friendly title
     */
    private String name;

    /**
     * First piece of the name as split in the constructor, or the full name.
     */
    private String shortName;

    /**
     * user friendly description
     */
    private String description;

    /**
     * if the value has been marked ready
     */
    protected boolean ready = false;

    /**
     * if the value is enabled (displayed)
     */
    private boolean enabled;

    /**
     * the type of the statistic
     */
    public int kind;

    /**
     * Raw value, scaled by the divisor; -3000000 marks no data.
     */
    public int value;

    protected final String emptyText = "   --:--   ";

    /**
     * Persisted settings; the constructor adds Enlargement and Priority defaults when they are
     * missing.
     */
    private StringMap properties;
    private Image dataItem;
    /**
     * Fetched as each statistic is built. StatManager sets its instance before building
     * statistics, so this returns the manager that is being constructed.
     */
    protected final StatRegistry manager = StatManager.getInstance();
    /**
     * A divisor of 1 shows the value as a plain integer; above 1 the value is divided for display,
     * so 100 shows 1234 as 12.34.
     */
    private int divisor = 1;
    private int key;

    /**
     * Last observer and value notified by refreshObserver, kept to suppress repeat notices.
     */
    private ValueObserver lastObserver;
    private ValueObserver observer;
    private int lastAppliedValue;

    protected StatValue(int key, String name, String description, String icon, int kind) {
        this(key, name, description, kind);
        this.dataItem = IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_DEFAULT, icon);
    }

    protected StatValue(int key, String name, String description, int divisor, String icon, int kind) {
        this(key, name, description, kind);
        this.divisor = divisor;
        this.dataItem = IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_DEFAULT, icon);
    }


    protected StatValue(int key, String name, String description, int kind) {
        this.value = -3000000;
        this.key = key;
        this.name = name;
        this.description = description;
        this.enabled = true;
        this.ready = true;
        // kind is set before storageKey() is called below, because the key depends on it.
        this.kind = kind;
        // shortName is the first piece returned by the split, or the full name if the split
        // returns nothing.
        String[] words = TextUtils2.split(name, 40, 99);
        if (words.length > 0) {
            shortName = words[0];
        } else {
            shortName = this.name;
        }

        // A key equal to the sentinel is only logged; construction continues.
        if (key == -3000000) {
            AppLog.logErrorLine("ERROR: No key value was assigned to the StatisticValue! : " + name);
        }
        try {
            String old = AppRoot.getInstance().getProperty(storageKey());
            // A stored entry beginning with true or false is blanked in storage, though the map
            // below is still parsed from the string read here.
            if (old != null && (old.startsWith("true") || old.startsWith("false"))) {
                AppRoot.getInstance().setString(storageKey(), "");
            }
            properties = new StringMap(old);
            // Defaults are added only for missing keys, so stored settings take precedence.
            initDefaults(properties);
        } catch (Exception e) {
        } // catch-ignore
    }

    /**
     * Persists on the default background executor instead of the caller's thread.
     */
    private void saveLater() {
        TaskExecutor.runDefault(new Runnable() {
            @Override
            public void run() {
                StatValue.this.save();
            }
        });
    }

    private void putDefault(StringMap properties, String key, String value) {
        if (properties.containsKey(key)) {
            return;
        }
        properties.put(key, value);
    }

    private void initDefaults(StringMap properties) {
        putDefault(properties, "Enlargement", "" + isEnlargeable());
        putDefault(properties, "Priority", "" + getDefaultPriority());
    }

    /**
     * Expects a divisor above 1, as getFormatted passes. For example, now 1234 with divisor 100
     * gives 12.34, and now 12345 with divisor 1000 gives 12.35 after rounding.
     */
    static String formatRatio(int now, int divisor) {
        float rounded = StatValue.roundTwo((float) now / divisor);
        String value = String.valueOf(rounded);
        int separatorIndex = value.indexOf('.');

        //--if value is not a float but a natural number, we need to enlarge its shape
        int div = String.valueOf(divisor).length() - 1;

        if (separatorIndex != -1) {
            //--cut the fraction to at most two digits
            int remaining = value.length() - separatorIndex;

            // remaining counts the dot, so more than 2 means more than one fraction digit; cutting
            // at the separator plus 3 keeps two, so 3.14159 becomes 3.14.
            if (remaining > 2) {
                value = value.substring(0, separatorIndex + 3);
            }
        } else {
            value += ".";
            //--insert additional "0"- characters
            for (int i = 0; i < div; i++) {
                value += "0";
            }
        }

        return value;
    }

    private String storageKey() {
        // Kind 4 appends the kind number, so the name Speed gives Speed4; every other kind uses
        // the name alone.
        return kind == 3 ? getName2() : kind == 4 ? getName2() + Integer.toString(getKind()) : getName2();
    }

    private static float roundTwo(float n) {
        //--round to two floating points
        float rounded = (((int) (n * 100 + 0.5))) / (100.0f);

        return rounded;
    }


    /**
     * set the user priority
     */
    public void setPriority(int priority) {
        // Stored as text and saved in the background.
        properties.put("Priority", "" + priority);
        saveLater();
    }

    public void onPosition(Coordinate pos, int sample) {
    }

    abstract public void update(GpsFix fix, int sample);

    public void save() {
        try {
            String content = properties.toString();
            AppRoot.getInstance().setString(storageKey(), content);
        } catch (Exception e) {
        }
    }

    public void refreshObserver() {
        ValueObserver obs = this.observer;
        if (obs == null) {
            return;
        }
        int val = this.value;
        // Skips the notice when neither the value nor the observer changed. The first call after
        // an observer is set always notifies, because lastObserver starts null.
        if (val == this.lastAppliedValue && lastObserver == obs) {
            return;
        }
        this.lastAppliedValue = val;
        this.lastObserver = obs;
        obs.onChanged(0);
    }

    public String[] getTitles() {
        return new String[0];
    }

    public String getSuffix() {
        return "";
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnlargement() {
        return properties.getBoolean("Enlargement");
    }

    public float getAverage() {
        if (value == -3000000) {
            return 0f;
        }
        // With divisor 100, value 1234 gives 12.34 here and 12 from getAverageInt.
        int divisor = getDivisor();
        if (divisor > 1) {
            return (float) value / divisor;
        }
        return value;
    }

    public String getFormatted() {
        if (value == -3000000) {
            return emptyText;
        }
        int divisor = getDivisor();

        return divisor > 1 ? formatRatio(value, divisor) : String.valueOf(value);
    }

    synchronized public Image getDataItem() {
        return dataItem;
    }

    public boolean isEnlargeable() {
        return false;
    }

    public int getDefaultPriority() {
        return 0;
    }

    public int getAverageInt() {
        if (value == -3000000) {
            return 0;
        }
        int divisor = getDivisor();
        if (divisor > 1) {
            // Integer division truncates, so 1299 with divisor 100 gives 12.
            return value / divisor;
        }
        return value;
    }

    public int getKind() {
        return kind;
    }

    public String getName2() {
        return this.name;
    }

    public int getPriority() {
        return properties.getInt("Priority");
    }

    public int getDivisor() {
        return this.divisor;
    }

    public boolean isEnabled() {
        return enabled;
    }

    protected boolean isTrackActive() {
        // True only when a first track exists and its unfiltered flag is set.
        Track track = AppContext.getApplication().getTrack().getFirstTrack();
        return track == null ? false : track.unfiltered;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isSupported() {
        return true;
    }

    public void setEnlargement(boolean enable) {
        properties.put("Enlargement", "" + enable);
        saveLater();
    }

    public void setObserver(ValueObserver observer) {
        this.observer = observer;
    }

    @Override
    public String toString() {
        return new StringBuffer().append("name   :").append(name).append("\n").append("short  :").append(shortName).append("\n").append("desc   :").append(description).append("\n").append("enabled:").append(enabled).append("\n").toString();
    }

    /**
     * the value is unavailable.
     */
    public void reset() {
        // Restores the no-data sentinel; ready stays true.
        value = -3000000;
        ready = true;
    }
}
