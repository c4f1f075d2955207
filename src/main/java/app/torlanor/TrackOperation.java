/*
 * Base for menu commands that act on one track, given as a loaded Track or only by name. execute
 * takes the TrackTarget from the context payload, or falls back to the application's first track.
 * runOnTrack then either calls the subclass's perform directly or first opens a name-only track on
 * a background task. Helpers run work in the background behind a busy ticker, log failures under
 * the command's name, and restart tracking when the affected track is the current one.
 */
package app.torlanor;

import app.core.AppException;
import app.core.AppLog;
import app.core.MenuItem2;
import app.core.Plugin;
import app.core.Task;
import app.core.TaskExecutor;
import app.core.ValueChecks;
import app.core.ValueReceiver;
import app.track3.Track;
import app.track3.TrackErrorConfig;
import app.ui3.AppController;
import shared.onyx.lang.StringTable;
import ui.menu.AbstractMenuCommand;
import ui.menu.CommandCategory;
import ui.menu.CommandContext;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;

/**
 * Der operationen die fuer einen Track durchgefuehrt werden kennen.
 * Ein Track kann auf der Disk liegen oder
 * schon geladen sein.
 */
public abstract class TrackOperation extends AbstractMenuCommand {
	/**
	 * When true, a target that has only a name is opened in the background before perform runs.
	 */
	private boolean loadMissingTrack;
	/** Liste der Menus wo diese operation auftaucht. */
	private TrackMenuType[] menus;

	public TrackOperation(final MenuItem2 pcategory,
			final TrackMenuType[] pmenu, final boolean ploadTrack) {
		super(pcategory, CommandCategory.NORMAL);
		menus = pmenu;
		loadMissingTrack = ploadTrack;
	}

	public TrackOperation(final MenuItem2 pcategory,
			final TrackMenuType[] pmenu) {
		this(pcategory, pmenu, false);
	}

	public TrackOperation(final MenuItem2 pcategory,
			final TrackMenuType pmenu) {
		this(pcategory, new TrackMenuType[] { pmenu });
	}

	abstract public void perform(AppHost app, TrackTarget ptnot)
			throws Exception;

	@Override
	public Object execute(final CommandContext context, final Plugin container)
			throws Exception {
		if (context == null) {
			throw new Exception("Execution context must not be null!");
		}
		final AppHost app = (AppHost) context.getTarget();
		if (app == null) {
			throw new Exception("Context is not of type IApplication?");
		}
		// A missing or foreign payload falls back to the first open track; with none open,
		// noTrackOpen is raised.
		if (context.getPayload() == null
				|| !(context.getPayload() instanceof TrackTarget)) {
			// fallback auf den current track.
			final Track current = app.getTrack().getFirstTrack();
			if (current == null) {
				throw new AppException(StringTable.noTrackOpen);
			}
			runOnTrack(app, new TrackTarget(current));
		} else {
			final TrackTarget ptnot = (TrackTarget) context.getPayload();
			if (ptnot.getTrack() == null && ptnot.getTrackName() == null) {
				throw new Exception("Invalid TrackNameOrTrack!");
			}
			runOnTrack(app, (TrackTarget) context.getPayload());
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		return AppContext.getApplication() != null
				&& AppContext.getApplication().getTrack() != null
				&& AppContext.getApplication().getTrack().getFirstTrack() != null;
	}

	protected void logError(final Throwable e) {
		// For name Reverse and message x, the logged text ends in 'Reverse 'x' after the
		// StringTable prefix.
		final String msg = e != null ? " '" + e.getMessage() + "'"
				: "";
		AppLog.logError(
				StringTable.err0177OperationFailed + " '"
						+ getName() + msg, e);
	}

	/**
	 * Fuehrt die Operation im Hintergrund auf dem Track aus.
	 */
	protected void applyInBackground(final AppHost app, final Track applyParam,
			final ValueReceiver<Track> applyOp) {
		// The ticker is switched on before the task starts and off in onComplete, whether or not
		// the task reported an error.
		beginBusy();
		TaskExecutor.runDefault(new Task() {
			@Override
			public void onInit() {
				applyOp.apply(applyParam);
			}

			@Override
			public void onComplete() {
				endBusy();
				if (error != null) {
					logError(error);
				} else {
					// Only a successful run drops the track, and only when it is still the current
					// one.
					clearTrackIfCurrent(app, applyParam);
				}
			}

		}); // END Task.
	}

	protected void clearTrackIfCurrent(final AppHost app, final Track t) {
		// Identity check: only the exact current Track instance triggers startTrack with null
		// arguments.
		if (app.getTrack().getFirstTrack() == t) {
			app.getTrack().startTrack(null, false, null);
		}
	}

	private void runSafely(final AppHost app, final TrackTarget ptnot) {
		// Used from a task's onComplete, where an exception would not reach execute's caller, so
		// it is logged instead.
		try {
			perform(app, ptnot);
		} catch (final Exception e) {
			logError(e);
		}
	}

	private void runOnTrack(final AppHost app, final TrackTarget ptnot)
			throws Exception {
		ValueChecks.requireNonNull(app, "Application must not be null!");
		ValueChecks.requireNonNull(ptnot, "Track must not be null!");
		// Without the flag, or with a Track already present, perform runs on the calling thread
		// and its exceptions pass up to execute's caller.
		if (loadMissingTrack && ptnot.getTrack() == null) {
			TaskExecutor.runDefault(new Task() {
				@Override
				public void onInit() {
					// The track is still null here, so getDisplayName yields the target's name.
					ptnot.setTrack(Track.openWithMirror(TrackErrorConfig
							.getInstance().createSettings(), ptnot
							.getDisplayName()));
				}

				@Override
				public void onComplete() {
					if (error != null) {
						logError(error);
					} else {
						runSafely(app, ptnot);
					}
				}

			}); // END Task.
		} else {
			perform(app, ptnot);
		}
	}

	/**
	 * Findet heraus ob die operation für das Menu
	 * sichtbar
	 * ist.
	 */
	public boolean isForMenu(TrackMenuType ptype) {
		// No menus given means the operation appears in every menu.
		if (menus == null || menus.length == 0) {
			return true;
		}
		for (final TrackMenuType m : menus) {
			if (m == ptype) {
				return true;
			}
		}
		return false;
	}
	protected void beginBusy() {
		AppController.setTicker(true, getName());
	}

	protected void endBusy() {
		AppController.setTicker(false, getName());
	}

}
