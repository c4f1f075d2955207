/*
 * Holds one progress page and touches it only inside Runnables posted through callSerially.
 * showPage's creation and the later resize, show and hide requests therefore run in posting order.
 */
package app.ui;

import app.ui2.ProgressPresenter;
import javax.microedition.lcdui.DisplayManager;

public class PageHost {
	/**
	 * Assigned only inside a posted task.
	 */
	private ScreenController page;

	protected ScreenController createPage(String pageName, String loadingHint, String loadingHint2) {
		final ScreenController page = new ProgressPresenter(pageName, loadingHint, false) {

		};
		// The second hint is applied after construction through setHint.
		page.setHint(loadingHint2);
		return page;
	}

	public void showPage(final String pageName, final String loadingHint, final String loadingHint2) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				page = createPage(pageName, loadingHint, loadingHint2);
			}
		});
	}

	protected void runOnUi(Runnable task) {
		DisplayManager.getDisplay(null).callSerially(task);
	}

	public void resizePage(final int width, final int height) {
		// Read on the calling thread before posting, so a resize requested right after showPage
		// may find null or an older page.
		final ScreenController current = page;
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (current != null) {
					current.setBounds(width, height);
				}
			}
		});
	}

	public void setRunning(final boolean running) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// running true hides the page, false shows it.
				if (page != null) {
					if (running) {
						page.hide();
					} else {
						page.show();
					}
				}
			}
		});
	}
}
