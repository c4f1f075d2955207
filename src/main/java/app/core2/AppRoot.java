/*
 * Keeps every setting as a string in one ConfigTable, loaded at construction from two record
 * stores. Each key may carry a MenuEntry that supplies its label, value filter, change handler and
 * hidden flag. Hidden entries are saved to the secondary store and all others to the primary
 * store. Writes go through putItem, which persists the value and, when asked, fires the entry's
 * handler. The typed getters parse the stored string and fall back to a default when the key is
 * missing or the value does not parse.
 */
package app.core2;

import app.core.AppLog;
import app.core.CollectionUtils;
import app.core.ConfigTable;
import app.core.DisplayMode;
import app.core.MenuEntry;
import app.core.NamedValue;
import app.core.ObjectList;
import app.core.PropertyStore;
import app.core.StringCallback;
import app.core.TextUtils2;
import app.prefs.PropertyValue;
import app.prefs.PropertyStorage;
import app.prefs.RecordStoreStorage;
import app.ui3.AppActions;
import shared.onyx.lang.StringTable;
import ui.colors.ColorPalette;

import java.util.Enumeration;
import java.util.Set;

/**
 * <p>
 * Single Centralized Storage
 * </p>
 */
public class AppRoot implements app.ui.PropertyStore, PropertyStore {

    public static PropertyStorage primaryStore = new RecordStoreStorage("properties", false);

    public static PropertyStorage secondaryStore = new RecordStoreStorage("properties2", true);


    private static AppRoot instance = null;
    /**
     * Handler for entries whose changes take effect after a restart: it shows a notice labelled
     * with the entry's hint, or with the raw key when there is no hint.
     */
    public static final StringCallback listener = new StringCallback() {
        @Override
        public void onValue(String key) {
            String label = getInstance().getConfig(key).hint;
            AppActions.showNotice(label != null ? label : key, StringTable.restartToApply);
        }
    };

    public AppRoot() {
        synchronized (this) {
            // Both stores fill the same table, so a key from either store is read through the same
            // lookups.
            primaryStore.load(entries);
            secondaryStore.load(entries);
        }
    }

    public static AppRoot getInstance() {
        if (instance == null)
            instance = new AppRoot();

        return instance;
    }

    private ObjectList<NamedValue<String>> listSortedKeys() {
        ObjectList<NamedValue<String>> keys = new ObjectList<>();
        for (String key : (Set<String>) entries.keySet()) {
            MenuEntry node = getConfig(key);
            // Entries without their own MenuEntry share defaultConfig, so they are matched by
            // identity and labelled by their raw key.
            String menuKey = node != null && node != defaultConfig ? node.hint : key;
            keys.add(new NamedValue<>(menuKey, key));
        }

        return keys;
    }

    private PropertyValue findEntry(String key) {
        return (PropertyValue) entries.get(key);
    }

    private void storeEntry(String key, PropertyValue e) {
        MenuEntry node = e.node;
        // The hidden flag alone decides which record store receives the entry.
        if (node != null && node.hidden) {
            secondaryStore.save(entries, key, e);
        } else {
            primaryStore.save(entries, key, e);
        }
    }

