/*
 * Holds the filter settings of an activity search along with paging, location, tour id and license
 * flag. The filter fields round-trip through toPrefs and fromString under the same "Search..."
 * keys, while toXml builds the request text for a search and differsFrom decides whether two
 * settings call for a new one. Location, tour id, paging and license are never written to the
 * prefs string, so fromString and copy leave them at the constructor defaults.
 */
package app.icons;

import app.core.ConfigTable;
import app.core.StringMap;
import app.core.ObjectList;
import app.core.CollectionUtils;
import app.core.TextUtils2;

import fendelor.apps.common.DeviceInfo;

import activity.ActivityType;
import activity.CodedLabel;
import activity.CodedMode;
import activity.CodedOption;
import activity.CodedRadius;
import activity.ToggleOption;

import app.search.SearchOptions;

import app.geo.CoordinateFormat;
import app.geo2.Coordinate;

public class SearchCriteria {
	public int limit;
	public int offset;

	private String locationName;
	private Coordinate location;

	public SearchOptions source;

	public ToggleOption mode;

	public CodedLabel sort;
	public CodedMode duration;
	public CodedOption difficulty;
	public CodedRadius distance;
	public ObjectList<ActivityType> types = new ObjectList<ActivityType>();

	private String tourId;

	public boolean hasLicense;

	public SearchCriteria() {
		this(null);
	}

	public SearchCriteria(Coordinate coords) {
		this(coords, false);
	}

	/**
	 * Every coded field gets its neutral or default value and the page limit becomes 50 before the
	 * location is set, so a criteria built through any constructor is complete.
	 */
	public SearchCriteria(Coordinate coords, boolean hasLicense) {
		mode = ToggleOption.disabled;
		sort = CodedLabel.none;
		duration = CodedMode.none;
		difficulty = CodedOption.none;
		distance = CodedRadius.defaultValue;
		limit = 50;

		setLocation(coords);

		this.hasLicense = hasLicense;
		source = new SearchOptions();
	}

	/**
	 * Each getString or getInt reads one key that toPrefs writes; the parsed values replace the
	 * constructor defaults, while limit stays 50 and offset stays 0.
	 */
	public static SearchCriteria fromString(String s) {
		SearchCriteria res = new SearchCriteria();

		ConfigTable stringProvider = new StringMap(s);
		res.source = SearchOptions.parse(stringProvider.getString("SearchSource"));
		res.mode = ToggleOption.fromCode(stringProvider.getInt("SearchMode"));
		res.duration = CodedMode.fromCode(stringProvider.getInt("SearchDuration"));
		res.sort = CodedLabel.fromCode(stringProvider.getInt("SearchSort"));
		res.types = ActivityType.listByMask(stringProvider.getInt("SearchType"));
		res.difficulty = CodedOption.fromCode(stringProvider.getInt("SearchDifficulty"));
		res.distance = CodedRadius.fromCode(stringProvider.getInt("SearchDistance"));

		return res;
	}

	/**
	 * Returns true as soon as one filter field differs; the coded fields compare by identity and
	 * types by CollectionUtils.listsEqual. Limit, offset, location, tour id and license are never
	 * compared, and passing true also ignores distance and sort.
	 */
	public boolean differsFrom(SearchCriteria criteria, boolean ignoreSortAndArea) {
		if (!source.equals(criteria.source))
			return true;
		if (this.mode != criteria.mode)
			return true;
		if (this.duration != criteria.duration)
			return true;
		if (!CollectionUtils.listsEqual(types, criteria.types))
			return true;
		if (this.difficulty != criteria.difficulty)
			return true;
		if (!ignoreSortAndArea) {
			if (this.distance != criteria.distance)
				return true;
			if (this.sort != criteria.sort)
				return true;
		}
		return false;
	}

	public SearchCriteria copy() {
		SearchCriteria res = new SearchCriteria();
		res.source = this.source.copy();
		res.mode = this.mode;
		res.duration = this.duration;
		res.sort = this.sort;
		// The copy holds the same types list object as this criteria, so changing that list's
		// elements affects both.
		res.types = this.types;
		res.difficulty = this.difficulty;
		res.distance = this.distance;
		return res;
	}

	public Coordinate getLocation() {
		return location;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getTourId() {
		return tourId;
	}

	public String toXml() {
		StringBuffer buf = new StringBuffer();
		buf.append("<?xml version='1.0' encoding='utf-8' ?>");
		buf.append("<search ");
		// With mode enabled only the transliterated location name is sent, as name; otherwise the
		// distance code goes out as area and the untransliterated name as location.
		if (mode == ToggleOption.enabled) {
			if (locationName != null)
				buf.append("name='" + TextUtils2.transliterateUmlauts(locationName) + "' ");
		} else {
			if (distance != null)
				buf.append("area='" + distance.getCode() + "' ");
			if (locationName != null)
				buf.append("location='" + locationName + "' ");
		}
		buf.append("duration='" + duration.getCode() + "' ");
		buf.append("type='" + ActivityType.combineMasks(types) + "' ");
		buf.append("experience='" + difficulty.getCode() + "' ");
		buf.append("sort='" + sort.getCode() + "' ");
		buf.append("offset='" + offset + "' ");
		buf.append("limit='" + limit + "' ");
		if (tourId != null)
			buf.append("tourId='" + tourId + "' ");
		// The attribute is the inverse of hasLicense, e.g. hasLicense false gives
		// hasnolicense='true'.
		buf.append("hasnolicense='" + String.valueOf(!hasLicense).toLowerCase() + "' ");
		DeviceInfo.getInstance().appendTo(buf);
		buf.append("/>");
		return buf.toString();
	}
	
	public String toPrefs() {
		StringMap values = new StringMap();
		values.put("SearchSource", source.serialize());
		values.put("SearchMode", "" + mode.getCode());
		values.put("SearchDuration", "" + duration.getCode());
		values.put("SearchSort", "" + sort.getCode());
		values.put("SearchType", "" + ActivityType.combineMasks(types));
		values.put("SearchDifficulty", "" + difficulty.getCode());
		values.put("SearchDistance", "" + distance.getCode());
		return values.toString();
	}

	/**
	 * A null coordinate clears location but keeps the previous locationName, since the name is
	 * only recomputed for a non-null value.
	 */
	public void setLocation(Coordinate coords) {
		location = coords;
		if (location != null)
			locationName = CoordinateFormat.formatCoordinates(3, location);
	}

	public SearchCriteria setTourId(String value) {
		tourId = value;
		return this;
	}

}
