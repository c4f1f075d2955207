/*
 * Form listing overlay layers. A background task gathers enabled offline maps and supported files
 * from the overlays directory and takes each one's order from the file list saved in
 * OverlayManager; the rows are then rebuilt from that list. Each row has an icon, a check box
 * labelled with its 1-based order, and a delete button. Changing a box renumbers the checked
 * items, saves their file names in order, and repaints the track view when the save reports a
 * change.
 */
package app.overlay4;

import app.airspace.SourceRegistry;
import app.atlas.MapDescriptor2;
import app.atlas.OfflineMap;
import app.bootstrap.AppBootstrap;
import app.core.AppLog;
import app.core.BackgroundStyle;
import app.core.Comparison;
import app.core.DataTask;
import app.core.ObjectList;
import app.core.TaskExecutor;
import app.core2.VersionInfo;
import app.io.FileJob;
import app.io.FileList;
import app.io.ServerUrls;
import app.maps2.MapTarget;
import app.maps2.OverlayManager;
import app.ui.CheckItem;
import app.ui.CommandItem;
import app.ui.EntryGroup;
import app.ui.ItemEntry;
import app.ui.Visualisation;
import app.ui3.AppActions;
import app.ui3.AppController;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TitledContainer;
import javax.microedition.lcdui.VisualisedForm;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;

public class OverlayFilesForm extends VisualisedForm {

	/**
	 * True while populate() rebuilds rows, so saveOrder ignores check-box events then; it is
	 * cleared by a task posted with runOnUi.
	 */
	private boolean loading;

	/**
	 * order is the item's index in the saved overlay list, or -1 when unselected; position is its
	 * row index in the form.
	 */
	static class OverlayItem {

		private String fileName;
		private String label;
		private int order = -1;
		private int position = -1;
		private MapDescriptor2 source;

		public OverlayItem(String label, String fileName) {
			this.label = label;
			this.fileName = fileName;
		}

		public OverlayItem(MapDescriptor2 descriptor) {
			label = descriptor.getSubtitle();
			fileName = descriptor.getPath();
			source = descriptor;
		}

		public String getFileName() {
			return fileName;
		}

		/**
		 * Map-backed items use their descriptor; file items resolve their name inside the app's
		 * overlays directory.
		 */
		public MapTarget createDescriptor() {
			return source != null ? new MapTarget(source) : new MapTarget(FileJob.joinPath(AppContext.getApplication().getDirectory("overlays"), fileName));
		}

		public int getPosition() {
			return position;
		}

		public String getLabel() {
			return label;
		}

		public int getOrder() {
			return order;
		}

		public OverlayItem setPosition(int position) {
			this.position = position;
			return this;
		}

		public OverlayItem setOrder(int order) {
			this.order = order;
			return this;
		}
	}

	public OverlayFilesForm() {
		super(StringTable.overlays, Visualisation.TRANSPARENT_OVERLAY);
		loadOverlays(false);
		setHeaderText(VersionInfo.getEditionName());
	}

	/**
	 * A newly checked box gets order 9999 so it sorts after the others, and an unchecked one gets
	 * -1 so collectItems drops it. The checked items are then renumbered from 0 in sorted order.
	 * For example, orders 0 and 1 plus a new check give 0, 1, 9999, which become 0, 1, 2 and are
	 * labelled [1], [2], [3].
	 */
	private void saveOrder(Item item) {
		boolean dirty = false;
		try {
			if (!loading) {
				CheckItem checkBox = findMoveItem(item);
				if (checkBox != null) {
					OverlayItem mod = (OverlayItem) checkBox.data;
					mod.setOrder(checkBox.isChecked() ? 9999 : -1);
					updateLabel(mod);
				}
				ObjectList<OverlayItem> list = collectItems();
				ObjectList<String> overlays = new ObjectList<>();
				for (int i = 0; i < list.size(); i++) {
					OverlayItem mod = list.get(i);
					if (mod.getOrder() != i) {
						mod.setOrder(i);
						updateLabel(mod);
					}
					overlays.add(mod.getFileName());
				}
				String[] overlayArray = (String[]) overlays.toArray(new String[overlays.size()]);
				dirty = OverlayManager.getInstance().setOverlayFiles(overlayArray, false);
				if (dirty) {
					AppContext.getApplication().getTrackView().repaint();
				}
			}
		} catch (Exception e1) {
			AppLog.logErrorTrace(e1.getMessage(), e1);
		}
	}

