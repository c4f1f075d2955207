/*
 * Shows plugins as rows, each with its category icon and a choice list of CommandCategory values;
 * picking a value renders that plugin on the map view with the chosen category. A single plugin
 * gets one plain row. More plugins are grouped under expandable headers by their category's parent
 * or root, known roots first. An optional button rebuilds the form from all map view children, and
 * the select or back command resets the map view and closes the form.
 */
package fendelor.apps.common;

import app.core.AppLog;
import app.core.BackgroundStyle;
import app.core.MenuItem2;
import app.core.ObjectList;
import app.core.Plugin;
import app.core2.IconLoader;
import app.ui.CommandItem;
import app.ui.EntryGroup;
import app.ui.ExpandableGroup;
import app.ui.ItemEntry;
import app.ui.ItemList;
import app.ui.Popup;
import app.ui3.AppActions;
import app.ui3.AppController;
import ui.menu.CommandCategory;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemSelectListener;
import javax.microedition.lcdui.ItemStateListener;

import shared.onyx.lang.StringTable;

public class AppCommandView extends Form
		implements CommandListener, ItemStateListener {
	/**
	 * One shared command added to every row's list; selecting it shows the row's category name and
	 * description.
	 */
	private static final Command placeholderIcon = new Popup("?", 5);
	/** Merkt sich welcher Eintrag zu welcher Zeile gehört */
	private Hashtable<Item, Plugin> itemTracks = new Hashtable<>();

	public AppCommandView(final Plugin[] activeTrack, boolean addFullAccess) {
		super(StringTable.quickCommands);
		addCommand(AppController.cmdSelect);
		setCommandListener(this);
		buildItems(activeTrack);
		if (addFullAccess) {
			append(new CommandItem("Alle anzeigen") {
				@Override
				protected void onPressed() {
					// buildItems starts with deleteAll, so this button itself is gone after it is
					// pressed.
					buildItems(AppContext.getApplication().getMapView().getChildren());
				}
			});
		}
	}

	/**
	 * Erzeugt eine Zeile mit Layer eintrag.
	 */
	private EntryGroup buildTrackRow(final Plugin t) {
		final ItemList idxstyle = new ItemList(t.getCategory().getName(),
				CommandCategory.VALUES);
		idxstyle.setItemStateListener(this);
		// Preselects the plugin's current config in the list.
		idxstyle.selectItem(t.getConfig());
		idxstyle.addCommand(placeholderIcon);
		idxstyle.setListener(new ItemSelectListener() {
			@Override
			public void onItemSelected(final Command owner, final Item pitem) {
				AppActions.showNotice(t.getCategory().getName(),
						t.getCategory().getDescription());
			}
		});
		// Lets itemStateChanged find the plugin behind a changed list.
		itemTracks.put(idxstyle, t);
		final ImageItem it = new ImageItem(null, IconLoader.loadIcon(
				IconLoader.theme.boxSmall, BackgroundStyle.PRESET_WHITE_GRADIENT,
				t.getCategory().getIcon()), 32, null);
		return new EntryGroup(new ItemEntry[] { new ItemEntry(it, 1, 1),
				new ItemEntry(idxstyle, 100) });
	}

	/**
	 * Ersetzt die sichtbaren Elemente.
	 */
	private void buildItems(final Plugin[] activeTrack) {
		// Everything is removed first, so a null array leaves an empty form.
		deleteAll();
		if (activeTrack == null) {
			return;
		}
		// Sonderlocke: Wenn nur ein Layer da ist dann wird das
		// gleich angezeigt.
		if (activeTrack.length == 1) {
			buildTrackRow(activeTrack[0]).attachTo(this);
		} else {
			// gruppieren wir die nun mal.
			final ObjectList mm = groupByType(activeTrack);
			// einmal schleifen ueber jede grupppe.
			for (int i = 0; i < mm.size(); i++) {
				// gruppe aller elemente dieses types.
				final TrackGroup m = (TrackGroup) mm.elementAt(i);
				// A known root with no plugins has null tracks and gets no header.
				if (m.tracks != null && m.tracks.size() > 0) {
					final ExpandableGroup cgroup = new ExpandableGroup(
							m.type.getName(), new Item[0]);
					cgroup.attachTo(this);
					for (final Plugin t : m.tracks) {
						cgroup.append(buildTrackRow(t));
					}
				}
			}
		}
	}

	/**
	 * Gruppiert die uebergebenen Eintraege nach ihrer Kategorie.
	 */
	private static ObjectList<TrackGroup> groupByType(final Plugin[] tracks) {
		final Hashtable<MenuItem2, ObjectList<Plugin>> g1 = new Hashtable<>();
		for (final Plugin t : tracks) {
			final MenuItem2 c = t.getCategory().getParentOrRoot();
			// alle tracks mit diesem Typ
			ObjectList<Plugin> existingGroup = g1.get(c);
			if (existingGroup == null) {
				existingGroup = new ObjectList<Plugin>();
				g1.put(c, existingGroup);
			}
			existingGroup.append(t);
		}
		// Zuerst die bekannten Typen in ihrer Reihenfolge.
		final ObjectList<TrackGroup> result = new ObjectList<>();
		// Every root in MENU_ROOTS yields a group, even an empty one; removing it from g1 leaves
		// only other categories for the loop below.
		for (final MenuItem2 type : MenuItem2.MENU_ROOTS) {
			final TrackGroup tt = new TrackGroup();
			tt.type = type;
			tt.tracks = (ObjectList<Plugin>) g1.get(type);
			g1.remove(type);
			result.append(tt);
		}
		// Dann alle übergebliebenen
		// zu einem eigenen Item hinzufügen.
		for (final Enumeration<MenuItem2> rs = g1.keys(); rs
				.hasMoreElements();) {
			final MenuItem2 type = rs.nextElement();
			final TrackGroup tt = new TrackGroup();
			tt.type = type;
			tt.tracks = g1.get(type);
			result.append(tt);
		}
		return result;
	}

	public void open() {
		showEffect(null);
	}

	@Override
	public void itemStateChanged(final Item pitem) {
		// Auswahl einer Kategorie fuer den Eintrag uebernehmen.
		if (pitem instanceof ItemList) {
			final ItemList cpi = (ItemList) pitem;
			// Only lists built by buildTrackRow map to a plugin; other items are ignored.
			final Plugin t = itemTracks.get(pitem);
			if (t != null) {
				// The selected entry comes from CommandCategory.VALUES, which the list was filled
				// with.
				final CommandCategory category = (CommandCategory) cpi.getSelectedItem();
				AppContext.getApplication().getMapView().render(t, category);
			}
		}
	};

	@Override
	public void hide() {
		try {
			// If reset throws, close is skipped and the error is only logged.
			AppContext.getApplication().getMapView().reset();
			close();
		} catch (final Exception e) {
			AppLog.logError("AppCommandView-hide", e);
		}
	}

	@Override
	public void commandAction(Command c, Displayable ownerSlot) {
		// The back key reports the display's back command.
		if (c == AppController.cmdSelect || c == Displayable.BACK_COMMAND) {
			hide();
		}
	}

	/**
	 * One header group: a category root and its plugins, with tracks null when none matched.
	 */
	static class TrackGroup {
		public MenuItem2 type;
		ObjectList<Plugin> tracks;
	}
}
