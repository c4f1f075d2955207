/*
 * Gathers GPS and network fixes, GNSS satellite status and phone sensors, and hands the results to
 * one LocationListener2 through deliverLocation. startWith links the listener back to this driver
 * and calls restartService, which on the LOCATION executor either starts the service, location
 * requests, GNSS callback and linear-acceleration sensor, or removes them all. Sensor events
 * update the shared ProviderOptions heading, the pressure altitude and the static shaking flag.
 * GNSS callbacks pass through dispatchStatus, which sets listener.state (1 fix, 2 no fix, 3
 * stopped). Most methods dereference listener, so startWith with a listener must come first.
 */
package location;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;

import app.bootstrap.AppBootstrap;
import app.core.ExecutorId;
import app.core.TaskExecutor;
import app.geo2.AngleUtils;
import app.geo2.Coordinate;
import app.state.ToggleState;
import trail.AltitudeSmoother;

import javax.microedition.location.LocationService;
import javax.microedition.midlet.MIDlet;

public class LocationDriver extends GnssStatus.Callback implements SensorEventListener, ToggleState {

	private AltitudeSmoother altitudeCorrector;
	/**
	 * Counters for the current 1.5 s shake window, reset by handleShakeSensor at each window end.
	 */
	private int shakeCount;
	private long lastShakeTime;
	private int sampleCount;
    /**
     * Static, so the latest shake verdict is shared across all drivers.
     */
    public static boolean shaking ;
	/**
	 * True only while the pressure sensor is registered. onSensorChanged ignores pressure readings
	 * otherwise.
	 */
	boolean pressureRegistered;
	Intent serviceIntent;
	Thread pendingThread;
	/**
	 * Minimum time between location updates, set by startWith as updateInterval * 500.
	 */
	long intervalMs = 500L;
	LocationListener2 listener;
	SensorManager sensorManager;
	ProviderCriteria criteria;
	String provider;
	/**
	 * Set by LocationListener2.updateFromExtras: true when fixes carry no satellite count, so
	 * dispatchStatus counts used satellites from GnssStatus instead.
	 */
	boolean useGnssStatus;
	GnssStatus gnssStatus;
	/**
	 * Counts satellite-status callbacks so dispatchStatus processes only every third one.
	 */
	int statusCounter;
	/**
	 * True while network-provider updates are registered. LocationListener2 clears it once enough
	 * satellites are used.
	 */
	boolean networkActive;
	private Sensor accelerometer;
	private Sensor rotationSensor;
	/**
	 * Low-pass filtered gravity and magnetic vectors. Both are needed before getRotationMatrix can
	 * succeed.
	 */
	private final float[] accelValues = new float[3];
	private final float[] magValues = new float[3];
	private final float[] rotationMatrix = new float[9];
	private final float[] inclinationMatrix = new float[9];
	/**
	 * Latest used-satellite count, from GnssStatus or from fix extras.
	 */
	int usedSatellites;
	/**
	 * Newest raw location seen, written by the getters here and by
	 * LocationListener2.onLocationChanged.
	 */
	Location lastLocation;
	/**
	 * Shared singleton whose heading, pitch and roll the sensor handlers update.
	 */
	ProviderOptions headingState;
	/**
	 * Pressure-based altitude in whole metres, or null when no pressure reading is active.
	 */
	Integer altitude;
	int heading;

	public static boolean isSupported() {
		return true;
	}

	public static LocationDriver create(ProviderCriteria criteria) {
		return new LocationDriver(criteria);
	}

	public LocationDriver(ProviderCriteria providerCriteria) {
		if (serviceIntent == null) {
			serviceIntent = new Intent(MIDlet.getContext(), LocationService.class);
		}

		// A null criteria falls back to a default ProviderCriteria.
		this.criteria = (providerCriteria == null) ? new ProviderCriteria() : providerCriteria;

		if(provider == null) {
			provider = LocationManager.GPS_PROVIDER;
		}
		headingState = ProviderOptions.getInstance();
	}

