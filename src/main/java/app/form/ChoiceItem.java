/*
 * Base for list-style choice items. Entries are kept as children of one container view, and Choice
 * queries are answered by finding the CompoundButton or TextView inside the child at a given
 * index. Subclasses supply the container and createChoiceView, which builds each entry's button.
 * In tabular mode each entry is a row with a label weighted 99 and the button weighted 1;
 * otherwise the button carries the text itself. choiceView points to the most recently added
 * button, which isSelected() and setHighlight use.
 */
package app.form;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.TitledContainer;
import javax.microedition.midlet.MIDlet;

import app.ui2.MatchMode;
import app.ui2.RowBuilder;
import app.ui2.ViewFactory;

public abstract class ChoiceItem extends TitledContainer<ViewGroup> implements Choice {
    private TextView choiceView;
    protected boolean tabular;

    ChoiceItem(String title, ViewGroup container) {
        this(title, container, false);
    }

    ChoiceItem(String title, ViewGroup container, boolean tabular) {
        super(title);
        setContentView(container);
        this.tabular = tabular;
    }

    private CompoundButton findChoice(View target) {
        return ViewFactory.findView(target, CompoundButton.class, MatchMode.NOT_EXACT);
    }

    public int addItem(String stringPart, String selectionHint, Image icon) {
        TextView choice = createChoiceView();
        choice.setTextColor(0xF0053868);
        choiceView = choice;
        if (tabular) {
            // Weights of 99 to 1 give the label nearly all of the row width.
            getContentView().addView(new RowBuilder().addWeightedView(ViewFactory.createLabel(stringPart), 99).addWeightedView(choice, 1).getRow());
        } else {
            choice.setText(stringPart);
            getContentView().addView(choice);
        }
        if (selectionHint != null) {
            TextView itemDesc = new TextView(MIDlet.getContext());
            itemDesc.setTextColor(0xF0053868);
            itemDesc.setText(selectionHint);
            getContentView().addView(itemDesc);
        }
        // The returned index is the choice's child index, which the other methods take; a hint is
        // a child of its own after the choice, so with hints it is not an item counter.
        int elementNum = getContentView().getChildCount() - (selectionHint != null ? 2 : 1);
        return elementNum;
    }

    protected abstract TextView createChoiceView();

    @Override
    public void clearItems() {
        // Removes hint and row children too, while choiceView still points to the last removed
        // button.
        getContentView().removeAllViews();
    }

    @Override
    public boolean isSelected(int index) {
        ViewGroup container = getContentView();
        // A hint child has no button, so its index yields false, as does any index at or past the
        // child count.
        if (index < container.getChildCount()) {
            CompoundButton choice = findChoice(container.getChildAt(index));
            if (choice != null) {
                return choice.isChecked();
            }
        }
        return false;
    }

    @Override
    public String getString(int elementNum) {
        TextView itemLabel = ViewFactory.findView(getContentView().getChildAt(elementNum), TextView.class, MatchMode.PREFER_EXACT);
        if (itemLabel != null) {
            // Concatenation with "" turns the CharSequence into a String.
            return "" + itemLabel.getText();
        }
        return "";
    }

    @Override
    public int getSelectedIndex() {
        ViewGroup container = getContentView();
        for (int i = 0; i < container.getChildCount(); i++) {
            CompoundButton choice = findChoice(container.getChildAt(i));
            if (choice != null && choice.isChecked()) {
                // Returns the first checked child in child order, or -1 when none is checked; with
                // checkboxes, later children may also be checked.
                return i;
            }
        }
        return -1;
    }

    @Override
    public void insert(int elementNum, String stringPart, Image image) {
        TextView itemLabel = ViewFactory.findView(getContentView().getChildAt(elementNum), TextView.class, MatchMode.PREFER_EXACT);
        if (itemLabel != null) {
            itemLabel.setText(stringPart);
        }
    }

    @Override
    public boolean isSelected() {
        if (choiceView != null) {
            return choiceView.isEnabled();
        } else {
            return false;
        }
    }

    @Override
    public int append(String stringPart, Image icon) {
        return addItem(stringPart, null, icon);
    }

    @Override
    public void setSelectedIndex(int elementNum, boolean selected) {
        ViewGroup container = getContentView();
        // Indexes at or beyond the child count are ignored.
        if (container != null && container.getChildCount() > elementNum) {
            CompoundButton choice = findChoice(container.getChildAt(elementNum));
            if (choice != null) {
                choice.setChecked(selected);
            }
        }
    }

    @Override
    public int size() {
        // Counts child views, so hint children are included.
        ViewGroup container = getContentView();
        return container.getChildCount();
    }

    @Override
    public void setHighlight(boolean enabled) {
        if (choiceView != null) {
            choiceView.setEnabled(enabled);
        }
    }
}
