/*
 * Wraps a PoiSelection with an on/off flag that starts on; setEnabled returns the holder, so calls
 * can be chained.
 */
package app.selection;

import app.poi.PoiSelection;

/**
 * Holds a selection object and allows to
 * enable/disable it
 */
public class ToggleHolder implements Toggleable {

    private boolean enabled = true;
    private final PoiSelection session;

    public ToggleHolder(PoiSelection session) {
        this.session = session;
    }

    @Override
    public boolean isOn() {
        return enabled;
    }

    public PoiSelection getSession() {
        return session;
    }

    public ToggleHolder setEnabled(boolean lb) {
        enabled = lb;
        return this;
    }

}
