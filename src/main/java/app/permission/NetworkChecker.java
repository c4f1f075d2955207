/*
 * Answers whether a mobile or Wi-Fi network is connected, reusing the last answer until a minimum
 * interval has passed so frequent callers don't query ConnectivityManager every time. getInstance
 * lazily creates one shared checker with a 2000 ms interval, and isOnline refreshes the cached
 * result through checkConnectivity.
 */
package app.permission;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import javax.microedition.midlet.MIDlet;

public class NetworkChecker {
  private int intervalMillis;
  /**
   * Starts at 0, so the first isOnline call always runs a real check.
   */
  private long lastCheckTime;
  private boolean lastResult;
  private static NetworkChecker instance;
  /**
   * @param intervalMillis minimum interval between checks.
   */
  public NetworkChecker(int intervalMillis) {
    super();
    this.intervalMillis = intervalMillis;
  }

  public static NetworkChecker getInstance() {
    if (instance == null) {
      instance = new NetworkChecker(2000);
    }
    return instance;
  }

  public boolean isOnline(MIDlet context) {
    long now = System.currentTimeMillis();
    // The comparison is strict: with a 2000 ms interval, a call 2000 ms after the last check
    // reuses the cache, and one at 2001 ms checks again.
    if (now - lastCheckTime > intervalMillis) {
      lastCheckTime = now;
      lastResult = checkConnectivity(context);
    }
    return lastResult;
  }
  /**
   * Check if the mobile or Wi-Fi network is connected.
   *
   * @return true, if is connected
   */
  protected boolean checkConnectivity(MIDlet context) {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_MOBILE)) {
      NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      if (info != null) {
        if (info.isAvailable()) {
          if (info.isConnected()) {
            return true;
          }
        }
      }
    }
    if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
      NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      if (info != null) {
        if (info.isAvailable()) {
          if (info.isConnected()) {
            return true;
          }
        }
      }
    }
    return false;
  }
}
