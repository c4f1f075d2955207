package app.event;

import android.os.Bundle;

/**
 * A listener registered with the companion service through app.service2.Connection.setListener;
 * it travels to the service as the bundle it describes itself with.
 */
public interface Listener
{
    Bundle toBundle();
}
