/*
 * Finds the first row of a choice group whose text equals the given string, or returns -1.
 */
package app.ui;

import javax.microedition.lcdui.ChoiceGroup;

public class ListUtil {

	public static int indexOfString(final ChoiceGroup list, final String value) {
		final int count = list.size();
		for (int i = 0; i < count; i++) {
			// A null value argument never matches, since equals is called on the row text.
			if (list.getString(i).equals(value)) {
				return i;
			}
		}
		return -1;
	}
}
