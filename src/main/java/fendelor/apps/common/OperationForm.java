/*
 * Lists commands and layers for the user to run. setItems adds one row per operation and then one
 * per layer of the provider, remembering in itemsById which plugin each row index belongs to.
 * Choosing a row executes that plugin with the stored context and redraws every row's icon for its
 * current enabled state. updateOperations rebuilds only when the operations or the provider's
 * layers differ; otherwise it just refreshes.
 */
package fendelor.apps.common;

import app.core.AppLog;
import app.core.BackgroundStyle;
import app.core.CollectionUtils;
import app.core.ImageSpec;
import app.core.MenuItem2;
import app.core.Plugin;
import app.core2.IconLoader;
import app.maps2.LayerProvider;
import app.ui.ExpandableList;
import app.ui.ListItemData;
import app.ui3.AppController;
import shared.onyx.lang.StringTable;
import ui.menu.AbstractMenuCommand;
import ui.menu.CommandContext;

import java.util.HashMap;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Komandos wie sie zb für einen Track auszuführen sind.
 */
public class OperationForm extends ExpandableList
		implements CommandListener {
	/**
	 * Diese Operations sind durchzufuehren.
	 */
	private AbstractMenuCommand[] operations;
	/**
	 * Filter to reduce the visible layers.
	 */
	private LayerProvider layerProvider;
	private CommandContext context;
	/**
	 * Row index returned by addItem, mapped to the plugin shown there.
	 */
	private HashMap<Integer, Plugin> itemsById = new HashMap<>();
	private ImageSpec theme = IconLoader.theme.boxSmall;
	/**
	 * Defaults used until setStyles; a change only affects icons loaded after it.
	 */
	private BackgroundStyle enabledStyle = BackgroundStyle.PRESET_GREY_GRADIENT_SMALL;
	private BackgroundStyle disabledStyle = BackgroundStyle.PRESET_GREY_GREEN_GRADIENT_SMALL;

	public OperationForm(final String czTitle,
			final AbstractMenuCommand[] operations, final LayerProvider landscapeFilter) {
		super(czTitle, 1);
		addCommand(AppController.cmdSelect);

		setCommandListener(this);
		// Without operations or a provider the form starts empty.
		if (operations != null || landscapeFilter != null) {
			setItems(operations, landscapeFilter);
		}
	}

	public OperationForm(final String czTitle) {
		this(czTitle, null, null);
	}

	private void refreshItems() {
		// Calls insert at each stored index with the current name and an icon for the current
		// enabled state.
		for (final Integer i : itemsById.keySet()) {
			final Plugin t = itemsById.get(i);
			if (t != null) {
				final boolean isDisabled = !t.isEnabled();
				final MenuItem2 c = t.getCategory();
				insert(i, t.getName(), (loadIcon(c.getIcon(), isDisabled)));
			}
		}

	}

	private static boolean sameFilter(final LayerProvider p1,
			final LayerProvider p2) {
		// Two null providers count as equal, and one null never does; otherwise the layer arrays
		// are compared.
		if (p1 == null && p2 == null) {
			// nichts gesetzt und nichtsgeändert. Passt also auch.
			return true;
		} else if (p1 != null && p2 != null) {
			// da sind werte.
			// gleichheit ermitteln
			return CollectionUtils.arraysEqual(p1.getLayers(), p2.getLayers());
		}
		return false;
	}

	private ListItemData createItem(final Plugin b) {
		final MenuItem2 c = b.getCategory();
		final boolean isDisabled = !b.isEnabled();
		return new ListItemData(b.getName(), loadIcon(c.getIcon(), isDisabled),
				b.getDescription(),
				-1, false, true);
	} // END fun createItem

	/**
	 * Chooses the disabled or enabled background for the same icon name.
	 */
	private Image loadIcon(final String pIcon, final boolean isDisabled) {
		return IconLoader.loadIcon(theme,
				isDisabled ? disabledStyle : enabledStyle, pIcon);
	}

	protected void onItemChanged(final Plugin changed) {
		refreshItems();
	}

	public void updateOperations(final AbstractMenuCommand[] newOps,
			final LayerProvider newFilter) {
		// For example, the same operations array with a provider newly set where there was none
		// counts as modified and rebuilds.
		final boolean modified = !CollectionUtils.arraysEqual(newOps, operations)
				|| !sameFilter(newFilter, layerProvider);
		if (modified) {
			setItems(newOps, newFilter);
		} else {
			// setItems erledigt das schon automatisch.
			// nur dann rufen wenn setItems nicht.
			refreshItems();
		}
	}

	public OperationForm setContext(final CommandContext pcontext) {
		context = pcontext;
		return this;
	}

	public OperationForm setStyles(final ImageSpec ptheme,
			final BackgroundStyle penabledStyle, final BackgroundStyle pdisabledStyle) {
		theme = ptheme;
		enabledStyle = penabledStyle;
		disabledStyle = pdisabledStyle;
		return this;
	}

	@Override
	public void commandAction(final Command c, final Displayable d) {
		try {
			// Commands liste.
			if (c == List.SELECT_COMMAND) {
				// Any exception from execute or onItemChanged is logged and skips refreshView3.
				final Plugin t = itemsById.get(getSelectedIndex());
				// The plugin is passed as its own container.
				t.execute(context, t);
				onItemChanged(t);
			}
			refreshView3();
		} catch (final Exception e) {
			AppLog.logError(StringTable.err0177OperationFailed, e);
		}
	}

	public OperationForm setItems(final AbstractMenuCommand[] pmarkerOperations,
			final LayerProvider pfilterable) {
		try {
			// Both the list and the index map are cleared before the rows are added again.
			clearItems();
			itemsById.clear();
			if (pmarkerOperations != null) {
				for (final AbstractMenuCommand op : pmarkerOperations) {
					final int iidx = addItem(createItem(op));
					itemsById.put(iidx, op);
				}
			}
			final Plugin[] pp = pfilterable != null
					? pfilterable.getLayers() : null;
			if (pp != null && pp.length > 0) {
				for (int i = 0; i < pp.length; i++) {
					final int iidx = addItem(createItem(pp[i]));
					itemsById.put(iidx, pp[i]);
				}
			}
			// Stored only after all rows are added; on an exception the previous values stay for
			// updateOperations' comparison.
			operations = pmarkerOperations;
			layerProvider = pfilterable;
		} catch (final Exception e) {
			AppLog.logErrorTrace(e.getMessage(), e);
		}
		return this;
	}

	public void refreshView3() {
		resetVisualisation();
	}

}
