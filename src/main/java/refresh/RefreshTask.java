/*
 * Background half of a refresh. It runs the loader's load off the display thread and queues a
 * ContentSwap back onto it with the result. On any exception nothing is queued, so the target's
 * content stays as it was, and the failure is only logged.
 */
package refresh;

import app.core.AppLog;
import app.core.ObjectList;

import javax.microedition.lcdui.DisplayManager;

class RefreshTask<T> implements Runnable {
  
  ///////////////////////////////////////////////////////////////////////////
  
  private RefreshTarget<T> target;
  private ContentLoader<T> loader;
  
  ///////////////////////////////////////////////////////////////////////////

  RefreshTask(RefreshTarget<T> target, ContentLoader<T> loader) {
    this.target = target;
    this.loader = loader;
  }

  ///////////////////////////////////////////////////////////////////////////

  public void run() {
    try {
      ObjectList<T> content = loader.load();
      DisplayManager.getDisplay(null).callSerially(new ContentSwap<T>(target, content));
    }
    catch (Exception e) {
      AppLog.logErrorTrace("RefreshFailed \"" + e.getMessage() + "\"!", e);
    }
  }
  
}
