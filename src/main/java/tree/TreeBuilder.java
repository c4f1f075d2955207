/*
 * Turns the map list into the top level of the map tree. Offline maps are looked up in the group
 * registry, every distinct group name becomes one group node, and each map that is not a big-scale
 * set goes under its group or, without one, stays at top level. The result lists ungrouped maps
 * first, then the groups, each part sorted, with a RootNode inserted at index 0.
 */
package tree;

import app.atlas.MapDescriptor2;
import app.atlas.OfflineMap;
import app.core.ObjectList;
import app.maps2.MapGroupRegistry;

import java.util.Enumeration;
import java.util.Hashtable;

public final class TreeBuilder {

	/**
	 * Ranks for new group nodes continue after rank, so with 3 maps the groups get 4, 5 and so on,
	 * clear of the map indices 0 to 2; keys that share a value share one node.
	 */
	private static Hashtable<String, TreeNode> assignIds(Hashtable<String, String> keys, int rank,
			ObjectList<TreeNode> roots) {
		Hashtable<String, TreeNode> mapping = new Hashtable<String, TreeNode>();
		Hashtable<String, TreeNode> unique = new Hashtable<String, TreeNode>();
		if (keys != null) {
			Enumeration<String> en = keys.keys();
			while (en.hasMoreElements()) {
				String key = en.nextElement();
				String value = keys.get(key);
				TreeNode treeNode = unique.get(value);
				if (treeNode == null) {
					rank = rank + 1;
					treeNode = new TreeNode(value, rank);
					unique.put(value, treeNode);
				}
				mapping.put(key, treeNode);
			}
		}
		if (roots != null) {
			Enumeration<String> en = unique.keys();
			while (en.hasMoreElements()) {
				TreeNode treeNode = unique.get(en.nextElement());
				roots.append(treeNode);
			}
		}
		return mapping;
	}

	private static Hashtable<String, String> buildNameMap(MapDescriptor2[] maps,
			MapGroupRegistry group) {
		Hashtable<String, String> res = new Hashtable<>();
		for (MapDescriptor2 map0 : maps) {
			if (!(map0 instanceof OfflineMap))
				continue;
			MapDescriptor2 map = (OfflineMap) map0;
			String path = map.getDisplayName(false);
			String alias = group.getGroup(path, map.isEnabled());
			if (alias != null)
				res.put(path, alias);
		}
		// editable maps without a group of their own are collected here
		res.put("Vektor", "Vektor");
		return res;
	}

	public static ObjectList<TreeNode> buildTree(MapGroupRegistry group, MapDescriptor2[] maps) {
		ObjectList<TreeNode> roots = new ObjectList<TreeNode>();
		Hashtable<String, String> names = buildNameMap(maps, group);
		Hashtable<String, TreeNode> associations = assignIds(names, maps.length, roots);

		ObjectList<TreeNode> order = new ObjectList<TreeNode>();
		ObjectList<TreeNode> modifiers = new ObjectList<TreeNode>();

		for (int i = 0; i < maps.length; i++) {
			OfflineMap map = (OfflineMap) maps[i];
			if (map.isBigScaleSet())
				continue;
			TreeNode root0 = associations.get(map.getDisplayName(false));
			// Vector tile maps with no group of their own fall back to the "Vektor" group.
			if (root0 == null && map.isVectorTileMap())
				root0 = associations.get("Vektor");

			if (root0 == null) {
				// A leaf's rank is its index in maps.
				order.append(new TreeNode(map, i));
				continue;
			}
			root0.children.append(new TreeNode(map, i));
		}

		// Each group node, including Vektor even when it has no children, has its children sorted
		// and is moved to its own list, so groups follow the ungrouped maps.
		for (TreeNode treeNode : roots) {
			treeNode.children.sortCaseInsensitive();
			modifiers.append(treeNode);
		}
		order.sortCaseInsensitive();
		modifiers.sortCaseInsensitive();
		order.addAll(modifiers);

		order.insert(new RootNode(), 0);
		return order;
	}

}
