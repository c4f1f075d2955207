/*
 * Reads a text resource of release notes into title-and-body entries for display. A trimmed line
 * starting with '*' closes the note in progress and opens a new one; the lines after it form its
 * body. Lines before the first '*' are ignored.
 */
package app.core2;

import app.core.AppLog;
import app.core.ObjectList;
import app.core.ValueChecks;
import app.io.LineReader;
import resources.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Parse the bundled release notes; a line starting with '*' opens a new note.
 */
public class ReleaseNotes {
	public static class ReleaseNote {
		private final ObjectList<String> lines = new ObjectList<>();
		private final String title;

		public ReleaseNote(String line) {
			// Example: "* 2.1 fixes" gives the title "2.1 fixes".
			title = line.startsWith("*") ? line.substring(1).trim() : line.trim();
		}

		public void addLine(String line) {
			lines.add(line);
		}

		public String getBody() {
			StringBuilder buffy = new StringBuilder();

			// Body lines are joined with '\n', empty lines included: "a", "", "b" gives "a\n\nb".
			for (String line : lines) {
				if (buffy.length() > 0)
					buffy.append("\n");
				buffy.append(line);
			}

			return buffy.toString();
		}

		public String getTitle() {
			return title;
		}
	}

	/**
	 * Aggregated result
	 */
	private final ObjectList<ReleaseNote> notes = new ObjectList<>();

	/**
	 * In progress scan
	 */
	private ReleaseNote current;

	public ReleaseNotes() {
		this(ResourceLoader.open("releasenotes.txt"));

	}

	ReleaseNotes(InputStream ris) {
		// Failures are logged rather than thrown, so any notes completed before the error stay in
		// the list, and a missing resource leaves it empty.
		try {
			parse(ris);

		} catch (Exception e) {

			AppLog.logErrorTrace("Loading release notes failed! " + e.getMessage(), e);

		} finally {
			if (ris != null) {
				try {
					ris.close();
				} catch (IOException e) {
					AppLog.logErrorTrace("Closing release notes failed! " + e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * @param is
	 */
	private void parse(InputStream is) {
		ValueChecks.requireNonNull(is, "Input stream must not be null!");
		final LineReader r = new LineReader(new InputStreamReader(is, StandardCharsets.UTF_8));

		while (true) {
			String line = r.readLine();
			if (line == null)
				break;

			line = line.trim();
			if (line.startsWith("*")) {
				if (current != null)
					notes.add(current);
				current = new ReleaseNote(line);

			} else if (current != null) {
				current.addLine(line);
			}
		}

		// The last note has no following '*' line to close it, so it is added here.
		if (current != null) {
			notes.add(current);
		}
		current = null;

	}

	public ObjectList<ReleaseNote> getNotes() {
		return notes;
	}
}
