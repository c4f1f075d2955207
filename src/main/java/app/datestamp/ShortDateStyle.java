/*
 * Groups dates by month. The key is the year, a hyphen and the zero-padded month number, so month
 * 3 gives the suffix "-03". The title is the month name from DateUtil.
 */
package app.datestamp;

import app.core.DateUtil;

import java.util.Date;

import shared.onyx.langjava.StringTable;
import sorting.NamedItem;

public class ShortDateStyle extends DateStyle {
    public ShortDateStyle() {
        super(StringTable.monthly);
    }

    @Override
    protected NamedItem formatDate(Date date) {
        String key = ""+DateUtil.yearOf(date);
        key += '-'+DateStyle.pad2(DateUtil.monthOf(date));
        String title = DateUtil.monthName(date);
        return new NamedItem(key, title);
    }
}
