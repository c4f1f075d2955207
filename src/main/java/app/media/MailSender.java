package app.media;

import app.storage.PathUtils;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.service2.MessageSender;
import app.service2.ProfileSettings;

import java.io.File;
import java.util.ArrayList;

/**
 * Sends messages as e-mail through the e-mail apps installed on the device.
 */
public class MailSender implements MessageSender {

	private final Context context;

	public MailSender(Context context) {
		this.context = context;
	}

	/**
	 * @return true when an e-mail app is installed
	 */
	@Override
	public boolean isReady() {
		Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		return mail.resolveActivity(context.getPackageManager()) != null;
	}

	/**
	 * Opens an e-mail to the recipients with the subject, the text and the files (paths or file
	 * URLs) attached, in the e-mail app the user chooses. The message object and the settings are
	 * not used for e-mail.
	 */
	@Override
	public void send(Object message, ProfileSettings settings, String[] recipients, String subject, String text, String[] files) {
		ArrayList<Uri> attachments = new ArrayList<Uri>();
		if (files != null) {
			for (String name : files) {
				File file = new File(PathUtils.normalizePath(name));
				attachments.add(FileProvider.getUriForFile(context, "fendelor.apps.navBrowser.fileprovider", file));
			}
		}
		Intent intent = new Intent(attachments.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, recipients);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (attachments.size() > 1) {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
		} else if (attachments.size() == 1) {
			intent.putExtra(Intent.EXTRA_STREAM, attachments.get(0));
		}
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Intent chooser = Intent.createChooser(intent, subject);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

}
