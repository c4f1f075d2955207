/*
 * Contract for adding listeners, with or without an executor to run them on, and for dispatching
 * an event with a context object to them, removing one listener, or clearing them all.
 */
package app.events;

import app.core.ExecutorId;

import fendelor.apps.common.AppEventListener;
import fendelor.apps.common.Event;

public interface AppEventRegistry {
    void register(AppEventListener listener);
    void dispatch(final Event event, final Object context);
    void unregister(AppEventListener listener);

    void subscribe(AppEventListener listener, ExecutorId executor);

    void reset();
}
