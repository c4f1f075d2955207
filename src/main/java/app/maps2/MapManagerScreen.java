/*
 * Builds an abstract list screen that loads the offline map descriptors, sorts them into a group
 * tree from the group registry, and shows each group and map as a row. Loads run as background
 * tasks that fill the shared maps array. After a load, refreshList rebuilds the rows from that
 * array, and updateItemStates relabels them with in-area, current-map and group flags. Menu
 * commands dispatch to grouping, prescaling, info and online-key forms. Delete, cache-clear and
 * update run through the MapUpdateTask built by createAction. Subclasses supply the current
 * descriptor and react to selection, readiness and change through the abstract hooks.
 */
package app.maps2;

import app.atlas.MapDescriptor;
import app.atlas.MapDescriptor2;
import app.atlas.OfflineMap;
import app.core.AppLog;
import app.core.ExecutorId;
import app.core.ImageFactory;
import app.core.MenuEntry;
import app.core.ObjectList;
import app.core.Task;
import app.core.TaskExecutor;
import app.core.TextUtils2;
import app.core.ValueConsumer;
import app.core2.IconLoader;
import app.core2.LightThread;
import app.core2.AppRoot;
import app.dial.SmsGateway;
import app.geo2.Coordinate;
import app.io.CacheEntry;
import app.io.MapResourceCache;
import app.io.PackLoader;
import app.license.LicenseBlock;
import app.license.LicenseCodec;
import app.license2.LicenseIds;
import app.ui.ExpandableList;
import app.ui.ListItemData;
import app.ui3.AppActions;
import app.ui3.AppController;
import tree.TreeBuilder;
import tree.TreeNode;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

import java.util.Hashtable;

import shared.onyx.lang.StringTable;

