package app.core;

import app.ui.Popup;
import javax.microedition.lcdui.Command;

public class ComponentHolder {
	private String title;
	private Command imp;
	private Applicable model;

	public ComponentHolder(String title, Applicable model) {
		this.title = title;
		this.model = model;
	}

	// created lazily on first access
	public Command getView() {
		// Not synchronized, so calls from two threads can each create a Popup.
		if (imp == null) {
			imp = new Popup(title, 8, 3);
		}
		return imp;
	}

	public Applicable getModel() {
		return model;
	}
}
