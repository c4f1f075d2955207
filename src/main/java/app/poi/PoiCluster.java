/*
 * Groups POIs under one map object: loaded children are kept by id in a map, and child ids can be
 * fetched lazily from the source repository. Adding or removing a child updates the size counters,
 * clears the cached label and flags the cluster. The first child gives the cluster its category
 * and location. Labels join up to three child names, capped near 50 characters. Leaf POIs are
 * collected depth-first down to maxDepth nested levels.
 */
package app.poi;

import app.core.ObjectList;
import app.geo2.GridMath;
import app.logging2.Log2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class PoiCluster extends Poi {

	/**
	 * Running sum of the sizes of children added (counted once per new id) minus those removed.
	 */
	private int totalChildren;

	/**
	 * Limits how deep collectChildPoisRecursive descends into nested clusters.
	 */
	final int maxDepth;

	/**
	 * Holds only loaded children, so it can be smaller than the child-id set until loadChildren
	 * runs.
	 */
	private HashMap<UUID, Poi> children;

	/**
	 * Set to null on every add and remove.
	 */
	String cachedLabel;

	public PoiCluster() {
		super();
		maxDepth = 20;
		children = new HashMap<UUID, Poi>();
		setType(FeatureType.CLUSTER);
		// Only this constructor resets the child count; the other leaves it to the superclass.
		setChildCount(0);
	}

	public PoiCluster(final UUID id, final UUID parentId, final long[] levelMask, final FeatureType type,
			final int category, final String name, final String title, final int size,
			final HashSet<UUID> children, final PoiLocation location) {
		super(id, parentId, levelMask, type, category, name, title, size, children, location, FeatureOrigin.DEFAULT, null);
		this.maxDepth = 20;
		this.children = new HashMap<UUID, Poi>();
	}

	/**
	 * Runs only while the builder is under 50 characters. It takes up to three candidates from
	 * this cluster's loaded children, then fills the gap from the repository by child id.
	 * Hashtable iteration order, not gathering order, decides the order of names.
	 */
	private void appendLabel(final PoiCluster pc, final StringBuilder ret, final int level) {
		if (ret.length() < 50) {
			final Hashtable<UUID, MapObject> cids = new Hashtable<UUID, MapObject>();
			int counter = 0;
			// add maximum of three nodes from the cluster children to the list of candidates
			Iterator<Poi> itc = getChildren().iterator();
			while (itc.hasNext() && counter < 3) {
				final Poi item = itc.next();
				cids.put(item.getId(), item);
				counter++;
			}
			// if there were less than three loaded children, add candidates looked up by child ID
			if (counter < 3) {
				for (final UUID uuid : getChildIds()) {
					if (!cids.containsKey(uuid)) {
						// Needs a source; ids that fail to load are skipped and do not count
						// toward the three.
						final Poi item = (Poi) getSource().getRepository().get(uuid);
						if (item == null) {
							continue;
						}
						cids.put(item.getId(), item);
						if (++counter >= 3) {
							break;
						}
					}
				}
			}

			final Iterator<MapObject> itc2 = cids.values().iterator();
			while (itc2.hasNext()) {
				final MapObject item = itc2.next();
				if (item.getType() == FeatureType.CLUSTER) {
					final PoiCluster spc = (PoiCluster) item;
					// Gives a nested cluster a name first if it has none.
					spc.refreshLabel(false);
				}
				if (ret.length() > 0) {
					ret.append(", ");
				}
				ret.append(item.getName());
				// Example: if appending a name reaches 58 characters, the text is cut to 46 and
				// "..." is added, giving 49, and no more names are added.
				if (ret.length() > 50) {
					ret.delete(46, ret.length());
					ret.append("...");
					break;
				}
			}
		}
	}

	private void collectChildPois(final int count, final ObjectList<Poi> pois) {
		collectChildPoisRecursive(this, count, pois, 0);
	}

	/**
	 * Loads the direct children at each level before walking them. The size check before each
	 * append keeps the list at count or fewer, although outer levels still walk the remaining
	 * sibling clusters. Clusters nested deeper than maxDepth are logged and skipped.
	 */
	private void collectChildPoisRecursive(final PoiCluster origin, final int count, final ObjectList<Poi> pois, final int level) {
		loadChildren(false);
		Iterator<Poi> it = getChildren().iterator();
		while (it.hasNext()) {
			final MapObject item = it.next();
			if (item == null) {
				continue;
			}
			if (item.getType() == FeatureType.CLUSTER) {
				if (level >= maxDepth) {
					Log2.error("getChildPois MAX_RECURSION_COUNT reached, origin: " + origin.getId());
					continue;
				}
				((PoiCluster) item).collectChildPoisRecursive(origin, count, pois, level + 1);
			} else {
				if (pois.size() >= count) {
					break;
				}
				pois.append((Poi) item);
			}
		}
	}

	public void addChild(final Poi node) {
		addChild(node, false);
	}

	/**
	 * found is computed before addChildId, so re-adding a known id replaces the object without
	 * counting its size again. While the size is at most 1, the node sets the category and
	 * location; after that, a node with a different category resets the category to 0.
	 */
	public void addChild(final Poi node, final boolean setParentIdInChild) {
		if (node != null) {
			cachedLabel = null;
			final boolean found = getChildIds() != null && getChildIds().contains(node.getId());
			children.put(node.getId(), node);
			addChildId(node.getId());
			if (getSize() <= 1) {
				setCategory(node.getCategory());
				setLocation(node.getLocation());
			} else {
				if (getCategory() != node.getCategory()) {
					setCategory(0);
				}
			}
			if (!found) {
				totalChildren += node.getSize();
				addSize(node.getSize());
			}
			if (setParentIdInChild) {
				node.setParentId(getId());
			}
			// This goes through Poi.setFlagged, so only the superclass state is set here.
			setFlagged(true);
		}
	}

	/**
	 * Counts loaded children only, not child ids.
	 */
	public int getChildCount() {
		return children.size();
	}

	public int getTotalChildren() {
		return totalChildren;
	}

	public ObjectList<Poi> getChildPois(final int count) {
		final ObjectList<Poi> ret = new ObjectList<Poi>();
		collectChildPois(count, ret);
		return ret;
	}

	public HashSet<UUID> getChildIds() {
		// Queries the repository's neighbors only when the set is null or empty and a source
		// exists.
		if ((childIds == null || childIds.size() == 0) && getSource() != null) {
			childIds = getSource().getRepository().getNeighbors(getId());
		}
		return childIds;
	}

	public Iterable<Poi> getChildren() {
		return children != null ? children.values() : null;
	}

	/**
	 * Fills the map from the repository for each id that is not yet loaded; failed loads are
	 * printed and skipped. With loadSubClusters, nested clusters load recursively with no depth
	 * limit.
	 */
	public void loadChildren(final boolean loadSubClusters) {
		if (getSource() != null) {
			Poi obj;
			PoiCluster pc;
			for (final UUID uuid : getChildIds()) {
				obj = children.get(uuid);
				if (obj == null) {
					obj = (Poi) getSource().getRepository().get(uuid);
					if (obj == null) {
						System.out.println("Failed to load POI with ID " + uuid);
					} else {
						children.put(uuid, obj);
					}
				}
				if (loadSubClusters && obj != null) {
					if (obj.getType() == FeatureType.CLUSTER) {
						pc = (PoiCluster) obj;
						pc.loadChildren(loadSubClusters);
					}
				}
			}
		}
	}

	public void removeChild(final MapObject node) {
		removeChild(node, false);
	}

	public void removeChild(final MapObject node, final boolean removeParentIdFromChild) {
		if (node != null) {
			cachedLabel = null;
			children.remove(node.getId());
			removeChildId(node.getId());
			// Both counters drop by the node's size on every call.
			totalChildren -= node.getSize();
			addSize(-node.getSize());
			if (removeParentIdFromChild) {
				node.setParentId(null);
			}
			setFlagged(true);
		}
	}

	public void refreshLabel() {
		refreshLabel(false);
	}

	public void refreshLabel(final boolean force) {
		// Rebuilds only when forced or when no name is set yet; the built label becomes the name.
		if (force || getName() == null) {
			final StringBuilder ret = new StringBuilder();
			appendLabel(this, ret, 0);
			setName(ret.toString());
		}
	}

	@Override
	public boolean isInvisible() {
		return false;
	}

	@Override
	protected void dumpIndented(final int indentation) {
		super.dumpIndented(indentation);
		// Loads children first, so the printed tree shows repository children too.
		loadChildren(false);
		Poi node;
		for (final Map.Entry<UUID, Poi> child : children.entrySet()) {
			node = child.getValue();
			if (node != null) {
				node.dumpIndented(indentation + 1);
			} else {
				System.out.println(Poi.indent("POI " + child.getKey(), indentation + 1));
			}
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("POICLUSTER [");
		sb.append("name:");
		sb.append(getName());
		sb.append(", position:");
		sb.append(location.getCoordinate().getLatitude());
		sb.append(", ");
		sb.append(location.getCoordinate().getLongitude());
		sb.append(", cluster level visibility: ");
		sb.append(getLevelMask(0) >= 0 ? "0 " : "");
		sb.append(getLevelMask(1) >= 0 ? "1 " : "");
		sb.append(getLevelMask(2) >= 0 ? "2 " : "");
		sb.append(getLevelMask(3) >= 0 ? "3 " : "");
		sb.append(getLevelMask(4) >= 0 ? "4 " : "");
		sb.append(getLevelMask(5) >= 0 ? "5 " : "");
		sb.append(getLevelMask(6) >= 0 ? "6 " : "");
		sb.append(getLevelMask(7) >= 0 ? "7 " : "");
		sb.append(getLevelMask(8) >= 0 ? "8 " : "");
		sb.append(", direct children: ");
		// getChildIds may query the repository here.
		sb.append(getChildIds().size());
		sb.append(", overall children: ");
		sb.append(getSize());
		sb.append(", UUID: ");
		sb.append(getId());
		sb.append(", parentId: ");
		sb.append(getParentId());
		sb.append("]");
		return sb.toString();
	}

	@Override
	public void setLocation(final PoiLocation location) {
		// Updates levels upward only while the mask is non-negative. For example, if masks 0 to 2
		// are non-negative and mask 3 is negative, only levels 0 to 2 are updated.
		this.location = location;
		if (this.location != null) {
			for (int level = 0; level <= GridMath.maxLevel(); level++) {
				if (getLevelMask(level) >= 0) {
					updateLevel(level, this.location.getCoordinate());
				} else {
					break;
				}
			}
		}
		this.flagged = true;
	}
}
