/*
 * Receives a menu item with a string value; AppHost.getMapCommandHandler returns one.
 */
package fendelor.apps.common;

import app.core.MenuItem2;

public interface ResultCallback {
    public void onResult(MenuItem2 item, String value);
}
