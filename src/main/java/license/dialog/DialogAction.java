/*
 * Base class for the actions a dialog runs before showing and after OK. DialogForm sets dialog and
 * properties just before run. run wraps any failure from execute in a RuntimeException that
 * carries the title, the hint message and the cause text.
 */
package license.dialog;

import app.core.ConfigTable;
import app.core.TextUtils2;

import shared.onyx.lang.StringTable;

abstract public class DialogAction extends TextUtils2 implements Runnable {
	protected String title;
	protected String message = "";
	public DialogForm dialog;
	public ConfigTable properties;

	@Override
	public String resolveToken(String name) {
		return properties.getString(name);
	}

	public void run() {
		try {
			execute();
		} catch (Exception e) {
			String msg = StringTable.err0165ExecutingPrefix + title + '"' + '\n' + message;
			if (e.getMessage() != null)
				msg += e.getMessage();
			throw new RuntimeException(msg);
		}
	}

	public abstract void execute();
}
