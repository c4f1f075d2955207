/*
 * Groups dates by week. The key is the year and the zero-padded week number joined by a hyphen,
 * and the title is the week label followed by the padded week.
 */
package app.datestamp;

import app.core.DateUtil;

import java.util.Date;

import shared.onyx.langjava.StringTable;
import sorting.NamedItem;

public class LongDateStyle extends DateStyle {
    public LongDateStyle() {
        super(StringTable.weekly);
    }

    @Override
    protected NamedItem formatDate(Date date) {
        String key = ""+DateUtil.yearOf(date);
        String w = DateStyle.pad2(DateUtil.weekOf(date));
        key += '-'+w;
        String title = "";
        title += StringTable.week+" ";
        title += w;
        return new NamedItem(key, title);
    }
}
