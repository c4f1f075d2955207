package mapui;

import app.bootstrap.AppBootstrap;
import app.core.AppLog;
import app.core2.AppRoot;
import app.service2.MessageSender;
import app.ui3.AppActions;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import shared.onyx.lang.StringTable;

/**
 * Asks the user for an answer to a named survey and sends it through the platform's message
 * sender (the e-mail app, where the user chooses the recipient). With the log box ticked, the
 * last lines of the app log are sent along with the answer.
 */
public class SurveyDialog extends Form implements CommandListener {

	private static final Command sendCommand = new Command(StringTable.sendButton, 4, 1);
	private static final Command cancelCommand = new Command(StringTable.cancel, 3, 2);

	private final String surveyName;
	private final TextField answerField;
	private final ChoiceGroup logChoice;

	/**
	 * True when the last answer was sent with the log.
	 */
	protected boolean logAttached;

	public SurveyDialog(String surveyName) {
		super(surveyName);
		this.surveyName = surveyName;
		answerField = new TextField(surveyName, "", 1000, 0);
		append(answerField);
		logChoice = new ChoiceGroup(null, 2, new String[] { StringTable.detailedLogging }, null);
		append(logChoice);
		addCommand(sendCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	@Override
	public void commandAction(Command command, Displayable displayable) {
		if (command == sendCommand) {
			try {
				send(answerField.getString(), logChoice.isSelected(0));
				onSubmitted(true);
			} catch (Exception e) {
				onError(e);
			}
		} else {
			onSubmitted(false);
		}
		hide();
	}

	private void send(String answer, boolean withLog) throws Exception {
		final MessageSender sender = AppBootstrap.getHandler().getNetwork();
		if (sender == null || !sender.isReady()) {
			throw new Exception(StringTable.sendTo);
		}
		String text = surveyName + "\n" + (answer != null ? answer : "");
		if (withLog) {
			text = text + "\n" + AppLog.buildReport("", "", "");
		}
		sender.send(null, null, null, AppBootstrap.getHandler().getAppTitle() + " - " + surveyName, text, null);
		logAttached = withLog;
	}

	/**
	 * Called once the dialog is answered; a sent answer is remembered, so the survey is not
	 * offered again.
	 *
	 * @param logSubmitted true when the answer was sent, false when the dialog was cancelled
	 */
	public void onSubmitted(boolean logSubmitted) {
		if (logSubmitted) {
			try {
				AppRoot.getInstance().setProperty("survey." + surveyName, "true");
			} catch (Exception e) {
				AppLog.logError("survey", e);
			}
		}
	}

	/**
	 * Called when the answer could not be sent: logs the failure and tells the user.
	 */
	protected void onError(Exception e) {
		AppLog.logError("survey " + surveyName, e);
		AppActions.showWarning(StringTable.error, e.getMessage());
	}
}
