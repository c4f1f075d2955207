/*
 * Carries the host and a first-start flag into init steps; a first start means there is no
 * persisted version, or its master part is zero.
 */
package initstep;

import app.core2.Version;
import fendelor.apps.common.AppHost;

public class InitContext
{
	private AppHost context;
	private boolean firstStart;

	public InitContext(AppHost context, Version persistedVersion, Version currentVersion)
	{
		this.context = context;
		this.firstStart = persistedVersion == null || persistedVersion.master == 0;
	}

	public AppHost getContext()
	{
		return this.context;
	}

	public boolean isFirstStart()
	{
		return this.firstStart;
	}
}
