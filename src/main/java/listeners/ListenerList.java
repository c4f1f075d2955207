/*
 * Linked list of distinct listeners built from LList nodes. dispatch walks the list in insertion
 * order and hands each listener, with the event and payload, to the subclass's accept.
 */
package listeners;

import org.oscim.event.Event;
import org.oscim.event.EventListener;
import org.oscim.utils.pool.Inlist;
import org.oscim.utils.pool.LList;

public abstract class ListenerList<E extends EventListener, T> {
	protected LList<E> head;

	public void add(E target) {
		// Duplicate registrations are ignored, so each listener is called at most once per
		// dispatch.
		LList<E> previous = (LList<E>) LList.find(head, target);
		if (previous != null) {
			return;
		}
		head = Inlist.appendItem(head, new LList<>(target));
	}

	public void dispatch(Event event, T payload) {
		LList<E> node = head;
		while (node != null) {
			accept(node.data, event, payload);
			node = (LList<E>) node.next;
		}
	}

	public abstract void accept(E listener, Event event, T payload);

	public void remove(E listener) {
		head = LList.remove(head, listener);
	}
}
