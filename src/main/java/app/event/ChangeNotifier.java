/*
 * Keeps an ordered, duplicate-free list of change listeners and pushes a value to each of them on
 * demand. Failures are logged rather than passed to the caller.
 */
package app.event;

import app.core.AppLog;
import app.core.ObjectList;

public class ChangeNotifier<TChangedValue> implements ChangeSource<TChangedValue>
{
    private ObjectList< ChangeListener<TChangedValue> > listeners;

    public ChangeNotifier()
    {
        this.listeners = new ObjectList<ChangeListener<TChangedValue>>();
    }   

    @Override
    public void addListener(ChangeListener<TChangedValue> listener)
    {
        // Duplicates are ignored, so a listener added twice is still notified only once per call.
        if(!listeners.contains(listener))
        {
            listeners.append(listener);
        }
    }

    @Override
    public void removeListener(ChangeListener<TChangedValue> listener)
    {
        listeners.removeObject(listener);
    }

    public void notifyListeners(TChangedValue changedValue)
    {
        try
        {
            for (int i = 0; i < listeners.size(); i++)
            {
                try
                {
                    // A failing listener is logged and the loop goes on, so later listeners are
                    // still notified.
                    listeners.elementAt(i).onChanged(changedValue);
                }
                catch(Exception ex)
                {
                    AppLog.logErrorTrace("notifyAll(1)", ex);
                }
            }
        }
        catch(Exception ex)
        {
            // Catches anything thrown outside a single callback, so notifyListeners itself never
            // throws an Exception.
            AppLog.logErrorTrace("notifyAll(2)", ex);
        }
    }   
}
