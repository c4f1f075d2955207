package app.license2;

import javax.microedition.lcdui.a0_2;
import javax.microedition.lcdui.i0_2;
import javax.microedition.lcdui.s0_2;
import javax.microedition.lcdui.r0_2;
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

	private void addLicense(a0_2 root)
	{
		if (this.licenseText == null)
		{
			return;
		} else
		{
			s0_2 text = new s0_2(null, "" + this.licenseText);
			ExpandableGroup group = new ExpandableGroup("Lizenz Bedingungen", new i0_2[]{text});
			group.attachTo(root);
		}
	}

	private void parse(String input)
	{
		// The text after the first "\nLizenz:" marker becomes the license section, and everything
		// before it is the main text.
		int index = input.indexOf("\nLizenz:");
		if (index < 0)
		{
			this.mainText = input;
		} else
		{
			this.mainText = this.trimTrailingNewlines(input.substring(0, index));
			int start = index + "\nLizenz:".length();
			// The +1 skips one character after the marker.
			this.licenseText = this.trimTrailingNewlines(input.substring(start + 1, input.length()));
		}
	}

	private String trimTrailingNewlines(String input)
	{
		String result;
		// Strips every trailing "\n", not just one.
		for (result = input; result.endsWith("\n"); result = result.substring(0, result.length() - 1))
		{
		}

		return result;
	}

	public void populate(a0_2 root)
	{
		// The license group is added before the product info header and main text, so it appears
		// first.
		this.addLicense(root);
		root.i(new r0_2(StringTable.productInfo));
		root.i(new s0_2(null, "" + this.mainText));
	}
}
