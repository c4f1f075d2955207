package javax.microedition.lcdui;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

import render.MessageNotifier;
import fendelor.apps.navBrowser.R;

/**
 * A ticker message shown together with an indeterminate progress bar.
 * 
 */
public class Ticker {
	
  /**
   * Not read or written by any method of this class.
   */
  int                 state      = 0;    
  
  int                 pendingId  = -1;
  
  /**
   * Contains the current progress dialog.
   */
  MessageNotifier      progressDialog = null;

    
  // This string is the message to be used as a ticker.
  String message;
    
  /**
   * Constructs a new ticker with the given message.
   * 
   * @param str The given ticker message.
   */
  public Ticker(String str) {
    if (str == null)
      throw new NullPointerException();
    this.message = str;

    // The view is built from the first message only; the text is copied into the TextView at
    // construction.
    progressDialog = buildProgressView(str);
  }
  
  /**
   * Builds the progress view.
   */
  private MessageNotifier buildProgressView(String message) {

		// indeterminate progress indicator
		android.widget.ProgressBar progress = new ProgressBar(MIDlet
		        .getContext());
		progress.setIndeterminate(true);
		progress.setPadding(0, 0, 4, 0);

		RelativeLayout progressBarLayout = new RelativeLayout(MIDlet
		        .getContext());
		LinearLayout progressLayout = new LinearLayout(MIDlet
		        .getContext());

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.MATCH_PARENT,
		        RelativeLayout.LayoutParams.MATCH_PARENT);
		progressBarLayout.setLayoutParams(layoutParams);

		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressLayout.setLayoutParams(layoutParams2);
		progressLayout.setBackgroundResource(R.drawable.progressBackground);
		progressLayout.addView(progress);
		progressLayout.setPadding(10, 4, 20, 4);

		TextView messageView = new TextView(MIDlet
		        .getContext());
		messageView.setText(message);
		messageView.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
		messageView.setLayoutParams(layoutParams3);

		progressBarLayout.addView(messageView);
		progressLayout.addView(progressBarLayout);

		MessageNotifier messageNotifier = new MessageNotifier();
		messageNotifier.setContent(progressLayout);
		// The notifier is given a 30 second duration.
		messageNotifier.setDurationSeconds(30);
		return messageNotifier;
	}
  
    /**
     * Dismisses the progress dialog.
     */
    public void dismiss() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        // After dismiss, show does nothing; the dialog is not rebuilt.
        progressDialog = null;
    }
    
    /**
     * Has no effect.
     * 
     * @param yes flag
     */
    public void setCancelable(boolean yes) {
    }
    
    /**
     * Assigns a new message to the progress dialog.
     * 
     * @param message The new message.
     * @throws NullPointerException if message is <code>null</code>.
     */
    public void setString(String message) {
        if (message == null) {
            throw new NullPointerException();
        }
        // Changes only the string that toString returns; the displayed text keeps the
        // constructor's message.
        this.message = message;
    }
    
    /**
     * Shows the progress dialog.
     */
    public void show() {
        if (progressDialog != null) {
            progressDialog.start();
        }
    }
    
    /**
     * Returns the message.
     * 
     *  @return String
     */
    @Override
    public String toString() {
        return this.message;
    }
}