	/**
	 * Returns the item itself if it is a check box, or the first CheckItem in an EntryGroup, and
	 * null otherwise, as for the trailing download command.
	 */
	private static CheckItem findMoveItem(Item item) {
		if (item instanceof CheckItem) {
			return (CheckItem) item;
		}
		if (item instanceof EntryGroup) {
			EntryGroup group = (EntryGroup) item;
			if (group.items3 != null) {
				for (ItemEntry entry : group.items3) {
					Item sub = entry.item;
					if (sub instanceof CheckItem) {
						return (CheckItem) sub;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Order 0 shows as "[1] name"; a negative order leaves the label bare.
	 */
	private static String numberedLabel(String label, int order) {
		return order >= 0 ? "[" + (order + 1) + "] " + label : label;
	}

	/**
	 * The check box carries the item as data and starts checked when the item already has an
	 * order.
	 */
	private Item createRow(final OverlayItem item) {
		Image raster = AppBootstrap.getHandler().loadImage(
			AppBootstrap.getHandler().getResources().boxSmall,
			BackgroundStyle.PRESET_DARK_GRADIENT,
			"map_layers.svg"
		);
		ImageItem image = new ImageItem(null, raster, 0, null);
		// Every state change of this box goes through saveOrder.
		CheckItem move = new CheckItem(numberedLabel(item.getLabel(), item.getOrder()), item, true) {

			@Override
			public void itemStateChanged(Item item1) {
				saveOrder(item1);
			}
		};
		if (item.getOrder() >= 0) {
			move.setChecked(true);
		}
		TitledContainer delete = new DeleteAction(this, "X", item, move);
		delete.setColor(-63488);
		EntryGroup main = new EntryGroup(new ItemEntry[] { new ItemEntry(image, 0xA), new ItemEntry(move, 0x63),
				new ItemEntry(delete, 0xA) });
		return main;
	}

	/**
	 * reload true lists maps with listMapsSorted(5, null) instead of listMaps(1). On success the
	 * rows are rebuilt and on failure the error is logged; either way the loading ticker is turned
	 * off.
	 */
	final void loadOverlays(final boolean reload) {
		try {
			TaskExecutor.runDefault(new DataTask<ObjectList<OverlayItem>>() {

				@Override
				protected ObjectList<OverlayItem> loadData() throws Exception {
					return OverlayFilesForm.scanOverlays(reload);
				}

				@Override
				protected void onFinished(Throwable e, ObjectList<OverlayItem> result) {
					if (e == null) {
						populate(result);
					} else {
						AppLog.logError(e.getMessage(), e);
					}
					AppController.setTicker(false, StringTable.loadMapsCommand);
				}
			});
		} catch (Exception e1) {
			AppLog.logErrorTrace("#fillOverlayFilesToForm", e1);
		}
	}

	/**
	 * Each row's index is stored as its item's position for updateLabel; the download command is
	 * appended last.
	 */
	private void populate(ObjectList<OverlayItem> result) {
		try {
			loading = true;
			deleteAll();
			for (OverlayItem info : result) {
				Item image = createRow(info);
				info.setPosition(append(image));
			}
			append(new CommandItem(StringTable.downloadLayer) {
				@Override
				protected void onPressed() {
					AppActions.openPlatformUrl(ServerUrls.getInstance().buildUrl(ServerUrls.layerDownloadsWiki));
					OverlayFilesForm.this.onFinished();
				}
			});
		} finally {
			AppController.runOnUi(new Runnable() {

				@Override
				public void run() {
					loading = false;
				}
			});
		}
	}

	private CheckItem itemAt(int index) {
		return findMoveItem(get(index));
	}

	/**
	 * Maps each saved file name to a placeholder item whose order is its index in the saved list;
	 * a repeated name keeps its last index.
	 */
	private static Map<String, OverlayItem> readSavedNames() {
		String[] names = OverlayManager.getInstance().getOverlayFiles();
		Map<String, OverlayItem> map = new HashMap<>();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				String fileName = names[i];
				map.put(fileName, new OverlayItem("", fileName).setOrder(i));
			}
		}
		return map;
	}

	/**
	 * Enabled maps come first, then non-directory files in the overlays directory that
	 * SourceRegistry supports. Items whose file name is in the saved list take its index as their
	 * order; the others keep -1.
	 */
	private static ObjectList<OverlayItem> scanOverlays(boolean rescan) throws Exception {
		ObjectList<OverlayItem> list = new ObjectList<>();
		MapDescriptor2[] maps = rescan ? OfflineMap.listMapsSorted(5, null) : OfflineMap.listMaps(1);
		for (MapDescriptor2 descriptor : maps) {
			if (descriptor.isEnabled()) {
				list.add(new OverlayItem(descriptor));
			}
		}
		String dir = AppContext.getApplication().getDirectory("overlays");
		FileList fl = new FileList(1, new String[] { dir });
		for (int i = 0, m = fl.size(); i < m; i++) {
			FileList.Entry entry = fl.entryAt(i);
			if (!entry.directory) {
				String fileName = entry.getKey();
				if (SourceRegistry.isSupported(fileName)) {
					list.add(new OverlayItem(fileName, entry.getKey()));
				}
			}
		}
		Map<String, OverlayItem> saved = readSavedNames();
		for (OverlayItem info : list) {
			OverlayItem savedNames = saved.get(info.getFileName());
			if (savedNames != null) {
				info.setOrder(savedNames.getOrder());
			}
		}
		return list;
	}

	/**
	 * Relies on the position recorded by populate, so it only matches rows from the current
	 * rebuild.
	 */
	private void updateLabel(OverlayItem mod) {
		CheckItem item = findMoveItem(get(mod.getPosition()));
		if (item != null) {
			item.insert(0, numberedLabel(mod.getLabel(), mod.getOrder()), null);
		}
	}

	public void reload() {
		loadOverlays(false);
	}

	/**
	 * Keeps only items with order of 0 or more and sorts them by order, so a fresh 9999 ends up
	 * last.
	 */
	protected ObjectList<OverlayItem> collectItems() {
		ObjectList<OverlayItem> list = new ObjectList<>();
		for (int i = 0, count = size(); i < count; i++) {
			CheckItem item = itemAt(i);
			if (item != null && (item.data instanceof OverlayItem && ((OverlayItem) item.data).getOrder() >= 0)) {
				list.append((OverlayItem) item.data);
			}
		}
		list.sort(new Comparison() {

			@Override
			public int compare(Object o1, Object o2) {
				return Integer.valueOf(((OverlayItem) o1).getOrder())
						.compareTo(Integer.valueOf(((OverlayItem) o2).getOrder()));
			}
		});
		return list;
	}

	protected void onFinished() {
		throw null;
	}
}
