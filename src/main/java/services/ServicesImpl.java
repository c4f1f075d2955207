package services;

import account2.AccountManager;

import app.core2.AppRoot;
import app.io.Seekable;
import app.io.SeekableStream;
import app.media.AntHeartRateDevice;
import app.media.AudioCapture;
import app.media.ImagePicker;
import app.media.MailSender;
import app.media.PlatformServices;
import app.media.ServiceClient;
import app.media.SoundHardware;
import app.media.WhistleDetector;
import app.media.ZipExtractor;
import app.service2.Account;
import app.service2.Connection;
import app.service2.SoundDevice;
import app.service2.RouteProvider;
import app.service2.HeartRateService;
import app.service2.ImageLoader;
import app.service2.FileSharer;
import app.service2.ArchiveExtractor;
import app.service2.MessageSender;
import app.service2.Navigator;
import app.service2.AudioInput;
import app.service2.ServiceHub;
import app.service2.ToggleService;
import app.track4.OnlineRouteProvider;

import javax.microedition.midlet.MIDlet;

/**
 * The Android implementations of the shared services, installed by AppBootstrap at start-up.
 */
public class ServicesImpl extends ServiceHub {

	/**
	 * The companion service client, kept while it stays bound so its connection is not lost.
	 */
	private ServiceClient connection;

	private WhistleDetector whistleDetector;

	@Override
	public HeartRateService createHeartRateService() {
		return new AntHeartRateDevice();
	}

	@Override
	public AudioInput createAudioInput() {
		return new AudioCapture();
	}

	@Override
	public ImageLoader createImageLoader() {
		return new ImagePicker();
	}

	/**
	 * @return the heart rate services the device offers: the ANT+ one
	 */
	@Override
	public HeartRateService[] createServices() {
		return new HeartRateService[] { createHeartRateService() };
	}

	@Override
	public MessageSender createMessageSender() {
		return new MailSender(MIDlet.getContext());
	}

	/**
	 * @return the navigation app's handler; null when none is installed or no activity runs
	 */
	@Override
	public Navigator createNavigator() {
		PlatformServices platform = PlatformServices.getInstance();
		return platform != null ? platform.getNavigation() : null;
	}

	/**
	 * @return the client of the companion service, bound to the NMS folder; a new one is bound
	 *         when the previous one was closed
	 */
	@Override
	public synchronized Connection createConnection() {
		if (connection == null || !connection.isConnected()) {
			connection = ServiceClient.create(fendelor.apps.common.AppContext.getApplication().getDirectory("nms"));
		}
		return connection;
	}

	/**
	 * @return the stored settings (the file of the "properties" record store) opened for reading;
	 *         null while none were saved
	 */
	@Override
	public Seekable createSettings() {
		try {
			return new SeekableStream(new java.io.File(new java.io.File(MIDlet.getContext().getNoBackupFilesDir(), "rms"), "properties.rs").getPath());
		} catch (java.io.IOException e) {
			return null;
		}
	}

	@Override
	public RouteProvider createRouteProvider() {
		return new OnlineRouteProvider();
	}

	/**
	 * @return the sharing service; null when no app accepts shared files or no activity runs
	 */
	@Override
	public FileSharer createFileSharer() {
		PlatformServices platform = PlatformServices.getInstance();
		return platform != null ? platform.getSharingService() : null;
	}

	@Override
	public SoundDevice createSoundDevice() {
		return new SoundHardware(MIDlet.getContext());
	}

	@Override
	public Account createAccount() {
		return new AccountManager(AppRoot.getInstance());
	}

	/**
	 * @return the whistle detector, made on the first call: it registers for the app's events and
	 *         adds its menu command, so callers share the one instance
	 */
	@Override
	public synchronized ToggleService createToggleService() {
		if (whistleDetector == null) {
			whistleDetector = new WhistleDetector(fendelor.apps.common.AppContext.getApplication());
		}
		return whistleDetector;
	}

	@Override
	public ArchiveExtractor createArchiveExtractor() {
		return new ZipExtractor();
	}
}
