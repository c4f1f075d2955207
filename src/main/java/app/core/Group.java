/*
 * Holds a key together with the list of elements collected under that key.
 */
package app.core;

public class Group<ElementType, GroupKeyType> {
    public ObjectList<ElementType> items = new ObjectList<>();
    public GroupKeyType key;

    public Group(GroupKeyType key) {
        this.key = key;
    }
}
