/*
 * Stores Tag entries, appended one at a time or replaced in bulk by assign, and looks up a value
 * by key with a linear scan of the live slots.
 */
package app.coords;

import java.util.Arrays;

import org.oscim.core.Tag;

/**
 * Growable array of Tag entries; only the first size slots are live, later slots may hold
 * stale references after reset.
 */
public class ItemList {

    public int size;
    public Tag[] items;

    public ItemList() {
        this.items = new Tag[10];
    }

    /**
     * With capacity 0 the first add grows the array to 4 slots.
     */
    public ItemList(int i) {
        this.items = new Tag[i];
    }

    public void add(Tag item) {
        int i = this.size;
        Tag[] answers = this.items;
        // Grows by four slots, not by doubling: a full array of 10 becomes 14.
        if (i >= answers.length) {
            Tag[] grown = new Tag[i + 4];
            System.arraycopy(answers, 0, grown, 0, i);
            this.items = grown;
        }
        Tag[] target = this.items;
        int index = this.size;
        this.size = index + 1;
        target[index] = item;
    }

    /**
     * References stay in the array; clear nulls them.
     */
    public void reset() {
        this.size = 0;
    }

    public void clear() {
        Arrays.fill(items, null);
        this.size = 0;
    }

    /**
     * Returns the first match's value, or null when no live tag matches.
     */
    public String find(String s) {

        int i = 0;
        while (true) {
            int count = this.size;
            if (i >= count) {
                return null;
            }

            Tag k1 = this.items[i];
            String key = k1.key;
            // keys are compared by identity
            if (key == s) {
                return k1.value;
            }
            i++;
        }
    }

    /**
     * The array is replaced only when too small, so slots past answers.length keep earlier
     * entries.
     */
    public void assign(Tag[] answers) {
        int i = answers.length;
        int length = answers.length;
        if (length > this.items.length) {
            this.items = new Tag[answers.length];
        }
        System.arraycopy(answers, 0, this.items, 0, i);
        this.size = length;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.size; i++) {
            sb.append(this.items[i]);
        }
        return sb.toString();
    }
}
