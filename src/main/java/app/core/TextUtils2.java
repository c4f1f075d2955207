package app.core;

import java.util.ArrayList;

/**
 * String, hex and byte helpers. The static members are plain utilities; an instance expands
 * tokens in a text through resolveToken, which subclasses override to supply the values.
 */
public class TextUtils2 {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	// ---------------------------------------------------------------------------------------------
	// Token expansion (instance part)
	// ---------------------------------------------------------------------------------------------

	/**
	 * Returns the text for a token, or null when the token is unknown; an unknown token stays in
	 * the text as it was, delimiters included. This base class knows no tokens.
	 */
	public String resolveToken(String token) {
		return null;
	}

	/**
	 * Replaces every "{token}" in the text by resolveToken(token).
	 */
	public String expandTemplate(String text) {
		return expandBetween(text, '{', '}');
	}

	/**
	 * Replaces every token written between open and close (which may be the same character, as in
	 * "@name@") by resolveToken(token). Replaced text is not scanned again. An unknown token and an
	 * open character without a closing one are kept as they are.
	 */
	public String expandBetween(String text, char open, char close) {
		if (text == null) {
			return null;
		}
		int start = text.indexOf(open);
		if (start < 0) {
			return text;
		}
		StringBuffer result = new StringBuffer(text.length() + 16);
		int pos = 0;
		while (start >= 0) {
			int end = text.indexOf(close, start + 1);
			if (end < 0) {
				break;
			}
			result.append(text.substring(pos, start));
			String token = text.substring(start + 1, end);
			String value = resolveToken(token);
			if (value != null) {
				result.append(value);
			} else {
				result.append(text.substring(start, end + 1));
			}
			pos = end + 1;
			start = text.indexOf(open, pos);
		}
		result.append(text.substring(pos));
		return result.toString();
	}

	// ---------------------------------------------------------------------------------------------
	// Templates
	// ---------------------------------------------------------------------------------------------

