/*
 * Collects and shows the commands for a track. registerOperations attaches each visible one of a
 * fixed set of track operations to a Processor. findOperations later picks from the map view's
 * children the TrackOperations that are visible and meant for a given menu type, ordered by
 * category id. showMenu puts that result into an OperationForm whose context carries the chosen
 * TrackTarget, and shows it.
 */
package app.torlanor;

import app.core.AppLog;
import app.core.BackgroundStyle;
import app.core.Comparison;
import app.core.ObjectList;
import app.core.Plugin;
import app.core.Processor;
import app.core2.IconLoader;
import shared.onyx.lang.StringTable;
import ui.menu.CommandContext;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.OperationForm;
import app.fenrito.EditTrackAction;
import app.fenrito.MergeTracksAction;
import app.fenrito.NavigateToStartAction;
import app.fenrito.OpenTrackAction;
import app.fenrito.OpenTrackFileAction;
import app.fenrito.ReverseTrackAction;
import app.fenrito.SaveTrackAction;
import app.fenrito.ShareTrackAction;
import app.fenrito.ShowTrackAction;
import app.fenrito.TrackInfoAction;

public class TrackCommands {
    /**
     * Last form opened by showMenu; each call replaces it.
     */
    private static OperationForm commandForm;

    public static TrackOperation[] findOperations(final AppHost app,
	    final TrackMenuType ptype) {
	final ObjectList lst = new ObjectList();
	// suche alle Operations
	app.getMapView().getChildren();
	for (final Plugin p : app.getMapView().getChildren()) {
	    if (p instanceof TrackOperation) {
		final TrackOperation t = (TrackOperation) p;
		// ist sie fuer das gewuenschte Menu bestimmt?
		if (t.isVisible() && t.isForMenu(ptype)) {
		    lst.add(t);
		}
	    }
	}
	// Sorts ascending by category id through subtraction: ids 3 and 1 give 2, so the operation
	// with id 1 comes first.
	lst.sort(new Comparison() {
	    @Override
	    public int compare(final Object pp1, final Object pp2) {
		if (pp1 instanceof TrackOperation
			&& pp2 instanceof TrackOperation) {
		    final TrackOperation t1 = (TrackOperation) pp1;
		    final TrackOperation t2 = (TrackOperation) pp2;
		    return t1.getCategory().getId() - t2.getCategory().getId();
		} else {
		    // Fall nicht erwartet
		    return 0;
		}
	    }

	});
	return (TrackOperation[]) lst.toArray(new TrackOperation[lst.size()]);
    }

    public static void registerOperations(final Processor app) {
	final TrackOperation[] ops = new TrackOperation[] {
		new OpenTrackFileAction(), new ShowTrackAction(),
		new ReverseTrackAction(), new MergeTracksAction(),
		new NavigateToStartAction(), new OpenTrackAction(),
		new SaveTrackAction(), new ShareTrackAction(),
		new TrackInfoAction(), new EditTrackAction()

		};
	// A null processor leaves the operations unattached, though they are still constructed above.
	if (app == null) {
	    return;
	}
	for (int i = 0; i < ops.length; i++) {
	    final TrackOperation op = ops[i];
	    if (op.isVisible()) {
		// A failing attach is logged and the loop goes on with the remaining operations.
		try {
		    app.attach(op);
		} catch (final Exception e) {
		    AppLog.logErrorTrace(
			    "Register track operation failed '" + op + "'", e);
		}
	    }
	}
    }

    public static void showMenu(final AppHost app, final TrackMenuType ptype,
	    final TrackTarget ptrack) {
	// Styles are set before setItems because the items' icons are loaded with the form's current
	// theme and styles; the operations are looked up through AppContext's application.
	commandForm = new OperationForm(StringTable.trackInfo).setContext(
		new CommandContext(AppContext.getApplication(), ptrack))
		.setStyles(IconLoader.theme.boxSmall,
			BackgroundStyle.PRESET_WHITE_GRADIENT,
			BackgroundStyle.PRESET_WHITE_GRADIENT)
		.setItems(findOperations(AppContext.getApplication(), ptype),
			null);
	commandForm.showEffect(null);
    }

}
