/*
 * Wraps an Android AlertDialog as a Displayable with up to three buttons, an optional large image
 * and an optional "more info" link. The constructor builds the dialog on the UI thread, either at
 * once or through callSerially, and run() ends by notifying anyone waiting for it. awaitDialog
 * lets callers on other threads wait briefly for that dialog before addCommand, setString or
 * setImage change it. Button clicks reach the CommandListener through buttonListener.
 * ManagedDialog registers itself with DisplayManager when created, and when stopped it falls back
 * to the pending displayable if a timeout was set and no qualifying button ended the alert.
 */
package javax.microedition.lcdui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

import app.core.ViewOptions;
import app.ui.Visualisation;
import app.ui.Widget;
import shared.onyx.lang.StringTable;

/**
 * Local Message Alert that prompts user with up to 3 built in buttons
 */
public class Alert implements Displayable, Runnable {
	
	/**
	 * Android Dialog holder
	 */
	private AlertDialog dialog;
	/**
	 * Set by a click on a command whose style is 7 and cleared by any other which value; onStop
	 * reads it to decide whether to restore the pending displayable.
	 */
	private boolean buttonPressed;
	
	/**
	 * Reference to self for listener callbacks
	 */
	private final Displayable self = this;
	
	/**
	 * Title of dialog element
	 */
	private final String title;
	
	/**
	 * Message of dialog element, displayed as a string
	 */
	private final String message;
	
	/**
	 * reference to the image source
	 */
	private final Image icon; 
	
	/**
	 * Reference to the image source
	 */
	private final Image image;
	/**
	 * Link to display more information
	 */
	private final String linkUrl;

	private final ScreenFilter kind;
	
	/**
	 * Button items
	 */
	private final Command[] buttons = new Command[3];
	
	/**
	 * Time this alert will wait for a result
	 */
	private int timeoutMillis = -2;
	
	/**
	 * Listener notified when a button is pressed
	 */
	private CommandListener listener = new CommandListener() {
		
		@Override
		public void commandAction(Command item, Displayable screenAlert) {
			
		}
	};

	/**
	 * Delegates with no link and no large image.
	 */
	public Alert(String title, String message,  Image icon, ScreenFilter kind) {
		this(title, message, null, icon, null, kind);
	}
	
	/**
	 * @param title
	 * @param message
	 * @param image
	 * @param kind
	 */
	public Alert(String title, String message, String linkUrl , Image icon, Image image, ScreenFilter kind) {  
		this.title = title;  
		this.message = message;
		this.icon = icon;
		this.image = image;
		this.linkUrl = linkUrl;
		this.kind = kind;
		//build the dialog on the UI thread
		if(DisplayManager.instance.uiThread != Thread.currentThread()) {
			// run() is queued for the UI thread, so the dialog may still be null when the
			// constructor returns; later calls reach it through awaitDialog.
			DisplayManager.instance.callSerially(this);
		} else {
			// Already on the UI thread, so the dialog is built before the constructor returns.
			run();
		}
		
	}

	/**
	 * Waits at most once, for up to 1000 ms, on this object's monitor; run() wakes it. If run()
	 * has not finished by then, null is returned, and interruptions are swallowed.
	 */
	private synchronized AlertDialog awaitDialog() {
		try {
			if(dialog == null) {
				wait(1000);
			}
		} catch(Exception ex) {}
		
		return dialog;
	}

	@Override
	public void close() {
		DisplayManager.instance.removeDialog(dialog);
		dialog.dismiss();
	}

	@Override
	public void dismiss2() {
		throw new RuntimeException("Not implemented!");
	}

	@Override
	public Object getContentView() {
		return null;
	}

	@Override
	public Object getView() {
		return dialog;
	}

	@Override
	public Visualisation getVisualisationMode() {
		return null;
	}

	@Override
	public Widget getWidget() {
		return null;
	}

	@Override
	public String getWidgetId() {
		return null;
	}

