/*
 * Carries the AppHost that InteractionRegistry.initAll passes to each Interaction's handle.
 */
package interaction;

import fendelor.apps.common.AppHost;

public final class InteractionContext {

  private AppHost target;

  public InteractionContext(AppHost target) {
    this.target = target;
  }

  public AppHost getTarget() {
    return target;
  }
}
