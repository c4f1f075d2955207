/*
 * Groups dates by year. The key is the year alone as text, and the title puts the localized year
 * label in front of it.
 */
package app.datestamp;

import app.core.DateUtil;

import java.util.Date;

import shared.onyx.langjava.StringTable;
import sorting.NamedItem;

public class DayDateStyle extends DateStyle {
    public DayDateStyle() {
        super(StringTable.yearly);
    }

    @Override
    protected NamedItem formatDate(Date date) {
        String year = ""+DateUtil.yearOf(date);
        String title = StringTable.year+" "+year;
        return new NamedItem(year, title);
    }
}
