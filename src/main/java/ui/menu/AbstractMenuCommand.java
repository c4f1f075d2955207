package ui.menu;

import app.core.AppLog;
import app.core.MenuItem2;
import app.core.Plugin;
import app.core.Tristate;
import app.menu2.ItemListener;

/**
 * Abstract implementation of a menu command.
 */
public abstract class AbstractMenuCommand implements Plugin {

	/**
	 * Pass on a command, if it is a valid processor command.
	 */
	public static ItemListener TO_COMMAND = new ItemListener() {
		// Any exception thrown by the command is logged, so it never propagates to the menu that
		// raised the event.
		@Override
		public void onAction(final Object source) {
			try {
				if (source instanceof Plugin) {
					final Plugin command = (Plugin) source;
					// The command is passed as its own dispatcher, with no context.
					command.execute(null, command);
				} else {
					// Anything that is not a Plugin is logged and dropped, so a wrongly wired menu
					// item does nothing.
					AppLog.logErrorLine("#IMenuCallback.ToCommand - not an instance of IAppCommand " + source);
				}
			} catch (final Exception e) {
				AppLog.logErrorTrace("#IMenuCallback.ToCommand", e);
			}
		}
	};

	private MenuItem2 helpInfo;
	private CommandCategory category;

	/** Was initialized with this category. */
	private CommandCategory initialCategory;

	/**
	 * Construct a command addressing a menu entry.
	 * 
	 * @param helpInfo
	 *            Menu item this command refers to.
	 * @param category
	 *            Initial category of this command.
	 */
	public AbstractMenuCommand(MenuItem2 helpInfo, CommandCategory category) {
		// Fields are assigned before the checks, so a failed check throws after they are already
		// set.
		this.helpInfo = helpInfo;
		this.category = category;
		if (helpInfo == null) {
			throw new RuntimeException("helpInfo must not be null!");
		}
		// A menu item without an icon is rejected just like a missing item.
		if (helpInfo.getIcon() == null) {
			throw new RuntimeException("iconName must not be null!");
		}
		// Kept apart from category, which setCategory may replace later.
		this.initialCategory = category;
	}

	@Override
	public String getDescription() {
		// The description comes from the menu item, not from the CommandCategory.
		return getCategory() != null ? getCategory().getDescription() : null;
	}

	@Override
	public CommandCategory getConfig() {
		return category;
	}

	/**
	 * Forward the command.
	 */
	@Override
	public abstract Object execute(CommandContext context, Plugin dispatcher) throws Exception;

	/**
	 * Get the category. It should not be null!
	 */
	@Override
	public MenuItem2 getCategory() {
		// Never null once constructed, because the constructor rejects a null menu item.
		return helpInfo;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public Tristate getOptions() {
		return Tristate.OFF;
	}

	/**
	 * @return the parameter given in the constructor.
	 */
	public CommandCategory getInitialCategory() {
		return initialCategory;
	}

	@Override
	public String getName() {
		return getCategory() != null ? getCategory().getName() : null;
	}

	public boolean isVisible() {
		return true;
	}

	public void setCategory(CommandCategory category) {
		this.category = category;
	}
}
