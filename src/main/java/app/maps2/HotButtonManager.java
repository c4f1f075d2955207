/*
 * Keeps plugin commands by category id and shows those not in NORMAL mode as toggle buttons in a
 * left and a right menu bar. attach restores a saved mode, stores the plugin and calls reset,
 * which sorts, rebuilds both bars and relayouts the menu. render changes a command's mode and
 * saves the modes that differ from each command's initial one to the "prop.hotbuttonstate"
 * property, which the constructor reads back.
 */
package app.maps2;

import app.core.AppException;
import app.core.AppLog;
import app.core.BackgroundStyle;
import app.core.Comparison;
import app.core.ObjectList;
import app.core.Plugin;
import app.core.Processor;
import app.core.StringMap;
import app.core.TextUtils2;

import app.core2.IconLoader;
import app.core2.AppRoot;

import app.geom.Point2d;

import app.ui3.AppActions;
import app.ui3.ImageItem;
import app.ui3.MenuBar;
import app.ui3.MenuGroup;
import app.ui3.ScreenView;
import app.ui3.ToggleImageItem;

import shared.onyx.lang.StringTable;

import ui.menu.AbstractMenuCommand;
import ui.menu.CommandCategory;
import ui.menu.CommandContext;

import fendelor.apps.common.AppCommandView;
import fendelor.apps.common.AppContext;

import java.util.Collection;
import java.util.HashMap;