    @Override
    public String getProperty2(String key) {
        try {
            return getProperty(key);
        } catch (Exception e) {
            AppLog.logErrorTrace("getItemState(" + key + ") failed!" + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Registers the menu entry of a key; a given default is stored when the
     * key is new or its current value is rejected by the entry's filter.
     */
    @Override
    public void addWithCallback(String key, String def, MenuEntry node) {
        PropertyValue e = findEntry(key);
        if (e != null) {
            e.node = node;

            // The default is checked against the filter only for an existing value. An invalid
            // value is overwritten with notify false, so registering never fires the entry's
            // handler.
            if (node != null && node.filter != null && def != null) {
                if (!node.filter.isValid(e.value)) {
                    // reset invalid state
                    putItem(key, def, false);
                }
            }
            // move the entry if the hidden flag selects another store
            PropertyStorage store = node != null && node.hidden ? secondaryStore : primaryStore;
            if (e.store != store) {
                storeEntry(key, e);
            }

        } else {
            // A new key gets its MenuEntry before putItem runs, so the first save already lands in
            // the store chosen by the hidden flag.
            entries.put(key, new PropertyValue(node));
            findEntry(key).node = node;

            if (def != null) {
                putItem(key, def, false);
            }
        }

    }

    @Override
    public boolean hasKey(String key) {
        PropertyValue info = findEntry(key);
        return info != null ? info.value.equals("true") : false;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        PropertyValue info = findEntry(key);
        // Only the exact string "true" counts as true. Any other stored value is false, and
        // defaultValue is used only when the key is absent.
        return info != null ? info.value.equals("true") : defaultValue;
    }

    private ConfigTable entries = new ConfigTable();

    @Override
    public String getPlatformName() {
        return toString();
    }

    @Override
    public int getInt(String key) {
        PropertyValue setting = findEntry(key);
        if (setting != null) {
            // warning we may have ""
            if (setting.equals("")) return 0;
            try {
                // Missing keys and non-numeric values such as "abc" both come back as 0.
                return Integer.parseInt(setting.value);

            } catch (Exception e) {
                // not a number, fall back to 0
            }
        }
        return 0;

    }

    /**
     * @param key  values are saved under key
     * @param data value to store
     */
    @Override
    public void setString(String key, String data) {
        // Always notifies, so a change made here fires the entry's handler, unlike the silent
        // writes in addWithCallback.
        putItem(key, data, true);
    }

    /**
     * @param msiId
     * @return
     */
    @Override
    public String getProperty(String msiId) {
        PropertyValue setting = findEntry(msiId);
        return setting != null ? setting.value : null;

    }

    /**
     * @param key   menu item ID
     * @param value value to store
     */
    @Override
    public void setProperty(String key, String value) {
        try {
            setString(key, value);

        } catch (Exception e) {
            AppLog.logErrorTrace("setItemState(" + key + ", ...) failed!"
                    + e.getMessage(), e);
        }
    }

    /**
     * persistent menu items
     *
     * @return keys sorted by their menu hint
     */
    public Enumeration<String> getKeys() {
        ObjectList<NamedValue<String>> sorted = listSortedKeys();
        // Sorting is by display label, not by key. For example, keys whose hints read "Alpha" and
        // "Beta" come out in that order whatever their raw key names are.
        CollectionUtils.sortByKey(sorted);
        return CollectionUtils.extractValues(sorted).elements();
    }

    public ObjectList<PropertyValue> getItems(DisplayMode page) {
        ObjectList<PropertyValue> result = new ObjectList<>();
        for (Enumeration<String> e = getKeys(); e.hasMoreElements(); ) {
            try {
                String key = e.nextElement();
                MenuEntry node = getConfig(key);
                // The display mode decides from the entry's MenuEntry whether the key belongs on
                // this page. A key that fails is logged and skipped, so the others are still
                // listed.
                if (page.isSelectedIn(node)) {
                    result.append(new PropertyValue(key, node));
                }
            } catch (Exception ex) {
                AppLog.logErrorLine("PropertyManager.getProperties() " + ex);
            }
        }
        return result;
    }

    /**
     * alias method
     *
     */
    public String getPropertyOr(String propertId, String root) {
        String value = getProperty(propertId);
        return value != null ? value : root;
    }

    /**
     * @param propertId
     * @return color index
     */
    public int getLevel(String propertId) {
        PropertyValue setting = findEntry(propertId);
        if (setting != null) {
            if (setting.value.equals("")) {
                // A missing value, an empty value or a name the palette cannot resolve all map to
                // the default color's ARGB value.
                return ColorPalette.defaultColor.argb;
            }
            try {
                return ColorPalette.getInstance()
                        .findColor(setting.value).argb;

            } catch (Exception ex) {
                return ColorPalette.defaultColor.argb;
            }
        }
        return ColorPalette.defaultColor.argb;
    }

    /**
     * parses a string property with splitter ';'
     *
     * @param propertId
     * @return null if property is not set
     */
    public String[] getStringArray(String propertId) {
        String names = getProperty(propertId);
        // An empty or missing value gives null rather than an empty array, and at most 999 parts
        // are returned.
        if (names != null && names.length() > 0)
            return TextUtils2.split(names, ';', 999);
        return null;
    }

    public MenuEntry defaultConfig = new MenuEntry();

	/**
	 * Never returns null: keys that are unknown or have no MenuEntry get the shared defaultConfig.
	 */
	public MenuEntry getConfig(String key) {
		PropertyValue n = findEntry(key);
		if (n != null) {
			MenuEntry node = n.node;
			if (node != null)
				return node;
		}
		return defaultConfig;
	}

	/**
	 * Synchronized so that the lookup-or-insert and the persisting of a value happen together. A
	 * new key gets a PropertyValue without a MenuEntry, so no handler can fire for it.
	 */
	public synchronized void putItem(String key, String initValue, boolean notify) {
		PropertyValue item = findEntry(key);
		if (item == null) {
			// supply default
			item = new PropertyValue(initValue, -1);
			entries.put(key, item);

		} else {
			item.value = initValue;
		}

		storeEntry(key, item);

		MenuEntry node = item.node;
		if (node != null) {
			StringCallback h = node.handler;
			if (h != null && notify) {
				h.onValue(key);
			}
		}
	}

    public void setArray(String key, String[] value) {
        StringBuffer buf = new StringBuffer();
        // Joins with ';' to match getStringArray: {"a","b"} is stored as "a;b". A null or empty
        // array is stored as "", which getStringArray reads back as null, and an element
        // containing ';' comes back as two.
        if (value != null) {
            for (String e : value) {
                if (buf.length() > 0)
                    buf.append(";");
                buf.append(e);
            }
        }
        setString(key, buf.toString());
    }

    /**
     * Raw representation of list
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        Enumeration keys = entries.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Object group = entries.get(key);
            // Each entry becomes a line of the form "key value;" followed by a newline.
            String line = group.toString();

            buf.append(key);
            buf.append(" ");
            buf.append(line);
            buf.append(";\n");
        }
        String result = buf.toString();
        // compress voting parameters
        result = result.replace("VOTING", "VO");
        return result;
    }

}
