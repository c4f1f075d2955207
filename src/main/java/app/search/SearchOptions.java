/*
 * Holds three search flags (online, offline and pk2), all on by default. They are stored as a
 * semicolon list of names, which parse reads back; for example, online and pk2 on gives
 * "searchOnline;searchPk2;".
 */
package app.search;

public class SearchOptions {
	private boolean searchOnline = true;
	private boolean searchOffline = true;
	private boolean searchPk2 = true;

	public SearchOptions() {

	}

	public SearchOptions(SearchOptions options) {
		this.searchOnline = options.isSearchOnline();
		this.searchOffline = options.isSearchOffline();
		this.searchPk2 = options.isSearchPk2();
	}

	/**
	 * Null text gives the defaults. Otherwise every flag starts false and only listed names turn
	 * one on, so unknown names are ignored and "searchOffline" alone yields offline only.
	 */
	public static SearchOptions parse(String text) {
		SearchOptions options = new SearchOptions();

		if (text != null) {

			options.searchOnline = false;
			options.searchOffline = false;
			options.searchPk2 = false;
			String[] choices = text.split(";");
			for (String choice : choices) {
				if (choice.equals("searchOnline")) {
					options.searchOnline = true;
				} else if (choice.equals("searchOffline")) {
					options.searchOffline = true;
				} else if (choice.equals("searchPk2")) {
					options.searchPk2 = true;
				}
			}
		}

		return options;
	}

	public SearchOptions copy() {
		return new SearchOptions(this);
	}

	/**
	 * A constant hash keeps equal objects hashing alike, since equals compares only the three
	 * flags.
	 */
	@Override
	public int hashCode() {
		return 0;
	}

	public boolean isSearchOffline() {
		return this.searchOffline;
	}

	public boolean isSearchOnline() {
		return this.searchOnline;
	}

	public boolean isSearchPk2() {
		return this.searchPk2;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SearchOptions) {
			SearchOptions options = (SearchOptions) obj;
			return this.searchOnline == options.searchOnline && this.searchOffline == options.searchOffline && this.searchPk2 == options.searchPk2;
		}
		return false;
	}

	/**
	 * Each set flag adds its name and a trailing semicolon. With all flags off no names are
	 * written, and parse reads that back as all off.
	 */
	public String serialize() {
		String seconds = "";
		seconds += (this.searchOnline ? "searchOnline;" : "");
		seconds += (this.searchOffline ? "searchOffline;" : "");
		seconds += (this.searchPk2 ? "searchPk2;" : "");
		return seconds;
	}

	public void setSearchOffline(boolean searchOffline) {

		this.searchOffline = searchOffline;
	}

	public void setSearchOnline(boolean searchOnline) {
		this.searchOnline = searchOnline;
	}

	public void setSearchPk2(boolean searchPk2) {
		this.searchPk2 = searchPk2;
	}

}
