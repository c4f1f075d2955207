/*
 * Base form for offline map work: subclasses supply doWork, onProgressUpdated, onFinished and
 * hide, while this class wires the commands, builds the status and progress rows and runs the work
 * off the UI thread. A start or delete command hands the form itself to the background executor
 * and sets a ticker, and run then calls doWork and posts the cleanup back to the UI. The ticker
 * marks a running job, and the cancelled flag set by close decides whether onFinished is called.
 */
package app.maps2;

import app.core.AppLog;
import app.core.BackgroundStyle;
import app.core.ExecutorId;
import app.core.TaskExecutor;

import app.core2.StorageDirs;

import app.bootstrap.AppBootstrap;

import app.ui.EntryGroup;
import app.ui.ItemEntry;
import app.ui.ItemList;
import app.ui.ToggleListener;

import app.ui3.AppActions;
import app.ui3.AppController;

import app.storage.FileSystem;

import settings.AppSettings;

import shared.onyx.lang.StringTable;

/**
 * Basis-Dialog fuer Offline-Kartenoperationen (Download/Loeschen von Karten),
 * einschliesslich einer Fortschrittsanzeige und Statuszeilen.
 */
public abstract class BaseMapForm extends javax.microedition.lcdui.Form 
	implements javax.microedition.lcdui.CommandListener,
				javax.microedition.lcdui.ItemStateListener, Runnable
{
	protected static final javax.microedition.lcdui.Command startCommand = new javax.microedition.lcdui.Command(StringTable.loadMapsCommand, 4, 3);
	protected static final javax.microedition.lcdui.Command stopCommand = new javax.microedition.lcdui.Command(StringTable.deleteMapArea, 1, 3);
	protected static final javax.microedition.lcdui.Command closeCommand = new javax.microedition.lcdui.Command(StringTable.close, 2, 2);

	protected javax.microedition.lcdui.Gauge mapCanvas;

	protected javax.microedition.lcdui.StringItem statusItem;
	protected javax.microedition.lcdui.StringItem yellowItem;
	protected javax.microedition.lcdui.StringItem blueItem;

	private boolean	 cancelled;
	protected int	 doneCount;
	protected int	 totalCount;
	protected int	 errorCount;
	protected String statusText;  	
	protected boolean running;
	protected int	 progressValue;
	protected int	 progressPercent;
	protected boolean offlineMode = false;
	protected long	 freeMemoryMB;
	
	protected BaseMapForm(String title, boolean start)
	{
		super(title);

		setTicker(null);
		setCancelable(false);
		addCommand(start ? startCommand : stopCommand);
		addCommand(closeCommand);
		setCommandListener(this);
		setItemStateListener(this);
		offlineMode = !start;
		try 
		{
			String appName = StorageDirs.getInstance().getAppName();
			// freier speicher in byte, konvertieren
			freeMemoryMB = FileSystem.getAvailableSpace(appName);
			// Dividing by one million gives decimal megabytes; if the lookup throws, the field
			// keeps its default of zero.
			freeMemoryMB /= 1000000;
		}
		catch(Exception ex) 
		{
			AppLog.logErrorTrace("Don't get AvailableMemorySizeMB", ex);
		}
	}

	protected void buildMap(
		String name, 
		String title,
		int maxPercent,
		String yellowTitle,
		String blueTitle,
		MapMarker[] layers)
	{
		// The gauge is created with a maximum of 100, then given maxPercent below, and appended
		// last so the progress bar sits under every other row.
		mapCanvas = new javax.microedition.lcdui.Gauge(null, false,100, 0);

		statusItem = new javax.microedition.lcdui.StringItem(name, title);

		javax.microedition.lcdui.Image image = AppBootstrap.getHandler().loadImage(
			AppBootstrap.getHandler().getResources().boxSmall,
			BackgroundStyle.PRESET_DARK_GRADIENT,
			"map.svg");
		
		EntryGroup topRow = new EntryGroup(new ItemEntry[] 
		{
			new ItemEntry(new javax.microedition.lcdui.ImageItem(null, image, 0, null), 10),
			new ItemEntry(statusItem, 99)
		});

		this.mapCanvas.setMaxValue(maxPercent);

		// Add status
		append(topRow);

		// Add layer chooser
		if (layers != null)
		{
			ItemList zoomSelection = new ItemList(StringTable.maxZoomLevel);
			// Each layer adds its type text as one entry, and the form listens so a new choice
			// reaches itemStateChanged.
			for (MapMarker marker : layers)
				zoomSelection.addItem(marker.type);
			
			zoomSelection.setSelectedIndex(0, true);
			zoomSelection.setItemStateListener(this);
			append(zoomSelection);
		}

		if (yellowTitle != null)
		{
			this.yellowItem = new javax.microedition.lcdui.StringItem(null, yellowTitle);
			yellowItem.e(0xFFFF8000);
			append(yellowItem);
		}

		if (blueTitle != null)
		{
			this.blueItem = new javax.microedition.lcdui.StringItem(null, blueTitle);
			blueItem.e(0xFF0000FF);
			append(blueItem);
		}

		// Add progress indicator
		append(this.mapCanvas);
	}
	
	
	
	/**
	 * Prueft vor dem Start, ob der Download erlaubt ist.
	 * 
	 * @return true, wenn der Download erlaubt ist
	 */
	public boolean isStartAllowed()
	{
		return true;
	}
	
	public abstract void onFinished(boolean success);

	/**
	 * Formatiert eine Groessenangabe in MB zu einem lesbaren Text mit GB,
	 * falls der Wert gross genug ist.
	 * 
	 * @param sMB
	 *            Wert in Megabyte
	 * @return formatierter Groessentext
	 */
	public String formatSize(int sMB)
	{
		// The test is strictly above 1000, so 1000 stays in MB; the one decimal is the hundreds
		// digit, e.g. 2345 gives 2 and 345/100 = 3, so "2,3 GB", truncated rather than rounded.
		if (sMB > 1000)
		{
			int gb = sMB / 1000;
			int first = (sMB % 1000);
			first /= 100;
			return gb + "," + first + " GB";
		}

		return sMB + " MB";
	}

	@Override
	public void itemStateChanged(javax.microedition.lcdui.Item item)
	{
		if (item instanceof ItemList)
		{
			// The selected list index becomes progressValue; onProgressUpdated runs before
			// statusText and progressPercent are read, so whatever it sets is what reaches the
			// status item and the gauge.
			this.progressValue = ((ItemList)item).getSelectedIndex();
			this.onProgressUpdated();
			
			this.statusItem.setText(this.statusText);
			this.mapCanvas.setMaxValue(this.progressPercent);
		}
	}

	protected boolean isCancelled()
	{
		return this.cancelled;
	}

	@Override
	public void cancel()
	{
		// Setting the flag before hide lets the UI callback in run skip onFinished when the work
		// later ends.
		this.cancelled = true;
		hide();
	}

	public boolean fillStatus(String[] pStatus0)
	{
		// Tiles not yet done count as rest; for example total 10 and done 7 give rest 3, which
		// appends the failed-tiles phrase and makes the method return true. The caller must pass
		// an array with at least one slot to receive the text.
		int rest = totalCount - doneCount;
		String status = doneCount + " " + StringTable.tilesLoaded + errorCount + " " + StringTable.tilesAlreadySaved;

		if (rest > 0) {
			status = status + rest + " " + StringTable.tilesLoadFailed;
		}

		pStatus0[0] = status;

		return rest > 0;
	}

	public abstract void doWork();

	protected void reportError(Exception ex)
	{
		// A null exception, which run passes after a clean finish, shows nothing.
		if (ex != null)
			AppActions.showWarning(StringTable.downloadSummary, ex.getMessage()); 
	}

	public abstract void onProgressUpdated();
	
	@Override
	public abstract void hide();

	@Override
	public void commandAction(javax.microedition.lcdui.Command item, javax.microedition.lcdui.Displayable source)
	{
		// Every command clears the flag first, so a start or delete issued after an earlier close
		// runs as not cancelled.
		this.cancelled = false;

		// Start and stop only act while getTicker() returns null; otherwise they fall through to hide().
		if (item == startCommand && getTicker() == null) 
		{
			startDownload();
		}
		else if (item == stopCommand && getTicker() == null) 
		{
			if (item instanceof ToggleListener)
				item.onEnabledChanged(true);

			// The form itself is the background task; the ticker set next makes later start and
			// delete presses fall through to hide.
			TaskExecutor.runOn(this, ExecutorId.BACKGROUND);
			setTicker(new javax.microedition.lcdui.Ticker(StringTable.delete + "..."));
		}
		else if (item == closeCommand)
		{
			cancel();
		}
		else
		{
			hide();
		}
	}
	
	/**
	 * Startet den Download: prueft Freigabe, aktiviert UI-Feedback und
	 * startet den Background-Task.
	 */
	protected void startDownload()
	{
		if (isStartAllowed())
		{
			startCommand.onEnabledChanged(true);
			TaskExecutor.runOn(this, ExecutorId.BACKGROUND);
			setTicker(new javax.microedition.lcdui.Ticker(StringTable.loadMapsCommand + "..."));
			
			if (AppSettings.showBusyIndicator.isEnabled())
				AppController.setLoadingVisible(true);
		}
	}

	@Override
	public void run()
	{
		running = true;
		final BaseMapForm form = this;

		Exception caught = null;
		try
		{
			doWork();
		}
		catch (Exception ex)
		{
			caught = ex;
		}
		finally
		{
			running = false;
			// The exception is copied to a final local so the anonymous UI task can read it.
			final Exception error = caught;
			AppController.runOnUi(
			new Runnable() 
			{
				@Override
				public void run()
				{
					form.setTicker(null);
					if (AppSettings.showBusyIndicator.isEnabled())
						AppController.setLoadingVisible(false);

					// After a close the form is not hidden again and onFinished is skipped, but a
					// caught error is still reported below.
					if (!cancelled)
					{
						hide();
						onFinished(!cancelled && error == null);
					}
					reportError(error);
				}
			});
		}
	}
}
