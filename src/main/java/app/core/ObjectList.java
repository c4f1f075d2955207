/*
 * A growable array list whose array, element count and growth step live in an ObjectBuffer held by
 * storage. Appends and inserts grow the array through ensureCapacity. Removals shift later
 * elements left. The Collection methods are built on append, indexOfFrom and removeAt. sort and
 * sorted first trim the array to the element count, then let MathUtil.sort fill a fresh array.
 * retype and the private constructor make lists that share one ObjectBuffer, so changes made
 * through either list show in both.
 */
package app.core;

import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.function.Predicate;

public class ObjectList<ElementType> implements IndexedList<ElementType>, Collection<ElementType> {
    /**
     * The buffer's capacity field is the growth step, not the array length. A value of 0 or less
     * means the array doubles when it grows.
     */
    private ObjectBuffer storage = new ObjectBuffer();

    public ObjectList(Iterable<ElementType> elements) {
        // Starts with 64 slots, then appends each element in iteration order.
        this(64);
        for (ElementType elementType : elements) {
            add(elementType);
        }
    }

    public ObjectList(int initialCapacity) {
        this(initialCapacity, 0);
    }

    public ObjectList() {
        this(64);
    }

    public ObjectList(int initialCapacity, int capacity) {
        // initialCapacity sets the array length and may be 0. In that case the first append grows
        // it to exactly 1 slot, because doubling 0 gives 0.
        if (initialCapacity < 0) {
            throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
        }
        this.storage.elements = new Object[initialCapacity];
        this.storage.capacity = capacity;
    }

    @Override
    public <T> T[] toArray(T[] array) {
        // Fills size() slots from the front, allocating a new array of the same type when the
        // given one is too short, and marks the end with null when it is longer.
        int size = size();
        if (array.length < size) {
            // Arrays.copyOf keeps the runtime component type of the given array.
            array = Arrays.copyOf(array, size);
        }
        for (int i = 0; i < size; i++) {
            array[i] = (T) elementAt(i);
        }
        if (array.length > size) {
            array[size] = null;
        }
        return array;
    }

    @Override
    public Object[] toArray() {
        return toArray(new Object[size()]);
    }

    private ObjectList(ObjectBuffer objectBuffer) {
        new ObjectBuffer();
        // Adopts the given buffer without copying it, so this list shares its elements and its
        // size with the source.
        this.storage = objectBuffer;
    }

    public ObjectList(ElementType[] array) {
        // A null or empty array gets 64 empty slots. Otherwise the list starts full, with exactly
        // array.length slots.
        this(((array == null || array.length <= 0) ? 64 : array.length), 0);
        if (array != null) {
            this.storage.size = array.length;
            for (int i = 0; i < array.length; i++) {
                this.storage.elements[i] = array[i];
            }
        }
    }

    // Grows by the configured increment, or doubles when no increment is set.
    private void ensureCapacity(int minCapacity) {
        ObjectBuffer objectBuffer = this.storage;
        Object[] oldElements = objectBuffer.elements;
        int length = oldElements.length;
        // For example, 64 slots grow to 128 with no step set, or to 74 with a step of 10. If that
        // is still below minCapacity, minCapacity is used. Only the first size slots are copied.
        int grownLength = objectBuffer.capacity <= 0 ? length * 2 : length + objectBuffer.capacity;
        objectBuffer.elements = new Object[grownLength >= minCapacity ? grownLength : minCapacity];
        System.arraycopy(oldElements, 0, this.storage.elements, 0, objectBuffer.size);
    }

    public void removeLast() {
        ObjectBuffer objectBuffer = this.storage;
        // Does nothing on an empty list. Otherwise it clears the last slot so the list no longer
        // references it.
        int i = objectBuffer.size - 1;
        if (i >= 0) {
            objectBuffer.elements[i] = null;
            objectBuffer.size--;
        }
    }

    public int compact() {
        int size = size();
        Object[] elements = this.storage.elements;
        int removed = 0;
        // Moves the non-null elements down while keeping their order, and returns how many nulls
        // were dropped. For example, [a, null, b] becomes size 2 with a then b, and the call
        // returns 1. The slots past the new size are not cleared.
        for (int i = 0; i < size; i++) {
            Object element = elements[i];
            if (element == null) {
                removed++;
            } else {
                elements[i - removed] = element;
            }
        }
        ObjectBuffer objectBuffer = this.storage;
        objectBuffer.size -= removed;
        return removed;
    }

