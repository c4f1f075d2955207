/*
 * Holds at most one change listener per string key and notifies all of them. The map is guarded by
 * a private lock, but callbacks run outside that lock.
 */
package app.event;

import app.core.ObjectList;

import java.util.Collection;
import java.util.HashMap;

public class KeyedListeners<TChangedValue>
{
	/**
	 * Guards the listeners map. It is never held while a callback runs.
	 */
	private Object lock;
	private HashMap<String, ChangeListener<TChangedValue>> listeners;

	public KeyedListeners()
	{
		this.lock = new Object();
		this.listeners = new HashMap<String, ChangeListener<TChangedValue>>();
	}

	public void notifyListeners(TChangedValue changedValue)
	{
        ObjectList<ChangeListener<TChangedValue>> l = null;

        synchronized(this.lock)
        {
        	Collection<ChangeListener<TChangedValue>> listeners = this.listeners.values();
            if(listeners.isEmpty())
            {
                return;
            }
            // Copies the values under the lock so callbacks run unlocked, and a setListener call
            // made during notification does not change this pass.
            l = new ObjectList<ChangeListener<TChangedValue>>(listeners);
        }

        for (ChangeListener<TChangedValue> listener : l)
        {
            // An exception here propagates and skips the remaining listeners. Call order follows
            // HashMap iteration, not the order of registration.
            listener.onChanged(changedValue);
        }
	}

	public void setListener(String key, ChangeListener<TChangedValue> listener)
	{
		synchronized (this.lock)
		{
			// A null listener removes the key. A non-null one replaces any listener already stored
			// for that key.
			if (listener != null)
			{
				this.listeners.put(key, listener);
			}
			else
			{
				this.listeners.remove(key);
			}
		}
	}
}
