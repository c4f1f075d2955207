/*
 * Lays out the statistics of one kind from a StatRegistry as a grid of StatisticItems, and opens
 * the training diary of grouped track summaries. The screen observes the registry; a change of
 * kind 1 posts run to the UI thread, which rebuilds every item. layoutGrid, by contrast, only
 * rearranges existing items after a priority or size change. TrainingDiary loads tracks through a
 * TrackLoader whose grouping and filter come from stored settings and the activity choice. The
 * results arrive through TrackListener callbacks, which append a heading and three rows per group.
 */
package statistics;

import app.core.ObjectList;
import app.stats.StatRegistry;
import app.stats.StatValue;
import app.stats.ValueObserver;
import app.ui.grid.ItemGridScreen;
import app.ui3.AppController;
import app.core.AppLog;
import app.core.BackgroundStyle;
import app.core.TextUtils2;
import app.core2.IconLoader;
import app.core2.AppRoot;
import app.datestamp.DateStyle;
import app.track.TrackInformation;
import app.track.TrackListener;
import app.track.TrackLoader;
import app.track4.TrackStorage;
import app.ui.EntryGroup;
import app.ui.ExpandableGroup;
import app.ui.ItemEntry;
import app.ui.Visualisation;
import recording.ActivityChoice;
import sorting.NamedItem;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.VisualisedForm;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.Ticker;
import javax.microedition.lcdui.Displayable;
import shared.onyx.lang.StringTable;

public class StatisticsScreen extends ItemGridScreen implements ValueObserver, Runnable
{
	private ObjectList<StatisticItem> statisticItems;
	private int kind;
	private StatRegistry registry;

	/**
	 * layoutItems runs before the screen registers as observer, so the first build needs no change
	 * notice.
	 */
	public StatisticsScreen(StatRegistry registry, int kind, String title)
	{
		super(title);
		this.kind = kind;
		this.registry = registry;
		layoutItems();
		registry.addObserver(this);
	}

	/**
	 * Old items are detached before being dropped so their statistics stop calling them; only
	 * statistics reporting isSupported get a cell.
	 */
	@Override
	public void layoutItems()
	{
		ObjectList<StatValue> statistics = registry.getStatistics(kind);

		detachItems();
		clearItems();
		
		ObjectList<StatisticItem> temp = new ObjectList<StatisticItem>();
		for (StatValue statistic : statistics)
		{
			if (statistic.isSupported())
			{
				StatisticItem currentItem = new StatisticItem(statistic, this);
				temp.add((StatisticItem) currentItem);
				addItem(currentItem);
			}
		}
		statisticItems = temp;
		layoutGrid();
	}

	/**
	 * Calls the base layout directly, arranging the current items without the rebuild that the
	 * overridden layoutItems does.
	 */
	public void layoutGrid()
	{
		super.layoutItems();
	}

	public void detachItems()
	{
		if (statisticItems != null)
		{
			for (StatisticItem item : statisticItems)
				item.detach();
		}
	}

	@Override
	public String getIconName()
	{
		return "pager_statistics.svg";
	}

	@Override
	public void onChanged(int kind)
	{
		if (1 == kind)
		{
			AppController.runOnUi(this);
		}
	}

	public void run()
	{
		layoutItems();
	}

	/**
	 * Builds the diary over the tracks directory and shows it; if creating it fails, the error is
	 * logged and nothing is shown.
	 */
	public static void openStatistics() {
		try {
			TrackLoader loader = new TrackLoader(TrackStorage.tracksDirectory());
			TrainingDiary list = new TrainingDiary(loader);
			list.showEffect(null);
		} catch (Exception e) {
			AppLog.logError(e.getMessage(), e);
		}
	}

	public static class TrainingDiary extends VisualisedForm implements TrackListener {

		private boolean showTrack;
		private TrackLoader settings;
		private ActivityChoice options;
		private ExpandableGroup form;
		private ViewBuilder builder;