	@SuppressWarnings("deprecation")
	public synchronized void addCommand(Command button) {
		if(button == null || buttonListener == null) {
			return;
		}
		// A command given before the dialog exists, or while it takes over a second to appear, is
		// dropped.
		AlertDialog dialog = awaitDialog();
		if(dialog == null ) {
			return;
		}
		// Slots fill in order: the first command becomes the positive button, the second the
		// negative and the third the neutral; any further command is ignored.
		if(buttons[0] == null) {
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, button.getLabel(), buttonListener);
			buttons[0] = button;
		}else if(buttons[1] == null) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, button.getLabel(), buttonListener);
			buttons[1] = button;
		}else if(buttons[2] == null) { 
			dialog.setButton3(button.getLabel(), buttonListener);
			buttons[2] = button;
		}
	}

	@Override
	public boolean isShown() {
		return awaitDialog().isShowing();
	}

	@Override
	public void showOver(Displayable previous, int canvasWidth, ViewOptions options) {
		throw new RuntimeException("Not implemented!");
	}
 
	/**
	 * Attach listener to dialog box
	 * @param listener
	 */
	public void setCommandListener(CommandListener listener) {
		// A null listener keeps the current one, which starts as a listener that does nothing.
		if(listener != null) {
			this.listener = listener;
		}
	}
	
	/**
	 * Dispatches dialog button clicks to the listener
	 */
	private final DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The which value picks the slot filled by i(Command); a click on a slot with no button
			// would throw on the null entry.
			switch(which) {
				case DialogInterface.BUTTON_POSITIVE: {
					if(buttons[0].getStyle() == 7) {
						buttonPressed = true;
					}
					listener.commandAction(buttons[0], self);
		            break;
				}

				case DialogInterface.BUTTON_NEGATIVE: {
					if(buttons[1].getStyle() == 7) {
						buttonPressed = true;
		        	}
		            listener.commandAction(buttons[1], self);
		            break;
				}
		            

				case DialogInterface.BUTTON_NEUTRAL: {
					if(buttons[2].getStyle() == 7) {
						buttonPressed = true;
		        	}
					listener.commandAction(buttons[2], self);
		            break;
				}
		            

				// An unexpected which value also clears the flag, so onStop treats the alert as
				// not ended by a button.
				default: buttonPressed = false;
		    }
		}
	};

	public void setImage(final Image icon) {
		awaitDialog().setIcon(new BitmapDrawable(icon.bitmap));
	}

	public void setString(final String message) {
		awaitDialog().setMessage(message);
	}

	@Override
	public void onResume() {
		close();
	}

	public void setTimeout(final int timeout) {
		this.timeoutMillis = timeout; 
		
		// The value is stored even when it is zero or negative; any value other than -2 makes
		// onStop treat the alert as timed, but only a positive one starts the timer thread.
		if(timeout > 0) {
			Thread timeoutWorker = new Thread() {
				public void run() {
					try {
						Thread.sleep(timeout);
						// After sleeping, the dialog is removed only if this alert is still the
						// current dialog, so an alert already replaced is left alone.
						if(MIDlet.currentDialog == self) {
							DisplayManager.instance.activity.removeDialog(0);
						}
					} catch(Exception ex) {
						//
					}
				}
			};
			timeoutWorker.start();
		}
	}

	public void setKind(ScreenFilter kind) {
	}

	@Override
	public synchronized void run() {
		// This method holds the same monitor awaitDialog uses, so the notify below is legal, and
		// the nested setString and setImage calls find dialog set and return without waiting.
		this.dialog = new ManagedDialog(title);
		if(message != null) {
			this.setString(message);
		}
		if(icon != null) {
			this.setImage(icon);
		}

		if(kind != null) {
			setKind(kind);
		}

		// The image and the link are stacked vertically, image first, in one view below the
		// message.
		if(image != null || linkUrl != null) {
			LinearLayout mainLayout = new LinearLayout(MIDlet.getContext());
			mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			
			if (image != null) {
				ImageView imageView = new ImageView(MIDlet.getContext());
				imageView.setImageBitmap(image.bitmap);
				mainLayout.addView(imageView);
			}
			if (linkUrl != null) {
				TextView linkTextView = new TextView(MIDlet.getContext());
				linkTextView.setClickable(true);
				linkTextView.setMovementMethod(LinkMovementMethod.getInstance());
				// The link is rendered as an HTML anchor labelled with the localized "more info"
				// text, and LinkMovementMethod makes it open when tapped.
				String text = "<a href='" + linkUrl + "'>" + StringTable.moreInfo + "</a>";
				linkTextView.setText(Html.fromHtml(text));				
				linkTextView.setGravity(Gravity.CENTER_HORIZONTAL);
				mainLayout.addView(linkTextView);
			}
			
			this.dialog.setView(mainLayout);
		}
		
        // Wakes any thread blocked in awaitDialog.
        this.notify();
	}

	public void showDialog() {
		// Before run() has built the dialog, nothing is shown.
		if(dialog != null) {
			dialog.show();
		}	
	}

	@Override
	public void setTicker(Ticker ticker) {}

	@Override
	public void refreshView() {
		showDialog();
	}
	
	/**
	 * Extending the android Dialog to control life cycle
	 */
	class ManagedDialog extends AlertDialog {
		
		private boolean firstCreate = true;

		/**
		 * @param title
		 */
		ManagedDialog(String title) {
			
			super(MIDlet.getContext());
			setTitle(title);
			
		}
		
		
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// super.onCreate runs only the first time; later creations of the same dialog only
			// register it with DisplayManager again.
			if(firstCreate) {
				firstCreate = false;
				super.onCreate(savedInstanceState);
			}
			DisplayManager.instance.addDialog(this);
		}
		
		@Override
		protected void onStop() {
			//if no button ended a timed alert, go back to the pending displayable
			if(!buttonPressed && timeoutMillis != -2) {
				DisplayManager.instance.setCurrent(DisplayManager.instance.pendingDisplayable);
			}
		}
	}
}
