/*
 * Lists stored NMS records with an icon for each message state, and lets the user open, create,
 * delete or locate them. It leaves for a map view through the abstract showMapScreen, showOnMap
 * and getCurrentMap, which a subclass supplies. loadWithTask reads records on the default executor
 * and rebuilds the rows, keeping the entries array aligned with the list rows, which commandAction
 * relies on through getSelectedIndex. The loading flag, set by showBusy and cleared when a load
 * finishes, makes commandAction ignore every command except the style-2 exit. Edit screens opened
 * from here get PayloadTasks that reload the list when they return.
 */
package app.dial;

import app.atlas.MapDescriptor2;
import app.core.AppLog;
import app.core.ExecutorId;
import app.core.Task;
import app.core.TaskExecutor;
import app.core2.IconLoader;
import app.geo2.Coordinate;
import app.maps2.MapSelectScreen;
import app.ui.ExpandableList;
import app.ui.ListItemData;
import app.ui3.AppController;
import app.ui3.PayloadTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import shared.onyx.lang.StringTable;

public abstract class NmsListScreen extends ExpandableList implements CommandListener {

	private static final Command showMapCommand = new Command(StringTable.showMap, 4, 2);
	private static final Command homeCommand = AppController.cmdSelect;
	private static final Command openCommand = new Command(StringTable.open, Command.ITEM, 10);
	private static final Command newTemplateCommand = new Command(StringTable.newTemplate, 1, 11);
	private static final Command deleteCommand = new Command(StringTable.delete, Command.ITEM, 14);
	private static final Command deleteAllCommand = new Command(StringTable.deleteAll, 1, 15);

	private static NmsListScreen instance = null;
	/**
	 * Parallel to the list rows: entries[i] is row i, and a delete removes the record from both.
	 */
	private NmsRecord[] entries;
	private Coordinate callback;
	/**
	 * Edit screen passed to loadWithTask; the next priority open uses it once instead of creating
	 * a new one.
	 */
	private NmsEditScreen task;
	private boolean loading = false;

	public NmsListScreen() {
		super(StringTable.nms, 3);
		setTicker(null);
		instance = this;
		setCommandListener(this);

		addCommand(homeCommand);
		addCommand(openCommand);
		addCommand(showMapCommand);
		addCommand(newTemplateCommand);
		addCommand(deleteCommand);
		addCommand(deleteAllCommand);
	}

	/**
	 * Rewrites only the first four underscores: the first two become '.', the third stays '_', and
	 * the fourth becomes ':'; for example, a_b_c_d_e_f gives a.b.c_d:e_f.
	 */
	private String decodeName(String string) {
		StringBuffer sb = new StringBuffer(string);

		int count = 0;
		for (int i = 0; i < sb.length(); i++)
			if (sb.charAt(i) == '_')
				switch (count++) {
				case 0:
					sb.setCharAt(i, '.');
					break;
				case 1:
					sb.setCharAt(i, '.');
					break;
				case 2:
					sb.setCharAt(i, '_');
					break;
				case 3:
					sb.setCharAt(i, ':');
					break;
				}

		return sb.toString();
	}

