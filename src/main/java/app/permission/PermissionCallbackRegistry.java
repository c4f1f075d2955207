/*
 * Accepts a PermissionCallback for registration; storage and invocation are left to implementers.
 */
package app.permission;

public interface PermissionCallbackRegistry {
  void register(PermissionCallback permissionCallback);
}
