/*
 * Reports a layer's active and closed state and its z position.
 */
package app.ui;

public interface Layer2 {
    boolean isActive();
        int getLayerZPosition();
        boolean isClosed();
}
