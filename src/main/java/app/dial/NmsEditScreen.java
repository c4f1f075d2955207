package app.dial;

import app.core.AppLog;
import app.core.Task;
import app.core.TaskExecutor;
import app.geo.CoordinateFormat;
import app.geo2.Coordinate;
import app.ui.Visualisation;
import app.ui3.AppActions;
import app.ui3.PayloadTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.VisualisedForm;

import shared.onyx.lang.StringTable;

/**
 * Editor of one NMS message: its address and text. A message opened with a location is sent with
 * that location; one without a valid location is a template (see {@link NmsRecord}) and is only
 * saved. The task given on opening runs when the editor is left.
 */
public class NmsEditScreen extends VisualisedForm implements CommandListener {

	private static final Command backCommand = new Command(StringTable.back, 2, 0);
	private static final Command sendCommand = new Command(StringTable.sendButton, 4, 1);
	private static final Command saveCommand = new Command(StringTable.save, Command.ITEM, 2);

	/** Longest text one SMS carries (see SmsGateway.sendSmsTo). */
	private static final int MAX_MESSAGE = 160;

	private static NmsEditScreen instance;

	private final PayloadTask onClose;
	private final Coordinate location;
	private NmsRecord record;
	private final TextField addressField;
	private final TextField messageField;

	private NmsEditScreen(PayloadTask onClose, Coordinate location) {
		super(StringTable.nms, Visualisation.NONE);
		this.onClose = onClose;
		this.location = location;
		this.record = new NmsRecord(1, null, "", "", location);

		addressField = new TextField(StringTable.addressLabel, "", 256, 0);
		messageField = new TextField(StringTable.messageLabel, "", MAX_MESSAGE, 0);
		append(addressField);
		append(messageField);
		if (location != null && location.isValid()) {
			append(StringTable.coordinatesLabel + " " + CoordinateFormat.formatCoordinates(3, location));
			addCommand(sendCommand);
		}
		addCommand(saveCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	/**
	 * Opens an editor for a new template.
	 */
	public static NmsEditScreen create(PayloadTask onClose) {
		instance = new NmsEditScreen(onClose, null);
		return instance;
	}

	/**
	 * Opens an editor for a message sent with the given location; null opens a template.
	 */
	public static NmsEditScreen openWithLocation(PayloadTask onClose, Coordinate location) {
		instance = new NmsEditScreen(onClose, location);
		return instance;
	}

	/**
	 * Drops the editor that is open.
	 */
	public static void reset() {
		instance = null;
	}

	/**
	 * Fills the editor from the given message or template.
	 */
	public void load(NmsRecord entry) {
		record = entry;
		addressField.setText(entry.getAddress());
		messageField.setText(entry.getMessage());
		setTitleText(entry.isPriority() ? StringTable.nmsTemplate : StringTable.nms);
	}

	/**
	 * Shows the editor.
	 */
	public void refreshScreen() {
		showEffect(null);
	}

	private void readFields() {
		record.setAddress(addressField.getString().trim());
		record.setMessage(messageField.getString());
	}

	private void leave() {
		instance = null;
		close();
		onClose.execute();
	}

	@Override
	public void commandAction(Command cmd, Displayable displayable) {
		if (cmd == backCommand) {
			leave();
			return;
		}

		readFields();
		if (cmd == saveCommand) {
			TaskExecutor.runDefault(new Task() {
				@Override
				public void onInit() {
					record.save();
				}

				@Override
				public void onComplete() {
					if (error == null)
						leave();
					else
						AppLog.logError(StringTable.err0077OpenNmsStore, error);
				}
			});
		} else if (cmd == sendCommand) {
			// A template is sent as a new message that carries the editor's location.
			final NmsRecord message = record.isPriority()
					? new NmsRecord(1, record.name, record.getAddress(), record.getMessage(), location)
					: record;
			TaskExecutor.runDefault(new Task() {
				int left;

				@Override
				public void onInit() throws Exception {
					left = message.send();
				}

				@Override
				public void onComplete() {
					if (error != null)
						AppLog.logError(StringTable.err0074NmsSender, error);
					else if (left < 0)
						AppActions.showAlert(StringTable.nms, StringTable.messageTooLong + (-left));
					else
						leave();
				}
			});
		}
	}
}
