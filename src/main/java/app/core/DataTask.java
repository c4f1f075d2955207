/*
 * Task whose init step loads data and whose completion step hands that data, with any init error,
 * to onFinished.
 */
package app.core;

public abstract class DataTask<TData> extends Task
{
	private TData data;
	public void onInit() throws Exception
	{
		// Clearing first means a failed load reports null, not the data from an earlier run.
		data = null;
		data = loadData();
	}
	public void onComplete()
	{
		onFinished(error, data);
	}
	protected abstract TData loadData() throws Exception;
	protected abstract void onFinished(Throwable error, TData data);
}
