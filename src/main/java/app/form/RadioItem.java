/*
 * Radio-button choice item. Because it uses the non-tabular constructor, its entries are
 * RadioButtons added directly into a RadioGroup, which lets the group keep one button checked at a
 * time.
 */
package app.form;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

import fendelor.apps.navBrowser.R;

public class RadioItem extends ChoiceItem {
    public RadioItem(String title) {
        super(title, createRadioGroup());
        ((RadioGroup) getContentView()).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checked) {
                notifyStateChanged();
            }
        });
    }

    private static ViewGroup createRadioGroup() {
        RadioGroup layout = new RadioGroup(MIDlet.getContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return layout;
    }

    @Override
    protected TextView createChoiceView() {
        RadioButton choice = new RadioButton(MIDlet.getContext());
        choice.setButtonDrawable(R.drawable.RADIO_BUTTON);
        // RadioGroup params match the group the button is added to.
        choice.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
        return choice;
    }
}
