/*
 * Shows a form that lists a map and, when it has layers, each layer map with its local and server
 * version. The user ticks which ones to act on, and the chosen targets go to onSelected. The
 * constructor starts version lookup as a task; its completion appends one row per map and decides
 * whether the action command appears. Check items collect in selections, whose first entry acts as
 * a master switch. commandAction turns the pressed command into targets and then closes the form.
 */
package app.maps2;

import app.atlas.MapDescriptor2;
import app.atlas.MapRef;
import app.atlas.OfflineMap;
import app.bootstrap.AppBootstrap;
import app.core.BackgroundStyle;
import app.core.ObjectList;
import app.core.Task;
import app.core.TaskExecutor;
import app.form.DelegatingItem;
import app.io.ServerUrls;
import app.bluetooth2.Connector;
import app.bluetooth2.HttpConnection;
import app.pack.PackLocator;
import app.pack.PkHeader;
import app.menu.PointerEvent;
import app.storage.FileHandle;
import app.ui.CheckItem;
import app.ui.EntryGroup;
import app.ui.ItemEntry;
import app.ui.Visualisation;
import app.ui3.AppController;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.VisualisedForm;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;

public class MapUpdateScreen extends VisualisedForm implements CommandListener{
	private Command actionButton;

	private MapDescriptor2 map;

	private MapAction mode;

	private boolean hasLayers;

	private final ObjectList<CheckItem> selections = new ObjectList<CheckItem>();
	
	/**
	 * Payload attached to each check item: the map it stands for and the screen's hasLayers flag,
	 * which the item listener requires.
	 */
	private static class MapSelection {
		MapDescriptor2 map;
		boolean selected;
		public MapSelection(MapDescriptor2 map, boolean selected) {
			this.map = map;
			this.selected = selected;
		}
	}

	private static class MapVersion {
		MapDescriptor2 map;
		String localVersion = "";
		String remoteVersion = "";
		
		/**
		 * Works out both versions. For a map in a .pk pack, the local version comes from the pack
		 * header on disk. The remote one comes from the same header fetched from the server, but
		 * only when the network is available.
		 */
		MapVersion(MapDescriptor2 map) throws IOException {
			this.map = map;
			String path = map.getUnversionedPath(true);
			if (path.contains(".pk")) {
				String pkPath = new PackLocator(path).getPath();
				PkHeader header = new PkHeader();
				FileHandle fileHandle = (FileHandle) Connector.open(pkPath);
				String shortName;
				try {
					shortName = fileHandle.getName();
					if (fileHandle.exists()){
						InputStream fileInput = fileHandle.openInput();
						try {
							header.readFrom(fileInput);
						} finally {
							fileInput.close();
						}
						localVersion  = header.getUrl();
					}
				} finally {
					fileHandle.close();
				}
				if (AppContext.isNetAvailable()) {
					HttpConnection http = (HttpConnection) Connector.open(
							ServerUrls.getInstance().buildUrl(ServerUrls.pk2Map)+"/"+shortName);
					try {
						http.setRequestMethod("GET");
						InputStream fileInput = http.openInputStream();
						try {
							header.readFrom(fileInput);
						} finally {
							fileInput.close();
						}
						remoteVersion  = header.getUrl();
					} finally {
						http.close();
					}
				}
			}
			
			// Fallbacks: without a pack version, the local one becomes "v" plus mapVersion. A
			// missing remote version copies the local one, so such a map is never outdated;
			// mapVersion 3 gives "v3" on both sides.
			if (localVersion.isEmpty()) {
				localVersion = "v" + map.mapVersion;
			}
			if (remoteVersion.isEmpty()) {
				remoteVersion = localVersion;
			}
			
		}
		
		public boolean isOutdated() {
			return !localVersion.equals(remoteVersion);
		}
	}

	/**
	 * Builds one row: a layers or plain map icon beside a label. With layers, Update mode makes
	 * check items only of outdated maps, labelled with both versions, and gives up-to-date maps a
	 * plain label; other modes make every map a check item. Without layers, the label is just the
	 * nickname.
	 */
	private Item buildItem(MapVersion mapVersion) {
		String iconUrl = 
				(hasLayerFiles(mapVersion.map)) ?
			"map_layers.svg" : 
			"map.svg";

		Image icon = AppBootstrap.getHandler().loadImage(
				AppBootstrap.getHandler().getResources().boxSmall, 
				BackgroundStyle.PRESET_DARK_GRADIENT, iconUrl);
		
		Image iconView = icon;
		ImageItem iconItem = new ImageItem(null, iconView, 0, null);
		
		Item labelItem;
		if (hasLayers) {
			String label = mapVersion.map.nickName + " " + mapVersion.localVersion;
			if (mode!=MapAction.Update || (mode==MapAction.Update && mapVersion.isOutdated())) { 
				label = (mode==MapAction.Update) ? label + " / Updateversion " + mapVersion.remoteVersion : label; 
				CheckItem checkItem = new CheckItem(label, new MapSelection(mapVersion.map, hasLayers),true){
					@Override
					public void itemStateChanged(Item item) {
						if (data instanceof MapSelection) {
							MapSelection selection = (MapSelection) data;
							// Only the first check item acts as master. Ticking it ticks and
							// unhighlights all others; unticking it leaves their ticks but
							// highlights them.
							if (selection.selected && MapUpdateScreen.this.selections.first()==this) {
								if (isChecked()) {
									for (CheckItem checkItem2 : MapUpdateScreen.this.selections) {
										if (checkItem2!=this) {
											checkItem2.setChecked(true);
											checkItem2.setHighlight(false);
										}
									}
								} else {
									Iterator iterator = MapUpdateScreen.this.selections.iterator();
									while (iterator.hasNext()) {
										DelegatingItem checkItem2 = (DelegatingItem) iterator.next();
										if (checkItem2!=this) {
											checkItem2.setHighlight(true);
										}
									}
								}
							}
						}
					}
				};
				selections.add(checkItem);
				labelItem = checkItem;
			} else {
			  labelItem =  new StringItem(label, null);
			}
		} else {
			labelItem = new StringItem(mapVersion.map.nickName, null);
		}
		
		EntryGroup group = new EntryGroup(new ItemEntry[]{
			new ItemEntry(iconItem, 10),
			new ItemEntry(labelItem, 99)});
					
		return group;
	}

