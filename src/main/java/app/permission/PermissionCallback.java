/*
 * Callback set with five no-argument notifications: shown, accepted, rejected, dismissed, error.
 */
package app.permission;

public interface PermissionCallback {
  void onAccepted();

  void onDismissed();

  void onError();

  void onRejected();

  void onShown();
}
