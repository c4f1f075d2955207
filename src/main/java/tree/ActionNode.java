/*
 * Tree entry that opens a web page when chosen: getAction hands back the node itself, and run
 * builds the URL for its command through the ServerUrls singleton and passes it to the platform.
 */
package tree;

import app.io.ServerUrls;
import app.ui3.AppActions;

public class ActionNode extends TreeNode implements Runnable {
	private ServerUrls.UrlPath command;
	private String tooltip;

	ActionNode(String label, ServerUrls.UrlPath command, String tooltip) {
		// Each action node takes a fresh value from the shared counter as its rank.
		super(label, nextId());
		this.command = command;
		this.tooltip = tooltip;
	}

	@Override
	public Runnable getAction() {
		return this;
	}

	@Override
	public String getTitle() {
		return tooltip;
	}

	@Override
	public String getDescription() {
		return "map_add.svg";
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean isSpecial() {
		return true;
	}

	public String getCommandText() {
		return ServerUrls.getInstance().buildUrl(command);
	}

	/**
	 * Opens the given URL on the platform.
	 */
	protected void openUrl(String url) {
		AppActions.openPlatformUrl(url);
	}

	@Override
	public void run() {
		openUrl(getCommandText());
	}

}
