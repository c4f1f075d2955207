/*
 * Builds a menu list of help, support and info entries and records the position each entry got in
 * an index field. commandAction maps the selected position back to its action. A shared static
 * item set may add its own entries between the import and export entries, and it gets the first
 * chance to handle a selection. The constructor's wizard flag decides the commands: wizard mode
 * offers accept and don't-ask-again, which can store a hidden property before returning to the
 * controller's current screen.
 */
package app.ui3;

import app.core.AppLog;
import app.core.BackgroundStyle;
import app.core.Task;
import app.core.TaskExecutor;
import app.core2.DeviceInfo;
import app.core2.IconLoader;
import app.core2.AppInfoScreen;
import app.core2.AppRoot;
import app.core2.VersionInfo;
import app.io.LineReader;
import app.license.LicenseMessages;
import app.menu2.MenuContainer;
import resources.ResourceLoader;
import app.ui.ExpandableList;
import app.ui.ListItemData;
import app.ui.Visualisation;
import garlenix.urlhandlers.NavbrInfoWriter;
import settings.AppSettings;
import fendelor.apps.common.ItemSet;

import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Displayable;

import shared.onyx.lang.StringTable;

public class MainMenuScreen extends ExpandableList implements CommandListener {
	private static final Command acceptCommand = AppActions.cmdYes;
	/**
	 * Command type 2 is BACK in the MIDP Command constants.
	 */
	private static final Command neverAskCommand = new Command("Nicht mehr Fragen", 2, 2);
	private static ItemSet menuExtension;
	/**
	 * Each index stays -1 when its entry is not added. The others come from addItemWrapper, so
	 * they follow the real insertion order even after extension entries are inserted.
	 */
	private int marketIndex = -1;
	private int docIndex = -1;
	private int sendIndex = -1;
	private int exportIndex = -1;
	private int aboutIndex = -1;
	private int importIndex = -1;
	private int readmeIndex = -1;
	private int helpIndex = -1;
	private boolean hasStatistics;
	private boolean hideOnDismiss;

