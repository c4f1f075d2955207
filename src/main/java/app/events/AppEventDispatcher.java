/*
 * Keeps a set of event listeners and delivers every dispatched event to each of them. A listener
 * with no executor runs at once on the dispatching thread; a listener with an executor is posted
 * through TaskExecutor. Registrations compare by listener alone, so a listener is held at most
 * once whatever executor it was given. register, unregister and reset all work on that one set.
 */
package app.events;

import app.core.AppLog;
import app.core.ExecutorId;
import app.core.TaskExecutor;

import java.util.HashSet;
import java.util.Set;

import fendelor.apps.common.AppEventListener;
import fendelor.apps.common.Event;

public class AppEventDispatcher implements AppEventRegistry {
    private Set<Registration> registrations = new HashSet<Registration>();

    /**
     * Catches and logs any Exception from a listener. One failing listener therefore neither stops
     * delivery to the others nor escapes into the executor.
     */
    private void notifyListener(Event event, Object context, AppEventListener listener) {
        try {
            listener.onEvent(event, context);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logErrorLine("application event listener failed '" + listener + "' " + event + "/" + context + " " + e.getMessage());
        }
    }

    @Override
    public void register(final AppEventListener listener) {
        subscribe(listener, null);
    }

    @Override
    public void dispatch(final Event event, final Object context) {
        for (Registration reg : registrations) {
            final AppEventListener listener = reg.listener;
            if (reg.executor == null) {
                notifyListener(event, context, listener);
            } else {
                TaskExecutor.runOn(new Runnable() {
                    @Override
                    public void run() {
                        notifyListener(event, context, listener);
                    }
                }, reg.executor);
            }
        }
    }

    @Override
    public void unregister(AppEventListener listener) {
        // A Registration with a null executor is enough to find the entry, because equality
        // ignores the executor. The entry is removed whatever executor it was subscribed with.
        registrations.remove(new Registration(listener, null));
    }

    @Override
    public void subscribe(AppEventListener listener, ExecutorId executor) {
        // If the listener is already present, HashSet.add keeps the existing entry, so the
        // executor from the first subscription stays in effect.
        registrations.add(new Registration(listener, executor));
    }

    @Override
    public void reset() {
        registrations.clear();
    }

    private static class Registration {
        private AppEventListener listener;
        private ExecutorId executor;

        public Registration(AppEventListener listener, ExecutorId executor) {
            this.listener = listener;
            this.executor = executor;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Registration)
                return listener.equals(((Registration) obj).listener);
            return false;
        }

        @Override
        public int hashCode() {
            return listener.hashCode();
        }

        public String toString() {
            return "Callback" + listener + "/" + executor;
        }
    }
}
