/*
 * Describes one menu or input item: a text style, a level, flag bits, a caption, a hint, an
 * optional value filter and a string callback, plus a host that can be set later. The main
 * constructor adjusts the flags from AppSettings. It also gives level-3 items a shared
 * RangeValueOptions filter when none is passed. The shorter constructors pass null for the filter
 * and the handler.
 */
package app.core;

import javax.microedition.lcdui.Command;
import settings.AppSettings;

public class MenuEntry {
    /**
     * NO_FILTER is simply null, so comparing against it is a null check.
     */
    public static final ValueOptions NO_FILTER = null;
    public static final MenuEntry DEFAULT_ITEM = new MenuEntry((TextStyle) null, 1, 4, "", "");
    /**
     * hide changes the new instance and returns it, so this is a separate object from DEFAULT_ITEM
     * that is already hidden.
     */
    public static final MenuEntry HIDDEN_ITEM = new MenuEntry((TextStyle) null, 1, 4, "", "").hide();
    public static int[] EMPTY_INTS = new int[0];
    public static Command[] EMPTY_ITEMS = new Command[0];
    /**
     * One shared instance serves every level-3 item that is created without a filter.
     */
    private static RangeValueOptions DEFAULT_FILTER = new RangeValueOptions();
    public boolean hidden;
    public int priority;
    private ComponentHolder host;
    public TextStyle type;
    public int level;
    public int flags;
    public String caption;
    public String hint;
    public ValueOptions filter;
    public StringCallback handler;

    public MenuEntry(TextStyle family, int level, int itemFlags, String hint, String caption, ValueOptions filter, StringCallback handler) {
        this.type = family;
        this.level = level;
        // Sets the lowest flag bit when a current setting is not already covered by the item's own flags.
        if ((itemFlags & 0xe0) != 0) {
            // For example, itemFlags 0x80 with uppercase enabled has bit 0x20 clear, so the flags
            // become 0x81. Flags with none of the bits in 0xe0 are kept unchanged.
            int extraFlag = 0;
            if (AppSettings.instance.isUppercaseEnabled() && (itemFlags & 0x20) == 0) {
                extraFlag = 1;
            }
            if (AppSettings.instance.isCapsEnabled() && (itemFlags & 0x40) == 0) {
                extraFlag = 1;
            }
            itemFlags |= extraFlag;
        }
        this.flags = itemFlags;
        this.caption = caption;
        this.hint = hint;
        this.filter = filter;
        // Applies only when the level is exactly 3 and no filter was given; other levels keep a
        // null filter.
        if (filter == NO_FILTER && this.level == 3) {
            this.filter = DEFAULT_FILTER;
        }
        this.handler = handler;
    }

    public MenuEntry(TextStyle family, int level, int itemFlags, String hint, String caption, ValueOptions filter) {
        this(family, level, itemFlags, hint, caption, filter, null);
    }

    public MenuEntry(TextStyle family, int level, int itemFlags, String hint, String caption) {
        this(family, level, itemFlags, hint, caption, null);
    }

    public MenuEntry() {
        // Uses the same arguments as DEFAULT_ITEM, but builds a new, visible instance.
        this((TextStyle) null, 1, 4, "", "");
    }

    public static void resetCaches() {
        // Replaces the shared empty arrays with fresh empty instances.
        EMPTY_INTS = new int[0];
        EMPTY_ITEMS = new Command[0];
    }

    public MenuEntry hide() {
        this.hidden = true;
        return this;
    }

    public ComponentHolder getHost() {
        return this.host;
    }

    public ValueOptions getFilter() {
        return this.filter;
    }

    public MenuEntry setHost(ComponentHolder componentHolder) {
        this.host = componentHolder;
        return this;
    }

    public boolean matchesFilter(String value) {
        ValueOptions valueOptions = this.filter;
        // A null filter accepts any value, including null.
        return valueOptions == null || valueOptions.isValid(value);
    }
}
