/*
 * An input form for a setting value that shows either a text field or a number picker over the
 * SteppedRange, chosen by AppSettings.useTextInput. OK reads the entered value and passes it to
 * applyValue, and the form then closes.
 */
package app.settings;

import app.core.AppLog;

import app.ui.Visualisation;

import settings.AppSettings;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.NumberPickerItem;
import javax.microedition.lcdui.VisualisedForm;

import shared.onyx.lang.StringTable;

class RangeSettingForm extends VisualisedForm implements CommandListener {
    private Command okCommand = new Command(StringTable.ok, 4, 1);
    private Command backCommand = new Command(StringTable.back, 2, 2);
    private NumberPickerItem gauge;
    private TextField valueField;

    public RangeSettingForm(String title, SteppedRange range, int defaultValue) {
        super(title, Visualisation.NONE);
        addCommand(backCommand);
        addCommand(okCommand);
        setCommandListener(this);
        // Exactly one of valueField and gauge is set, and readValue relies on gauge being null to
        // choose text mode.
        if (AppSettings.instance.useTextInput()) {
            this.valueField = new TextField(null, "" + defaultValue, 99, 4098);
            append(this.valueField);
            return;
        }
        this.gauge = new NumberPickerItem(null, range);
        this.gauge.setValue(defaultValue);
        append(this.gauge);
    }

    private int readValue() {
        // In text mode an empty or non-numeric entry makes Integer.valueOf throw here; commandAction
        // catches it.
        return this.gauge != null ? this.gauge.getValue() : Integer.valueOf(this.valueField.getString());
    }

    // Overridden by the caller to receive the chosen value.
    public void applyValue(int i) {
        // The base version throws a NullPointerException, so each instance must override it, as
        // RangeSetting does.
        throw null;
    }

    @Override
    public void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            try {
                // Only NumberFormatException is caught; any other exception from readValue or
                // applyValue propagates and skips close.
                applyValue(readValue());
            } catch (NumberFormatException e) {
                // Nothing is applied, and the user is told that no value was entered.
                AppLog.logNotice(StringTable.err0152NoValue);
            }
        }
        // Reached for Back as well as for OK, including after an unparsable entry.
        close();
    }
}
