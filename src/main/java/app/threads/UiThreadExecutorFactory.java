/*
 * Picks an executor for an ExecutorId: UI_THREAD gets a dispatcher that queues each runnable on
 * the display thread through callSerially, and every other mode is delegated to
 * TaskExecutor.getExecutor.
 */
package app.threads;

import app.base.Executor;
import app.base.ExecutorProvider;
import app.core.ExecutorId;
import app.core.TaskExecutor;

public final class UiThreadExecutorFactory implements ExecutorProvider {
   private Executor dispatcher = new Executor()
   {
      public void execute(Runnable c)
      {
         javax.microedition.lcdui.DisplayManager.getDisplay(null).callSerially(c);
      }
   };
   public Executor executorFor(ExecutorId mode)
   {
      if (mode == ExecutorId.UI_THREAD)
         return mainThreadExecutor();
      return TaskExecutor.getExecutor(mode);
   }
   protected Executor mainThreadExecutor()
   {
      return dispatcher;
   }
}
