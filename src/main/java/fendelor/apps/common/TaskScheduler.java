/*
 * Scheduler from AppHost.getScheduler; schedule ties a task to a point of interest.
 */
package fendelor.apps.common;

import app.poi.Poi;

public interface TaskScheduler {
    void flush();

    void schedule(Poi poi, Runnable runnable);

    void submit(Runnable runnable);
}
