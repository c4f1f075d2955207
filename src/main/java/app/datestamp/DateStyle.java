/*
 * Defines three shared styles that turn a Date into a NamedItem carrying a grouping key and a
 * display title. Each style is identified by a string key, and fromKey uses that key to find a
 * style.
 */
package app.datestamp;

import app.core.Converter;
import app.core.ValueChecks;

import java.util.Date;

import sorting.NamedItem;

public abstract class DateStyle implements Converter<Date, NamedItem> {

    public static final DateStyle DAY = new DayDateStyle();

    public static final DateStyle SHORT = new ShortDateStyle();

    public static final DateStyle LONG = new LongDateStyle();

    /**
     * Pads to two digits so keys keep a fixed width: 7 gives "07", while 12 stays "12".
     */
    protected static String pad2(int value){
        if (value<10)
            return "0"+value;
        else
            return ""+value;
    }
    private String key;

    protected DateStyle(String key) {
        this.key = key;
    }

    /**
     * Returns a new array on every call, so a caller may change it without touching the constants.
     */
    public static DateStyle[] values(){
        return new DateStyle[]{DAY,SHORT,LONG};
    }

    /**
     * Searches linearly with null-safe equality and returns def when no style matches, so an
     * unknown key falls back to the caller's choice.
     */
    public static DateStyle fromKey(String key, DateStyle def) {
        DateStyle[] values = values();
        for (DateStyle dateStyle : values) {
            if (ValueChecks.equalsNullSafe(dateStyle.key,key)){
                return dateStyle;
            }
        }
        return def;
    }

    protected abstract NamedItem formatDate(Date date);

    @Override
    public NamedItem convert(Date in) {
        return formatDate(in);
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }
}
