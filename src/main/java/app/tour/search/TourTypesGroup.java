/*
 * Collapsible group with one checkbox per activity type from ActivityType.listBySeasonal(basic),
 * each box carrying its type in data. Toggling a box notifies the listener and refreshes the
 * title, which shows the checked and total counts. setSelection and getSelection convert between
 * the boxes and a list of types. The updating flag mutes callbacks while boxes are set from code.
 */
package app.tour.search;

import activity.ActivityType;

import app.core.ObjectList;
import app.event.ChangeListener;
import app.ui.CheckItem;
import app.ui.ExpandableGroup;

import java.util.Iterator;

import javax.microedition.lcdui.Item;

import shared.onyx.lang.StringTable;

class TourTypesGroup extends ExpandableGroup {
    private boolean basic;
    private boolean updating;
    private ChangeListener<Object> listener;
    private ObjectList<CheckItem> items = new ObjectList<CheckItem>();

    public TourTypesGroup(boolean basic, ChangeListener<Object> listener) {
        super(titleFor(basic), new Item[0]);

        this.basic = basic;
        this.listener = listener;

        populateItems(basic);
    }

    private void updateTitle() {
        ObjectList<ActivityType> types = getSelection();
        // Two of five boxes checked gives the base title followed by " (2/5)".
        setTitle(titleFor(basic) + " (" + types.size() + "/" + items.size() + ")");
    }

    private void populateItems(boolean basic) {
        updating = true;

        ActivityType[] list = ActivityType.listBySeasonal(basic);

        for (ActivityType type : list) {
            CheckItem item = new CheckItem(type.toString()) {
                protected void onActivated() {
                    if (listener != null && !updating) {
                        listener.onChanged(null);
                    }

                    // update state
                    if (!updating) {
                        // Skipped during bulk updates; populateItems and setSelection refresh the
                        // title once at their end.
                        updateTitle();
                    }
                }
            };
            item.data = type;

            items.add(item);
            append(item);
        }

        updating = false;
        updateTitle();
    }

    private static String titleFor(boolean basic) {
        // basic true selects the moreSportTypes label and false the sportTypes label.
        return basic ? StringTable.moreSportTypes : StringTable.sportTypes;
    }

    public void setSelection(ObjectList<ActivityType> selection) {
        updating = true;
        for (Iterator<CheckItem> it = items.iterator(); it.hasNext(); ) {
            CheckItem item = it.next();
            // A null selection unchecks every box; otherwise a box is checked when indexOf finds
            // its type.
            ActivityType type = (ActivityType) item.data;

            // update item state
            item.setChecked(selection != null && selection.indexOf(type) >= 0);
        }
        updating = false;
        updateTitle();
    }

    public ObjectList<ActivityType> getSelection() {
        // Builds a new list in box order that holds only the checked types.
        ObjectList<ActivityType> selection = new ObjectList<ActivityType>();
        for (Iterator<CheckItem> it = items.iterator(); it.hasNext(); ) {
            CheckItem item = it.next();
            if (item.isChecked()) {
                ActivityType type = (ActivityType) item.data;
                selection.add(type);
            }
        }
        return selection;
    }
}
