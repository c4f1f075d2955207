/*
 * Holds whether a permission request was granted. The flag has no setter, and equality and hash
 * depend only on it.
 */
package app.permission;

public class PermissionResult {
  private boolean granted;

  public PermissionResult(boolean granted) {
    this.granted = granted;
  }

  public boolean isGranted() {
    return granted;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Requires an exact class match, so subclasses never compare equal.
    if (getClass() != obj.getClass()) {
      return false;
    }
    PermissionResult other = (PermissionResult) obj;
    if (granted != other.granted) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return granted ? 1 : 0;
  }
}
