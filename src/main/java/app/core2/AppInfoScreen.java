/*
 * Shows an about form with the rating request and the bundled release notes, and keeps the VOTING
 * counter in AppRoot that decides how often the rating request appears. Declining or opening the
 * market stores -1, which stops later prompts, while "later" and "ok" leave the counter running.
 * Every command first returns to the main screen.
 */
package app.core2;

import app.core.AppLog;
import app.ui.CommandItem;
import app.ui3.AppActions;
import app.ui3.AppController;
import settings.AppSettings;
import shared.onyx.lang.StringTable;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.Displayable;

public class AppInfoScreen extends Form implements CommandListener {

	public static boolean shouldShowVotePrompt(boolean apiReset) {
		boolean result = false;
		int voting = 0;
		try {

			// getInt yields 0 for a missing or non-numeric value, so a fresh install starts the
			// cycle as if the counter were 0.
			voting = AppRoot.getInstance().getInt("VOTING");

			// -1 means the user declined; no prompt and no counter change unless apiReset.
			if (voting == -1 && !apiReset)
				// stop asking user
				return result;

			if (apiReset)
				// overwrite last user rejection
				voting = 0;

			//  every 3rd call notify user about the rating option
			result = (voting % 3) == 0;
			voting++;
			AppRoot.getInstance().setString("VOTING", String.valueOf(voting));

		} catch (Exception e) {
			AppLog.logErrorTrace("Store voting failed " + voting + " / " + e.getMessage(), e);
		}

		return result;
	}

	/**
	 * reset user voting
	 */
	public static void resetVoting(boolean apiReset) {
		try {
			// -1 is the value that shouldShowVotePrompt treats as declined; the apiReset flag does
			// not change what is stored.
			int voting = -1; // STOP REQUESTS

			AppRoot.getInstance().setString("VOTING", String.valueOf(voting));

		} catch (Exception e) {

		}
	}

	public static final Command resetCommand = new Command(StringTable.no, 2, 0);

	public static final Command marketCommand = new Command(StringTable.yes, 4, 1);
	public static final Command dismissCommand = new Command(StringTable.later, 1, 2);
	public static final Command defaultCommand2 = new Command(StringTable.ok, 4, 0);

	public AppInfoScreen(boolean doInstall) {
		this(doInstall, null, null);

	}

	public AppInfoScreen(boolean doInstall, String versionCode, String specialInfo) {
		// The ratingAsk text goes into the form body here only when the market is unavailable;
		// otherwise addMarketLink adds it, so it appears once either way.
		super(StringTable.appInfoTitle, getMarketHint(doInstall));

		setImageIcon(IconLoader.loadIconPlain("ape.svg"));

		setCommandListener(this);

		if (doInstall) {
			if (isMarketSupported()) {
				// register rating link
				addCommand(defaultCommand2);
				addMarketLink();
			} else {
				addCommand(resetCommand);
				addCommand(dismissCommand);
				addCommand(marketCommand);
			}
		} else {
			addCommand(defaultCommand2);
		}

		// specialInfo is appended only together with a versionCode.
		if (versionCode != null)

		{
			append(new Spacer(versionCode));
			append(specialInfo);
		}

		// version specific release notes
		addReleaseNotes();

	}

	private void addReleaseNotes() {
		ReleaseNotes notes = new ReleaseNotes();
		for (ReleaseNotes.ReleaseNote n : notes.getNotes()) {
			append(new Spacer(StringTable.versionInfo + " " + n.getTitle()));
			append(n.getBody());
		}

	}

	private void addMarketLink() {
		append(StringTable.ratingAsk);
		append(new CommandItem(StringTable.rateNow) {
			@Override
			protected void onPressed() {
				openMarket();
			};
		});
	}

	private static String getMarketHint(boolean showWrapUpWidget) {
		return showWrapUpWidget

				&& !isMarketSupported() ? StringTable.ratingAsk : null;
	}

	private static boolean isMarketSupported() {
		return AppSettings.instance.isMarketAvailable();
	}

	/**
	 * Storing -1 after opening the market stops any further rating prompts.
	 */
	private void openMarket() {
		AppActions.openPlatformUrl("market://details?id=YOUR_APP_ID");

		// reset the user voting state
		resetVoting(true);
	}

	public void onDismiss() {

	}

	@Override
	public void commandAction(Command cmd, Displayable item) {
		// The main screen is shown before any command is handled. Commands other than market and
		// reset, such as "later" and "ok", reach the empty onDismiss and leave VOTING unchanged.
		AppController.showMainScreen();

		if (cmd == marketCommand)
			openMarket();
		else if (cmd == resetCommand) {
			resetVoting(true);

		} else
			onDismiss();
	}
}
