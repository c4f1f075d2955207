package quadtree;

/**
 * A node of the quad tree index with up to four children, one per slot.
 *
 */
public class QuadTreeNode<T extends QuadTreeNode<T,E>,E> {


	public T parent;
	public T childZero; // 0 0
	public T childOne; // 0 1
	public T childTwo; // 1 0
	public T childThree; // 1 1
	public E value;
	/**
	 * Child slot 0 to 3 under the parent; set to -1 for the root.
	 */
	int slot;
	/**
	 * Number of live paths through this node; it is detached when this reaches zero.
	 */
	int refCount = 0;


	/**
	 * Dereference and return the value of a child slot.
	 * @param slot the child slot
	 * @return the value stored at the child node; null for not stored nodes or invalid slots
	 */
	public E childValue(int slot) {
		switch(slot) {
		case 0: return childZero==null ? null : childZero.value;
		case 1: return childOne==null ? null : childOne.value;
		case 2: return childTwo==null ? null : childTwo.value;
		case 3: return childThree==null ? null : childThree.value;
		default: return null;
		}
	}


	public E parentValue() {
		QuadTreeNode<T,E> parent = this.parent;
		// The root is its own parent, so on the root this returns the root's own value.
		return parent.value;
	}



}