    public void setAt(ElementType element, int index) {
        // Only the upper bound is checked; a negative index fails at the array access itself.
        if (index >= this.storage.size) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + this.storage.size);
        }
        this.storage.elements[index] = element;
    }

    public void sortCaseInsensitive() {
        sort(new Comparison() {
            @Override
            public int compare(Object first, Object second) {
                // Compares by lowercased toString, so every element must be non-null.
                return first.toString().toLowerCase().compareTo(second.toString().toLowerCase());
            }
        });
    }

    public void sort(Comparison comparison) {
        // Trimming first makes the array exactly size long. The sorted array then replaces it, so
        // the next append has to grow the array.
        trimToSize();
        Object[] elements = this.storage.elements;
        Object[] sortedElements = new Object[elements.length];
        MathUtil.sort(elements, sortedElements, 0, comparison);
        this.storage.elements = sortedElements;
    }

    public Iterable<ElementType> rangeView(int start, int end) {
        // Wraps one Range in a RangeView with merging off. RangeView clamps the range to the
        // list's valid indices.
        ObjectList objectList = new ObjectList(1);
        objectList.add(new Range(start, end));
        return new RangeView(this, objectList, false);
    }

    public ObjectList<ElementType> copyRange(int start, int end) {
        // The copy gets at least 64 slots and holds the elements the range view yields, in order.
        return new ObjectList<>(rangeView(start, end));
    }

    public void trimToSize() {
        Object[] elements = this.storage.elements;
        int length = elements.length;
        ObjectBuffer objectBuffer = this.storage;
        int size = objectBuffer.size;
        // Reallocates only when there are spare slots, so a full array is left as it is.
        if (size < length) {
            objectBuffer.elements = new Object[size];
            System.arraycopy(elements, 0, objectBuffer.elements, 0, size);
        }
    }

    public ObjectList<ElementType> filter(Predicate<ElementType> predicate) {
        // The result is a new 64-slot list holding the matching elements in their original order.
        ObjectList objectList = new ObjectList();
        int size = size();
        for (int i = 0; i < size; i++) {
            ElementType elementAt = elementAt(i);
            if (predicate.test(elementAt)) {
                objectList.append(elementAt);
            }
        }
        return objectList;
    }

    @Override
    public boolean add(ElementType elementType) {
        append(elementType);
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends ElementType> collection) {
        // Returns true even when the collection is empty.
        Iterator<? extends ElementType> it = collection.iterator();
        while (it.hasNext()) {
            add(it.next());
        }
        return true;
    }

    @Override
    public void clear() {
        ObjectBuffer objectBuffer = this.storage;
        // Allocates a fresh 64-slot array, which releases every reference the old array held.
        objectBuffer.elements = new Object[64];
        objectBuffer.size = 0;
    }

    @Override
    public Object clone() {
        // Makes a shallow copy: the elements themselves are shared, and the whole array is copied,
        // including slots past size. The null array selects the constructor that makes a 64-slot
        // placeholder, which is then replaced.
        ObjectList objectList = new ObjectList((Object[]) null);
        objectList.storage.elements = new Object[this.storage.elements.length];
        objectList.storage.size = this.storage.size;
        System.arraycopy(this.storage.elements, 0, objectList.storage.elements, 0, this.storage.elements.length);
        return objectList;
    }

    @Override
    public boolean contains(Object element) {
        return indexOfFrom(element, 0) >= 0;
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        Iterator<?> it = collection.iterator();
        while (it.hasNext()) {
            if (!contains(it.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each element gets an unchecked cast. Because of erasure, a wrong-typed element only fails
     * later, when it is read as ElementType.
     */
    public <T> boolean addAllFrom(Collection<? extends T> collection) {
        Iterator<? extends T> it = collection.iterator();
        while (it.hasNext()) {
            add((ElementType) it.next());
        }
        return true;
    }

    public final void append(ElementType element) {
        int newSize = this.storage.size + 1;
        // Grows only when the new count would exceed the array length.
        if (newSize > this.storage.elements.length) {
            ensureCapacity(newSize);
        }
        ObjectBuffer objectBuffer = this.storage;
        Object[] elements = objectBuffer.elements;
        int index = objectBuffer.size;
        objectBuffer.size = index + 1;
        elements[index] = element;
    }

    @Override
    public final ElementType elementAt(int index) {
        // Indexes the backing array directly, with no check against size.
        return (ElementType) this.storage.elements[index];
    }

    @Override
    public Enumeration<ElementType> elements() {
        return new ObjectListIterator(this);
    }

    public final ElementType get(int index) {
        return elementAt(index);
    }

    @Override
    public <TNew> ObjectList<TNew> retype() {
        // The result shares storage with this list, so elements added through either list appear
        // in both, and both report the same size.
        return new ObjectList<>(this.storage);
    }

    /**
     * Compares by reference (==), unlike contains, which uses equals.
     */
    public boolean containsIdentity(Object element) {
        Iterator<ElementType> it = iterator();
        while (it.hasNext()) {
            if (it.next() == element) {
                return true;
            }
        }
        return false;
    }

    public int indexOf(Object element) {
        return indexOfFrom(element, 0);
    }

    @Override
    public boolean isEmpty() {
        return this.storage.size == 0;
    }

    @Override
    public Iterator<ElementType> iterator() {
        return new ObjectListIterator(this);
    }

    public void copyInto(Object[] target) {
        // Copies the size elements from the last one down to the first. target must have at least
        // size slots.
        int i = this.storage.size;
        while (true) {
            i--;
            if (i >= 0) {
                target[i] = this.storage.elements[i];
            } else {
                return;
            }
        }
    }

    public int lastIndexOf(Object element) {
        // On an empty list this starts at -1, so it returns -1 without throwing.
        return lastIndexOfFrom(element, this.storage.size - 1);
    }

    @Override
    public ObjectList<ElementType> sorted(Comparison comparison) {
        // Also trims this list's own array. The result gets a new buffer over the sorted copy,
        // with the same growth step, and this list's order is left unchanged.
        trimToSize();
        Object[] elements = this.storage.elements;
        Object[] sortedElements = new Object[elements.length];
        MathUtil.sort(elements, sortedElements, 0, comparison);
        ObjectBuffer objectBuffer = new ObjectBuffer();
        objectBuffer.size = size();
        objectBuffer.elements = sortedElements;
        objectBuffer.capacity = this.storage.capacity;
        return new ObjectList<>(objectBuffer);
    }

    public ElementType first() {
        // Also returns null when the first element itself is null, so an empty list cannot be told
        // apart from a null first element this way.
        if (this.storage.size == 0) {
            return null;
        }
        return (ElementType) this.storage.elements[0];
    }

    public Object[] backingArray() {
        // Returns the live backing array, which can be longer than size.
        return this.storage.elements;
    }

    public int indexOfFrom(Object element, int i) {
        if (element == null) {
            while (i < this.storage.size) {
                if (this.storage.elements[i] == null) {
                    return i;
                }
                i++;
            }
            return -1;
        }
        while (i < this.storage.size) {
            // Tests equals in both directions, so an element whose equals accepts the probe still
            // matches when the probe's own equals does not.
            if (element.equals(this.storage.elements[i])) {
                return i;
            }
            Object current = this.storage.elements[i];
            if (current != null && current.equals(element)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public final void insert(ElementType element, int index) {
        int newSize = this.storage.size + 1;
        // An index equal to size is allowed and inserts at the end. A negative index fails in
        // System.arraycopy.
        if (index >= newSize) {
            throw new ArrayIndexOutOfBoundsException(index + " > " + this.storage.size);
        }
        if (newSize > this.storage.elements.length) {
            ensureCapacity(newSize);
        }
        ObjectBuffer objectBuffer = this.storage;
        Object[] elements = objectBuffer.elements;
        // Shifts the elements from index to the end right by one slot to make room.
        System.arraycopy(elements, index, elements, index + 1, objectBuffer.size - index);
        ObjectBuffer objectBuffer2 = this.storage;
        objectBuffer2.elements[index] = element;
        objectBuffer2.size++;
    }

    public void appendAll(ObjectList<ElementType> objectList) {
        // Captures the other list's array and size before the loop. Passing this list itself
        // therefore appends each original element exactly once, even if appending replaces the
        // backing array.
        Object[] elements = objectList.backingArray();
        int size = objectList.size();
        for (int i = 0; i < size; i++) {
            append((ElementType) elements[i]);
        }
    }

    @Override
    public boolean remove(Object element) {
        return removeObject(element);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean changed = false;
        Iterator<?> it = collection.iterator();
        while (it.hasNext()) {
            Object element = it.next();
            // Removes every occurrence, and each remove searches again from the start.
            while (remove(element)) {
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        throw new RuntimeException("Not implemented!");
    }

    public ElementType last() {
        int size = this.storage.size;
        if (size == 0) {
            return null;
        }
        return (ElementType) this.storage.elements[size - 1];
    }

    @Override
    public final int size() {
        return this.storage.size;
    }

    public int lastIndexOfFrom(Object element, int i) {
        // The start must be below size. A negative start returns -1 without throwing.
        if (i >= this.storage.size) {
            throw new IndexOutOfBoundsException(i + " >= " + this.storage.size);
        }
        if (element == null) {
            while (i >= 0) {
                if (this.storage.elements[i] == null) {
                    return i;
                }
                i--;
            }
            return -1;
        }
        // Uses only element.equals, in one direction, unlike indexOfFrom.
        while (i >= 0) {
            if (element.equals(this.storage.elements[i])) {
                return i;
            }
            i--;
        }
        return -1;
    }

    public void reverse() {
        int size = this.storage.size - 1;
        int i = 0;
        // Swaps pairs inward from both ends. For example, [a, b, c] swaps indexes 0 and 2, then
        // stops when both indexes meet at 1.
        while (i < size) {
            if (i >= this.storage.size) {
                return;
            }
            Object[] elements = this.storage.elements;
            Object element = elements[i];
            elements[i] = elements[size];
            elements[size] = element;
            i++;
            size--;
        }
    }

    public void clearFast() {
        // Above 1000 elements a fresh array releases the references. Otherwise only the count is
        // reset, and the old references stay in the array.
        if (this.storage.size > 1000) {
            clear();
        } else {
            this.storage.size = 0;
        }
    }

    public boolean removeObject(Object element) {
        int i = indexOf(element);
        if (i >= 0) {
            removeAt(i);
            return true;
        }
        return false;
    }

    public void removeAt(int index) {
        int size = this.storage.size;
        if (index >= size) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + this.storage.size);
        } else if (index < 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        } else {
            // moved is the number of elements after index that shift left by one; after the shift
            // the old last slot is cleared.
            int moved = (size - index) - 1;
            if (moved > 0) {
                Object[] elements = this.storage.elements;
                System.arraycopy(elements, index + 1, elements, index, moved);
            }
            ObjectBuffer objectBuffer = this.storage;
            int newSize = objectBuffer.size - 1;
            objectBuffer.size = newSize;
            objectBuffer.elements[newSize] = null;
        }
    }

    public Object removeReturning(Object element) {
        int i = indexOf(element);
        if (i >= 0) {
            // Returns the element that was stored, which can be a different object that is merely
            // equal to the argument.
            Object removed = this.storage.elements[i];
            removeAt(i);
            return removed;
        }
        return null;
    }

    public void removeRange(int index, int count) {
        if (index < 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        // For example, index 2 with count 3 needs a size of at least 5.
        int end = index + count;
        if (end > this.storage.size) {
            throw new ArrayIndexOutOfBoundsException(end + " >= " + this.storage.size);
        }
        for (int i = 0; i < count; i++) {
            this.storage.elements[index + i] = null;
        }
        int size = this.storage.size;
        // When the range reaches the end, no elements need to move.
        if (end == size) {
            this.storage.size = size - count;
            return;
        }
        Object[] elements = this.storage.elements;
        // Moves the size - end tail elements down to index. For example, with size 6, index 1 and
        // count 2, indexes 3 to 5 move to 1 to 3 and the size becomes 4.
        System.arraycopy(elements, end, elements, index, (size - index) - count);
        this.storage.size -= count;
    }
}
