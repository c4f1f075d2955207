/*
 * Runs the configured startup steps, skipping once-only steps whose quoted name is already in a
 * stored property. Each run loads that record, appends the names of newly run once-only steps, and
 * writes it back only if it grew.
 */
package initstep;

import app.core.PropertyStore;
import app.core.TextUtils2;
import app.core2.Version;
import app.download2.OnlineMapDownloadTask;
import fendelor.apps.common.AppHost;

public class InitStepRunner
{
	private final AppHost context;
	private final PropertyStore properties;
	private final InitStep[] steps;

	public InitStepRunner(AppHost context, PropertyStore properties)
	{
		this.context = context;
		this.properties = properties;
		this.steps = new InitStep[]{new OnlineMapDownloadTask(context)};
	}

	private StringBuilder loadAlreadyRun()
	{
		StringBuilder alreadyRun = new StringBuilder();
		String tmp = this.properties.getProperty("prop.step.alreadyrun");
		if (!TextUtils2.isNullOrEmpty(tmp))
		{
			alreadyRun.append(tmp);
		}

		return alreadyRun;
	}

	private void runSteps(InitContext initContext, InitStep[] stepsToRun)
	{
		StringBuilder alreadyRun = this.loadAlreadyRun();
		int unmodifiedSize = alreadyRun.length();

		for (InitStep step : stepsToRun)
		{
			if (this.shouldRun(step, alreadyRun))
			{
				this.runStep(initContext, step);
			}
		}

		if (unmodifiedSize != alreadyRun.length())
		{
			this.properties.setString("prop.step.alreadyrun", alreadyRun.toString());
		}

	}

	private boolean shouldRun(InitStep step, StringBuilder alreadyRun)
	{
		if (!step.isOnce())
		{
			return true;
		} else
		{
			String id = "\"" + step.getName() + "\"";
			// Names are stored quoted and joined, e.g. "A""B", so the quotes keep one name from
			// matching inside a longer one.
			if (alreadyRun.indexOf(id) >= 0)
			{
				return false;
			} else
			{
				// The name is recorded when the step is chosen, before it runs, so a once-only
				// step that then fails still counts as run.
				alreadyRun.append(id);
				return true;
			}
		}
	}

	public void start(Version persistedVersion, Version currentVersion)
	{
		InitContext ctx = new InitContext(this.context, persistedVersion, currentVersion);
		this.runSteps(ctx, this.steps);
	}

	protected void runStep(InitContext context, InitStep step)
	{
		step.submit(context);
	}
}
