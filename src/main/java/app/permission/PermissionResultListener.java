/*
 * Receives the PermissionResult of one completed permission request.
 */
package app.permission;

public interface PermissionResultListener {
  void onPermissionResult(PermissionResult permissionResult);
}
