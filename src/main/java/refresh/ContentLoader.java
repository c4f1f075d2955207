/*
 * Base for loaders that refresh a target in the background. start queues a loading ticker on the
 * display thread, then hands a RefreshTask to the default executor, which calls load and swaps the
 * result in. Subclasses supply only load.
 */
package refresh;

import app.core.ExecutorId;
import app.core.ObjectList;
import app.core.TaskExecutor;

import javax.microedition.lcdui.DisplayManager;
import javax.microedition.lcdui.Ticker;

import shared.onyx.lang.StringTable;

public abstract class ContentLoader<T> implements RefreshStarter<T> {

  ///////////////////////////////////////////////////////////////////////////

  private ExecutorId executorId;

  ///////////////////////////////////////////////////////////////////////////

  public ContentLoader() {
    executorId = ExecutorId.DEFAULT;
  }

  ///////////////////////////////////////////////////////////////////////////

  public void start(final RefreshTarget<T> target) {
    DisplayManager.getDisplay(null).callSerially(new Runnable() {
      public void run() {
        target.setTicker(new Ticker(StringTable.loading));
      }
    });

    TaskExecutor.runDefault(new RefreshTask<T>(target, this));
  }

  /**
   * Called from an executor thread, not the display thread; a thrown exception is only logged by
   * RefreshTask.
   */
  public abstract ObjectList<T> load() throws Exception;

}
