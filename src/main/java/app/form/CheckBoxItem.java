/*
 * Checkbox-based choice item. It gives ChoiceItem a container and a CheckBox for each added entry,
 * drawn with the check-mark state drawable, and reports every check change as an item state
 * change.
 */
package app.form;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import javax.microedition.lcdui.CheckMarkDrawable;
import javax.microedition.midlet.MIDlet;

public class CheckBoxItem extends ChoiceItem {
    public CheckBoxItem(String title, boolean tabular) {
        super(title, createLayout(tabular), tabular);
    }

    private static ViewGroup createLayout(boolean tabular) {
        ViewGroup layout;
        // Tabular items get a RelativeLayout to hold label-and-box rows; otherwise entries stack
        // in a vertical LinearLayout. Both take full width, weight 1 and a 4dp top padding, and
        // the weighted params assume a LinearLayout parent.
        if (tabular) {
            layout = new RelativeLayout(MIDlet.getContext());
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            layout.setPadding(0, MIDlet.dpToPx(4), 0, 0);
        } else {
            layout = new LinearLayout(MIDlet.getContext());
            ((LinearLayout) layout).setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            layout.setPadding(0, MIDlet.dpToPx(4), 0, 0);
        }
        return layout;
    }


    @Override
    protected TextView createChoiceView() {
        CheckBox checkBoxItem = new CheckBox(MIDlet.getContext());
        checkBoxItem.setButtonDrawable(CheckMarkDrawable.createStateDrawable());
        checkBoxItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Fires whenever the checked state actually changes, whether by the user or by
                // setSelectedIndex.
                notifyStateChanged();
            }
        });
        return checkBoxItem;
    }
}
