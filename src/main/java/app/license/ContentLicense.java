/*
 * Describes one licensable content item: its identifying bytes come from a hex string handed to
 * ByteData, and it carries plugins to initialize on activation, a parent/child tree, flags and a
 * cached license-check status. Setters return this so an instance can be built and configured in
 * one chained expression. Passing a parent to the constructor also registers the new item in that
 * parent's child list.
 */
package app.license;

import app.core.ByteData;
import app.core.ObjectList;
import app.plugin.InitializablePlugin;

public class ContentLicense extends ByteData {

	private InitializablePlugin items[];
	private ObjectList<ContentLicense> children;
	private boolean free;
	private String title;
	private boolean persistent;


	/**
	 * Cache written by LicenseManager.hasLicenseForContent: 0 unchecked, 1 no license, 2 licensed;
	 * resetStatus puts it back to 0 so the next check reads the store again.
	 */
	public int status = 0;
	private ContentLicense parent;


	public ContentLicense(String hexLicense, ContentLicense parentLicense) {
		super(hexLicense);
		if (parentLicense != null) {
			parentLicense.addChild(this);
			parent = parentLicense;
		}
	}

	public ContentLicense(String hexLicense) {
		this(hexLicense, null);
	}



	/**
	 * Copies into a new array one slot longer; a null items array gives a one-element result. For
	 * example, two existing plugins give a length-3 array with the new plugin at index 2.
	 */
	private static InitializablePlugin[] append(InitializablePlugin[] items, InitializablePlugin plugin) {
		InitializablePlugin[] res;

		int length = 1;
		if (items != null) {
			length = items.length + 1;
		}

		res = new InitializablePlugin[length];

		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				res[i] = items[i];
			}
		}
		res[length - 1] = plugin;

		return res;
	}


	/**
	 * The child list is created on the first add, so getChildren returns null until then; adding
	 * the same child twice stores it twice.
	 */
	public ContentLicense addChild(ContentLicense child) {
		if (children == null) {
			children = new ObjectList<ContentLicense>();
		}

		children.add(child);

		return this;
	}

	public void addItem(InitializablePlugin item) {
		items = append(items, item);
	}

	public ContentLicense setFree() {
		free = true;
		return this;
	}

	public ContentLicense setPersistent() {
		persistent = true;
		return this;
	}

	public ContentLicense getParent() {
		return parent;
	}

	/**
	 * @return the children
	 */
	public ObjectList<ContentLicense> getChildren() {
		return children;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	public boolean isPersistent() {
		return persistent;
	}

	/**
	 * @return the items
	 */
	public InitializablePlugin[] getItems() {
		return items;
	}

	/**
	 * @return the free
	 */
	public boolean isFree() {
		return free;
	}

	public void clearItems() {
		items = null;
	}
	
	public void resetStatus() {
		status = 0;
	}
	public ContentLicense setTitle(String title) {
		this.title = title;
		return this;
	}


}
