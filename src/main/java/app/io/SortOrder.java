/*
 * Holds the two order modes that sortedEntries can use, their cycle order, and lookup of a mode by
 * id.
 */
package app.io;

import app.core.Comparison;
import app.core.OrderMode;

import shared.onyx.langjava.StringTable;

public class SortOrder {

    /**
     * Compares the lower-cased toString of each item. For entries, that string starts with "R " or
     * "L ", so remote and local entries sort into separate groups.
     */
    public final static OrderMode byName = new OrderMode("#OrderByName", StringTable.sortByName, new Comparison() {
        public int compare(Object a, Object b) {
            String al = a.toString().toLowerCase();
            String bl = b.toString().toLowerCase();
            return al.compareTo(bl);
        }
    });

    public final static OrderMode byDate = new OrderMode("#OrderByDate", StringTable.sortByDate, new Comparison() {
        public int compare(Object a, Object b) {
            FileList.Entry ae = (FileList.Entry)a;
            FileList.Entry be = (FileList.Entry)b;
            long al = ae.modified;
            long bl = be.modified;
            // Ascending by modified time. An explicit three-way result is used, because casting a
            // long difference to int could overflow.
            return al == bl ? 0 : al < bl ? -1 : 1;
        }
    });

    public static OrderMode[] all() {
        OrderMode[] result = new OrderMode[] {byName, byDate};
        return result;
    }

    /**
     * Returns the mode after the given one, wrapping to the first. An id not in the list also
     * gives the first mode, since i ends past the end.
     */
    public static OrderMode next(OrderMode mode) {
        OrderMode[] all = all();
        int i = 0;
        for(i = 0; i < all.length; i++) {
            if(all[i].getId().equals(mode.getId())) {
                break;
            }
        }
        i++;
        if(i >= all.length) {
            i = 0;
        }
        return all[i];
    }

    public static OrderMode fromName(String id) throws Exception {
        return OrderMode.parse(all(), id);
    }

}
