/*
 * Bounded last-in-first-out stack of Actions: push overwrites the oldest entry once the stack is
 * full, and pop returns the newest entry or null when empty. With capacity 3, pushing a, b, c, d
 * puts d at index 0 over a. pop then returns d and wraps head to 2, so the next pop gives c.
 */
package app.core2;

public class RingBuffer {
    private int head;
    private Action[] items;
    private int size;

    public RingBuffer(int capacity) {
        this.items = new Action[capacity];
        this.clear();
    }

    public Action pop() {
        if (this.size <= 0) {
            return null;
        }
        Action item = this.items[this.head];
        this.head--;
        this.size--;
        if (this.head < 0 && this.size > 0) {
            this.head += this.items.length;
        }
        return item;
    }

    public void push(Action item) {
        this.head = (this.head + 1) % this.items.length;
        this.items[this.head] = item;
        if (++this.size > this.items.length) {
            this.size = this.items.length;
        }
    }

    public void clear() {
        for (int i = 0; i < this.items.length; i++) {
            this.items[i] = null;
        }
        this.size = 0;
        // A head of -1 marks the stack empty, so the first push lands at index 0.
        this.head = -1;
    }
}
