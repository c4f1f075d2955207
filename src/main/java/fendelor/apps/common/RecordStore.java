package fendelor.apps.common;

import app.geo.Timeout;
import app.geo2.FixListener;

/**
 * Registers and removes Timeout records and sets the bounds listener.
 */
public interface RecordStore {
    void addRecord(Timeout offset);

    void removeRecord(Timeout offset);

    void setBounds(FixListener layer);
}
