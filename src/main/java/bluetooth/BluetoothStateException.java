package bluetooth;

import app.core.MessageException;

/**
 * JSR-82's BluetoothStateException: Bluetooth cannot do what was asked in its present state
 * (no adapter, switched off, permission missing). It carries a message for the user, so callers
 * that report MessageExceptions report this one too.
 */
public class BluetoothStateException extends MessageException {
    public BluetoothStateException(String message) {
        super(message);
    }
}
