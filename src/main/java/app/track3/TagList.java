/*
 * Holds the semicolon-separated tag fields attached to a point in unescaped form, and toString
 * writes them back escaped. Construction sets flags from the fields: a lone START or END item
 * marks a boundary, and a first item beginning with #CMD marks a command marker. By position, item
 * 1 is the label when there are several items, item 2 a number and item 3 the description.
 */
package app.track3;

import app.core.TextUtils2;
import app.poi2.PoiCatalog;
import app.poi2.PoiCatalog.PoiType;

import java.io.DataInputStream;
import java.io.IOException;

public class TagList {

	public static final int MASK_BOUNDARY = 0x01;
	public static final int MASK_MARKER = 0x02;

	public String[] items = null;
	public String note;

	public int flags = 0;

	public NavTrackPoint meta;

	public TagList(String[] parts) {
		this(parts, 0);
	}

	public TagList(String[] parts, int start) {
		this(parts, parts.length, start);
	}

	/**
	 * Copies parts[start..end-1]; for parts {a, b, c} with end 3 and start 1, items becomes {b,
	 * c}.
	 */
	public TagList(String[] parts, int end, int start) {
		items = new String[end - start];
		for (int i = start; i < end; i++) {
			items[i - start] = unescape(parts[i]);
		}
		if (items.length == 1 && (items[0].equals("START") || items[0].equals("END"))) {
			flags |= MASK_BOUNDARY;
		}

		if (items[0].startsWith("#CMD")) {
			flags |= MASK_MARKER;
		}
	}

	public TagList(String str) {
		this(new String[] { str }, 0);
	}

	/**
	 * Reads one string in the DataInputStream modified UTF-8 format and splits it on ';', keeping
	 * empty fields; an empty string yields null.
	 */
	static TagList readExtra(DataInputStream in) throws IOException {
		String extra = in.readUTF();
		if (extra != null && extra.length() > 0) {
			return fromParts(TextUtils2.split(extra, ';', -1), 0);
		}
		return null;
	}

	/**
	 * Builds alt;desc;typeId with null texts as empty strings, so null, "x" and id 5 give ";x;5";
	 * catType must not be null.
	 */
	public static String encodeKey(String alt, String desc, PoiType catType) {
		StringBuffer key = new StringBuffer();
		key.append(nullToEmpty(alt));
		key.append(";").append(nullToEmpty(desc));
		key.append(";").append(catType.getId());
		return key.toString();
	}

	private static String nullToEmpty(String alt) {
		return alt == null ? "" : alt;
	}

	static TagList fromParts(String[] parts, int start) {
		if (parts != null && parts.length - start >= 0) {
			return new TagList(parts, start);
		}
		return null;
	}

	static TagList fromRange(String[] parts, int end, int start) {
		if (parts != null && end - start >= 0) {
			return new TagList(parts, end, start);
		}
		return null;
	}

	public static TagList fromString(String details) {
		return new TagList(details);
	}

	/**
	 * Reverses escape: \x becomes ';' and \n becomes a newline, while other escapes are kept as
	 * they are. The last character, unless an escape already used it, is copied after the loop, so
	 * a backslash cannot read past the end.
	 */
	private static String unescape(String s) {
		StringBuffer sb = new StringBuffer();
		final int len = s.length() - 1;
		int i = 0;
		for (; i < len; i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				// An escape takes two characters: ++i consumes the one after the backslash, and
				// the loop's increment then moves past both.
				switch (s.charAt(++i)) {
				default:
					sb.append('\\');
					sb.append(s.charAt(i));
					break;
				case 'x':
					sb.append(";");
					break;
				case 'n':
					sb.append("\n");
					break;
				}
			} else {
				sb.append(c);
			}
		}
		if (i == len) {
			sb.append(s.charAt(len));
		}
		return sb.toString();
	}

	/**
	 * Turns ';' and newline into escapes so that a field keeps its text as one field when toString
	 * joins the fields with ';'.
	 */
	private static String escape(String s) {
		StringBuffer sb = new StringBuffer();
		final int len = s.length();
		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);
			switch (c) {
			default:
				sb.append(c);
				break;
			case ';':
				sb.append("\\x");
				break;
			case '\n':
				sb.append("\\n");
				break;
			}
		}
		return sb.toString();
	}

	private void setItem(int i, String val) {
		if (i < 0 || i >= items.length) {
			throw new RuntimeException("Item Nr out of bounds " + i + " length: " + items.length);
		}
		items[i] = val;
	}

	/**
	 * Parses item 2 as an integer; when it is missing, empty or not a number, returns the id of
	 * the catalog's waypoint type instead.
	 */
	public int getRepeatCount() {
		String repeat = getItem(2);
		try {
			if (repeat != null && repeat.length() > 0) {
				return Integer.valueOf(repeat);
			}
		} catch (Exception e) {
		}
		return PoiCatalog.getInstance().waypoint.getId();
	}

	public String getItem(int i) {
		// An index past the end gives null, so callers can ask for optional fields; a negative
		// index still throws.
		if (i >= items.length) {
			return null;
		}
		return items[i];
	}

	public int size() {
		return items.length;
	}

	public String getDescription() {
		return getItem(3);
	}

	public String getLabelText() {
		return items.length == 1 ? getItem(0) : getItem(1);
	}

	/**
	 * Needs at least three items, or setItem throws.
	 */
	public void setRepeatCount(int itemCount) {
		setItem(2, String.valueOf(itemCount));
	}

	@Override
	public String toString() {
		StringBuffer details = new StringBuffer();
		for (int i = 0, l = size(); i < l; i++) {
			if (i != 0) {
				details.append(";");
			}
			details.append(escape(getItem(i)));
		}
		return details.toString();
	}
}
