package fendelor.apps.common;

import app.geo.Timeout;
import app.geo2.FixListener;

/**
 * Registers and removes timeouts and adds fix listeners.
 */
public interface LocationListenerRegistry {
    void addTimeout(Timeout offset);

    void removeTimeout(Timeout offset);

    void addListener(FixListener layer);
}