	public static NmsListScreen getInstance() {
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	public abstract void showMapScreen();

	public abstract boolean showOnMap(MapDescriptor2 descriptor, NmsRecord entry);

	public void setCallback(Coordinate coordinate) {
		callback = coordinate;
	}

	public void load(final int flags, final boolean store) {
		loadWithTask(flags, store, null);
	}

	public void loadWithTask(final int flags, final boolean store, NmsEditScreen task) {
		// A flags value of 0 or less skips reading and only shows the current rows again, as after
		// a single delete.
		if (flags > 0) {
			clearItems();
			this.task = task;

			TaskExecutor.runDefault(new Task() {
				@Override
				public void onInit() {
					// With store false, the previous entries array is reused as it is.
					if (store)
						entries = NmsRecord.loadByFlags(flags);

					// An empty or missing result is replaced by one placeholder record, so the
					// list always has at least one row.
					if (entries == null || entries.length == 0) {
						entries = new NmsRecord[] { new NmsRecord(257, "ape@map", "", "Meine erste NMS!", null) };
					}
				}

				@Override
				public void onComplete() {
					if (error == null) {
						// refresh NMS entries
						for (int i = 0; i < entries.length; i++) {
							// set message state icon
							Image icon;
							// Priority records show a play icon (the SOS one when silent); other
							// records show the opened icon once hidden is set, as the open and map
							// actions do, and the send icon otherwise.
							if (entries[i].isPriority())
								icon = IconLoader.getIcon(entries[i].isSilent() ? "nms_sos_play.svg" : "nms_play.svg");
							else
								icon = IconLoader.getIcon(entries[i].isHidden() ? "nms_open.svg" : "nms_send.svg");

							// A non-empty file base name is passed through decodeName and shown
							// with a leading space.
							String subtext = entries[i].getFileBaseName();
							if (subtext.length() > 0)
								subtext = " " + decodeName(subtext);
							String title = entries[i].name != null ? entries[i].name : entries[i].address;
							addItemWrapper(new ListItemData(title, icon, subtext, -1, true));
						}

						// set first element marked manually
						if (size() > 0)
							setSelectedIndex(0, true);

						// load the address list once if still pending
						if (!NmsRecord.hasAddressList() && NmsRecord.pending) {
							// Cleared before the fetch so that only one address-list request
							// starts while pending is set.
							NmsRecord.pending = false;

							TaskExecutor.runOn(new Task() {
								boolean hasList = false;

								@Override
								public void onInit() {
									hasList = (NmsRecord.getAddressList() != null);
								}

								@Override
								public void onComplete() {
									if (error == null) {
										// Reloads only when this screen is still displayed, so a
										// late result does not pull the user back to the list.
										if (hasList) {
											// reload list once contact data is available
											if (AppController.getPlatform().getCurrent() == NmsListScreen.instance)
												NmsListScreen.instance.load(0x8fff, true);
										}
									} else {
										AppLog.logError(StringTable.err0077OpenNmsStore, error);
									}
								}

							}, ExecutorId.contacts);
						}

						// update view state
						loading = false;
						AppController.getPlatform().setCurrent(NmsListScreen.instance);
					} else {
						loading = false;
						AppController.getPlatform().setCurrent(NmsListScreen.instance);
						AppLog.logError(StringTable.err0077OpenNmsStore, error);
					}
				}
			});
		} else {
			AppController.getPlatform().setCurrent(this);
			loading = false;
		}
	}

	public void showLoadError() {
		// Replaces the busy title set by showBusy, then reads every record from the store again.
		setTitle(StringTable.nms);
		load(0x8fff, true);
	}

	public void showBusy() {
		clearItems();
		setTitleWithIcon(StringTable.wait, IconLoader.getIcon("hourglass.svg"));
		// load(0) shows the screen and clears loading, so loading is set afterwards; commands then
		// stay ignored until a later load with flags above 0 finishes.
		load(0, true);
		loading = true;
	}

	public abstract MapDescriptor2 getCurrentMap();

	@Override
	public void commandAction(Command cmd, Displayable displayable) {
		int selIndex = getSelectedIndex();

		// back command releases the list
		int cmdType = cmd.getStyle();
		// Style 2 is handled before the loading check, so this exit works even while busy.
		if (cmdType == 0x02) {
			entries = null;
			callback = null;
			setTicker(null);
			showMapScreen();
			return;
		}

		// ignore commands while loading
		if (loading)
			return;

		// open selected message in edit view
		if (entries != null && selIndex != -1 && cmd == openCommand) {
			// Marking the record hidden switches a non-priority row to the opened icon on the next
			// reload, which the edit screen's return triggers.
			entries[selIndex].setHidden(true);
			NmsEditScreen view = NmsEditScreen.create(new PayloadTask() {
				@Override
				public void execute() {
					instance.showLoadError();
				}
			});
			view.load(entries[selIndex]);
			view.refreshScreen();
			return;
		}

		// create new message
		if (cmd == newTemplateCommand) {
			NmsEditScreen view = NmsEditScreen.create(new PayloadTask() {
				@Override
				public void execute() {
					instance.showLoadError();
				}
			});
			view.refreshScreen();
			return;
		}

		// delete all entries and reload
		if (cmd == deleteAllCommand) {
			// Each record's file is deleted, then showLoadError reads the store again.
			for (int i = 0; i < entries.length; i++)
				entries[i].deleteFile();

			showLoadError();
			return;
		}

		// open priority message
		if (entries != null && selIndex != -1 && (cmdType == 4 || cmdType == 1)) {
			// Reached by style 4 or 1 commands not handled above; only priority records open here,
			// and others fall through to map selection.
			if (entries[selIndex].isPriority()) {
				// use the pending edit screen if one was given
				NmsEditScreen view = task != null ? task : NmsEditScreen.openWithLocation(new PayloadTask() {
					@Override
					public void execute() {
						if (NmsListScreen.this.callback == null)
							instance.showLoadError();
						else
							instance.showMapScreen();
					}
				}, callback);

				view.load(entries[selIndex]);
				view.refreshScreen();
				task = null;
				return;
			}
		}

		// delete selected entry
		if (cmd == deleteCommand && cmdType != 4 && cmdType != 1 && entries != null && selIndex != -1
				&& entries.length > selIndex) {
			entries[selIndex].deleteFile();
			entries[selIndex] = null;

			// rebuild entries without the deleted item
			NmsRecord[] tmp = new NmsRecord[entries.length - 1];
			for (int i = 0, j = 0; i < entries.length; i++)
				if (i != selIndex)
					tmp[j++] = entries[i];

			// refresh menu item and show new list
			entries = tmp;
			removeItemAt(selIndex);
			// flags 0 shows the list again without reading the store, since entries and rows
			// already match.
			load(0, true);
			return;
		}

		// select a map for the message position
		if ((cmdType == 4 || cmdType == 1) && entries != null && selIndex != -1 && entries.length > selIndex) {
			// Map selection is offered only for records with a valid location.
			if (entries[selIndex].getLocation() != null && entries[selIndex].getLocation().isValid()) {
				// Busy state makes commandAction ignore other commands while the candidate maps
				// are worked out.
				instance.showBusy();

				MapSelectScreen list = new MapSelectScreen() {
					@Override
					public void onCandidateSelected(int index, final MapDescriptor2 descriptor) {
						if (descriptor != null) {
							instance.showBusy();
							TaskExecutor.runDefault(new Task() {
								public void onInit() {
									// attach the selected map, then mark the entry
									NmsListScreen.instance.showOnMap(descriptor, entries[selIndex]);
									entries[selIndex].setHidden(true);
								}

								public void onComplete() {
									if (error == null)
										NmsListScreen.instance.showMapScreen();
									else
										AppLog.logError(StringTable.err0078Position, error);
								}
							});
						} else {
							// A null descriptor counts as a cancel, and the list reload that
							// follows also clears the busy state.
							onCancelled();
						}
					}

					public void onCancelled() {
						instance.showLoadError();
					}
				};

				TaskExecutor.runDefault(new Task() {
					@Override
					public void onInit() {
						int index = selIndex;
						// The candidate is set on the default executor; resolveSelection runs only
						// after setCandidate has finished without error.
						list.setCandidate(entries[index].getLocation(), getCurrentMap());
					}

					@Override
					public void onComplete() {
						if (error == null)
							list.resolveSelection();
						else
							AppLog.logError(StringTable.err0078Position, error);
					}
				}

				);
			}
		}
	}
}
