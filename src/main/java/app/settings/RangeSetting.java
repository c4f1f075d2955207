/*
 * A command item holding an integer whose caption is the range-formatted value; pressing it opens
 * a RangeSettingForm whose applyValue override writes the choice back through setValue.
 */
package app.settings;

import app.core.AppLog;

import app.ui.CommandItem;

public class RangeSetting extends CommandItem {
    private int value;
    private SteppedRange range;

    public RangeSetting(String title, SteppedRange range, int defaultValue) {
        super(title, "");
        this.range = range;
        setValue(defaultValue);
        applyCompactStyle();
    }

    @Override
    protected void onPressed() {
        new RangeSettingForm(getLabel(), range, getValue()) {
            @Override
            public void applyValue(int value) {
                RangeSetting.this.setValue(value);
            }
        }.showEffect(null);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        // The value is stored as given; for example 15 with unit m shows the caption 15 m, then
        // listeners are notified.
        setCaption(this.range.format(value));
        notifyStateChanged();
    }

    public void setValueFromText(String text) {
        try {
            setValue(Integer.valueOf(text));
        } catch (Exception e) {
            AppLog.logErrorTrace("Set value failed '" + text + "' " + e.getMessage(), e);
        }
    }
}
