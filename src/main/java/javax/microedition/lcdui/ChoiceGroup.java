/*
 * Builds a choice item by picking a peer widget from the numeric choice type and handing it to the
 * delegating base, optionally filling it with string elements.
 */
package javax.microedition.lcdui;

import app.form.CheckBoxItem;
import app.form.DelegatingItem;
import app.form.RadioItem;
import app.form.SpinnerItem;

public class ChoiceGroup extends DelegatingItem {

	public ChoiceGroup(String label, int choiceType) {
		this(label, choiceType, true, false);
	}

	public ChoiceGroup(String label, int choiceType, String[] stringElements, Image[] bitmap) {
		this(label, choiceType, stringElements, bitmap, true);
	}

    ChoiceGroup(String label, int choiceType, String[] stringElements, Image[] bitmap, boolean z2) {
		this(label, choiceType, z2, false);

		// With a null image array each string is appended without an image; otherwise the image
		// array needs at least as many entries as the strings.
		for (int i = 0; i < stringElements.length; i++) {
			if (bitmap == null) {
				append(stringElements[i], null);
			} else {
				append(stringElements[i], bitmap[i]);
			}
		}
	}

    public ChoiceGroup(String str, int i, boolean z, boolean z2) {
        // Only the last flag reaches createPeer, where type 2 passes it to the check-box item.
        super(createPeer(i, str, z2));
    }

    // Picks the peer for the given choice type; unknown types get none
    private static Choice createPeer(int i, String str, boolean z) {
		if (i == 1) {
			return new RadioItem(str);
		} else if (i == 2) {
			return new CheckBoxItem(str, z);
		} else if (i != 4) {
			return null;
		} else {
			return new SpinnerItem(str);
		}
	}
}