	/**
	 * Fills the '@' slots of a template in order with the values, e.g. "@ von @" with {"1", "3"}
	 * gives "1 von 3". Slots left over when the values run out stay '@' (so "ape@map" after the
	 * last slot is kept), values without a slot are dropped, and filled-in values are not scanned
	 * for '@'.
	 */
	public static String fillTemplate(String template, String[] values) {
		if (template == null || values == null || values.length == 0) {
			return template;
		}
		StringBuffer result = new StringBuffer(template.length() + 32);
		int next = 0;
		int length = template.length();
		for (int i = 0; i < length; i++) {
			char c = template.charAt(i);
			if (c == '@' && next < values.length) {
				result.append(String.valueOf(values[next++]));
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}

	// ---------------------------------------------------------------------------------------------
	// Splitting
	// ---------------------------------------------------------------------------------------------

	/**
	 * Splits at the separator into at most maxParts parts; the last part keeps the rest of the
	 * text, separators included ("ERROR;404;not found;x" with 3 gives "ERROR", "404", "not
	 * found;x"). Empty parts are kept. A maxParts of zero or less means no limit; with zero, empty
	 * parts at the end are dropped, so "a=1;b=2;" gives two parts, and with a negative maxParts
	 * they stay ("a;b;" gives "a", "b", "", and "" gives one empty part). Null gives no parts,
	 * and so does "" with a maxParts of zero or more.
	 */
	public static String[] split(String text, int separator, int maxParts) {
		if (text == null || text.length() == 0 && maxParts >= 0) {
			return new String[0];
		}
		boolean limited = maxParts > 0;
		ArrayList<String> parts = new ArrayList<String>();
		int pos = 0;
		while (true) {
			if (limited && parts.size() == maxParts - 1) {
				parts.add(text.substring(pos));
				break;
			}
			int next = text.indexOf(separator, pos);
			if (next < 0) {
				parts.add(text.substring(pos));
				break;
			}
			parts.add(text.substring(pos, next));
			pos = next + 1;
		}
		int count = parts.size();
		if (maxParts == 0) {
			while (count > 0 && parts.get(count - 1).length() == 0) {
				count--;
			}
		}
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			result[i] = parts.get(i);
		}
		return result;
	}

	/**
	 * Like split, but empty parts (from repeated, leading or trailing separators) are skipped, so
	 * "47.5N  11.2E" split at ' ' gives two parts. The last of maxParts parts keeps the rest of the
	 * text.
	 */
	public static String[] splitSkipEmpty(String text, char separator, int maxParts) {
		if (text == null) {
			return new String[0];
		}
		boolean limited = maxParts > 0;
		ArrayList<String> parts = new ArrayList<String>();
		int pos = 0;
		int length = text.length();
		while (pos < length) {
			if (text.charAt(pos) == separator) {
				pos++;
				continue;
			}
			if (limited && parts.size() == maxParts - 1) {
				parts.add(text.substring(pos));
				break;
			}
			int next = text.indexOf(separator, pos);
			if (next < 0) {
				next = length;
			}
			parts.add(text.substring(pos, next));
			pos = next + 1;
		}
		String[] result = new String[parts.size()];
		return parts.toArray(result);
	}

	/**
	 * Splits at the first separator only: two parts when the separator occurs (the second holds
	 * everything after it, further separators included), otherwise one part with the whole text.
	 */
	public static String[] splitOnce(String text, int separator) {
		if (text == null) {
			return new String[0];
		}
		int index = text.indexOf(separator);
		if (index < 0) {
			return new String[] { text };
		}
		return new String[] { text.substring(0, index), text.substring(index + 1) };
	}

	/**
	 * Splits into a reused array without allocating one: part i goes to slot i while there are
	 * slots, later parts are not stored. Returns the number of separators found, which is the
	 * index of the last part and can exceed the array; the number of parts is that plus one.
	 */
	public static int fillSplitArray(String text, char separator, String[] slots) {
		if (text == null) {
			throw new IllegalArgumentException("fillSplitArray: text == null");
		}
		int index = 0;
		int pos = 0;
		while (true) {
			int next = text.indexOf(separator, pos);
			String part = next < 0 ? text.substring(pos) : text.substring(pos, next);
			if (index < slots.length) {
				slots[index] = part;
			}
			if (next < 0) {
				return index;
			}
			index++;
			pos = next + 1;
		}
	}

	/**
	 * Splits at any of the delimiter characters and drops empty tokens, so "47.1,11.2(Hut)" with
	 * ',', '(' and ')' gives "47.1", "11.2" and "Hut".
	 */
	public static String[] tokenize(String text, char[] delimiters) {
		ArrayList<String> tokens = new ArrayList<String>();
		if (text != null) {
			int start = 0;
			int length = text.length();
			for (int i = 0; i <= length; i++) {
				if (i == length || isOneOf(text.charAt(i), delimiters)) {
					if (i > start) {
						tokens.add(text.substring(start, i));
					}
					start = i + 1;
				}
			}
		}
		String[] result = new String[tokens.size()];
		return tokens.toArray(result);
	}

	/**
	 * Splits off a last character that is one of the delimiters: "47.5N" with "NnSsEeOoWw" gives
	 * "47.5" and "N". Without such a character the whole text is text() and suffix() is "".
	 */
	public static Token splitTrailingDelimiter(String text, String delimiters) {
		if (text == null || text.length() == 0) {
			return new Token("", "");
		}
		int last = text.length() - 1;
		char c = text.charAt(last);
		if (delimiters.indexOf(c) >= 0) {
			return new Token(text.substring(0, last), String.valueOf(c));
		}
		return new Token(text, "");
	}

	/**
	 * Splits a text such as "47\u00b0 30' 15.5\"" into numbers and the non-numeric text after each
	 * one: ("47", "\u00b0"), ("30", "'"), ("15.5", "\""). Digits and '.' are numeric, and a '-' or
	 * '+' that starts a number. The text after a number is trimmed, so with only blanks it is "".
	 * Text in front of the first number is skipped.
	 */
	public static ObjectList<Token> splitByNonNumeric(String text) {
		ObjectList<Token> result = new ObjectList<Token>();
		if (text == null) {
			return result;
		}
		int length = text.length();
		int pos = 0;
		// Text in front of the first number.
		while (pos < length && !isNumberChar(text.charAt(pos), true)) {
			pos++;
		}
		while (pos < length) {
			int numberStart = pos;
			pos++;
			while (pos < length && isNumberChar(text.charAt(pos), false)) {
				pos++;
			}
			String number = text.substring(numberStart, pos);
			int unitStart = pos;
			while (pos < length && !isNumberChar(text.charAt(pos), true)) {
				pos++;
			}
			result.add(new Token(number, text.substring(unitStart, pos).trim()));
		}
		return result;
	}

	private static boolean isNumberChar(char c, boolean atStart) {
		if ((c >= '0' && c <= '9') || c == '.') {
			return true;
		}
		return atStart && (c == '-' || c == '+');
	}

	private static boolean isOneOf(char c, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == c) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------------------------------------
	// Substrings
	// ---------------------------------------------------------------------------------------------

	/**
	 * The text up to the first occurrence of the delimiter, with the delimiter when
	 * includeDelimiter is set. Without the delimiter the whole text is returned.
	 */
	public static String substringTo(String text, String delimiter, boolean includeDelimiter) {
		if (text == null) {
			return null;
		}
		int index = text.indexOf(delimiter);
		if (index < 0) {
			return text;
		}
		return text.substring(0, includeDelimiter ? index + delimiter.length() : index);
	}

	/**
	 * The text after the first occurrence of the delimiter, with the delimiter in front when
	 * includeDelimiter is set. Without the delimiter the whole text is returned.
	 */
	public static String substringAfter(String text, String delimiter, boolean includeDelimiter) {
		if (text == null) {
			return null;
		}
		int index = text.indexOf(delimiter);
		if (index < 0) {
			return text;
		}
		return text.substring(includeDelimiter ? index : index + delimiter.length());
	}

	/**
	 * The text after the last occurrence of the delimiter, with the delimiter in front when
	 * includeDelimiter is set; null when the delimiter does not occur.
	 */
	public static String substringAfterLast(String text, String delimiter, boolean includeDelimiter) {
		if (text == null) {
			return null;
		}
		int index = text.lastIndexOf(delimiter);
		if (index < 0) {
			return null;
		}
		return text.substring(includeDelimiter ? index : index + delimiter.length());
	}

	/**
	 * The text between the first start and the next end after it, both excluded; null when either
	 * is missing. "detailimage3.png" between "detailimage" and ".png" gives "3".
	 */
	public static String substringBetween(String text, String start, String end) {
		if (text == null) {
			return null;
		}
		int from = text.indexOf(start);
		if (from < 0) {
			return null;
		}
		from += start.length();
		int to = text.indexOf(end, from);
		if (to < 0) {
			return null;
		}
		return text.substring(from, to);
	}

	/**
	 * The text between the first start and the next end after it, both excluded, or up to the end
	 * of the text when end does not follow: "http://host/a?b" between "://" and "/" gives "host",
	 * "http://host" gives "host" too. When start is missing the result is null if requireStart is
	 * set, otherwise the text is taken from its beginning.
	 */
	public static String substringBetweenOrEnd(String text, String start, String end, boolean requireStart) {
		if (text == null) {
			return null;
		}
		int from = start == null ? -1 : text.indexOf(start);
		if (from < 0) {
			if (requireStart) {
				return null;
			}
			from = 0;
		} else {
			from += start.length();
		}
		int to = text.indexOf(end, from);
		if (to < 0) {
			return text.substring(from);
		}
		return text.substring(from, to);
	}

	/**
	 * The text before the first '?', or the whole text when it has no query.
	 */
	public static String stripQuery(String url) {
		if (url == null) {
			return null;
		}
		int index = url.indexOf('?');
		return index < 0 ? url : url.substring(0, index);
	}

	/**
	 * Removes one '(' at the start and one ')' at the end, where present: "(47.1,11.2)" gives
	 * "47.1,11.2".
	 */
	public static String stripParentheses(String text) {
		if (text == null) {
			return null;
		}
		int from = text.startsWith("(") ? 1 : 0;
		int to = text.length();
		if (to > from && text.endsWith(")")) {
			to--;
		}
		return text.substring(from, to);
	}

	/**
	 * Removes the last character when it is c: "47." with '.' gives "47"; other texts are returned
	 * unchanged.
	 */
	public static String removeLastChar(String text, char c) {
		if (text != null && text.length() > 0 && text.charAt(text.length() - 1) == c) {
			return text.substring(0, text.length() - 1);
		}
		return text;
	}

	/**
	 * Replaces every occurrence of c by the replacement text, which may be "" to remove c.
	 */
	public static String replaceChar(String text, char c, String replacement) {
		if (text == null || text.indexOf(c) < 0) {
			return text;
		}
		StringBuffer result = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == c) {
				result.append(replacement);
			} else {
				result.append(ch);
			}
		}
		return result.toString();
	}

	/**
	 * Replaces each URL ("scheme://" up to the next quote, blank or angle bracket) by what the
	 * converter returns for it; a null result keeps the URL. Meant for the URLs in a JSON style
	 * file, e.g. "https://host/{z}/{x}/{y}.pbf".
	 */
	public static String replaceUrls(String text, Converter<String, String> converter) {
		if (text == null) {
			return null;
		}
		StringBuffer result = new StringBuffer(text.length());
		int pos = 0;
		int marker = text.indexOf("://");
		while (marker >= 0) {
			int start = marker;
			while (start > pos && isSchemeChar(text.charAt(start - 1))) {
				start--;
			}
			int end = marker + 3;
			while (end < text.length() && !isUrlEnd(text.charAt(end))) {
				end++;
			}
			if (start == marker || end == marker + 3) {
				// No scheme in front or nothing behind: not a URL.
				marker = text.indexOf("://", marker + 3);
				continue;
			}
			String url = text.substring(start, end);
			String replaced = converter.convert(url);
			result.append(text.substring(pos, start));
			result.append(replaced != null ? replaced : url);
			pos = end;
			marker = text.indexOf("://", pos);
		}
		result.append(text.substring(pos));
		return result.toString();
	}

	private static boolean isSchemeChar(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '+'
				|| c == '-' || c == '.';
	}

	private static boolean isUrlEnd(char c) {
		return c == '"' || c == '\'' || c == '<' || c == '>' || c <= ' ';
	}

	/**
	 * Index of the first occurrence of any of the texts, the smallest position if several occur;
	 * -1 when none does.
	 */
	public static int indexOfAny(String text, String[] candidates) {
		if (text == null || candidates == null) {
			return -1;
		}
		int best = -1;
		for (int i = 0; i < candidates.length; i++) {
			if (candidates[i] == null) {
				continue;
			}
			int index = text.indexOf(candidates[i]);
			if (index >= 0 && (best < 0 || index < best)) {
				best = index;
			}
		}
		return best;
	}

	/**
	 * Index into suffixes of the first one the text ends with; -1 when it ends with none.
	 */
	public static int indexOfSuffix(String text, String[] suffixes) {
		if (text == null || suffixes == null) {
			return -1;
		}
		for (int i = 0; i < suffixes.length; i++) {
			if (suffixes[i] != null && text.endsWith(suffixes[i])) {
				return i;
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------------------------------------
	// Joining
	// ---------------------------------------------------------------------------------------------

	/**
	 * The items' texts separated by ", "; a null item is written as "null".
	 */
	public static String join(Object[] items) {
		return join(items, ", ");
	}

	/**
	 * The items' texts separated by the separator; a null item is written as "null".
	 */
	public static String join(Object[] items, String separator) {
		if (items == null) {
			return "";
		}
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				result.append(separator);
			}
			result.append(String.valueOf(items[i]));
		}
		return result.toString();
	}

	/**
	 * Joins two texts with the separator; a null or empty text is left out together with the
	 * separator, so ("", "b", " - ") gives "b" and two empty texts give "".
	 */
	public static String joinNonEmpty(String first, String second, String separator) {
		boolean hasFirst = first != null && first.length() > 0;
		boolean hasSecond = second != null && second.length() > 0;
		if (hasFirst && hasSecond) {
			return first + separator + second;
		}
		if (hasFirst) {
			return first;
		}
		return hasSecond ? second : "";
	}

	/**
	 * The elements of a followed by those of b in a new array; a null array counts as empty.
	 */
	public static String[] concatArrays(String[] a, String[] b) {
		int lengthA = a == null ? 0 : a.length;
		int lengthB = b == null ? 0 : b.length;
		String[] result = new String[lengthA + lengthB];
		if (lengthA > 0) {
			System.arraycopy(a, 0, result, 0, lengthA);
		}
		if (lengthB > 0) {
			System.arraycopy(b, 0, result, lengthA, lengthB);
		}
		return result;
	}

	// ---------------------------------------------------------------------------------------------
	// Paths
	// ---------------------------------------------------------------------------------------------

	/**
	 * The path with a '/' at the end; a path already ending in '/', "" and null are returned as
	 * they are.
	 */
	public static String withTrailingSlash(String path) {
		if (path == null || path.length() == 0 || path.endsWith("/")) {
			return path;
		}
		return path + "/";
	}

	// ---------------------------------------------------------------------------------------------
	// Comparing and testing
	// ---------------------------------------------------------------------------------------------

	public static boolean isNullOrEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * True for a non-empty text of the digits 0-9 only (no sign, no blanks).
	 */
	public static boolean isDigits(String text) {
		if (text == null || text.length() == 0) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when length bytes from a at offsetA equal those from b at offsetB; false when either
	 * array is null or too short for the range.
	 */
	public static boolean regionMatches(byte[] a, int offsetA, byte[] b, int offsetB, int length) {
		if (a == null || b == null || offsetA < 0 || offsetB < 0 || length < 0) {
			return false;
		}
		if (offsetA + length > a.length || offsetB + length > b.length) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			if (a[offsetA + i] != b[offsetB + i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when the first length bytes of a and b are equal (so the shorter of two keys can match
	 * the start of the longer); false when either is null or shorter than length.
	 */
	public static boolean startsWithBytes(byte[] a, byte[] b, int length) {
		return regionMatches(a, 0, b, 0, length);
	}

	// ---------------------------------------------------------------------------------------------
	// Hex
	// ---------------------------------------------------------------------------------------------

	/**
	 * Two upper-case hex digits per byte, e.g. {0x03, 0x2C} gives "032C"; null gives "".
	 */
	public static String bytesToHex(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuffer result = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			appendHexByte(result, data[i]);
		}
		return result.toString();
	}

	/**
	 * The low eight bits as two upper-case hex digits, e.g. (byte) 0xE4 gives "E4".
	 */
	public static String byteToHex(int value) {
		StringBuffer result = new StringBuffer(2);
		appendHexByte(result, value);
		return result.toString();
	}

	private static void appendHexByte(StringBuffer buffer, int value) {
		buffer.append(HEX_DIGITS[(value >> 4) & 0x0F]);
		buffer.append(HEX_DIGITS[value & 0x0F]);
	}

	/**
	 * Decodes two hex digits (either case) per byte, the reverse of bytesToHex; surrounding blanks
	 * are ignored. Null gives null; an odd number of digits or a non-hex character throws
	 * IllegalArgumentException.
	 */
	public static byte[] hexToBytes(String hex) {
		if (hex == null) {
			return null;
		}
		hex = hex.trim();
		int length = hex.length();
		if (length % 2 != 0) {
			throw new IllegalArgumentException("Odd number of hex digits: \"" + hex + "\"");
		}
		byte[] result = new byte[length / 2];
		for (int i = 0; i < result.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("Invalid hex text: \"" + hex + "\"");
			}
			result[i] = (byte) ((high << 4) | low);
		}
		return result;
	}

	/**
	 * Reads the hex digits at the start of the text (after blanks) and stops at the first other
	 * character, so a chunk size line "1a3f;name=x" gives 0x1A3F. Up to eight digits; "ffff0000"
	 * gives the negative int 0xFFFF0000. Throws NumberFormatException without a digit or with
	 * more than 32 bits.
	 */
	public static int hexToInt(String text) {
		if (text == null) {
			throw new NumberFormatException("null");
		}
		String trimmed = text.trim();
		long value = 0;
		int digits = 0;
		for (int i = 0; i < trimmed.length(); i++) {
			int digit = Character.digit(trimmed.charAt(i), 16);
			if (digit < 0) {
				break;
			}
			value = (value << 4) | digit;
			digits++;
			if (value > 0xFFFFFFFFL) {
				throw new NumberFormatException("Hex value too large: \"" + text + "\"");
			}
		}
		if (digits == 0) {
			throw new NumberFormatException("No hex digits: \"" + text + "\"");
		}
		return (int) value;
	}

	/**
	 * "#" and eight upper-case hex digits alpha first, e.g. 0xDDFF0000 gives "#DDFF0000".
	 */
	public static String toHexColor(int argb) {
		StringBuffer result = new StringBuffer(9);
		result.append('#');
		appendHexByte(result, argb >>> 24);
		appendHexByte(result, argb >>> 16);
		appendHexByte(result, argb >>> 8);
		appendHexByte(result, argb);
		return result.toString();
	}

	// ---------------------------------------------------------------------------------------------
	// Numbers and padding
	// ---------------------------------------------------------------------------------------------

	/**
	 * The integer value of the trimmed text, or 0 when it is null or not a number.
	 */
	public static int parseIntOrZero(String text) {
		if (text == null) {
			return 0;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Pads the text to width characters with the padding characters, repeated as needed, in front
	 * (left) or behind: ("42", 5, true, "0000") gives "00042". A text of width or more characters
	 * is returned unchanged; an empty padding pads with blanks.
	 */
	public static String padTo(String text, int width, boolean left, String padding) {
		if (text == null) {
			text = "";
		}
		int missing = width - text.length();
		if (missing <= 0) {
			return text;
		}
		if (padding == null || padding.length() == 0) {
			padding = " ";
		}
		StringBuffer pad = new StringBuffer(missing);
		for (int i = 0; i < missing; i++) {
			pad.append(padding.charAt(i % padding.length()));
		}
		return left ? pad + text : text + pad;
	}

	/**
	 * The number with leading zeros to at least width digits, e.g. (7, 2) gives "07"; a negative
	 * number keeps its '-' in front of the zeros.
	 */
	public static String padWithZeros(int value, int width) {
		if (value < 0) {
			return "-" + padTo(String.valueOf(-(long) value), width, true, "0");
		}
		return padTo(String.valueOf(value), width, true, "0");
	}

	/**
	 * Leading zeros to six characters, e.g. "1234" gives "001234".
	 */
	public static String padToSixDigits(String number) {
		return padTo(number, 6, true, "0");
	}

	/**
	 * The value rounded half away from zero to the given number of decimals, with '.' as the
	 * decimal point: (65.53, 1) gives "65.5", (2.0, 2) gives "2.00", (3.7, 0) gives "4".
	 */
	public static String formatDecimal(double value, int decimals) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return String.valueOf(value);
		}
		if (decimals < 0) {
			decimals = 0;
		}
		long factor = 1;
		for (int i = 0; i < decimals; i++) {
			factor *= 10;
		}
		long scaled = Math.round(Math.abs(value) * factor);
		StringBuffer result = new StringBuffer();
		if (value < 0 && scaled != 0) {
			result.append('-');
		}
		result.append(scaled / factor);
		if (decimals > 0) {
			result.append('.');
			result.append(padTo(String.valueOf(scaled % factor), decimals, true, "0"));
		}
		return result.toString();
	}

	/**
	 * A time span in seconds as hours and minutes, rounded to the minute: 3725 gives "1:02".
	 */
	public static String formatHoursMinutes(double seconds) {
		long minutes = Math.round(Math.abs(seconds) / 60.0);
		String sign = seconds < 0 && minutes != 0 ? "-" : "";
		return sign + (minutes / 60) + ":" + padTo(String.valueOf(minutes % 60), 2, true, "0");
	}

	/**
	 * A time span in seconds as hours, minutes and seconds: 3725 gives "1:02:05".
	 */
	public static String formatDuration(int seconds) {
		long total = Math.abs((long) seconds);
		String sign = seconds < 0 ? "-" : "";
		return sign + (total / 3600) + ":" + padTo(String.valueOf((total / 60) % 60), 2, true, "0") + ":"
				+ padTo(String.valueOf(total % 60), 2, true, "0");
	}

	// ---------------------------------------------------------------------------------------------
	// Other texts
	// ---------------------------------------------------------------------------------------------

	/**
	 * The message of the throwable, or its toString (class name) when it has no message.
	 */
	public static String messageOf(Throwable t) {
		if (t == null) {
			return "";
		}
		String message = t.getMessage();
		return message != null ? message : t.toString();
	}

	/**
	 * Writes German umlauts and sharp s in plain letters: "\u00e4" as "ae", "\u00d6" as "Oe",
	 * "\u00df" as "ss".
	 */
	public static String transliterateUmlauts(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer result = new StringBuffer(text.length() + 8);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '\u00e4':
					result.append("ae");
					break;
				case '\u00f6':
					result.append("oe");
					break;
				case '\u00fc':
					result.append("ue");
					break;
				case '\u00c4':
					result.append("Ae");
					break;
				case '\u00d6':
					result.append("Oe");
					break;
				case '\u00dc':
					result.append("Ue");
					break;
				case '\u00df':
					result.append("ss");
					break;
				default:
					result.append(c);
			}
		}
		return result.toString();
	}
}
