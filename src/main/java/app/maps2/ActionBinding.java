/*
 * Pairs a modal host with an optional toggle that gates it, and tears the host down on the UI
 * thread. runIfReady checks the toggle, dispatch posts clear to the UI thread, and clear dismisses
 * the host and drops both references, so a binding acts at most once.
 */
package app.maps2;

import app.selection.Toggleable;

import app.ui.ModalHost;

import app.ui3.AppController;
import app.ui3.WaypointListScreen;

import fendelor.apps.common.OperationForm;

public class ActionBinding
{
	public static final ActionBinding EMPTY = new ActionBinding(null, null);

	private ModalHost target;
	private Toggleable condition;

	private ActionBinding(ModalHost action, Toggleable state)
	{
		target = action;
		condition = state;
	}

	public static ActionBinding of(ModalHost action, Toggleable state)
	{
		return new ActionBinding(action, state);
	}

	private void postToUi(Runnable task)
	{
		AppController.runOnUi(task);
	}

	public ModalHost getTarget()
	{
		return target;
	}

	public boolean isCommand()
	{
		return target instanceof OperationForm;
	}

	public boolean isConditionMet()
	{
		// A missing condition counts as met, so a binding made without a toggle always passes this
		// check.
		return condition == null || condition.isOn();
	}

	public boolean isMenu()
	{
		return target instanceof WaypointListScreen;
	}

	public boolean hasTarget()
	{
		return target != null;
	}
	
	public void runIfReady()
	{
		if (isConditionMet())
			dispatch();
	}
	
	public void dispatch()
	{
		postToUi(new Runnable() 
		{
			@Override
			public void run()
			{
				clear();
			}
		});
	}

	public void clear()
	{
		ModalHost action = target;
		if (action == null)
			return;

		action.dismiss2();
		target = null;
		condition = null;
	}
}