public class HotButtonManager
	implements Processor
{

	private MenuGroup menu;
	private HashMap<Integer, Plugin> itemsById;
	/**
	 * Mode codes keyed by category id as text, loaded once in the constructor; attach reads it,
	 * while saveStates writes the property without updating this map.
	 */
	private StringMap stateStore = new StringMap();


	private int iconWidth;
	private int iconHeight;

	private MenuBar leftGroup;
	private MenuBar rightGroup;

	public HotButtonManager(MenuGroup menu)
	{
		itemsById = new HashMap<Integer, Plugin>();

		String value = AppRoot.getInstance().getProperty("prop.hotbuttonstate");
		if (!TextUtils2.isNullOrEmpty(value))
			stateStore.parse(value);

		this.menu = menu;

		this.leftGroup = new MenuBar(null, MenuBar.ALIGN_LEFT) 
		{
			@Override
			public int onItemSelected(ScreenView item)
			{
				// Both bars route taps to the same static handler, which finds the command through
				// the item's backing object.
				return handleTap(item);
			} 
		};
		this.rightGroup = new MenuBar(null, MenuBar.ALIGN_RIGHT) 
		{
			@Override
			public int onItemSelected(ScreenView item)
			{
				return handleTap(item);
			} 
		};

		menu.addComponent(leftGroup);
		menu.addComponent(rightGroup);

		leftGroup.setEnabled(true);
		rightGroup.setEnabled(true);
	}
	
	private void addItems(Collection<Plugin> set) throws Exception
	{
		// Icon dimensions are loaded once; a zero field means they have not been loaded yet.
		if (iconWidth == 0)
		{
			iconWidth = IconLoader.loadIcon(
				IconLoader.theme.boxSmall, 
				BackgroundStyle.PRESET_WHITE_GRADIENT, 
				"wp.svg").getHeight();

			iconHeight = IconLoader.loadIcon(
				IconLoader.theme.boxSmall, 
				BackgroundStyle.PRESET_WHITE_GRADIENT, 
				"wp.svg").getWidth();
		}

		// Both bars are emptied first, so each reset rebuilds them from the whole set instead of
		// adding duplicates.
		leftGroup.clearItems();
		rightGroup.clearItems();

		for (final Plugin plugin : set)
		{
			CommandCategory state = plugin.getConfig();
			if (state == CommandCategory.NORMAL)
				continue;

			ImageItem item =
				new ToggleImageItem(
						plugin.getCategory().getId(),
						plugin.getCategory().getIcon(),
						plugin.getCategory().getName(),
						true, plugin, true)
			{

				@Override
				public boolean isExpanded()
				{
					// For plugins with secondary options the expanded state follows the primary
					// flag instead of the toggle's own state.
					if (plugin.getOptions().isSecondary())
					{
						return plugin.getOptions().isPrimary();
					}
					return super.isExpanded();
				}

				@Override
				public void onLongPress()
				{
					try
					{
						new AppCommandView(new Plugin[] { plugin }, true).open();
					}
					catch (Exception ex)
					{
						AppLog.logError("#onItemLongPressed", ex);
					}
				}
			};

			item.setMinSize(0, this.iconWidth);
			// FULLSCREEN commands go to the left bar; every other non-NORMAL mode goes to the
			// right one.
			if (state == CommandCategory.FULLSCREEN)
				leftGroup.addItem(item);
			else
				rightGroup.addItem(item);

		}
	}

	private static Collection<Plugin> sortedCopy(Collection<Plugin> backingSet)
	{
		ObjectList<Plugin> sorted = new ObjectList<Plugin>(backingSet);
		sorted.sort(new Comparison()
		{
			@Override
			public int compare(Object valA, Object valB)
			{
				// Subtracting A from B sorts by id descending: ids 3, 7, 5 come out as 7, 5, 3.
				return ((Plugin) valB).getCategory().getId() - ((Plugin) valA).getCategory().getId();
			}
		});

		return sorted;
	}

	private static int handleTap(ScreenView item)	
	{
		Plugin command = null;
		try
		{
			Object cmd = item.getBackingObject();
			if (cmd instanceof Plugin)
			{
				command = (Plugin) cmd;
				// An AppException shows its text to the user and is logged with a trace; any other
				// exception is only logged. The method returns 0 in every case.
				command.execute(new CommandContext(AppContext.getApplication(), null), command);
			}
			else
				throw new Exception("#Tag is not IAppCommand: " + cmd);
		}
		catch (AppException ex)
		{
			AppActions.showMessage("Info", ex.getText());
			AppLog.logErrorTrace(
					TextUtils2.fillTemplate(StringTable.err0185CommandFailed, new String[] { command.getCategory().getName() }),
					ex);
		}
		catch (Exception ex)
		{
			AppLog.logError(
					TextUtils2.fillTemplate(StringTable.err0185CommandFailed, new String[] { command.getCategory().getName() }),
					ex);
		}
		return 0;
	}

	private void saveStates()
	{
		try
		{
			StringMap modes = new StringMap();
			for (Plugin item : itemsById.values())
			{
				// Commands that are not AbstractMenuCommand have no initial category, so any
				// non-null mode of theirs is saved.
				CommandCategory oldCategory =
						(item instanceof AbstractMenuCommand) 
							? ((AbstractMenuCommand) item).getInitialCategory() 
							: null;

				CommandCategory newCategory = item.getConfig();
				if (newCategory != null && newCategory != oldCategory)
					modes.put(String.valueOf(item.getCategory().getId()), String.valueOf(newCategory.getCode()));
			}
			// The whole property is replaced, so modes of commands not attached at this moment are
			// dropped from it.
			AppRoot.getInstance().setString("prop.hotbuttonstate", modes.toString());
		}
		catch (Exception ex)
		{
			AppLog.logErrorTrace("#storeVisibilityStates()", ex);
		}
	}

	@Override
	public void render(Plugin item, CommandCategory category)
	{
		if (item instanceof AbstractMenuCommand) 
		{
			((AbstractMenuCommand)item).setCategory(
				category);
			
			saveStates();
		}
	}

	@Override
	public void reset() throws Exception
	{
		Collection<Plugin> sorted = sortedCopy(itemsById.values());
		addItems(sorted);
		this.menu.relayout();
		if (AppContext.getApplication() != null && AppContext.getApplication().getWidgetManager() != null)
			AppContext.getApplication().getWidgetManager().refresh();
	}
	

	
	@Override
	public Plugin[] getChildren()
	{
		// Order follows HashMap iteration, not the sorted order used for the bars.
		Plugin[] backingArray = new Plugin[itemsById.size()];
		int i = 0;
		for (Plugin value : this.itemsById.values())
			backingArray[i++] = value;

		return backingArray;
	}

	@Override
	public Plugin attach(Plugin item) throws Exception
	{
		if (!item.getCategory().isSelectable())
			return null;
		
		if (item instanceof AbstractMenuCommand)
		{
			// The saved mode is applied first, but a plugin already attached under the same id
			// takes precedence and its mode is copied over.
			String string = (String)stateStore.get(String.valueOf(item.getCategory().getId()));
			if (string != null)
			{
				CommandCategory nextState = CommandCategory.fromCode(Integer.valueOf(string));
				if (nextState != null)
					((AbstractMenuCommand)item).setCategory(nextState);
			}
			Plugin cmd = itemsById.get(item.getCategory().getId());
			if (cmd != null)
			{
				((AbstractMenuCommand)item).setCategory(cmd.getConfig());
			}
		}
		int id = item.getCategory().getId();
		// put replaces any earlier plugin stored under the same id.
		this.itemsById.put(id, item);
		reset();

		return item;
	}


	public void setAnchors(Point2d first, Point2d second)
	{
		leftGroup.setInsets(first);
		rightGroup.setInsets(second);

	}


}
