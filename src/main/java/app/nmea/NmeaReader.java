/*
 * Turns NMEA text lines into TrackSettings snapshots. nextData pulls lines through readSentence
 * and processLine, which keep only the latest GGA and RMC line and, at most every 200 ms, hand
 * them to parseSentence. Each parsed sentence takes the previous one's values through merge and
 * becomes current, so current holds the newest known value of every field. parseBatch runs the
 * same path for an array of lines without the time limit. setReader or setInputStream must be
 * called before nextData.
 */
package app.nmea;

import app.core.AppLog;
import app.core.MessageException;
import app.core.TextUtils2;
import app.io.LineReader;
import gps.GpsReader;
import gps.ProtocolHandler;
import shared.onyx.lang.StringTable;
import app.track3.TrackSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NmeaReader
implements ProtocolHandler
{
	private InputStream input;
	private GpsReader source = null;
	private LineReader lineReader = null;
	private NmeaSentence current = null;
	/**
	 * Reused split buffer; fields past the sixteenth are not parsed.
	 */
	private String[] fields = new String[16];
	private int badChecksumCount;
	private String pendingGga = null;
	private String pendingRmc = null;
	private long lastFlushTime = 0;

	/**
	 * Lines of other types, lines with a wrong checksum and lines whose fields fail to parse are
	 * dropped, and current then stays unchanged.
	 */
	private void parseSentence(String string) {
		if(string.startsWith("$"))
			string = string.substring(1);

		NmeaSentence item;

		if(string.startsWith("GPGGA"))
			item = new GgaSentence();
		else if(string.startsWith("GPRMC"))
			item = new RmcSentence();
		else
			item = null;

		if(item == null) {
			return;
		}

		// Check the checksum.
		char[] chars = string.toCharArray();
		int cs = 0;
		int i;
		// XOR of every character between '$' and '*'. The two hex digits after '*' must match it,
		// padded so that a sum of 0x7 is compared as "07".
		for(i = 0; i < chars.length; i++)
		{
			char next = chars[i];
			if(next == '*') {
				break;
			}

			cs ^= next;
		}

		// Ignore if we have no checksum.
		if(i != chars.length)
		{
			String hex = Integer.toHexString(cs);
			if(hex.length() < 2) {
				hex = "0" + hex;
			}
			// A line with fewer than two characters after '*' is dropped as a bad checksum.
			if(i + 3 > string.length())
			{
				badChecksumCount++;
				return;
			}
			String csum = string.substring(i + 1, i + 3);

			if(!hex.equalsIgnoreCase(csum))
			{
				badChecksumCount++;
				return;
			}
		}

		// Add data from previous sentence of same type.
		if(current != null) {
			// Values the new line lacks, such as speed in a GGA line, are carried over from
			// current.
			item.merge(current);
		}

		// Parse new data.
		try {
			int fieldCount;

			fieldCount = TextUtils2.fillSplitArray(string, ',', this.fields);

			if(fieldCount > fields.length) {
				fieldCount = fields.length;
			}
			// Field 0 is the type name already matched above, so parsing starts at 1.
			for(int j = 1; j < fieldCount; j++) {
				item.parseField(j, fields[j]);
			}
		} catch (IllegalArgumentException e) {
			AppLog.logInfo("Invalid GPS data: " + string, 10);
			return;
		}

		// Marks the sentence as fresh; nextData cleared this flag on the previous current.
		item.setActive(true);
		current = item;
	}

	private void storePending(String line) {
		if(line == null) {
			return;
		}
		if(line.startsWith("$")) {
			line = line.substring(1);
		}
		if(line.startsWith("GPGGA")) {
			pendingGga = line;
		} else if(line.startsWith("GPRMC")) {
			pendingRmc = line;
		}
	}

	private NmeaSentence readSentence() throws IOException
	{
		String s;

		if(lineReader != null) {
			s = lineReader.readLine();
		} else {
			s = source.readLine();
		}

		if(s != null)
		{
			AppLog.writeNmea(s);
			return processLine(s);
		}

		return null;
	}

	private NmeaSentence processLine(String line) {
		storePending(line);
		if(pendingGga != null || pendingRmc != null) {
			flushPending(false);
		}
		return current;
	}

	private void flushPending(boolean force) {
		long now = System.currentTimeMillis();
		// Unless forced, parse pending sentences at most every 200 ms.
		if(!force && now - lastFlushTime <= 200L) {
			return;
		}
		// GGA is parsed before RMC, so the RMC item merges the GGA values.
		if(pendingGga != null) {
			parseSentence(pendingGga);
			pendingGga = null;
		}
		if(pendingRmc != null) {
			parseSentence(pendingRmc);
			pendingRmc = null;
		}
		lastFlushTime = now;
	}

	@Override
	public TrackSettings nextData() throws MessageException, IOException, InterruptedException
	{
		if(lineReader == null && source == null) {
			throw new MessageException(StringTable.err0081GpsInfo);
		}

		// Clearing the flags lets a caller tell a snapshot repeated from old data apart from one
		// where a new sentence was parsed.
		if(current != null)
			current.reset();

		// readSentence returns null only at end of input or before any sentence has parsed. After
		// 101 such tries, about 6 s of 60 ms sleeps, this throws.
		for(int i = 1; ; i++)
		{
			NmeaSentence ns = readSentence();
			if(ns != null)
			{
				// Returning a copy means the next reset of current leaves the caller's snapshot as
				// it was.
				return ns.copy();
			}

			Thread.sleep(60);

			if(i > 100) {
				throw new MessageException(StringTable.err0082GpsSentences, "" + i);
			}
		}
	}

	/**
	 * Set the reader.
	 */
	@Override
	public void setReader(GpsReader reader)
	{
		if(reader.isLive())
			source = reader;
		else
			setInputStream(reader.getInputStream());
	}

	public NmeaSentence parseBatch(String[] sentences) {
		NmeaSentence result = null;
		// Only the last GGA and the last RMC line in the array survive, since storePending
		// overwrites the earlier ones.
		pendingGga = null;
		pendingRmc = null;
		for (int i = 0; i < sentences.length; i++) {
			storePending(sentences[i]);
		}
		if(pendingGga != null || pendingRmc != null) {
			flushPending(true);
		}
		if (current != null) {
			result = (NmeaSentence) current.copy();
		}
		return result;
	}

	public void setInputStream(InputStream value) {
		this.input = value;
		this.lineReader = new LineReader(new InputStreamReader(input), 160);
	}
}
