/*
 * Shows an Android NumberPicker between two spacers under a title, so the user can choose a value
 * from a SteppedRange. The picker holds indices, and the range maps them to values (valueAt), back
 * (indexOf) and to display text via the formatter. Each change is turned into range values and
 * passed to onPickerValueChanged, which notifies state listeners.
 */
package javax.microedition.lcdui;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import app.core.AppLog;
import app.settings.SteppedRange;
import app.ui2.ViewFactory;

import javax.microedition.midlet.MIDlet;

public class NumberPickerItem extends TitledContainer<NumberPicker> {
    private SteppedRange converter;

    private static class ValueFormatter implements NumberPicker.Formatter {
        private SteppedRange converter;
        public ValueFormatter(SteppedRange converter) {
            this.converter = converter;
        }
        @Override
        public String format(int value) {
            return this.converter.formatIndex(value);
        }
    }

    /**
     * Clears the filters on the picker's first child when it is an EditText, so they no longer
     * restrict typed text; any exception is logged, not thrown.
     */
    private static void removeInputFilters(NumberPicker np) {
        try {
            View widget = np.getChildAt(0);
            if(widget instanceof EditText) {
                EditText et = (EditText) widget;
                et.setFilters(new InputFilter[0]);
            }
        } catch (Exception e) {
            AppLog.logErrorTrace("NumberPicker hack failed! " + e.getMessage(), e);
        }
    }

    public NumberPickerItem(String title, SteppedRange converter) {
        super(title);
        SteppedRange range;
        this.converter = range = converter;
        getContainer().addView(ViewFactory.createSpacer());
        NumberPicker picker = setContentView(new NumberPicker(MIDlet.getContext()));
        getContainer().addView(ViewFactory.createSpacer());

        // The minimum stays at the default 0, so indices run from 0 to count() inclusive; count 4
        // gives five positions.
        picker.setMaxValue(range.count());
        picker.setFormatter(new ValueFormatter(range));
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onPickerValueChanged(range.valueAt(oldVal), range.valueAt(newVal));
            }
        });

        // hack
        removeInputFilters(picker);
    }

    /**
     * The picker stores indices, so the value is converted first.
     */
    public void setValue(int value) {
        getContentView().setValue(converter.indexOf(value));
    }

    public int getValue() {
        return converter.valueAt(getContentView().getValue());
    }

    public void onPickerValueChanged(int from, int to) {
        notifyStateChanged();
    }
}
