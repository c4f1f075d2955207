/*
 * Node of the map tree, either a named group holding children or a leaf wrapping one map
 * descriptor; getTitle and getName use the map's data when item is set and the label otherwise.
 */
package tree;

import app.atlas.MapDescriptor2;
import app.core.ObjectList;

import shared.onyx.lang.StringTable;

public class TreeNode {

	/**
	 * Shared across all nodes; the first call to nextId returns 1001.
	 */
	private static int nextId = 1000;
	public int rank = -1;
	public String label;

	public MapDescriptor2 item;

	public ObjectList<TreeNode> children = new ObjectList<TreeNode>();

	TreeNode(String label, int rank) {
		this.rank = rank;
		this.label = label;
	}

	/**
	 * Leaf constructor: the label comes from the map's subtitle, so toString needs getSubtitle to
	 * return a non-null value.
	 */
	TreeNode(MapDescriptor2 item, int rank) {
		this.rank = rank;
		this.item = item;
		this.label = item.getSubtitle();
	}

	protected static int nextId() {
		nextId = nextId + 1;
		return nextId;
	}

	public Runnable getAction() {
		return null;
	}

	public String getTitle() {
		return item == null ? StringTable.mapGroup : item.getAlternateName(true);
	}

	public String getDescription() {
		return null;
	}

	public String getName() {
		return item == null ? label : item.getDisplayName(false);
	}

	/**
	 * True if this node or any descendant holds a map with a newer version.
	 */
	public boolean containsItem() {
		if (item != null && item.hasNewerVersion())
			return true;
		if (children != null)
			for (TreeNode child : children) {
				if (child.containsItem())
					return true;
			}
		return false;
	}

	public boolean isEmpty() {
		return item == null && children.size() == 0;
	}

	public boolean isSpecial() {
		return false;
	}

	@Override
	public String toString() {
		// a leading umlaut O is shown as a plain O
		if (label.startsWith("\u00d6"))
			return "O" + label.substring(1);
		return label;
	}

}
