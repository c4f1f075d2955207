/*
 * Builds a day-grouped history of all track files in one directory and reports it to a
 * TrackListener. getTracks loads the list once, lazily, by scanning the directory, taking
 * statistics from the statistic.dat cache, dropping short tracks and dropping GPX files that have
 * a TRK twin. load runs on the LOADER executor and passes the callbacks to the UI thread in this
 * order: onLoadStarted, then onGroupStarted, onGroupSummary and onTrackAdded for each group, then
 * onLoadFinished. The day, filter and grouping fields are set through the setters and take effect
 * on the next load.
 */
package app.track;

import app.core.CollectionUtils;
import app.core.DateConverter;
import app.core.ExecutorId;
import app.core.ObjectList;
import app.core.PairConsumer;
import app.core.TaskExecutor;
import app.core.ValueChecks;
import app.datestamp.DateFormatAdapter;
import app.datestamp.DateStyle;
import app.io.FileJob;
import app.io.FileList;
import app.io.FileList.Entry;
import app.logging2.Log2;
import app.model.Terrain;
import java.util.function.Predicate;
import sorting.EntryConsumer;
import sorting.NamedItem;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads history information about ALL the tracks, and groups them by date.
 * Supports filtering to a subset of the activities
 */
public class TrackLoader {

	
	// Data
	private ObjectList<TrackInformation> tracks;
	
	// Filtering and sorting
	private NamedItem day;
	/**
	 * A null terrain or one with a negative id lets every track through, as decided by
	 * TrackInformation.matches.
	 */
	private Terrain filter;
	private DateStyle grouping = DateStyle.DAY;
	

	private String directory;

	public TrackLoader(String directory) {
		this.directory = directory;
	}

	/**
	 * Tracks matching the selected day and filter
	 */
	private ObjectList<TrackInformation> filteredTracks() {
		ObjectList<TrackInformation> tracks2 = getTracks();
		
		// With no day and no filter, the full cached list is returned as is.
		if (day == null && filter == null) {
			return tracks2;
		}

		return CollectionUtils.filter(tracks2, new Predicate<TrackInformation>() {
			
			@Override
			public boolean test(TrackInformation trackInfo) {
				if (day != null) {
					// The day check always uses DAY granularity, whatever grouping is selected, so
					// day must hold a DAY key such as those from getGroupDays(DateStyle.DAY).
					NamedItem date1 = DateStyle.DAY.convert(trackInfo.getDate());					
					if (!date1.equals(day)) return false;
				}
				
				return trackInfo.matches(filter);
			}
		});
	}
	
	private static boolean isTrackFile(String url) {
		// The mirror check runs on the original case, while the extension check ignores case:
		// "Run.GPX" passes and "x.mirror.trk" is rejected.
		if (url.contains(".mirror")) return false;
		
		url = url.toLowerCase();
		return url.endsWith(".trk") || url.endsWith(".gpx");		
	}
	
	/**
	 * Loads ALL tracks, using the statistics cache
	 */
	private ObjectList<TrackInformation> loadTracks() throws Exception {
		// The statistics cache lives in the scanned directory itself and is rebuilt from scratch
		// whenever it is missing.
		String path = FileJob.joinPath(directory, "statistic.dat");
		TrackInformationStorage cache = new TrackInformationStorage(path);
		ObjectList<TrackInformation> result = new ObjectList<TrackInformation>();
		// 5: listing flags
		FileList dirContent = new FileList(5, new String[] { directory });
		for (int i = 0; i < dirContent.size(); i++) {			
			Entry entry = dirContent.entryAt(i);
			
			if (isTrackFile(entry.getUrl())) {

				TrackInformation trackInfo = cache.getTrackInformation(entry);
				// trackInfo is null for track files that could not be read, for example a corrupt track
				if (trackInfo != null) {
					// Only accept tracks with meaningful content for display
					if (trackInfo.isLongEnough()) {
						result.add(trackInfo);
					}
				}
			}
		}
		cache.saveIfDirty();
		// Duplicates are removed after the cache is saved, so skipped GPX files still keep their
		// cache entries.
		return removeGpxDuplicates(result);
	}

	private TrackInformation mergeTracks(ObjectList<TrackInformation> sourceTracks) {
		// Starts from an empty TrackInformation and adds each track into it: two tracks of 5000 m
		// and 3000 m give a summary of 8000 m. Duration, ascent and descent are summed the same
		// way.
		return CollectionUtils.reduceWithSeed(new TrackInformation(), sourceTracks, new PairConsumer<TrackInformation, TrackInformation>() {

			@Override
			public void apply(TrackInformation target, TrackInformation source) {
				target.add(source);
			}
			
		});
	}
	