	public MapUpdateScreen(MapDescriptor2 map, MapAction mode) {
		super(mode.toString(), Visualisation.NONE);
		this.actionButton = new Command(mode==MapAction.Update ? StringTable.update : StringTable.delete, 1, 2);
		this.map = map;
		this.mode = mode;
		
		/* check if has layers at all */
		if (mode==MapAction.Delete || mode==MapAction.Update) {
			hasLayers = hasLayerFiles(map);
		}
		loadMaps(true);
		
		// Update mode gets its action command later, from the loading task.
		if (mode != MapAction.Update) {
			addCommand(actionButton);
		}
		addCommand(AppController.cmdSelect);
		this.setCommandListener(this);
	}

	private MapTarget[] selectedItems(){
		MapTarget[] selectedItems;
		// One slot per check item, in order. Unticked slots stay null, and MapUpdateTask.execute
		// skips those.
		if (hasLayers) {
			int count = selections.size();
			selectedItems = new MapTarget[count];
			for (int i = 0; i < count; i++) {
				CheckItem checkItem = selections.get(i);
				if(checkItem.isChecked()) {
					selectedItems[i]=new MapTarget(((MapSelection)(checkItem).data).map);
				}
			}
		} else {
			selectedItems = new MapTarget[] { new MapTarget(this.map) };
		}
		return selectedItems;
	}
	
	private boolean hasLayerFiles(MapDescriptor2 map) {
		return map.variants!=null && map.variants.size()>0;
	}

	@Override
	public void showEffect(PointerEvent itemState) {
		super.showEffect(itemState);
	}

	public void loadMaps(boolean offline) {
		 Task task = new Task() {
				private MapVersion[] versions;

				// onInit does the file and network reads. Slot 0 holds the screen's map, and slot
				// i+1 the variant at index i, looked up by its key.
				public void onInit() throws IOException {
					if (hasLayers) {
						int size = map.variants.size();
						versions = new MapVersion[size + 1];
						versions[0] = new MapVersion(map);						
					    for( int i = 0; i < size; i++) {
					    	String nick = ((MapRef) map.variants.elementAt(i)).key;
							MapDescriptor2 md = OfflineMap.findMapByNameOrAlias(nick);
							versions [i+1] = new MapVersion(md);
					    }
					} else {
						versions = new MapVersion[]{new MapVersion(map)};
					}

				}
				@Override
				public void onComplete() {
					MapUpdateScreen.this.append(buildItem(versions[0]));
					boolean outdated = versions[0].isOutdated();
					if (hasLayers) {
						StringItem group = new StringItem(null, StringTable.offlineMapsContained);
						group.applyHeaderStyle();
						group.e(0xff000000);
						MapUpdateScreen.this.append(group);
						for (int i = 1; i < versions.length; i++) {
							MapUpdateScreen.this.append(buildItem(versions[i]));
							// outdated becomes true if the main map or any layer is outdated; once
							// it is true, later checks are skipped.
							if(!outdated){
								outdated = versions[i].isOutdated();
							}
						}
						if (!selections.isEmpty()) {
							((CheckItem)selections.first()).setChecked(true);
							((CheckItem)selections.first()).setHighlight(hasLayers);
						}
						// In Update mode the action button is added only when the map or one of
						// its layers is outdated.
						if(MapUpdateScreen.this.mode == MapAction.Update && outdated){
							MapUpdateScreen.this.addCommand(actionButton);						
						}
						if(MapUpdateScreen.this.mode != MapAction.Update){
							MapUpdateScreen.this.addCommand(actionButton);						
						}
														
					} else {
						// Without layers, the action command is added whatever the versions say.
						MapUpdateScreen.this.addCommand(actionButton);
					}
					MapUpdateScreen.this.showEffect(null);

				}
			};
			TaskExecutor.runDefault(task);
	}

	/**
	 * Select sends null, meaning no targets, while the action command sends the ticked targets.
	 * Any command closes the form afterwards.
	 */
	public void commandAction(Command command,Displayable displayable) {
		if (command==AppController.cmdSelect) {
			onSelected(null);
		} else if (command==actionButton) {
			onSelected(selectedItems());
		}
		close();
	}

	
	/**
	 * Callers override this to receive the chosen targets, or null for none; the body here throws
	 * NullPointerException.
	 */
	public void onSelected(MapTarget[] objects) {
		throw new NullPointerException();
	}

}
