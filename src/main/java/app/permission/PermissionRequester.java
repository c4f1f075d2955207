package app.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.midlet.MIDlet;

/**
 * Issues permission requests and routes results back by request code.
 */
public class PermissionRequester {
  private final Object lock = new Object();
  private int nextRequestCode = 1000;
  final Map<Integer, PermissionResultListener> callbacks = new ConcurrentHashMap<>();
  final Map<String, Object> tags = new ConcurrentHashMap<>();
  /** The activity that asks and receives the results; null for the current MIDlet. */
  private final Activity activity;

  public PermissionRequester() {
    this(null);
  }

  /**
   * Asks from the given activity, which must pass its results to onRequestPermissionsResult.
   */
  public PermissionRequester(Activity activity) {
    this.activity = activity;
  }

  /**
   * An empty result array counts as not granted.
   */
  private boolean allGranted(int[] grantResults) {
    if (grantResults == null || grantResults.length == 0) {
      return false;
    }
    for (int i = 0; i < grantResults.length; i++) {
      if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  /**
   * Only five codes, 1000 to 1004, are used; a sixth pending request reuses a code and replaces
   * its callback.
   */
  private int nextRequestCode() {
    synchronized (lock) {
      // Cycle the request codes through 1000..1004
      if (this.nextRequestCode - 1000 >= 5) {
        nextRequestCode = 1000;
      }
      return this.nextRequestCode++;
    }
  }

  /**
   * Runs the action only on grant; denial is silently ignored.
   */
  private PermissionResultListener wrapCallback(final Runnable action) {
    return new PermissionResultListener() {
      @Override
      public void onPermissionResult(PermissionResult result) {
        if (result.isGranted()) {
          action.run();
        }
      }
    };
  }

  ////////////////////////////////////
  // Android
  ////////////////////////////////////

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Each callback fires at most once and is removed before being invoked.
    PermissionResultListener listener = callbacks.get(requestCode);
    if (listener != null) {
      callbacks.remove(requestCode);
      listener.onPermissionResult(new PermissionResult(allGranted(grantResults)));
    }
  }

  ////////////////////////////////////
  // Friendly API
  ////////////////////////////////////

  /**
   * Request permission from the current active activity.
   */
  public void request(PermissionResultListener callback, String permission) {
    requestPermissions(callback, new String[] {permission});
  }

  public void request(Runnable action, String permission) {
    request(wrapCallback(action), permission);
  }

  /**
   * Request permissions from the current active activity.
   *
   * <p>This method must be redirected from the current activity:
   *
   * <pre>
   * &#064;Override
   * public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
   *   super.onRequestPermissionsResult(requestCode, permissions, grantResults);
   *   manager.onRequestPermissionsResult(requestCode, permissions, grantResults);
   * }
   * </pre>
   */
  protected void requestPermissions(String[] permissions, int requestCode) {
    ActivityCompat.requestPermissions(activity != null ? activity : (MIDlet) MIDlet.getContext(), permissions, requestCode);
  }

  public void requestPermissions(PermissionResultListener callback, String[] permissions) {
    int requestCode = nextRequestCode();
    // Callback is registered before the request so a fast result still finds it.
    callbacks.put(requestCode, callback);
    requestPermissions(permissions, requestCode);
  }

  public void request(Runnable action, String[] permissions) {
    PermissionResultListener callback = wrapCallback(action);
    requestPermissions(callback, permissions);
  }
}
