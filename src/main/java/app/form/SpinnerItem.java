/*
 * Single-choice item shown as a drop-down Spinner. Entries live in a ChoiceAdapter, while
 * selectedIndex mirrors the spinner's position and is what isSelected(int) and getSelectedIndex
 * report. A user pick updates it and fires a state change. A long press focuses the spinner in its
 * owning form and opens that form's menu. setHighlight enables or disables the spinner and
 * repaints its background and text in the current state colour.
 */
package app.form;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceAdapter;
import javax.microedition.lcdui.TitledContainer;
import javax.microedition.midlet.MIDlet;

import app.drawable.ColorScheme;
import app.drawable.DrawableBuilder;
import app.drawable.DrawableFactory;
import fendelor.apps.navBrowser.R;

public class SpinnerItem extends TitledContainer<Spinner> implements Choice {
    private ChoiceAdapter adapter = null;
    /**
     * Starts at 0, is reset to 0 by clearItems, and is not range-checked against the adapter.
     */
    private int selectedIndex;

    public SpinnerItem(String title) {
        super(title);

        Spinner spinner = new Spinner(MIDlet.getContext());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // setSelectedIndex stores the new index before posting setSelection, so when this
                // callback then fires, pos equals selectedIndex and no change is reported; only
                // picks that differ from the stored index notify. For example, with 2 stored and
                // the user picking 4, the index becomes 4 and listeners run once.
                if (pos != selectedIndex) {
                    selectedIndex = pos;
                    notifyStateChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Form screen = getStyle();
                if (screen != null) {
                    screen.updateFocus(v);
                    screen.openMenu(false);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        adapter = new ChoiceAdapter(spinner.getContext(), spinner);
        spinner.setAdapter(adapter);

        if (spinner.getBackground() != null) {
            spinner.getBackground().setAlpha(217);
        }

        spinner.setMinimumHeight(MIDlet.dpToPx(36));

        spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        setContentView(spinner);
        // Called last so the background and colours are applied once the spinner is the content
        // view.
        setHighlight(true);
    }

    @Override
    protected View getClickView() {
        return null;
    }

    @Override
    public void clearItems() {
        adapter.clearItems();
        selectedIndex = 0;
    }

    @Override
    public boolean isSelected(int index) {
        return selectedIndex == index;
    }

    @Override
    public String getString(int elementNum) {
        return adapter.items.get(elementNum).getKey();
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void insert(int elementNum, String stringPart, Image imagepart) {
        adapter.updateItem(elementNum, stringPart, imagepart);
    }

    @Override
    public int append(String stringPart, Image imagePart) {
        return adapter.addLabelItem(stringPart, imagePart);
    }

    @Override
    public void setSelectedIndex(final int elementNum, boolean selected) {
        selectedIndex = elementNum;
        // Deferred with post so the spinner applies it after pending layout work, while the field
        // is already updated for immediate reads.
        getContentView().post(new Runnable() {
            @Override
            public void run() {
                getContentView().setSelection(selectedIndex);
            }
        });
    }

    @Override
    public int size() {
        return adapter.items.size();
    }

    @Override
    public String toString() {
        return getLabel();
    }

    @Override
    public void setHighlight(boolean enabled) {
        super.setHighlight(enabled);
        getContentView().setEnabled(enabled);
        getContentView().setBackgroundDrawable(createBackground(isSelected(), getStateColor()));
        adapter.setTextColor(getStateColor());
    }

    /**
     * Picks the enabled or disabled spinner drawable and builds it with a ColorScheme made from
     * color.
     */
    public static Drawable createBackground(boolean enabled, int color) {
        Drawable d = DrawableFactory.create(enabled ? R.drawable.SPINNER_ENABLED : R.drawable.SPINNER_DISABLED, new ColorScheme(color));
        return new DrawableBuilder(d).prepare().build();
    }
}
