/*
 * A lifecycle owner that also exposes an OwnerRegistry.
 */
package app.view.tags;

import androidx.lifecycle.LifecycleOwner;

public interface ViewOwner extends LifecycleOwner {
  OwnerRegistry getRegistry();
}