	// restart == true stops the updates, otherwise (re)starts them
	private void restartService(final LocationDriver locationProvider, final boolean restart) {
		// Runs on the LOCATION executor, so registration and teardown happen off the caller's
		// thread and in submission order.
		TaskExecutor.runOn(new Runnable() {
			@Override
			public void run() {
				if (restart) {
					if (serviceIntent != null) {
						LocationService.removeLocationUpdates(listener);
						LocationService.unregisterGnssCallback(locationProvider);
						LocationService.stopServiceIntent(serviceIntent);
						if (sensorManager != null)
							sensorManager.unregisterListener(locationProvider, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION));
					}
					// Also unregisters the heading and pressure sensors before the listener is
					// dropped, since both methods still read listener.provider.
					setActive(false);
					setVisible(false);
					listener = null;
				} else if (listener != null && serviceIntent != null) {
					LocationService.startForegroundService2(serviceIntent);
					// If the service does not report started, nothing is registered.
					if (!LocationService.waitForStart()) {
						return;
					}
					// Clears earlier registrations of both listeners before requesting again.
					LocationService.removeLocationUpdates(listener);
					LocationService.removeLocationUpdates(listener.serviceListener);
					LocationService.requestLocationUpdates(provider, intervalMs, 0.0F, listener);
					// Network updates go to serviceListener and are only requested when cost is
					// allowed and the network provider is enabled.
					if (criteria.getCostAllowed() && LocationService.isProviderEnabled("network")) {
						LocationService.requestLocationUpdates("network", intervalMs, 0.0F, listener.serviceListener);
						networkActive = true;
					}

					LocationService.registerGnssCallback(locationProvider);
					// the shake sensor (handleShakeSensor) runs while the location updates do
					sensorManager = (SensorManager) MIDlet.getContext().getSystemService(Context.SENSOR_SERVICE);
					sensorManager.registerListener(locationProvider, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_NORMAL);
				}
			}
		}, ExecutorId.LOCATION);
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public boolean isBusy() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean setActive(boolean active) {
		try {
			if (active) {
				// Heading sensors are registered only while ProviderOptions.zeroLocation is set.
				// Otherwise the current flag is returned unchanged.
				if (ProviderOptions.zeroLocation) {
					// Already registered: returns true without registering a second time.
					if (ProviderOptions.sensorActive && sensorManager != null) {
						return true;
					}
					if (sensorManager == null) {
						sensorManager = (SensorManager) MIDlet.getContext().getSystemService(Context.SENSOR_SERVICE);
					}
					if (sensorManager != null && listener.provider != null) {
						rotationSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
						// First choice is the rotation vector. If it fails, gravity or else the
						// raw accelerometer is paired with the magnetic field, and the flag
						// reflects the last registration.
						ProviderOptions.sensorActive = sensorManager.registerListener(listener.provider, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
						if (!ProviderOptions.sensorActive) {
							accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
							ProviderOptions.sensorActive = sensorManager.registerListener(listener.provider, accelerometer, SensorManager.SENSOR_DELAY_GAME);
							if (!ProviderOptions.sensorActive) {
								accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
								ProviderOptions.sensorActive = sensorManager.registerListener(listener.provider, accelerometer, SensorManager.SENSOR_DELAY_GAME);
							}
							// rotationSensor is reused for the magnetic field, so the branch below
							// unregisters whichever sensor was registered.
							if (ProviderOptions.sensorActive) {
								rotationSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
								ProviderOptions.sensorActive = this.sensorManager.registerListener(listener.provider, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
							}
						}
					}
				}
			} else {
				if (sensorManager != null && listener.provider != null) {
					if (rotationSensor != null) {
						sensorManager.unregisterListener(listener.provider, rotationSensor);
					}
					if (accelerometer != null) {
						sensorManager.unregisterListener(listener.provider, accelerometer);
					}
				}
				ProviderOptions.sensorActive = false;
			}
		} catch (Exception ignored) {

		}
		// Any exception leaves the flag as it was, and that value is returned.
		return ProviderOptions.sensorActive;
	}

	@Override
	public boolean isVisible() {
		// Asks the service wrapper first, then LocationManager directly if the wrapper says
		// disabled.
		boolean enabled = LocationService.isProviderEnabled(this.provider);
		if (!enabled) {
			LocationManager locationManager = (LocationManager) MIDlet.getContext().getSystemService(Context.LOCATION_SERVICE);
			if (locationManager != null) {
				enabled = locationManager.isProviderEnabled(this.provider);
			}
		}
		return enabled;
	}

	@Override
	public boolean setVisible(boolean visible) {
		try {
			// Reset first so a failed or skipped registration reports false.
			pressureRegistered = false;
			if (visible) {
				if (sensorManager == null) {
					sensorManager = (SensorManager) MIDlet.getContext().getSystemService(Context.SENSOR_SERVICE);
				}
				if (sensorManager != null && listener.provider != null) {
					pressureRegistered = sensorManager.registerListener(listener.provider, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_NORMAL);
				}
			} else {
				if (sensorManager != null && listener.provider != null) {
					sensorManager.unregisterListener(listener.provider, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE));
				}
				// Cleared so fixes stop carrying a stale pressure altitude.
				altitude = null;
			}
		} catch (Exception ignored) {

		}
		return pressureRegistered;
	}

	/**
	 * Runs the fix through the AltitudeSmoother and writes back the altitude read from the
	 * coordinate after update. With smoothing off, the fix is returned unchanged.
	 */
	LocationData applyAltitudeCorrection(LocationData location) {
		if (altitudeCorrector != null) {
			Coordinate coordinate = new Coordinate(location.getLatitude(), location.getLongitude(), (float) location.getAltitude());
			altitudeCorrector.update(coordinate);
			location.setAltitude(coordinate.getAltitude());
		}
		return location;
	}

	public void setAltitudeCorrection(boolean use) {
		if (use) {
			altitudeCorrector = new AltitudeSmoother();
		} else {
			altitudeCorrector = null;
		}
	}

	/**
	 * Keeps whichever of the last known GPS fix and lastLocation is newer, and marks it as a GPS
	 * fix only when the fix state is 1. A non-fix state with network updates active falls back to
	 * getNetworkLocation.
	 */
	public LocationData getGpsLocation() {
		Location loc = LocationService.getLastKnownLocation("gps");
		if (loc != null) {
			if (lastLocation == null || loc.getTime() > lastLocation.getTime()) {
				lastLocation = loc;
			}
			LocationData locationData = new LocationData(lastLocation, getFixState() == 1);
			if (altitude != null) {
				locationData.setPressureAltitude(altitude);
			}
			if (!locationData.isGpsFix() && networkActive) {
				locationData = getNetworkLocation();
			}
			// fixes older than 20 seconds are dropped
			return locationData != null && 20000L < System.currentTimeMillis() - locationData.getTime() ? null : locationData;
		}
		return null;
	}

	/**
	 * Needs cost allowed, an enabled network provider and a last known network fix. Because
	 * lastLocation is the newer of the two, the result can be an earlier GPS location. It is
	 * always flagged as a fix with fix type 131072.
	 */
	public LocationData getNetworkLocation() {
		Location loc;
		if (criteria.getCostAllowed() && LocationService.isProviderEnabled("network") && (loc = LocationService.getLastKnownLocation("network")) != null) {
			if (lastLocation == null || loc.getTime() > lastLocation.getTime()) {
				lastLocation = loc;
			}
			LocationData locationData = new LocationData(lastLocation, true);
			if (altitude != null) {
				locationData.setPressureAltitude(altitude);
			}
			locationData.setFixType(131072);
			return locationData;
		}
		return null;
	}

	public int getFixState() {
		// With no listener the state reads 3, the same value onStopped sets.
		return this.listener != null ? this.listener.state : 3;
	}

	public boolean hasAltitudeCorrection() {
		return altitudeCorrector != null;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

    public static double acceleration = 0.0f;

	// counts strong samples over 1.5 s windows; more than 40% of them means shaking
	public void handleShakeSensor(SensorEvent event) {
		sampleCount++;
        double x = event.values[0];
        double y = event.values[1];
        double z = event.values[2];
        acceleration = Math.abs(Math.sqrt(x * x + y * y + z * z));
        // Threshold on the magnitude of linear acceleration in m/s². Example: 13 strong samples
        // out of 30 give about 0.43, which exceeds 0.4, so shaking becomes true.
        if (acceleration > 1.10) {
            shakeCount++;
        }

		// Samples keep accumulating until 1.5 s have passed since the last verdict. Then the ratio
		// is taken and the handler notified.
		if (System.currentTimeMillis() - lastShakeTime < 1500L) {
			return;
		}
		shaking = (shakeCount * 1.0 / sampleCount) > 0.4;
		lastShakeTime = System.currentTimeMillis();
		sampleCount = 0;
		shakeCount = 0;

        AppBootstrap.getHandler().notifyShakeState();
	}

	@Override
	public void onFirstFix(int ttff) {
		dispatchStatus(3);
	}

	@Override
	public void onSatelliteStatusChanged(GnssStatus status) {
		gnssStatus = status;
		dispatchStatus(4);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.values != null) {
			int sensorType = event.sensor.getType();
			switch (sensorType) {
				case Sensor.TYPE_ACCELEROMETER:
				case Sensor.TYPE_GRAVITY: {
					synchronized (this) {
						// low-pass filter
						accelValues[0] = accelValues[0] * 0.97F + event.values[0] * 0.029999971F;
						accelValues[1] = accelValues[1] * 0.97F + event.values[1] * 0.029999971F;
						accelValues[2] = accelValues[2] * 0.97F + event.values[2] * 0.029999971F;

						// Returns false until both filtered vectors are usable, so no heading is
						// produced early.
						if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelValues, magValues)) {
							float[] values = new float[3];
							SensorManager.getOrientation(rotationMatrix, values);
							// Azimuth in degrees is shifted into 0–359, then the display rotation
							// is added. Example: -90° with rotation 90 gives 270, then 0.
							int compass = ((int) ((float) Math.toDegrees((double) values[0]) + 360.0F) % 360 + MIDlet.getRotation()) % 360;
							LocationListener2 current = listener;
							// Listeners are notified only when the heading actually changed. With
							// a GPS fix (state 1), only while the last speed is below 1 m/s, so
							// moving fixes keep the course.
							if (current != null && AngleUtils.angularDistance((int) headingState.heading, compass) > 0) {
								headingState.heading = (float) compass;
								headingState.pitch = event.values[1];
								headingState.roll = event.values[2];
								if (current.state == 1) {
									if (lastLocation == null || lastLocation.getSpeed() < 1.0f) {
										current.deliverLocation(null, null);
									}
								} else {
									current.deliverLocation(null, null);
								}
							}
							heading = compass;
							break;
						}
					}
					break;
				}
				case Sensor.TYPE_MAGNETIC_FIELD: {
					synchronized (this) {
						// low-pass filter
						magValues[0] = magValues[0] * 0.97F + event.values[0] * 0.029999971F;
						magValues[1] = magValues[1] * 0.97F + event.values[1] * 0.029999971F;
						magValues[2] = magValues[2] * 0.97F + event.values[2] * 0.029999971F;

						if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelValues, magValues)) {
							float[] values = new float[3];
							SensorManager.getOrientation(rotationMatrix, values);
							int compass = ((int) ((float) Math.toDegrees((double) values[0]) + 360.0F) % 360 + MIDlet.getRotation()) % 360;
							LocationListener2 current = listener;
							if (current != null && AngleUtils.angularDistance((int) headingState.heading, compass) > 0) {
								headingState.heading = (float) compass;
								headingState.pitch = event.values[1];
								headingState.roll = event.values[2];
								if (current.state == 1) {
									if (lastLocation == null || lastLocation.getSpeed() < 1.0f) {
										current.deliverLocation(null, null);
									}
								} else {
									current.deliverLocation(null, null);
								}
							}
							heading = compass;
							break;
						}
					}
					break;
				}
				// 10 is Sensor.TYPE_LINEAR_ACCELERATION, the sensor restartService registers for
				// shake detection.
				case 10: {
					handleShakeSensor(event);
					break;
				}
				case Sensor.TYPE_ROTATION_VECTOR: {
					// The rotation vector gives the orientation directly, with no filtering and no
					// second sensor.
					SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
					int compass = ((int) (Math.toDegrees(SensorManager.getOrientation(rotationMatrix, magValues)[0]) + 360) % 360 + MIDlet.getRotation()) % 360;
					LocationListener2 current = listener;
					if (current != null && AngleUtils.angularDistance((int) headingState.heading, compass) > 0) {
						headingState.heading = (float) compass;
						headingState.pitch = event.values[1];
						headingState.roll = event.values[2];
						if (current.state == 1) {
							if (lastLocation == null || lastLocation.getSpeed() < 1.0f) {
								current.deliverLocation(null, null);
							}
						} else {
							current.deliverLocation(null, null);
						}
					}
					heading = compass;
					break;
				}
				case Sensor.TYPE_PRESSURE: {
					altitude = null;
					if (pressureRegistered) {
						// Converts pressure in hPa using the standard atmosphere. Example: 1013.25
						// hPa gives 0 m.
						altitude = (int) SensorManager.getAltitude(
								SensorManager.PRESSURE_STANDARD_ATMOSPHERE, event.values[0]);
					}
					break;
				}
			}
		}
	}

	@Override
	public void onStarted() {
		dispatchStatus(1);
	}

	@Override
	public void onStopped() {
		dispatchStatus(2);
	}

	// 1 = started, 2 = stopped, 3 = first fix, 4 = satellite status
	public void dispatchStatus(int status) {
		if (listener == null) {
			return;
		}

		switch (status) {
			case 1: {
				// Service start means no fix yet (2), stop means 3, and first fix means 1 with the
				// current GPS location delivered.
				listener.state = 2;
				listener.deliverLocation(this, null);
				break;
			}
			case 2: {
				listener.state = 3;
				listener.deliverLocation(this, null);
				break;
			}
			case 3: {
				listener.state = 1;
				listener.deliverLocation(this, getGpsLocation());
				break;
			}
			case 4: {
				// Example: callbacks 0, 3, 6… are processed and the rest only advance the counter.
				if (statusCounter % 3 == 0) {
					if (useGnssStatus) {
						if (gnssStatus != null) {
							int sats = gnssStatus.getSatelliteCount();
							int satellite = 0;
							for (int i = 0; i < sats; ++i) {
								if (gnssStatus.usedInFix(i)) {
									++satellite;
								}
							}
							usedSatellites = satellite;
							// Any satellite used in a fix promotes the listener to state 1. Zero
							// leaves the state as it was.
							if (satellite > 0) {
								listener.state = 1;
							}
						}
					} else if (usedSatellites <= 0) {
						// With no GNSS status in use and no satellites known, the network fix is
						// pushed instead.
						LocationData location = getNetworkLocation();
						if (location != null) {
							listener.deliverLocation(this, location);
						}
					}
				}
				++statusCounter;
				break;
			}
		}
	}

	public void startLocationUpdates() {
		// Does nothing while pendingThread is set.
		if (pendingThread != null) {
			return;
		}
		final LocationDriver self = this;
		TaskExecutor.runOn(new Runnable() {
			@Override
			public void run() {
				if (serviceIntent != null) {
					LocationService.removeLocationUpdates(listener);
					// Unlike restartService, this request uses a 2 m minimum distance and does not
					// restart the service or the network listener.
					LocationService.requestLocationUpdates(provider, intervalMs, 2.0F, listener);
					LocationService.registerGnssCallback(self);
				}
			}
		}, ExecutorId.LOCATION);
	}

	public void startWith(LocationListener2 localListener, int updateInterval, int state, int unused) {
		// A null listener stops updates only if one was installed. A null listener with none
		// installed leads to no action.
		boolean shutdown = localListener == null && listener != null;
		if (localListener != null) {
			listener = localListener;
			localListener.provider = this;
		}
		// Example: updateInterval 4 gives 2000 ms. The state and unused arguments are ignored.
		intervalMs = updateInterval * 500;
		restartService(this, shutdown);
	}
}
