package fendelor.apps.common;

import app.geo.Timeout;
import app.geo2.FixListener;

/**
 * Registers and removes Timeout records and adds fix listeners.
 */
public interface RecordStore {
    void addRecord(Timeout offset);

    void removeRecord(Timeout offset);

    void addListener(FixListener layer);
}
