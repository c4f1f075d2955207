// Stand-in for the separately shipped "gc" plug-in, which is not part of this tree: it adds nothing to the program.
package gcplugin;

import app.license.ContentLicense;
import app.plugin.Plugin;

import fendelor.apps.common.AppHost;

public class GcPlugin implements Plugin {
	@Override
	public String getName() {
		return "gc";
	}

	@Override
	public ContentLicense getRequirement() {
		return null;
	}

	@Override
	public void load(AppHost app) {
	}

	@Override
	public void unload(AppHost app) {
	}
}
