/*
 * Splits an info text at a marker line into main text and license text, then adds them to a form:
 * the license in a collapsible group first, then a spacer, then the main text.
 */
package app.license2;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Spacer;
import app.ui.ExpandableGroup;
import shared.onyx.lang.StringTable;

public class LicenseText
{
	private String mainText;
	private String licenseText;
	private final String separator = "\nLizenz:";

	public LicenseText(String data)
	{
		this.parse(data);
	}

	private void addLicense(Form root)
	{
		if (this.licenseText == null)
		{
			return;
		} else
		{
			StringItem text = new StringItem(null, "" + this.licenseText);
			ExpandableGroup group = new ExpandableGroup("Lizenz Bedingungen", new Item[]{text});
			group.attachTo(root);
		}
	}

	/**
	 * Without the marker the whole input becomes main text and licenseText stays null, so
	 * addLicense adds nothing to the form.
	 */
	private void parse(String input)
	{
		int index = input.indexOf("\nLizenz:");
		if (index < 0)
		{
			this.mainText = input;
		} else
		{
			this.mainText = this.trimTrailingNewlines(input.substring(0, index));
			int start = index + "\nLizenz:".length();
			this.licenseText = this.trimTrailingNewlines(input.substring(start + 1, input.length()));
		}
	}

	private String trimTrailingNewlines(String input)
	{
		String result;
		// Strips trailing newlines one per pass; an empty string also ends the loop, since it does
		// not end with a newline.
		for (result = input; result.endsWith("\n"); result = result.substring(0, result.length() - 1))
		{
		}

		return result;
	}

	public void populate(Form root)
	{
		this.addLicense(root);
		root.append(new Spacer(StringTable.productInfo));
		root.append(new StringItem(null, "" + this.mainText));
	}
}
