/*
 * Builds its key function by turning each item into a Date with the converter and then mapping
 * that Date through the chosen DateStyle to a NamedItem.
 */
package app.datestamp;

import app.core.Converter;
import app.core.KeyFunctionFactory;

import java.util.Date;

import sorting.SortedTraversal;

public class DateFormatAdapter<T> extends SortedTraversal<T> {
    public DateFormatAdapter(DateStyle style, Converter<T, Date> converter) {
        super(KeyFunctionFactory.create(converter).andThen(style));
    }
}
