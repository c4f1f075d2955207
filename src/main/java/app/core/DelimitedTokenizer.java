/*
 * Splits a string into tokens separated by any character of a delimiter set, as an Enumeration;
 * with returnDelims each delimiter is returned as its own token instead of being skipped. While
 * every delimiter is a plain char it scans chars with indexOf; once any delimiter is a surrogate
 * pair it switches to code-point scanning against a built array. hasMoreTokens stores the
 * skipped-to start in newPosition so the following nextToken can reuse it, and nextToken resets it
 * to -1.
 */
package app.core;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class DelimitedTokenizer implements Enumeration {

	private int currentPosition;
	private int newPosition;
	/**
	 * Largest delimiter code point; any char or code point above it is rejected without searching
	 * the set.
	 */
	private int maxDelimiter;
	/**
	 * Filled only when hasSurrogates is set; otherwise the delimiters string is searched directly.
	 */
	private int[] delimiterCodePoints;
	private String text;
	private int textLength;
	private String delimiters;
	private boolean returnDelims;
	private boolean hasSurrogates = false;
	private boolean peeked  = false;

	public DelimitedTokenizer(String textToTokenize, String delimiters, boolean returnDelims) {
		this.currentPosition = 0;
		this.newPosition = -1;
		this.text = textToTokenize;
		this.textLength = textToTokenize.length();
		this.delimiters = delimiters;
		this.returnDelims = returnDelims;
		this.initDelimiterSet();
	}

	public DelimitedTokenizer(String textToTokenize, String delimiters) {
		this(textToTokenize, delimiters, false);
	}

	private static int charCount(int codePoint) {
		// Code points from 65536 up need a surrogate pair, two chars.
		return codePoint >= 65536?2:1;
	}

	private static int codePointAt(int index, String source) {
		if(index >= 0 && index < source.length()) {
			char[] chars = source.toCharArray();
			return codePointAt(chars, index, source.length());
		} else {
			throw new StringIndexOutOfBoundsException(index);
		}
	}

	private static int codePointAt(char[] chars, int index, int limit) {
		char high = chars[index++];
		// An unpaired high surrogate, or one at the limit, is returned as the char itself.
		if(isHighSurrogate(high) && index < limit) {
			char low = chars[index];
			if(isLowSurrogate(low)) {
				return toCodePoint(high, low);
			}
		}

		return high;
	}

	private boolean isDelimiter(int codePoint) {
		for(int index = 0; index < delimiterCodePoints.length; ++index) {
			if(delimiterCodePoints[index] == codePoint) {
				return true;
			}
		}

		return false;
	}

	private static boolean isHighSurrogate(char c) {
		return c >= '\ud800' && c <= '\udbff';
	}

	private static boolean isLowSurrogate(char c) {
		return c >= '\udc00' && c <= '\udfff';
	}

	/**
	 * Returns the index just past the token starting at start; for "ab,c" with "," and start 0 it
	 * gives 2.
	 */
	private int scanToken(int start) {
		int end = start;
		while(end < this.textLength) {
			if(this.hasSurrogates) {
				int codePoint = codePointAt(end, this.text);
				if(codePoint <= this.maxDelimiter && this.isDelimiter(codePoint)) {
					break;
				}

				end += charCount(codePoint);
			} else {
				char c = this.text.charAt(end);
				if(c > this.maxDelimiter || this.delimiters.indexOf(c) < 0) {
					++end;
					continue;
				}
				break;
			}
		}

		// Under returnDelims an empty token means start sits on a delimiter, so one delimiter is
		// consumed and becomes its own token: "a,b" yields a, ",", b.
		if(this.returnDelims && start == end) {
			if(!this.hasSurrogates) {
				char c = this.text.charAt(end);
				if(c <= this.maxDelimiter && this.delimiters.indexOf(c) >= 0) {
					++end;
				}
			} else {
				int codePoint = codePointAt(end, this.text);
				if(codePoint <= this.maxDelimiter && this.isDelimiter(codePoint)) {
					end += charCount(codePoint);
				}
			}
		}

		return end;
	}

	private void initDelimiterSet() {
		if(this.delimiters == null) {
			this.maxDelimiter = 0;
		} else {
			int max = 0;
			int count = 0;

			int codePoint;
			for(int index = 0; index < this.delimiters.length(); index += charCount(codePoint)) {
				codePoint = this.delimiters.charAt(index);
				// 55296 is the start of the surrogate range, which this test covers for high and
				// low halves alike.
				if(codePoint >= 55296 && codePoint <= '\udfff') {
					codePoint = codePointAt(index, this.delimiters);
					this.hasSurrogates = true;
				}

				if(max < codePoint) {
					max = codePoint;
				}

				++count;
			}

			this.maxDelimiter = max;
			// A second pass stores each code point counted by the first pass, so isDelimiter can
			// compare whole code points.
			if(this.hasSurrogates) {
				this.delimiterCodePoints = new int[count];
				int slot = 0;
				int position = 0;

				while(slot < count) {
					int delimiter = codePointAt(position, this.delimiters);
					this.delimiterCodePoints[slot] = delimiter;
					++slot;
					position += charCount(delimiter);
				}
			}

		}
	}

	private int skipDelimiters(int position) {
		if(this.delimiters == null) {
			throw new NullPointerException();
		}
		// Under returnDelims nothing is skipped, since delimiters are tokens themselves.
		while(!this.returnDelims && position < this.textLength) {
			if(this.hasSurrogates) {
				int codePoint = codePointAt(position, this.text);
				if(codePoint > this.maxDelimiter || !this.isDelimiter(codePoint)) {
					break;
				}

				position += charCount(codePoint);
			} else {
				char c = this.text.charAt(position);
				if(c > this.maxDelimiter || this.delimiters.indexOf(c) < 0) {
					break;
				}

				++position;
			}
		}

		return position;
	}

	public static int toCodePoint(char high, char low) {
		return (high - '\ud800' << 10) + (low - '\udc00') + 65536;
	}

	public int countTokens() {
		int count = 0;

		int position;
		int tokenStart;
		// Works on a local position, so counting does not advance the tokenizer: "a,,b" with ","
		// counts 2.
		for(position = this.currentPosition; position < this.textLength; position = this.scanToken(tokenStart)) {
			tokenStart = this.skipDelimiters(position);
			if(tokenStart >= this.textLength) {
				break;
			}

			++count;
		}

		return count;
	}

	public boolean hasMoreTokens() {
		int newPosition = this.skipDelimiters(this.currentPosition);
		// Cached so the next nextToken starts here without rescanning.
		this.newPosition = newPosition;
		return newPosition < this.textLength;
	}

	public boolean hasMoreElements() {
		return this.hasMoreTokens();
	}

	public String nextToken() {
		return this.nextToken(false);
	}

	// when includeDelimiter is set, the delimiter following the token is part of the result
	public String nextToken(boolean includeDelimiter) {
		int start = this.newPosition;
		if(start < 0 || this.peeked) {
			start = this.skipDelimiters(this.currentPosition);
		}

		this.currentPosition = start;
		this.peeked = false;
		// Reset so a nextToken call not preceded by hasMoreTokens skips delimiters afresh.
		this.newPosition = -1;
		if(start >= this.textLength) {
			throw new NoSuchElementException();
		} else {
			int end = this.scanToken(start);
			// currentPosition stays on the delimiter even when it is included in the result, so
			// the next call still sees it.
			this.currentPosition = end;
			// The extra char is the delimiter after the token, or nothing at the end of the text;
			// a delimiter that is a surrogate pair is taken whole.
			return includeDelimiter?this.text.substring(start, this.textLength == end?end:end + charCount(codePointAt(end, this.text))):this.text.substring(start, end);
		}
	}

	public Object nextElement() {
		return this.nextToken();
	}
}