	public MainMenuScreen(final boolean hasStatistics, final boolean fromWizard) {
		super((StringTable.help), 3);
		setVisualisationMode(Visualisation.NONE);
		this.hasStatistics = hasStatistics;
		hideOnDismiss = fromWizard;
		// Counts every construction of the menu on the shared device info.
		DeviceInfo.getInstance().menuOpenCount++;
		if (hideOnDismiss) {
			addCommand(acceptCommand);
			addCommand(neverAskCommand);
		} else
			addCommand(AppController.cmdSelect);
		if (hasStatistics)
			marketIndex = addItemWrapper(new ListItemData((StringTable.rating), IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_WHITE_GRADIENT, "statistic_hoehe.svg"), StringTable.ratingRequest, -1, false, true));
		docIndex = addItemWrapper(new ListItemData((StringTable.documentationFunctions), IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_WHITE_GRADIENT, "doku.svg"), StringTable.documentationOnline, -1, false, true));
		sendIndex = addItemWrapper(new ListItemData((StringTable.sendErrorFileAction), IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_WHITE_GRADIENT, "nms_send.svg"), StringTable.errorFileDesc, -1, false, true));
		if (AppSettings.fileTransfer.isEnabled())
			importIndex = addItemWrapper(new ListItemData((StringTable.pcUsb), IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_WHITE_GRADIENT, "load.svg"), "", -1, false, true));
		// Placing the extension here puts its entries after import and before export.
		if (menuExtension != null)
			menuExtension.indexItems(this);
		if (AppSettings.fileTransfer.isEnabled())
			exportIndex = addItemWrapper(new ListItemData((StringTable.offlineDownloadVector), IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_WHITE_GRADIENT, "load.svg"), "", -1, false, true));
		aboutIndex = addItemWrapper(new ListItemData((StringTable.aboutGarlenixTitle), IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_WHITE_GRADIENT, "ape.svg"), StringTable.versionInfos, -1, false, true));
		readmeIndex = addItemWrapper(new ListItemData((StringTable.termsOptions[0]), IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_WHITE_GRADIENT, "doku.svg"), "", -1, false, true));
		helpIndex = addItemWrapper(new ListItemData(StringTable.helpTitle, IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_WHITE_GRADIENT, "load.svg"), "", -1, false, true));
		setCommandListener(this);
	}

	/**
	 * Created lazily on first request and kept across menu instances until resetExtension drops
	 * it; after that, new menus show no extension entries.
	 */
	public static MenuContainer getExtension() {
		if (menuExtension == null)
			menuExtension = new ItemSet();
		return menuExtension;
	}

	public static void resetExtension() {
		menuExtension = null;
	}

	/**
	 * Reads the bundled text line by line, ending each line with a newline, and shows it only when
	 * it is not empty. Read errors are printed, and the stream is closed in every case, with close
	 * errors ignored.
	 */
	private void showReadme() {
		InputStream is = null;
		try {
			is = ResourceLoader.open("nutz.txt");
			if (is != null) {
				StringBuffer sb = new StringBuffer();
				LineReader lr = new LineReader(is);
				String line;
				while ((line = lr.readLine()) != null)
					sb.append(line + "\n");
				if (sb.length() > 0)
					AppActions.showInfo(StringTable.termsOptions[0], sb.toString());
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (Exception ex) {
				}
		}
	}

	public void commandAction(final Command c, Displayable d) {
		try {
			// Don't-ask-again and select store the hidden flag only in wizard mode, and a failure
			// to store it still returns to the map. Accept returns without storing anything.
			if (c == neverAskCommand || c == AppController.cmdSelect) {
				if (hideOnDismiss)
					try {
						AppRoot.getInstance().setProperty("hidden", "true");
					} catch (Exception ex) {
					}
				returnToMap();
			} else if (c == acceptCommand) {
				returnToMap();
			} else if (c != acceptCommand && c == List.SELECT_COMMAND) {
				int selIdx = getSelectedIndex();
				// The extension is asked first; when it reports the index as handled, no built-in
				// entry runs.
				if (menuExtension != null && menuExtension.activateIndex(selIdx))
					;
				else if (selIdx == marketIndex)
					AppActions.openPlatformUrl("market");
				else if (selIdx == docIndex) {
					AppActions.openPlatformUrl("https://docs.example/wiki/index.php/Hauptseite");
					DeviceInfo.getInstance().docOpenCount++;
				} else if (selIdx == sendIndex) {
					AppLog.sendSupportMail(LicenseMessages.readMessages(), VersionInfo.getVersionText(), NavbrInfoWriter.buildNavbrInfo("\n"));
				} else if (selIdx == aboutIndex)
					TaskExecutor.runDefault(new Task() {
						public void onComplete() {
							String title = StringTable.aboutGarlenix;
							String auszug = StringTable.copyrightNotice + "\n" + VersionInfo.getVersionText();
							AppController.getPlatform().setCurrent(new AppInfoScreen(false, title, auszug));
						}
					});
				else if (selIdx == importIndex)
					AppActions.showAlert(StringTable.pcUsb, StringTable.pcUsbDesc);
				else if (selIdx == exportIndex)
					AppActions.showAlert(StringTable.offlineDownloadVector, StringTable.offlineDownloadDesc);
				else if (selIdx == readmeIndex)
					showReadme();
				else if (selIdx == helpIndex)
					showHelp();
			}
		} catch (final Exception ex) {
			// Any failing action is logged here instead of reaching the caller.
			AppLog.logError("Operation fehlgeschlagen!", ex);
		}
	}

	public void returnToMap() {
		AppController.getPlatform().setCurrent(AppController.getInstance().currentScreen);
	}

	public void showHelp() {
		// Always fails with a NullPointerException
		throw null;
	}
}
