/*
 * Runs a fixed array of Interactions once against an AppHost. The public constructor holds a
 * single MapUpdater. initAll builds one shared context and calls each handle in array order,
 * logging any Exception and continuing with the next.
 */
package interaction;

import app.core.AppLog;
import app.mapupdate.MapUpdater;
import fendelor.apps.common.AppHost;

public class InteractionRegistry {

  private Interaction[] interactions;

  public InteractionRegistry() {
    this(new Interaction[]{new MapUpdater()});
  }

  InteractionRegistry(Interaction[] interactions) {
    this.interactions = interactions;
  }

  public void initAll(AppHost target) {
    InteractionContext ctx = new InteractionContext(target);
    for (Interaction i : interactions) {
      try {
        i.handle(ctx);
      } catch (Exception e) {
        AppLog.logErrorTrace("Init for '" + i + "' failed!", e);
      }
    }
  }
}
