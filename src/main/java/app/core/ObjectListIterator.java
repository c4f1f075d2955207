/*
 * Walks an ObjectList from front to back for both Enumeration and Iterator callers, reading the
 * list live by index, so items appended during iteration are visited; remove always throws.
 */
package app.core;

import java.util.Enumeration;
import java.util.Iterator;

class ObjectListIterator<ElementType> implements Enumeration<ElementType>, Iterator<ElementType> {
    /**
     * Index of the last returned item, -1 before the first call.
     */
    private int index = -1;
    private ObjectList<ElementType> items;

    public ObjectListIterator(ObjectList<ElementType> items) {
        this.items = items;
    }

    @Override
    public boolean hasMoreElements() {
        return index < items.size() - 1;
    }

    @Override
    public boolean hasNext() {
        return hasMoreElements();
    }

    @Override
    public ElementType next() {
        return nextElement();
    }

    @Override
    public ElementType nextElement() {
        ElementType item = items.elementAt(index + 1);
        index++;
        return item;
    }

    @Override
    public void remove() {
        throw new RuntimeException("Remove is not supported!");
    }

}
