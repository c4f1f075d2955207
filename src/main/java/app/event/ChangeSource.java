/*
 * Registration contract for objects that report value changes to ChangeListener instances.
 */
package app.event;

public interface ChangeSource<TChangedValue>
{
    public void addListener(ChangeListener<TChangedValue> listener);
    public void removeListener(ChangeListener<TChangedValue> listener);
}
