package quadtree;

public abstract class QuadTreeIndex<T extends QuadTreeNode<T, E>,E> {


	protected T freeList;
	protected final T root;


	public QuadTreeIndex() {
		this.root = newNode();
		// The root takes no child slot, so remove() matches no case for it, and it is its own
		// parent.
		this.root.slot = (byte)(-1);
		// remove() stops on reaching the root before reading its parent, so this self-link is
		// never followed there.
		this.root.parent = root;
	}


	static void checkBounds(int x, int y, int  length) {
		if (x < 0 || x >= length || y < 0 || y >= length)
		    throw new IllegalArgumentException("invalid position "+x+"/"+y+"/"+(length>>1));
	}


	/**
	 * Get an existing or create a new empty leaf node for a cell; the reference count
	 * of every node on the path, including the leaf node, is incremented by one.
	 * @param x the horizontal index
	 * @param y the vertical index
	 * @param depth the tree depth
	 * @return the leaf node
	 */
	public T getOrCreate(int x, int y, int depth) {
		int length =  1 << depth;
		checkBounds(x,y,length);
		T node = root;
	    for (int i=depth-1;i>=0;i--) {
	        // Bit i of x picks the low slot bit and bit i of y the high one; for x=2, y=1 at i=1
	        // this gives slot 1, at i=0 slot 2.
	        int slot = ((x >> i) & 1) + (((y >> i) & 1) << 1);
	        // Every node passed on the way down gains one reference per call, which remove() takes
	        // back one per level.
	        node.refCount++;
	        T child;
	        switch(slot) {
	        case 0: child = node.childZero; break;
	        case 1: child = node.childOne; break;
	        case 2: child = node.childTwo; break;
	        case 3: child = node.childThree; break;
	        default: child = null;
	        }
	        if (child==null) {
	        	if (freeList!=null) {
	            	// reuse a node from freeList, assign it with the new slot
	                child = freeList;
	                // Free nodes are chained through their parent field, so unlinking the head
	                // means following parent.
	                freeList = child.parent;
	        	}
	        	else {
	        		// create a new node
	        		child = newNode();
	        	}
	            // A reused node may hold an old count, so it is reset before the increment on the
	            // next pass or at the end.
	            child.refCount = 0;
	            child.slot = (byte)slot;
	            child.parent = node;
	            switch(slot) {
		        case 0: node.childZero = child; break;
		        case 1: node.childOne = child; break;
		        case 2: node.childTwo = child; break;
		        case 3: node.childThree = child; break;
		        }
	        }
	        node = child;
	    }
	    node.refCount++;
	    return node;
	}


	public abstract T newNode();


	/**
	 * Get the value for a cell; returns null if not available.
	 * @param x the horizontal index
	 * @param y the vertical index
	 * @param depth the tree depth
	 * @return the leaf value
	 */
	public E get(int x, int y, int depth) {
		int length =  1 << depth;
		checkBounds(x,y,length);
		QuadTreeNode<T,E> node = root;
	    for (int i=depth-1;i>=0;i--) {
	        int slot = ((x >> i) & 1) + (((y >> i) & 1) << 1);
	        switch(slot) {
	        case 0: node = node.childZero; break;
	        case 1: node = node.childOne; break;
	        case 2: node = node.childTwo; break;
	        case 3: node = node.childThree; break;
	        }
	        if (node==null) {
	        	return null;
	        }
	        // Only the node reached after the last level is a leaf; with depth 0 the loop never
	        // runs and the root is the leaf.
	        if (i==0) {
	        	return node.value;
	        }
	    }
	    return node.value;
	}


	public boolean remove(T node) {
		do {
	    	// The root is never freed; only its count drops.
	    	if (node == root) {
	    		root.refCount--;
	    		return true;
	    	}
	    	if (node == null) {
	    		throw new IllegalStateException("Item not in index");
	    	}
	    	QuadTreeNode<T,E> parent = node.parent;
			node.refCount--;
			// A node with no remaining references is detached from its slot and pushed on the free
			// list; its value is disposed and cleared, its children are left as they were.
			if (node.refCount == 0) {
				if (node.value != null) {
					disposeValue(node.value);
					node.value = null;
				}
				switch(node.slot) {
				case 0: parent.childZero = null; break;
				case 1: parent.childOne = null; break;
				case 2: parent.childTwo = null; break;
				case 3: parent.childThree = null; break;
				}
	            // put obj into free list, overwriting parent
                node.parent = freeList;
                freeList = node;
			}
			// Walks upward so each ancestor loses the reference getOrCreate added.
			node = (T) parent;
	    } while(true);
	}


	public abstract void disposeValue(E value);

}
