/*
 * An event, named after its class, that holds the version from before an update and the version
 * after it.
 */
package app.events;

import app.core2.Version;

import fendelor.apps.common.Event;

public class FirstStartAfterUpdateEvent extends Event {
    private Version previous, current;

    public FirstStartAfterUpdateEvent(Version previous, Version current) {
        super("FirstStartAfterUpdateEvent");
        this.previous = previous;
        this.current = current;
    }
}
