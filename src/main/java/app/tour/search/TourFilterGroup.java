/*
 * Collapsible group of single-choice lists for tour search filters: radius, duration, difficulty
 * and, when extended, sort order. Any user change in a list is passed to the listener as
 * onChanged(null), and the listener then reads the whole state through collectSettings.
 * applySettings writes a SearchCriteria into the lists with notifications muted, so loading saved
 * values is not reported back as a change.
 */
package app.tour.search;

import app.core.IndexedList;
import app.event.ChangeListener;
import app.icons.SearchCriteria;
import app.ui.ExpandableGroup;
import app.ui.ItemList;

import activity.CodedLabel;
import activity.CodedMode;
import activity.CodedOption;
import activity.CodedRadius;

import java.util.Iterator;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

import shared.onyx.lang.StringTable;

public class TourFilterGroup extends ExpandableGroup implements ItemStateListener {
    private ChangeListener<Object> listener;

    private ItemList categoryChoice;
    private ItemList typeChoice;
    private ItemList rangeChoice;
    private ItemList extendedChoice;
    /**
     * Starts true so that setting up the lists in the constructor cannot notify the listener; it
     * is cleared at the end and raised again during applySettings.
     */
    private boolean updating = true;

    public TourFilterGroup(boolean extended, ChangeListener<Object> listener) {
        super(extended ? StringTable.filterSort : StringTable.filter, new Item[0]);

        this.listener = listener;

        // build filter group
        categoryChoice = createChoiceList(StringTable.radius, CodedRadius.registry);
        // Only the radius list gets an explicit default selection here.
        categoryChoice.selectItem(CodedRadius.defaultValue);

        typeChoice = createChoiceList(StringTable.duration, CodedMode.registry);
        rangeChoice = createChoiceList(StringTable.difficulty, CodedOption.registry);
        if (extended) {
            extendedChoice = createChoiceList(StringTable.sortBy, CodedLabel.registry);
        }

        this.updating = false;
    }

    /**
     * Adds one list entry per registry element in iteration order, registers this group for state
     * changes and appends the list to the group.
     */
    private <T> ItemList createChoiceList(String text, IndexedList<T> items) {
        ItemList list = new ItemList(text);
        for (Iterator<T> it = items.iterator(); it.hasNext(); ) {
            list.addItem(it.next());
        }
        list.setItemStateListener(this);
        append(list);
        return list;
    }

    @Override
    public void itemStateChanged(Item item) {
        if (listener != null && !updating) {
            listener.onChanged(null);
        }
    }

    public void applySettings(SearchCriteria settings) {
        updating = true;
        categoryChoice.selectItem(settings.distance);
        typeChoice.selectItem(settings.duration);
        rangeChoice.selectItem(settings.difficulty);
        if (extendedChoice != null) {
            extendedChoice.selectItem(settings.sort);
        }
        updating = false;
    }

    public void collectSettings(SearchCriteria settings) {
        // The casts assume each list holds only entries from the registry it was filled from; sort
        // is left untouched when the group is not extended.
        settings.distance = (CodedRadius) categoryChoice.getSelectedItem();
        settings.duration = (CodedMode) typeChoice.getSelectedItem();
        settings.difficulty = (CodedOption) rangeChoice.getSelectedItem();
        if (extendedChoice != null) {
            settings.sort = (CodedLabel) extendedChoice.getSelectedItem();
        }
    }
}
