package app.service2;

import javax.microedition.lcdui.ScreenFilter;

public interface DeviceManager {

	void init();
	
	Session openSession(String deviceId);
	
	boolean isScanning();
	
	Session getSession(String deviceId);
	
	boolean isBluetoothOn();

	String getDeviceName();

	boolean isEnabled();

	void playAlert(ScreenFilter screenFilter);
	
}