public abstract class MapManagerScreen extends ExpandableList implements
		CommandListener, MapActionHandler
{
	/**
	 * When set, the next onResume clears it and reloads the maps instead of only rebuilding the
	 * rows.
	 */
	public static boolean pendingReload;

	/**
	 * Last loaded descriptors, replaced by every load and by a finished delete task; rebuildItems
	 * and refreshList read it.
	 */
	private MapDescriptor2[] maps;
	/**
	 * Rows of the last rebuild in display order, each parent row followed by its children;
	 * updateItemStates relabels from this list.
	 */
	private ObjectList<ListItemData> currentItems;
	/**
	 * Set only by showWaitIndicator and cleared by refreshList; while it is true, commandAction
	 * ignores every command.
	 */
	private boolean loading;
	private final MapManagerScreen self4;
	private final AppHost context;
	private final MapMenuBuilder menuIds;

	private final Ticker titleBar2;
	/**
	 * Stays true until updateItemStates first finds the current map's row and selects it, so
	 * automatic selection happens at most once.
	 */
	private boolean firstRun;
	private final MapGroupRegistry mapSettings;
	/**
	 * When false, each load and each delete task re-applies the current descriptor through
	 * onDescriptorSelected.
	 */
	private final boolean autoApply;
	private MapGroupSelectForm activeDialog;
	/**
	 * Set through setLoadedCallback; after every loadDescriptor completes it is handed the
	 * descriptor on the FETCH executor.
	 */
	private ValueConsumer<MapDescriptor2> onLoaded;
	/**
	 * Holds the cancel-request state read when the last reloadMaps task completed.
	 */
	public boolean changed;

	public MapManagerScreen(AppHost context, boolean minimal, boolean autoApply) {

		// Minimal mode adds bit 128 to the fixed 0x65 flags passed to the list.
		super(StringTable.maps, (minimal ? 128 : 0) | 0x65);
		menuIds = new MapMenuBuilder();
		firstRun = true;
		self4 = this;
		mapSettings = new MapGroupRegistry();
		titleBar2 = new Ticker(StringTable.loadMaps);
		this.autoApply = autoApply;
		changed = false;
		this.context = context;
		addCommand(menuIds.baseCommand);
		addCommand(menuIds.selectCommand);
		addCommand(menuIds.cancelCommand);
		addCommand(menuIds.updateMapsCommand);
		// The select command doubles as the default, so a plain row activation falls through to
		// runItemAction in commandAction.
		setDefaultCommand(menuIds.selectCommand);
		setCommandListener(this);
	}

	/**
	 * Rows are rebuilt from scratch: each top-level tree node is added, then its children directly
	 * after it with their parent set. A node for which buildItem returns null is skipped together
	 * with its children. With null maps the list ends up empty and currentItems becomes an empty
	 * list.
	 */
	private void rebuildItems(MapDescriptor2[] maps) {
		clearItems();
		ObjectList<ListItemData> displayedItems = new ObjectList<ListItemData>();
		if (maps != null)
		{
			for (TreeNode it2 : TreeBuilder.buildTree(mapSettings, maps))
			{
				ListItemData entry = menuIds.buildItem(it2);
				if (entry != null)
				{
					addItemWrapper(entry);
					displayedItems.add(entry);
					for (TreeNode child : it2.children) {
						ListItemData childItem = menuIds.buildItem(child);
						childItem.parent = entry;
						addItemWrapper(childItem);
						displayedItems.add(childItem);
					}
				}
			}
		}
		// currentItems is swapped only after all rows are added, so updateItemStates never sees a
		// half-built list.
		currentItems = displayedItems;
	}

	/**
	 * Wraps one map and action in a MapUpdateTask with this screen's hooks; the caller starts it
	 * with start() or launch().
	 */
	private MapUpdateTask createAction(MapDescriptor2 item,
			final MapAction action) {
		MapUpdateTask result = new MapUpdateTask(new MapTarget(item), action,
				self4)
		{
			protected void onLoad(MapTarget target) throws Exception {
				// Only a delete re-reads the map list, so the removed map drops out. The new hash
				// is stored so that the next loadMapsFromCache can take its quick path. Faulty
				// descriptors are thrown only after maps has been replaced and linked.
				if (getMode() == MapAction.Delete)
				{
					StringBuffer faulty = new StringBuffer();
					maps = OfflineMap.listMapsSorted(7, faulty);
					AppRoot.getInstance().setString("maps_hash",
							"" + OfflineMap.getMapsHash());
					linkDescriptors(maps);
					if (faulty.length() > 0)
					{
						throw new Exception(StringTable.faultyMapDescriptors
								+ " " + faulty);
					}
				}
				if (!autoApply && currentDescriptor() != null)
				{
					onDescriptorSelected(currentDescriptor());
				}
				// Every action, whatever its mode, reports the target's map to the subclass.
				self4.onDescriptorChanged(target.getMap());
			}

			protected void onComplete(boolean done) {
				super.onComplete(done);
				// Only a finished delete rebuilds the rows and relabels them; a failed task or any
				// other action leaves the list as it is.
				if (done && getMode() == MapAction.Delete)
				{
					refreshList(true, false);
					updateItemStates();
				}
			}

			@Override
			protected void onPrepare(MapTarget target) {
				onDescriptorReady(target.getMap());
			}

			// Update and Delete first schedule a background refresh (onLoadStart, then
			// refreshView2); ClearCache does not.
			protected void onStart(MapTarget target) {
				if (action == MapAction.Update || action == MapAction.Delete)
				{
					scheduleRefresh(true);
				}
				super.onStart(target);
				refreshView2();
			}
		};
		return result;
	}

	/**
	 * Makes each offline map compute its alternate name up front. The first exception ends the
	 * loop and is only logged, so later maps are left untouched.
	 */
	private void enforceLoaded(MapDescriptor2[] maps) {
		if (this.maps != null)
		{
			try {
				for (MapDescriptor2 item : maps)
				{
					if (item instanceof OfflineMap)
					{
						item.getAlternateName(true);
					}
				}
			} catch (Exception ex) {
				AppLog.logErrorTrace("enforeDescriptionOfAtlasLoaded", ex);
			}
		}
	}

	/**
	 * A node's own action takes precedence; without one, the node's descriptor is loaded with no
	 * callback.
	 */
	private void runItemAction(ListItemData item) {
		TreeNode rec = (TreeNode) item.payload;
		Runnable run = rec.getAction();
		if (run != null)
		{
			run.run();
		}
		else
		{
			loadDescriptor(rec.item, null);
		}
	}

	/**
	 * Synchronized because both task completions and commands call it. It always clears loading.
	 * When reload is set it rebuilds the rows and, for more than two rows, selects row 0. When
	 * force is set it also brings this screen to the front.
	 */
	private synchronized void refreshList(boolean reload, boolean force) {
		loading = false;
		if (reload)
		{
			rebuildItems(maps);
			if (size() > 2)
			{
				setSelectedIndex(0, false);
			}
		}
		if (force)
		{
			AppController.getPlatform().setCurrent(this);
		}
	}

	/**
	 * Each offline map whose variants are still null is linked against the whole array, so maps
	 * that already have variants are not linked again on repeated calls.
	 */
	private void linkDescriptors(MapDescriptor2[] maps) {
		for (MapDescriptor2 md : maps)
		{
			if ((md.variants == null) && (md instanceof OfflineMap))
			{
				((OfflineMap) md).linkRelatedMaps(maps);
			}
		}
	}

	/**
	 * Runs on the default executor. The descriptor must be an OfflineMap, or the cast fails inside
	 * the task. The message defaults to the alternate name. A map-info entry replaces it with the
	 * entry key and adds the decoded image and its MIME type.
	 */
	private void showMapInfo(final MapDescriptor2 descriptor) {
		TaskExecutor.runDefault(new Runnable()
		{
			public void run() {

				MapDescriptor2 md = descriptor;
				OfflineMap om = (OfflineMap) md;
				String message = md.getAlternateName(true);
				String imageType = null;
				Image icon = null;
				try
				{
					CacheEntry entry = om.getMapInfo();
					if (entry != null)
					{
						message = entry.getKey();
						icon = entry.getData() != null ? ImageFactory
								.decodeImage(entry.getData()) : null;
						imageType = entry.getMimeType();
					}
					else
					{
						icon = null;
					}
				} catch (Exception oe) {
					// A failure is only logged, and the dialog still shows whatever was gathered
					// before it, for example the alternate name with no icon.
					AppLog.logErrorTrace("showMapInfo " + oe.getMessage(), oe);
				}
				AppActions.showConfirm("Informationen zur Karte", message,
						imageType, icon);
			}

		});
	}

	/**
	 * Opens the online-key form; the descriptor must be an OfflineMap.
	 */
	private void showDescriptionForm(MapDescriptor2 descriptor) {
		DescriptionForm form = new DescriptionForm((OfflineMap) descriptor);
		form.showForm();
	}

	public abstract void onDescriptorChanged(MapDescriptor2 descriptor);

	/**
	 * Pass one labels every map row and merges its in-area and updatable flags into the flags of
	 * its group. Pass two labels group rows, which have no descriptor, from the merged flags
	 * looked up by their label. A group row whose label matches no group keeps its old text.
	 */
	public void updateItemStates() {
		ObjectList<ListItemData> items = currentItems;
		if ((items != null) && (items.size() != 0))
		{
			currentDescriptor();
			// Receives the priority of the first row showing the current map; row priorities serve
			// as list indices here.
			int selectIndex = -1;
			// With no known location, pos is null, so every map and every group counts as not in
			// the area.
			Coordinate pos = AppContext.getApplication().getTrackView().getLocation();
			Hashtable groupStates = new Hashtable();
			ObjectList<ListItemData> pending = new ObjectList<ListItemData>();
			for (ListItemData item : items)
			{
				if (item.payload instanceof TreeNode)
				{
					TreeNode node = (TreeNode) item.payload;
					MapDescriptor2 descriptor = node.item;
					if (descriptor == null)
					{
						pending.add(item);
					}
					else
					{
						boolean currentMap = descriptor.equals(currentDescriptor());
						boolean updatable = descriptor.hasNewerVersion();
						boolean inArea = pos != null
								&& descriptor.contains2(pos);
						insert(item.priority, descriptor.getDisplayName(false),
								menuIds.buildLabel(node, inArea, currentMap));
						if ((currentMap) && (selectIndex == -1))
						{
							selectIndex = item.priority;
						}
						// A null key means the map belongs to no group and adds nothing to any
						// group's flags.
						String key = mapSettings.getGroup(
								descriptor.getDisplayName(false),
								descriptor.isEnabled());
						if (key != null)
						{
							StateFlags flags = (StateFlags) groupStates.get(key);
							if (flags == null)
							{
								flags = new StateFlags();
								groupStates.put(key, flags);
							}
							// The flags only ever turn on: a group with maps (in-area false,
							// updatable true) and (in-area true, updatable false) ends with both
							// flags true.
							flags.merge(inArea, updatable);
						}
					}
				}
			}
			for (ListItemData item : pending)
			{
				String key = item.label;
				StateFlags flags = (StateFlags) groupStates.get(key);
				if (flags != null)
				{
					// A group row's label gets the merged in-area flag as its enabled state, and
					// it is never marked as the current map.
					insert(
							item.priority,
							key,
							menuIds.buildLabel((TreeNode) item.payload,
									flags.getEnabled(), false));
				}
			}
			if ((firstRun) && (selectIndex != -1))
			{
				firstRun = false;
				selectItem(selectIndex, true);
			}
		}
	}

	/**
	 * The task calls onLoadStart during init; refreshView2 runs at completion only when refresh is
	 * true.
	 */
	public void scheduleRefresh(final boolean refresh) {
		TaskExecutor.runDefault(new Task()
		{
			public void onInit() {
				onLoadStart();
			}

			public void onComplete() {
				if (refresh)
				{
					refreshView2();
				}
			}
		});
	}

	public abstract void refreshView2();

	/**
	 * Mode 2 forces a full reload. The group registry is reset to its defaults before anything
	 * else. Trace with a stored hash of 5: if the current hash is 5 and the mode is not 2, the
	 * quick path runs; if the current hash is 7, 7 is stored and a full reload follows; in mode 2
	 * with equal hashes nothing is stored and a full reload follows.
	 */
	public void loadMapsFromCache(int mode, Runnable callback) {
		final boolean forceReload = (mode == 2);
		mapSettings.resetToDefault();
		AppRoot.getInstance().addWithCallback("maps_hash", "0",
				MenuEntry.DEFAULT_ITEM);
		int lastHash = AppRoot.getInstance().getInt("maps_hash");
		int currentHash = OfflineMap.getMapsHash();
		// The quick path lists maps without reloading group settings, so the registry stays at its
		// defaults. It also does not rebuild the rows, and it runs the callback directly before
		// returning.
		if (!forceReload && lastHash == currentHash)
		{
			maps = OfflineMap.listMaps(3);
			{
				enforceLoaded(maps);
				linkDescriptors(maps);
				if (callback != null)
				{
					callback.run();
				}
				return;
			}
		}
		else if (lastHash != currentHash)
		{
			AppRoot.getInstance().setString("maps_hash",
					"" + currentHash);
		}
		// Here the callback is passed on and runs from the reload task's completion, not from this
		// call.
		reloadMaps(false, callback);
	}

	/**
	 * An exception from loading is logged, and the callback is then still run.
	 */
	public void loadMapsAsync(final int mode, final Runnable callback) {
		// Moves the whole of loadMapsFromCache onto the default executor, including the
		// synchronous callback of its quick path.
		TaskExecutor.runDefault(new Runnable()
		{
			public void run() {
				try {
					loadMapsFromCache(mode, callback);
				} catch (Exception e) {
					AppLog.logErrorTrace("loadMapsAsync", e);
					if (callback != null)
					{
						callback.run();
					}
				}
			}
		});
	}

	public abstract void onLoadStart();

	public abstract void onDescriptorSelected(MapDescriptor2 descriptor)
			throws Exception;

	public abstract void onDescriptorReady(MapDescriptor2 descriptor);

	/**
	 * The ticker is switched on before the task starts and off at its completion. A network update
	 * releases the PackLoader first and uses listing flags 39 instead of 7. Group settings are
	 * fetched with the same updateNet flag.
	 */
	public void reloadMaps(final boolean updateNet, final Runnable nextAction) {
		AppController.setTicker(true, StringTable.loadMapsCommand);
		TaskExecutor.runDefault(new Task()
		{
			public void onInit() throws Exception {
				StringBuffer faulty = new StringBuffer();
				if (updateNet)
				{
					PackLoader.release();
					maps = OfflineMap
							.listMapsSorted(39, faulty);
				}
				else
				{
					maps = OfflineMap
							.listMapsSorted(7, faulty);
				}
				String settings = MapResourceCache.getInstance()
						.getMapGroups(updateNet);
				mapSettings.reset(settings);
				enforceLoaded(maps);
				linkDescriptors(maps);
				if (!autoApply && currentDescriptor() != null)
				{
					onDescriptorSelected(currentDescriptor());
				}
				if (faulty.length() > 0)
				{
					// Setting error instead of throwing keeps the loaded maps and groups, but
					// onComplete then skips rebuilding the rows.
					error = new Exception(StringTable.faultyMapDescriptors + " "
							+ faulty);
				}
			}

			public void onComplete() {
				// changed takes the cancel request at completion, and a cancelled load is logged
				// as an aborted load.
				changed = AppController.isCancelRequested();
				AppController.setTicker(false, null);
				if (error == null)
				{
					self4.refreshList(true, false);
				}
				else
				{
					refreshView2();
					AppLog.logNotice(error.toString());
				}
				if (changed)
				{
					AppLog.logError(
							"Karten konnte nicht geladen werden, abgebrochen!",
							error);
				}
				// Runs after every load, whether it succeeded, failed or was cancelled, followed
				// by nextAction.
				selectItem(-1, false);
				if (nextAction != null)
				{
					nextAction.run();
				}
			}
		});
	}

	/**
	 * Returns this so the setter can be chained after construction.
	 */
	public MapManagerScreen setLoadedCallback(
			ValueConsumer<MapDescriptor2> callback) {
		onLoaded = callback;
		return this;
	}

	/**
	 * A pending reload takes precedence over a plain rebuild, and force is then ignored.
	 */
	public void onResume(boolean force) {
		if (pendingReload)
		{
			// reset status
			pendingReload = false;
			reloadMaps(false, null);
		}
		else
		{
			refreshList(true, force);
		}
	}

	/**
	 * Replaces all rows with one wait row; commands stay blocked until the next refreshList.
	 */
	public void showWaitIndicator() {
		clearItems();
		append(StringTable.wait, IconLoader.getIcon("hourglass.svg"));
		loading = true;
	}

	/**
	 * Starts the task at once with start(), with the callback as its done handler, unlike the menu
	 * path, which uses launch().
	 */
	public void clearCache(MapDescriptor2 item, Runnable callback) {
		createAction(item, MapAction.ClearCache).setOnDone(callback).start();
	}

	public void loadDescriptor(final MapDescriptor2 descriptor,
			final Runnable callback) {
		if (descriptor instanceof OfflineMap)
		{
		}
		TaskExecutor.runDefault(new Task()
		{
			CommandListener listener;
			Throwable failure = null;
			int licenseId = -1;

			public void onInit() throws Exception {
				StringBuffer missing = new StringBuffer();
				// Whatever cannot be opened is appended to missing. Status 2 leads to the license
				// prompt, 3 to "not available", 0 to selection, and any other value to an open
				// failure.
				int status = descriptor.appendTo(missing);
				listener = null;
				if (status == 2)
				{
					final MapDescriptor map = descriptor.getMapFile();
					if (map.getMapData().license == null)
					{
						failure = new Exception("Empty licenseid is not allowed"
								+ " here!");
					}
					else
					{
						// Only the first id parsed from the map's license string is shown in the
						// prompt.
						licenseId = LicenseIds.parseIds(map.getMapData().license)[0];
						// Confirming shows an alert, then builds a license request from the image
						// data, license and content key id on a LightThread and sends it as a
						// binary SMS through LicenseBlock and SmsGateway. Any other command only
						// refreshes the view.
						listener = new CommandListener()
						{
							public void commandAction(Command action,
									Displayable displayable) {
								if (action == AppActions.cmdConfirm)
								{
									AppActions.showAlert(StringTable.license,
											StringTable.licenseRequested);
									new LightThread(StringTable.err0135LicenseRequestFailed) {
										public void doWork() {
											byte[] data = LicenseCodec
													.createLicense(map
															.getImage().data,
															map.getMapData().license,
															map.getMapData().contentKeyId)
													.toBytes();
											SmsGateway
													.getInstance()
													.sendBinary(
															LicenseBlock
																	.encode(
																			(short) 512,
																			data),
															"+15555550123");
											refreshView2();
										}
									}.start();
								}
								else
								{
									refreshView2();
								}
							}
						};
					}
				}
				else if (status == 3)
				{
					failure = new Exception(StringTable.notAvailable);
				}
				else if (status != 0)
				{
					failure = new Exception(StringTable.mapOpenFailed + "\n"
							+ missing + "," + descriptor.nickName);
				}
				else
				{
					// Before the subclass is told, an offline map picks its index for the current
					// track location.
					if (descriptor instanceof OfflineMap)
					{
						((OfflineMap) descriptor)
								.selectIndexForPoint(AppContext
										.getApplication().getTrackView()
										.getLocation());
					}
					onDescriptorSelected(descriptor);
				}
			}

			// The license prompt appears only when there is no failure and a listener was built.
			// onLoaded and the callback fire on every outcome, failure included: onLoaded on the
			// FETCH executor, the callback directly.
			public void onComplete() {
				if (failure == null)
				{
					if (listener != null)
					{
						AppActions.showPrompt(
								StringTable.information,
								TextUtils2.fillTemplate(
										StringTable.err0132NoLicenseRequest,
										new String[] { descriptor.nickName,
												String.valueOf(licenseId) }),
								listener);
					}
					else
					{
						refreshView2();
					}
				}
				else
				{
					refreshView2();
					AppLog.logError(StringTable.mapOpenFailed, failure);
				}
				if (onLoaded != null)
				{
					TaskExecutor.runOn(new Runnable() {
						public void run() {
							onLoaded.apply(descriptor);
						}
					}, ExecutorId.FETCH);
				}
				if (callback != null)
				{
					callback.run();
				}
			}
		});
	}

	public abstract MapDescriptor2 currentDescriptor();

	/**
	 * The selection is read first. Commands that need no row are handled before the selectedIndex
	 * check. Row commands require a selection, and the row's payload is expected to be the
	 * TreeNode set by rebuildItems. Any unmatched command, such as select, runs the row's own
	 * action.
	 */
	public void commandAction(Command action, Displayable displayable) {
		int selectedIndex = getSelectedIndex();
		if (!loading)
		{
			if (action == menuIds.removeGroupCommand)
			{
				// The selected row's text is used as the group name to remove.
				mapSettings.removeGroup(getString(selectedIndex));
				refreshList(true, false);
			}
			else if (action == menuIds.baseCommand)
			{
				refreshView2();
			}
			else if (action == menuIds.updateMapsCommand)
			{
				// The network listing is used only when a network is available; otherwise this is
				// a local reload.
				reloadMaps(AppContext.isNetAvailable(), null);
			}
			else if (action == menuIds.cancelCommand)
			{
				// loading stays set until the next refreshList, so further commands are ignored
				// until then.
				showWaitIndicator();
				scheduleRefresh(true);
			}
			else if (selectedIndex >= 0)
			{
				ListItemData item = getItemAt(getSelectedIndex());
				TreeNode rec = (TreeNode) item.payload;
				final MapDescriptor2 descriptor = rec.item;
				if (action == menuIds.addToGroupCommand)
				{
					// Choosing a group adds the map's display name to it and rebuilds the rows;
					// hiding returns to the controller's current screen.
					activeDialog = new MapGroupSelectForm(
							mapSettings.getGroupNames())
					{
						public void onGroupSelected(String group) {
							mapSettings.addMapToGroup(group,
									descriptor.getDisplayName(false));
							self4.refreshList(true, false);
						}

						public void hide() {
							AppController.getPlatform().setCurrent(AppController.getInstance().currentScreen);
						}
					};
					AppController.getPlatform().setCurrent(activeDialog);
				}
				else if (action == menuIds.removeFromGroupCommand)
				{
					mapSettings.removeMap(descriptor.getDisplayName(false));
					refreshList(true, false);
				}
				else if (action == menuIds.deleteMapCommand)
				{
					createAction(descriptor, MapAction.Delete).launch();
				}
				else if (action == menuIds.clearCacheCommand)
				{
					createAction(descriptor, MapAction.ClearCache).launch();
				}
				else if (action == menuIds.prescalingCommand)
				{
					// Three exclusive choices at indices 0, 1 and 2 stand for x1, x2 and x4.
					// getLevels() must lie in that range to preselect one, and choosing x4 hands 2
					// to setBigScale.
					final ChoiceGroup group = new ChoiceGroup(StringTable.mapPrescaling, 1);
					group.append(StringTable.mapPrescaling + " x1", null);
					group.append(StringTable.mapPrescaling + " x2", null);
					group.append(StringTable.mapPrescaling + " x4", null);
					group.setSelectedIndex(descriptor.getLevels(), true);
					CommandListener listener = new CommandListener()
					{

						final Displayable screen;

						{
							screen = AppController.getPlatform().getCurrent();
						}
						public void commandAction(Command action,
								Displayable displayable) {
							// Only Yes applies the scale; both commands return to the controller's
							// current screen.
							if (action == AppActions.cmdYes)
							{
								scheduleRefresh(false);
								((OfflineMap) descriptor).setBigScale(group.getSelectedIndex());
							}
							AppController.getPlatform().setCurrent(AppController.getInstance().currentScreen);
						}
					};
					AppActions.showForm(StringTable.mapPrescaling, new Item[] { group },
							null, listener, null, new Command[] {
									AppController.cmdSelect, AppActions.cmdYes });
				}
				else if (action == menuIds.quickCommand)
				{
					MapActionForm.showFor(AppContext.getApplication(),
							descriptor);
				}
				else if (action == menuIds.infoCommand)
				{
					showMapInfo(descriptor);
				}
				else if (action == menuIds.garlenixCommand)
				{
					showDescriptionForm(descriptor);
				}
				else if (action == menuIds.mapCommand
						|| action == menuIds.tabbedCommand)
				{
					createAction(descriptor, MapAction.Update).launch();
				}
				else
				{
					runItemAction(item);
				}
			}
		}
	}

	/**
	 * Sticky-true flags for one group: merge can turn a flag on but never off again.
	 */
	static class StateFlags
	{
		private boolean enabled;
		private boolean updatable;

		public boolean getEnabled() {
			return enabled;
		}

		public void merge(boolean enabled, boolean updatable) {
			if (!this.enabled)
				this.enabled = enabled;
			if (!this.updatable)
				this.updatable = updatable;
		}

	}

	/**
	 * Shows the offline map's online key in an editable field and writes it back on select.
	 */
	static class DescriptionForm extends Form implements
			CommandListener {
		private static final Command selectCommand = AppController.cmdSelect;

		private StringItem textField;
		private TextField sizeSlider;
		private final DescriptionForm self5;
		private final OfflineMap descriptor;

		public DescriptionForm(OfflineMap descriptor) {
			super(StringTable.onlineKeyEntry);
			self5 = this;
			setTicker(null);
			addCommand(selectCommand);
			setCommandListener(this);
			this.descriptor = descriptor;
		}

		public void closeForm() {
			setTicker(null);
			AppController.getPlatform().setCurrent(AppController.getInstance().currentScreen);
		}

		public void showForm() {
			textField = new StringItem(null, StringTable.onlineKeyDesc);
			append(textField);
			// The field is prefilled with the current key and accepts at most 64 characters.
			sizeSlider = new TextField(null, descriptor.getOnlineKey(),
					64, 1);
			append(sizeSlider);
			AppController.getPlatform().setCurrent(this);
		}

		public void commandAction(Command action, Displayable displayable) {
			try {
				if ((action == selectCommand))
				{
					// The form closes before the key is written, so an exception from setOnlineKey
					// is only logged and the form stays closed.
					closeForm();
					descriptor.setOnlineKey(sizeSlider.getString());
				}
			} catch (Exception ex) {
				AppLog.logException(ex);
			}
		}
	}
}
