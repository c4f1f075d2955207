/*
 * Parses JSON text into JsonObject and JsonArray by reading one character at a time with a single
 * character of lookahead. JsonObject and JsonArray call readObject or readArray and then readEnd,
 * so that a value followed by anything but whitespace is rejected. readValue looks at the first
 * non-blank character to pick strings, numbers, literals or nested containers, and nested
 * containers recurse back through readObject and readArray. The line and column counters advance
 * in read, so every error reports the position of the last character consumed.
 */
package app.serial;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Reads JSON text (UTF-8) for JsonObject and JsonArray. Broken input throws an
 * IllegalArgumentException naming the line and column; a failing stream throws an
 * UncheckedIOException.
 */
public class JsonParser {
	
	/**
	 * The JSON number grammar has no leading zeros and needs digits after a point, so 01 and 1.
	 * are rejected while -0.5e+3 is accepted.
	 */
	private static final Pattern NUMBER = Pattern.compile("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?");
	
	private final Reader reader;
	
	// the character read ahead, or -2 when none is pending
	private int next = -2;
	
	/**
	 * This is the position of the last character read. The column counts every character since the
	 * last newline, a carriage return included.
	 */
	private int line = 1;
	private int column = 0;
	
	public JsonParser (InputStream in) {
		this(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
	}
	
	/**
	 * JsonObject and JsonArray pass a StringReader here.
	 */
	JsonParser (Reader reader) {
		this.reader = reader;
	}
	
	private int peek () {
		// -2 rather than -1 marks that no character is pending, because the reader returns -1 at
		// end of input. That -1 then stays pending, so later peeks report the end without reading
		// the stream again.
		if (next == -2) {
			try {
				next = reader.read();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return next;
	}
	
	private int read () {
		int c = peek();
		next = -2;
		if (c == '\n') {
			line++;
			column = 0;
		} else {
			column++;
		}
		return c;
	}
	
	private int skipWhitespace () {
		int c = peek();
		while (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
			read();
			c = peek();
		}
		return c;
	}
	
	private IllegalArgumentException error (String message) {
		return new IllegalArgumentException("JSON syntax error at line " + line + ", column " + column + ": " + message);
	}
	
	private static String describe (int c) {
		return c < 0 ? "end of input" : "'" + (char) c + "'";
	}
	
	private void expect (char expected) {
		int c = read();
		if (c != expected) {
			throw error("expected '" + expected + "' but found " + describe(c));
		}
	}
	
	/**
	 * Reads one object into the target.
	 */
	void readObject (JsonObject target) {
		skipWhitespace();
		expect('{');
		if (skipWhitespace() == '}') {
			read();
			return;
		}
		while (true) {
			int first = skipWhitespace();
			if (first != '"') {
				// The offending character is consumed first, so the column in the message points
				// at it.
				read();
				throw error("expected a key but found " + describe(first));
			}
			String key = readString();
			skipWhitespace();
			expect(':');
			target.putValue(key, readValue());
			int c = skipWhitespace();
			// The separator is consumed before it is checked. A trailing comma, as in {"a":1,},
			// loops once more and fails at the key check.
			read();
			if (c == '}') {
				return;
			}
			if (c != ',') {
				throw error("expected ',' or '}' but found " + describe(c));
			}
		}
	}
	
	/**
	 * Reads one array into the target.
	 */
	void readArray (JsonArray target) {
		skipWhitespace();
		expect('[');
		if (skipWhitespace() == ']') {
			read();
			return;
		}
		while (true) {
			target.append(readValue());
			int c = skipWhitespace();
			read();
			if (c == ']') {
				return;
			}
			if (c != ',') {
				throw error("expected ',' or ']' but found " + describe(c));
			}
		}
	}
	
	/**
	 * Checks that nothing but whitespace follows.
	 */
	void readEnd () {
		int c = skipWhitespace();
		// c is negative only at end of input. Any other character, such as the second object in
		// {}{}, is an error.
		if (c >= 0) {
			read();
			throw error("unexpected " + describe(c) + " after the end of the value");
		}
	}
	
	// a String, Long, Double, BigDecimal, Boolean, JsonObject, JsonArray or null
	private Object readValue () {
		int c = skipWhitespace();
		if (c == '{') {
			JsonObject object = new JsonObject();
			readObject(object);
			return object;
		}
		if (c == '[') {
			JsonArray array = new JsonArray();
			readArray(array);
			return array;
		}
		if (c == '"') {
			return readString();
		}
		if (c == '-' || (c >= '0' && c <= '9')) {
			return readNumber();
		}
		if (c >= 'a' && c <= 'z') {
			StringBuilder word = new StringBuilder();
			// Every lowercase letter is taken, so text like nulls is one unknown literal rather
			// than null followed by junk.
			while (peek() >= 'a' && peek() <= 'z') {
				word.append((char) read());
			}
			String literal = word.toString();
			if (literal.equals("true")) {
				return Boolean.TRUE;
			}
			if (literal.equals("false")) {
				return Boolean.FALSE;
			}
			if (literal.equals("null")) {
				return null;
			}
			throw error("unknown literal \"" + literal + "\"");
		}
		read();
		throw error("expected a value but found " + describe(c));
	}
	
	private Object readNumber () {
		StringBuilder sb = new StringBuilder();
		int c = peek();
		// Every character that may occur in a number is collected and NUMBER does the checking, so
		// 1-2 fails as one malformed number instead of being split.
		while ((c >= '0' && c <= '9') || c == '-' || c == '+' || c == '.' || c == 'e' || c == 'E') {
			sb.append((char) read());
			c = peek();
		}
		String text = sb.toString();
		if (!NUMBER.matcher(text).matches()) {
			throw error("malformed number \"" + text + "\"");
		}
		// Integer text becomes a Long. One past Long.MAX_VALUE, 9223372036854775808, overflows and
		// becomes a BigDecimal.
		if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
			try {
				return Long.valueOf(text);
			} catch (NumberFormatException tooLong) {
				return new BigDecimal(text);
			}
		}
		double value = Double.parseDouble(text);
		// numbers beyond the double range keep their exact value
		if (Double.isInfinite(value)) {
			return new BigDecimal(text);
		}
		return Double.valueOf(value);
	}
	
	private String readString () {
		expect('"');
		StringBuilder sb = new StringBuilder();
		while (true) {
			int c = read();
			if (c == '"') {
				return sb.toString();
			}
			if (c < 0) {
				throw error("unterminated string");
			}
			// Raw characters below 0x20 must be escaped inside a JSON string.
			if (c < 0x20) {
				throw error("control character in string");
			}
			if (c != '\\') {
				sb.append((char) c);
				continue;
			}
			c = read();
			switch (c) {
				case '"':
				case '\\':
				case '/':
					sb.append((char) c);
					break;
				case 'b':
					sb.append('\b');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'n':
					sb.append('\n');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'u':
					int code = 0;
					for (int i = 0; i < 4; i++) {
						// Character.digit returns -1 for end of input as well as for non-hex
						// characters, so a cut-off escape fails here. Each escape yields one char,
						// so a character beyond the basic plane takes two escapes.
						int digit = Character.digit(read(), 16);
						if (digit < 0) {
							throw error("malformed \\u escape");
						}
						code = code * 16 + digit;
					}
					sb.append((char) code);
					break;
				default:
					throw error("unknown escape \\" + (c < 0 ? "" : String.valueOf((char) c)));
			}
		}
	}
	
}
