/*
 * Top entry of the map tree with no action of its own, holding action nodes that open pages about
 * external maps, map packages and, on devices with GPS, vector maps.
 */
package tree;

import app.io.ServerUrls;
import settings.AppSettings;

import shared.onyx.lang.StringTable;

public class RootNode extends TreeNode {

	RootNode() {
		// Rank -1 sits below every map index and counter value used elsewhere in the tree.
		super(StringTable.add, -1);
		children.add(new ActionNode(StringTable.addExternalMap, ServerUrls.externalMapsWiki,
				StringTable.additionalExternalMaps));
		children.add(new ActionNode(StringTable.addMapPackage, ServerUrls.mapPackagesWiki,
				StringTable.downloadMapPackages));
		if (hasGps())
			children.add(new ActionNode(StringTable.addVectorMap, ServerUrls.vectorMapsWiki,
					StringTable.downloadVectorMap));
	}

	@Override
	public Runnable getAction() {
		return null;
	}

	@Override
	public String getTitle() {
		return StringTable.addMoreMaps;
	}

	@Override
	public String getDescription() {
		return "add.svg";
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean isSpecial() {
		return true;
	}

	protected boolean hasGps() {
		return AppSettings.instance.hasGps();
	}

}