		/**
		 * The state listener is attached before options and builder exist, which is why
		 * onSettingsChanged returns early while they are null. The grouping is read first, the
		 * activity filter is applied next, and the first rebuild starts loading only after all of
		 * these are set.
		 */
		private TrainingDiary(TrackLoader settings) {
			super(StringTable.trainingDiary, Visualisation.NONE);
			this.settings = settings;
			loadSettings();
			setItemStateListener(new ItemStateListener() {
				@Override
				public void itemStateChanged(javax.microedition.lcdui.Item item) {
					onSettingsChanged();
				}
			});
			this.options = new ActivityChoice(true) {

				@Override
				protected void onChanged(Object item3) {
					onSettingsChanged();
				}
			};
			// Starts empty; rebuild fills it.
			this.form = new ExpandableGroup("Einstellungen", new javax.microedition.lcdui.Item[] {});
			options.loadFrom("diary.activity");
			builder = new ViewBuilder(settings);

			applyOptions();

			addCommand(AppController.cmdSelect);

			setCommandListener(new CommandListener() {
				@Override
				public void commandAction(Command item, Displayable context) {
					onItemCommand();
				}
			});

			rebuild();

		}
		private boolean applyOptions() {
			return this.settings.setFilter(options.getActivity());
		}

		private javax.microedition.lcdui.Item createRow(String icon, String key, String value) {
			Image img = IconLoader.loadIcon(IconLoader.theme.boxIcon,
					BackgroundStyle.PRESET_TABLE_THEME, icon);
			ImageItem imageItem = new ImageItem(null, img, 0, null);
			StringItem key1 = new StringItem(null, key);
			StringItem value1 = new StringItem(null, value);
			EntryGroup grid = new EntryGroup(new ItemEntry[] { new ItemEntry(imageItem, 10),
					new ItemEntry(key1, 70), new ItemEntry(value1, 20), });
			return grid;
		}

		/**
		 * Shows a loading ticker, empties the form and refills the settings group, then starts the
		 * load. The loader reports back through the TrackListener methods, and onLoadFinished
		 * removes the ticker.
		 */
		private void rebuild() {
			setTicker(new Ticker(StringTable.loading));
			this.deleteAll();
			form.clearChildren();
			form.append(builder.buildView());
			form.append(options.getDisplay());
			form.attachTo(this);
			form.setTitle(settings.describe());
			settings.load(this);
		}

		/**
		 * The Select command switches the track names in the group rows on or off.
		 */
		private void onItemCommand() {
			showTrack = !showTrack;
			rebuild();
		}

		private void loadSettings() {
			try {
				AppRoot properties = AppRoot.getInstance();
				String grouping = properties.getProperty("diary.groupby");
				settings.setGrouping(DateStyle.fromKey(grouping, DateStyle.DAY));
			} catch (Exception e) {
				AppLog.logErrorTrace("loadSettings " + e.getMessage(), e);
			}
		}

		/**
		 * Rebuilds and saves only when builder.hasChanges() or the filter update in applyOptions
		 * returns true.
		 */
		private void onSettingsChanged() {
			if (settings == null || builder == null)
				return;
			if (options == null)
				return;
			boolean refresh = builder.hasChanges() || applyOptions();
			if (!refresh)
				return;
			rebuild();
			saveSettings();
		}

		/**
		 * Only the grouping key is stored, under the same "diary.groupby" key that loadSettings
		 * reads.
		 */
		private void saveSettings() {
			try {
				AppRoot properties = AppRoot.getInstance();
				properties.setProperty("diary.groupby", settings.getGrouping().getKey());
			} catch (Exception e) {
				AppLog.logErrorTrace("saveSettings " + e.getMessage(), e);
			}
		}

		@Override
		public void onGroupSummary(NamedItem group, NamedItem overview, TrackInformation summary) {
			String activity = " (" + summary.getActivityType() + ")";
			String ov = showTrack ? " - " + overview.getLabel() : "";
			AppLog.writeLog("Thread: " + Thread.currentThread());
			append(new Spacer(group.getLabel() + ov + activity));
			append(createRow("statistic_distance.svg", StringTable.tourLengthKm,
					TextUtils2.formatDecimal(summary.getLength() / 1000.0, 2)));
			append(createRow("statistic_hourglass.svg", StringTable.timeHms,
					TextUtils2.formatDuration((int) summary.getDuration())));
			append(createRow("statistic_hoehe_gain.svg", StringTable.ascentM,
					"" + (int) summary.getAltGain()));

		}

		@Override
		public void onGroupStarted(NamedItem group) {
		}

		@Override
		public void onLoadStarted() {
			// Refreshes the builder's secondary part and the title as soon as loading begins.
			builder.updateSecondary();

			form.setTitle(settings.describe());
		}

		@Override
		public void onTrackAdded(TrackInformation file) {
		}

		@Override
		public void onLoadFinished() {
			setTicker(null);
		}

	}
}
