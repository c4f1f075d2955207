package listeners;

import links.Link;
import links.ValueLink;

/**
 * Keeps listeners in a singly linked list in insertion order; each listener appears at most once,
 * so dispatch calls it once per event.
 */
public abstract class ListenerList<E extends Listener, T> {
	protected ValueLink<E> head;

	public void add(E target) {
		// A listener already present is ignored, so adding twice does not make it fire twice.
		ValueLink<E> previous = (ValueLink<E>) ValueLink.find(head, target);
		if (previous != null) {
			return;
		}
		head = Link.append(head, new ValueLink<>(target));
	}

	/**
	 * Calls accept for each listener in the order they were added; an empty list does nothing.
	 */
	public void dispatch(Event event, T payload) {
		ValueLink<E> node = head;
		while (node != null) {
			accept(node.value, event, payload);
			node = (ValueLink<E>) node.next;
		}
	}

	public abstract void accept(E listener, Event event, T payload);

	public void remove(E listener) {
		head = ValueLink.remove(head, listener);
	}
}
