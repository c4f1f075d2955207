/*
 * Abstract factory for the platform services the program uses, plus a list of components disposed
 * together and storage of heart-rate choices in the application settings. Subclasses supply each
 * service; createGeocoder alone has a default. Components registered with addComponent are
 * disposed in insertion order by dispose, which then empties the list. Heart-rate state and the
 * selected service are kept as settings strings under keys starting with HeartRateServiceState_.
 */
package app.service2;

import app.bootstrap.AppBootstrap;
import app.core.AppLog;
import app.io.Seekable;

import java.util.Vector;

public abstract class ServiceHub implements Disposable {
	
	/**
	 * Holds Disposable objects, since addComponent accepts only those and dispose casts each one
	 * back.
	 */
	protected Vector components = new Vector();
	
	public void addComponent (Disposable component) {
		components.addElement(component);
	}
	
	public abstract HeartRateService createHeartRateService ();
	
	public abstract AudioInput createAudioInput ();
	
	public abstract ImageLoader createImageLoader ();
	
	public Geocoder createGeocoder () {
		return new GeocodeService();
	}
	
	public abstract HeartRateService[] createServices ();
	
	public abstract MessageSender createMessageSender ();
	
	public abstract Navigator createNavigator ();
	
	public abstract Connection createConnection ();
	
	public abstract RouteProvider createRouteProvider ();
	
	public abstract Seekable createSettings ();
	
	public abstract FileSharer createFileSharer ();
	
	public abstract SoundDevice createSoundDevice ();

	public abstract Account createAccount ();

	public abstract ToggleService createToggleService ();
	
	public abstract ArchiveExtractor createArchiveExtractor();
	
	public void dispose () {
		Disposable d;
		int len = components.size();
		for (int i = 0; i < len; i++) {
			d = null;
			// Each component gets its own try, so a failure is logged with its index and the rest
			// still run; d is reset so the log shows null when the cast itself failed.
			try {
				d = (Disposable) components.elementAt(i);
				d.dispose();
			} catch (Exception exc) {
				AppLog.logErrorLine("Disposing component[" + i + "] current: \"" + d + "\" failed! " + exc);
			}
		}
		// Emptied even after failures, so a second dispose finds nothing.
		components.removeAllElements();
	}

	public Named loadServiceState (HeartRateService service) {
		Named stored;
		if (service == null) {
			return null;
		}
		// The key joins a fixed prefix, a space and the service's class name, so a.B gives
		// "HeartRateServiceState_ a.B"; saveServiceState builds the same key.
		String key = "HeartRateServiceState_ " + service.getClass().getName();
		String str = AppBootstrap.getHandler().getSettings().getProperty2(key);
		// A missing or empty setting gives null without calling decodeState.
		if (str != null && str.length() > 0) {
			stored = service.decodeState(str);
		} else {
			stored = null;
		}
		return stored;
	}
	
	public HeartRateService getSelectedService() {
		String uuid =AppBootstrap.getHandler().getSettings().getProperty2("HeartRateServiceState_selectedService");
		if (uuid != null) {
			// createServices builds the services anew, and the first whose getName equals the
			// stored value is returned.
			HeartRateService[] sevices = createServices();
			for (HeartRateService heartRateService : sevices) {
				if (uuid.equals(heartRateService.getName())) {
					return heartRateService;
				}
			}
		}
		return null;
	}

	public void saveServiceState (HeartRateService service, Named state) {
		if (service != null) {
			String key = "HeartRateServiceState_ " + service.getClass().getName();
			String str = service.encodeState(state);
			AppBootstrap.getHandler().getSettings().setProperty(key, str);
		}
	}
	
	public void saveSelectedService(HeartRateService service) {
		// null stores an empty string rather than removing the setting.
		AppBootstrap.getHandler().getSettings().setProperty("HeartRateServiceState_selectedService", service != null ? service.getName() : "");
	}
}
