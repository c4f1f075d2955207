/*
 * Single callback for objects that can be told to refresh.
 */
package app.maps2;

public interface Refreshable {

    public void update();
}
