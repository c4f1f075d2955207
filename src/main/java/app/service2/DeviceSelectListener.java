/*
 * Single callback handed a HeartRateService and a Named state.
 */
package app.service2;

public interface DeviceSelectListener {

	public void onDeviceSelected (HeartRateService service, Named state);
	
}
