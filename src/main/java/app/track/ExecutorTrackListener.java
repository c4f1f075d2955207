/*
 * Wraps another TrackListener and hands each callback to TaskExecutor.runOn with the configured
 * ExecutorId, so the target's methods run on that executor instead of the caller's thread. Every
 * method builds a Runnable that repeats the same call with the same arguments on the target, and
 * no state other than the two fields is involved.
 */
package app.track;

import app.core.ExecutorId;
import app.core.TaskExecutor;
import sorting.NamedItem;

/**
 * Forwards the callbacks to another listener on the given executor, for example the UI thread
 * @see TrackLoader#load(TrackListener)
 */
public class ExecutorTrackListener implements TrackListener {

	private TrackListener target;
	private ExecutorId executor;

	public ExecutorTrackListener(TrackListener target, ExecutorId executor) {
		this.target = target;
		this.executor = executor;
	}

	@Override
	public void onGroupSummary(final NamedItem group, final NamedItem item, final TrackInformation trackInfo) {
		// The parameters are declared final so that the anonymous Runnable can capture them; the
		// same pattern repeats in each callback below.
		TaskExecutor.runOn(new Runnable() {
			@Override
			public void run() {
				target.onGroupSummary(group, item, trackInfo);
			}
		}, executor);
	}

	@Override
	public void onLoadStarted() {
		TaskExecutor.runOn(new Runnable() {
			@Override
			public void run() {
				target.onLoadStarted();
			}
		}, executor);
	}

	@Override
	public void onGroupStarted(final NamedItem namedItem) {
		TaskExecutor.runOn(new Runnable() {
			@Override
			public void run() {
				target.onGroupStarted(namedItem);
			}
		}, executor);
	}

	@Override
	public void onLoadFinished() {
		TaskExecutor.runOn(new Runnable() {
			@Override
			public void run() {
				target.onLoadFinished();
			}
		}, executor);
	}

	@Override
	public void onTrackAdded(final TrackInformation trackInfo) {
		TaskExecutor.runOn(new Runnable() {
			@Override
			public void run() {
				target.onTrackAdded(trackInfo);
			}
		}, executor);
	}
}
