/*
 * Runs a foreground Android service that gives the rest of the app static access to the system
 * LocationManager. The activity starts it through startForegroundService2. onCreate stores the
 * LocationManager, publishes the static instance and creates the notification channel.
 * onStartCommand then sets running and posts the ongoing notification. Until both instance and
 * running are set, the location accessors return null or false and the registration methods do
 * nothing. waitForStart lets a non-UI thread block briefly for that moment. Listener and GNSS
 * registrations are queued through DisplayManager.callSerially instead of being made on the
 * caller's thread, and onDestroy clears running.
 */
package javax.microedition.location;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.core.AppLog;

import fendelor.apps.navBrowser.R;

import javax.microedition.lcdui.DisplayManager;
import javax.microedition.midlet.MIDlet;

public class LocationService extends Service {
    /**
     * Volatile because waitForStart polls it from another thread. It is set in onStartCommand and
     * cleared in onDestroy.
     */
    private static volatile boolean running;
    /**
     * Set in onCreate. The queued Runnables read this field when they run, not when they are
     * queued.
     */
    private static LocationService instance;
    private final IBinder binder = new LocalBinder();
    private NotificationManager notificationManager;
    private LocationManager locationManager;

    /**
     * Returns true in every case, including when the service is not running and nothing was
     * queued. A null callback is dropped inside the Runnable.
     */
    public static boolean registerGnssCallback(GnssStatus.Callback callback) {
        if (instance != null && running) {
            DisplayManager.instance.callSerially(new Runnable() {
                @Override
                @SuppressLint("MissingPermission")
                public void run() {
                    if (callback != null)
                        instance.locationManager.registerGnssStatusCallback(callback);
                }
            });
        }
        return true;
    }

    @SuppressLint("MissingPermission")
    public static Location getLastKnownLocation(String provider) {
        // Copied to a local so the checks and the call use the same reference. The result is null
        // when the service is not running or the provider has no cached fix.
        LocationService service = instance;
        if (service != null && running)
            return service.locationManager.getLastKnownLocation(provider);
        return null;
    }

    /**
     * Reports false while the service is not running, even if the provider itself is enabled.
     */
    public static boolean isProviderEnabled(String provider) {
        LocationService service = instance;
        if (service != null && running)
            return service.locationManager.isProviderEnabled(provider);
        return false;
    }

    public static void unregisterGnssCallback(GnssStatus.Callback callback) {
        if (instance != null && running) {
            DisplayManager.instance.callSerially(new Runnable() {
                @Override
                public void run() {
                    if (callback != null)
                        instance.locationManager.unregisterGnssStatusCallback(callback);
                }
            });
        }
    }

    /**
     * Unlike the other registration methods, this one also null-checks DisplayManager.instance, so
     * it does nothing after MIDlet.cleanup has cleared it.
     */
    public static void removeLocationUpdates(LocationListener listener) {
        if (instance != null && running && listener != null) {
            DisplayManager displayManager = DisplayManager.instance;
            if (displayManager != null) {
                displayManager.callSerially(new Runnable() {
                    @Override
                    public void run() {
                        instance.locationManager.removeUpdates(listener);
                    }
                });
            }
        }
    }

    /**
     * The arguments are captured by the Runnable and passed unchanged; per LocationManager,
     * minTime is in milliseconds and minDistance in metres.
     */
    public static void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
        if (instance != null && running) {
            DisplayManager.instance.callSerially(new Runnable() {
                @Override
                @SuppressLint("MissingPermission")
                public void run() {
                    if (listener != null)
                        instance.locationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification() {
        final int version = Build.VERSION.SDK_INT;
        // A string resource id is reused as the notification id, so startForeground and notify
        // refer to the same notification.
        final int notificationId = R.string.notificationText;
        final CharSequence text = getText(notificationId);
        try {
            // Without a live MIDlet context, nothing is posted and startForeground is never
            // called.
            if (MIDlet.getContext() != null) {
                Class<?> mainClass = MIDlet.getContext().getClass();
                // Tapping the notification reopens the current activity's class. FLAG_IMMUTABLE is
                // required for PendingIntents on Android 12 and later.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, mainClass), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                // prepare the notification
                Notification notification = new NotificationCompat.Builder(this, "garlenix_channel").setSmallIcon(R.drawable.appIcon)
                        .setContentTitle(getText(R.string.notificationTitle)).setContentText(text).setPriority(0).setContentIntent(contentIntent)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .build();
                // From Android 10, declaring the location type is what allows a foreground service
                // to keep receiving location.
                if (version >= Build.VERSION_CODES.Q) {
                    startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
                }
                else
                    startForeground(notificationId, notification);
                notificationManager.notify(notificationId, notification);
            }
        }
        catch (Exception e) {
            // Failures, such as a refused startForeground, are only logged, so onStartCommand
            // still returns normally.
            AppLog.logErrorTrace("ERR: ", e);
        }
    }

    /**
     * The start is queued; if the MIDlet context is gone by the time the Runnable runs, nothing
     * happens.
     */
    public static void startForegroundService2(final Intent intent) { // uiThread
    	DisplayManager.instance.callSerially(new Runnable()  {
    		@Override
    		public void run() {
	    		if (MIDlet.getContext() != null)
	    			MIDlet.getContext().startForegroundService(intent);
    		}
    	});
    }
    
    /**
     * Called from MIDlet.onDestroy. A null intent or a missing context at run time is skipped.
     */
    public static void stopServiceIntent(final Intent intent) {
    	DisplayManager.instance.callSerially(new Runnable()  {
    		@Override
    		public void run() {
	        	if (MIDlet.getContext() != null && intent != null)
	        		MIDlet.getContext().stopService(intent);
    		}
    	});
    }


    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        instance = this;
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // IMPORTANCE_LOW keeps the ongoing notification silent.
        NotificationChannel channel = new NotificationChannel("garlenix_channel", "garlenix", NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("garlenix GPS");
        // register the channel with the system
        notificationManager.createNotificationChannel(channel);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients get a binder with no methods; all interaction goes through the static
        // methods.
        return binder;
    }

    /**
     * On a non-UI thread, polls every 100 ms up to 50 times, so it waits about 5 seconds at most.
     * On the UI thread it returns at once rather than block it. Exceptions, including
     * interruption, end the wait, and the current value of running is returned.
     */
    public static boolean waitForStart() {
        try {
            if (!running && !DisplayManager.instance.isUiThread()) {
                for (int n = 0; n < 50; n++) {
                    if (running) break;
                    Thread.currentThread();
                    Thread.sleep(100);
                }
            }
        }
        catch (Exception e) {
        }
        return running;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// running is set before the notification is shown, so waiters are released even if
    	// showNotification fails.
    	running = true;
        instance.showNotification();
        // START_NOT_STICKY means the system does not recreate the service after killing it; the
        // activity must start it again.
        return Service.START_NOT_STICKY;
    }

    public class LocalBinder extends Binder {
    }

    @Override
    public void onDestroy() {
        // stopForeground(true) also removes the notification. running is cleared only when
        // onCreate had obtained a LocationManager.
        if (!(locationManager == null)) {
            stopForeground(true);
            running = false;
        }
    }
}
