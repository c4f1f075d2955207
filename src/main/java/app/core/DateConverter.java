/*
 * Converts an input to a Date by casting it to DateSource, so an input of any other type throws
 * ClassCastException.
 */
package app.core;

import java.util.Date;

public class DateConverter<InputType> implements Converter<InputType, Date>
{
	public Date convert(InputType input)
	{
		return ((DateSource)input).getDate();
	}
}
