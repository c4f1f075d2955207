package app.view.tags;

import androidx.lifecycle.k_2;

/**
 * Owner that also exposes its registry through getRegistry.
 */
public interface ViewOwner extends k_2 {
  OwnerRegistry getRegistry();
}
