/*
 * Parses a dotted version string into a combined major/minor number and a bugfix number, so two
 * versions can be compared.
 */
package app.core2;

import app.core.TextUtils2;

/**
 * Parse vendor version like 1.06.5
 *
 */
public class Version {
	public int master;
	public int bugfix;

	public Version(String data) {
		parse(data);

	}

	private void parse(String input) {
		if (input == null)
			return;

		String parts[] = TextUtils2.split(input, '.', 4);

		if (parts.length >= 2)
			master = 10 * Integer.valueOf(parts[0]).intValue() + Integer.valueOf(parts[1]).intValue();
		if (parts.length >= 3) {
			bugfix = Integer.valueOf(parts[2]).intValue();
		}

	}

	public boolean differsMaster(Version other) {
		return master != other.master;
	}
	
	public boolean hasUpdate(Version other) {
		return bugfix != other.bugfix || differsMaster(other);
	}

	public String toString() {
		return "master update: " + master + " bugfix update:" + bugfix;
	}

}
