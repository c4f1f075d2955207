/*
 * Shows a form listing named items reported by heart-rate services, and hands the chosen item back
 * to a selection listener. start creates the services once, builds the form with a Back command
 * and a searching ticker, and subscribes to the first service. Item reports arrive through
 * onState, which queues an ItemLoader on the UI thread. openMap and refresh also run there: they
 * release the previous service and, when asked, remove every listed entry before subscribing anew.
 * The busy flag, set by start and cleared by Back, decides whether a loader may reopen the
 * service.
 */
package app.maplist;

import app.core.AppLog;
import app.core.ObjectList;
import services.Services;
import app.service2.HeartRateListener;
import app.service2.HeartRateService;
import app.service2.Named;
import app.service2.DeviceSelectListener;
import app.ui.CommandItem;
import app.ui.Visualisation;
import app.ui3.AppActions;
import app.ui3.AppController;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;
import javax.microedition.lcdui.VisualisedForm;

import shared.onyx.lang.StringTable;

public class MapListScreen implements
		HeartRateListener, ItemStateListener, CommandListener {

	DeviceSelectListener owner;
	private ChoiceGroup listView;

	VisualisedForm form;

	HeartRateService[] maps;
	HeartRateService current;

	private Command backCommand;
	boolean busy;

	private Displayable worker;

	/**
	 * items for which an ItemCallback has been added
	 */
	ObjectList<Object> loadedItems = new ObjectList<Object>();
	
	
	/**
	 * Creates the service array only on the first call, so later starts reuse the same services,
	 * and logs each service's index and name.
	 */
	private void loadMaps() {
		if(maps == null){
			maps = Services.getInstance().createServices();
			String[] strs = new String[maps.length];
			for (int i = 0; i < maps.length; i++){
				AppLog.writeLog("[" + i + "] " +maps[i].getName());
				strs[i] = maps[i].getName();
			}
			
		}
	
	}

	/**
	 * Subscribes this screen to the given service on the UI thread; with refresh true the listed
	 * entries are cleared first.
	 */
	final void openMap(final HeartRateService map, final boolean refresh) {
		openMapAsync(map, refresh, this);
	}
	
	private void openMapAsync(final HeartRateService map, final boolean refresh, final HeartRateListener listener){
		AppController.runOnUi(new Runnable() {
			public void run() {
				try{
					// refresh runs before current is replaced, so the service released is the
					// previously current one.
					refresh(refresh);
					MapListScreen.this.current = map;
					MapListScreen.this.current.subscribe(listener, null, 0);	
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	private void refreshAsync(final boolean reopen){
		AppController.runOnUi(new Runnable() {
			public void run() {
				refresh(reopen);				
			}
		});
	}
	
	/**
	 * Releases access to the current service and, when reopen is set, forgets all loaded items and
	 * deletes every CommandItem from the form.
	 */
	private void refresh(boolean reopen){
		try{
			if(current != null) current.releaseAccess();
			if (reopen) {
				loadedItems.clear();
				for (int i = 0; i < form.size(); i++){
					if (form.get(i) instanceof CommandItem){
						form.delete(i);
						// Deletion shifts later items down one index, so the index is stepped back
						// to examine the item that moved into this slot; deleting at 2 of 5 makes
						// the old item 3 the new item 2.
						i--;
					}
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		
	}


	/**
	 * Heart-rate values are ignored on this screen.
	 */
	public void onHeartRate(long rate, int channel) {
	}


	public void itemStateChanged(Item newState) {
		if(newState == listView){
			int no = listView.getSelectedIndex();
			// Guards against a selected index past the end of the service array.
			if(no < maps.length){
				openMap(maps[no], true);
			}
		}
		
	}

	/**
	 * The form is changed by an ItemLoader queued on the UI thread, like the other form updates
	 * here.
	 */
	public void onState(Named item, boolean reopen) {
		AppController.runOnUi(new ItemLoader(this, item, reopen));
	}

	public void onConnectionState(int code, String text) {

		// Only code 4 is handled, by closing the form and showing the Bluetooth-disabled alert;
		// other codes are ignored.
		switch (code) {
		case 4:
			if(form != null) form.close();
			AppActions.showAlert(StringTable.attention, 
					StringTable.bluetoothDisabled
					);
			break;
		}

	}

	public void commandAction(Command command, Displayable item) {
		if (command == backCommand) {
			// Clearing busy first stops any ItemLoader still queued from reopening the service
			// after the screen is left.
			busy = false;
			refreshAsync(true);
			if(form != null) form.close();
		}
	}

	/**
	 * Must run before the other methods, since it creates the form, the Back command and the
	 * services they use.
	 */
	public void start(DeviceSelectListener state) {
		owner = state;
		worker = AppController.getPlatform().getCurrent();
		busy = true;

		loadMaps();

		form = new VisualisedForm(
				StringTable.searchingDevices, Visualisation.NONE
		);
		form.setItemStateListener(this);
		form.setCommandListener(this);

		backCommand = new Command(StringTable.back, 2, 0);

		form.addCommand(backCommand);
		form.setTicker(new Ticker(StringTable.searchingDevices));
		form.showEffect(null);

		// With no services nothing is subscribed, and the ticker stays until Back.
		if(maps.length > 0) {
			openMap(maps[0], true);
		}
		
	}

	public void launchMap(Named item) {
		// Passes the current service together with the chosen item to the owner, then closes the
		// form.
		owner.onDeviceSelected(current, item);
		if(form != null) form.close();
	}

}