	/**
	 * For users who use GPX+TRK, skip the GPX files that have a TRK file of the same name.
	 */
	static ObjectList<TrackInformation> removeGpxDuplicates(
			ObjectList<TrackInformation> tracks) {
		// The result holds all TRK tracks first and the GPX tracks after them, so the input order
		// is not kept.
		ObjectList<TrackInformation> result = new ObjectList<TrackInformation>();
		HashSet<String> trkUrls = new HashSet<String>();
		for (TrackInformation trackInfo: tracks) {
			if (trackInfo.getPath().toLowerCase().endsWith(".trk")) {
				trkUrls.add(trackInfo.getPath());
				result.add(trackInfo);
			}
		}
		
		for (TrackInformation trackInfo: tracks) {
			if (trackInfo.getPath().toLowerCase().endsWith(".gpx")) {
				// For example "/d/run.gpx" is skipped when "/d/run.trk" was collected in the first
				// pass.
				if (!trkUrls.contains(FileJob.stripExtension(trackInfo.getPath()) + ".trk")) {
					result.add(trackInfo);
				} else {
					Log2.info("Training Diary - GPX file skipped as TRK already exists: " + trackInfo.getPath());
				}
			}
		}
		return result;
	}

	private void loadAndNotify(final TrackListener listener) {
		// Forces the possibly slow load on this loader thread before any callback is sent.
		getTracks();
		{
			listener.onLoadStarted();
		}
		// Set to default view, if necessary to achieve a reasonable look
		{
			DateStyle grouping2 = getGrouping();
			// When grouping is coarser than a day and no day is chosen, the first day in name
			// order is selected, so filteredTracks then keeps only that day's tracks.
			if (grouping2 != DateStyle.DAY && getDay() == null) {
				ObjectList<NamedItem> days = getGroupDays(DateStyle.DAY);
				if (days.size() > 0) {
					setDay(days.elementAt(0));
				}
			}
		}
		
		{
			DateFormatAdapter<TrackInformation> grouper = new DateFormatAdapter<TrackInformation>(grouping, new DateConverter<TrackInformation>());
			grouper.group(filteredTracks(), new EntryConsumer<TrackInformation>() {
				@Override
				public void accept(NamedItem key, ObjectList<TrackInformation> tracks) {
					listener.onGroupStarted(key);
					// Show merged data
					TrackInformation mergedTracks = mergeTracks(tracks).setActivityType(tracks.size());
					listener.onGroupSummary(key, key, mergedTracks);
					for (TrackInformation trackInformation : tracks) {
						listener.onTrackAdded(trackInformation);
					}
				}
			});
		}
		listener.onLoadFinished();

	}
	
	public ObjectList<NamedItem> getGroupDays(DateStyle grouping) {
		// The set removes duplicate keys, so three tracks on one day yield a single entry before
		// sorting by name.
		Set<NamedItem> days = new HashSet<NamedItem>();
		ObjectList<TrackInformation> tracks2 = getTracks();
		for (TrackInformation trackInformation : tracks2) {
			NamedItem day2 = grouping.convert(trackInformation.getDate());
			days.add(day2);
		}
		
		return CollectionUtils.copyList(days).sorted(NamedItem.NAME_ORDER);
	}
	
	public NamedItem getDay() {
		return day;
	}

	public String describe() {
		StringBuilder sb = new StringBuilder();
		// Gives for example the grouping key, then the day label and the terrain label, each
		// preceded by a space, when they are set.
		sb.append(grouping.getKey());
		if (day != null) {
			sb.append(" ");
			sb.append(day.getLabel());
		}
		if (filter != null) {
			sb.append(" ");
			sb.append(filter.getLabel());
		}
		return sb.toString();
	}

	public DateStyle getGrouping() {
		return grouping;
	}

	public ObjectList<TrackInformation> getTracks() {
		// A failed load is not cached: an empty list is returned and the next call tries again.
		// Within this class nothing resets a successful result.
		if (tracks == null) {
			try {
				tracks = loadTracks();
			} catch (Exception e) {
				Log2.printError("getTrackInformation failed! " + e.getMessage(), e);
				return new ObjectList<TrackInformation>();
			}
		}
		return tracks;
	}

	public boolean isLoaded() {
		return tracks != null;
	}

	public void load(final TrackListener listener) {
		TaskExecutor.runOn(new Runnable() {
			@Override
			public void run() {
				// The wrapper makes every listener callback run on the UI thread, while the
				// loading itself stays on the LOADER executor.
				loadAndNotify(new ExecutorTrackListener(listener, ExecutorId.UI_THREAD));
			}
		}, ExecutorId.LOADER);
	}

	/**
	 * @return - true if changed
	 */
	public boolean setFilter(Terrain filter) {
		boolean changed = !ValueChecks.equalsNullSafe(this.filter, filter);
		this.filter = filter;
		return changed;
	}

	public boolean setGrouping(DateStyle grouping) {
		// Compared by reference, unlike the null-safe equality checks used by setFilter and
		// setDay.
		boolean changed = this.grouping != grouping;
		this.grouping = grouping;
		return changed;
	}

	/**
	 * @return - true if changed
	 */
	public boolean setDay(NamedItem day) {
		boolean changed = !ValueChecks.equalsNullSafe(this.day, day);
		this.day = day;
		return changed;
	}

	
	

}
