/*
 * Extends Collection with index access, an Enumeration view, an unchecked retype into an
 * ObjectList of another element type, and sorting into a new ObjectList.
 */
package app.core;

import java.util.Collection;
import java.util.Enumeration;

public interface IndexedList<ElementType> extends Iterable<ElementType>, Collection<ElementType> {
    ElementType elementAt(int index);

    Enumeration<ElementType> elements();

    <TNew> ObjectList<TNew> retype();

    ObjectList<ElementType> sorted(Comparison comparison);

    @Override
    int size();

    @Override
    <T> T[] toArray(T[] array);
}
