/*
 * Android ProgressDialog behind the ScreenController interface, with an image view and a message
 * text stacked under the dialog's own content. A partial wake lock is held while the dialog is up.
 * Here hide() puts the dialog on screen and takes the lock, and show() releases the lock and
 * dismisses it, so the lock stays held until show() runs. The bar stays indeterminate until
 * setBounds gives real numbers, and an optional cancel button runs onCancel and then dismisses.
 */
package app.ui2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ContentProvider;
import app.ui.ScreenController;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;

public class ProgressPresenter implements ScreenController
{
				/**
				 * messageView and linkView already exist as field initialisers, and imageView is
				 * created before the dialog because the overridden setView adds it. linkView gets
				 * a link movement method so the anchor set by setTitle can be followed.
				 */
				public ProgressPresenter (String type, String key, boolean cancel)
				{
						linkView.setClickable (true);
						linkView.setMovementMethod (LinkMovementMethod.getInstance());	
						imageView = new ImageView (MIDlet.getContext());

						progressDialog= new ProgressDialog (MIDlet.getContext())
						{
								// Wraps the content view the dialog supplies in a vertical layout:
								// the original view first, then the image at full width, then the
								// message, each with 20 dp side and 5 dp top and bottom margins.
								public void setView(View view)
								{
										customView = view;
										
										LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams
												(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
										
										int L_FR_MARGIN = MIDlet.dpToPx (20);
										int TP_BT_MARGIN = MIDlet.dpToPx (5);
										
										lps.setMargins (L_FR_MARGIN, TP_BT_MARGIN, L_FR_MARGIN, TP_BT_MARGIN);
										
										LinearLayout mainLayout = new LinearLayout (MIDlet.getContext());
										mainLayout.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
										mainLayout.setOrientation (LinearLayout.VERTICAL);
										
										mainLayout.addView (customView);
										
										LinearLayout.LayoutParams imlp = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
										imlp.setMargins (L_FR_MARGIN, TP_BT_MARGIN, L_FR_MARGIN, TP_BT_MARGIN);
										mainLayout.addView (imageView, imlp);
										
										mainLayout.addView (messageView, lps);
										
										super.setView (mainLayout);
								}
						};
						
						// The first message shows the type followed by the key in single quotes,
						// for example Loading 'map'.
						progressDialog.setMessage (type + " '" + key + "'");						
						progressDialog.setIndeterminate (true);
						progressDialog.setProgressStyle (ProgressDialog.STYLE_HORIZONTAL);
						// Not cancelable by the back key or by touching outside, so the only ways
						// out are the optional button or show().
						progressDialog.setCancelable (false);

						if (cancel)
						{
								progressDialog.setButton 
										(DialogInterface.BUTTON_NEGATIVE, StringTable.cancel, new DialogInterface.OnClickListener()
								{
										public void onClick (DialogInterface dialog, int which)
										{
												// onCancel is a hook for subclasses; show() then
												// releases the wake lock and dismisses the dialog.
												ProgressPresenter.this.onCancel();	
												ProgressPresenter.this.show();
										}
								});
						}	

						// Sets the default unit shown on the progress number line.
						setHint ("%");
				}
				
				
				private void acquireWakeLock()
				{
						// Only acts when no lock is held yet, so repeated calls take a single
						// lock.
						if (wakeLock == null)
						{
								PowerManager pm = (PowerManager) MIDlet.getContext().getSystemService(Context.POWER_SERVICE);
								wakeLock = pm.newWakeLock (PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
								wakeLock.acquire();
						}
				}
				
				
				private void releaseWakeLock()
				{
						if (wakeLock != null)
						{
								try
								{
										// Release errors are swallowed so that the reference is
										// still cleared and a later acquire can take a fresh lock.
										wakeLock.release();
								}
								catch (Exception ignored){};
								
								wakeLock = null;
						}
				}
				

				protected void onCancel(){}
				
				
				@Override
				public void hide ()
				{				
						progressDialog.show();				
						acquireWakeLock();
				}
				
							
				@Override
				public void show ()
				{
						releaseWakeLock();					
						progressDialog.dismiss();						
				}
				

				@Override
				public void setHint (String s)
				{
						// Doubling % keeps the unit literal inside the format string; with "%",
						// progress 3 of 10 reads "3 % / 10 %".
						String quotedString = s.replace ("%","%%");
						progressDialog.setProgressNumberFormat ("%1d " + quotedString + " / %2d " + quotedString);
				}

				
				@Override
				public void setTitle (String s)
				{
						// Puts the given string in the href of a link whose text is
						// StringTable.moreInfo, rendered through Html.fromHtml.
						String maybe = "<a href='" + s + "'>" + StringTable.moreInfo + "</a>";
						linkView.setText (Html.fromHtml (maybe));
				}
				
				
				@Override
				public void setContent (ContentProvider p)
				{
						// The provider must be a Image; a null clears the image.
						Image bi = (Image) p;
				
						if (bi != null)
						{
								// The bitmap field of the lcdui Image goes straight to the
								// ImageView.
								imageView.setImageBitmap (bi.bitmap);
						}
						else
						{
								imageView.setImageBitmap (null);
						}
				}				
				
				
				@Override
				public void setBounds (int progress, int max)
				{	
						if (progressDialog != null)
						{
								// Leaves indeterminate mode so the bar reflects progress against
								// max; 30 of 120 draws a quarter-full bar.
								progressDialog.setIndeterminate (false);							
								progressDialog.setMax (max);
								progressDialog.setProgress (progress);
						}
				}				
								
				
				@Override
				public void setName (String s)
				{
						messageView.setText (s);
				}
				
				
				/**
				 * Non-null only while a lock is held, from hide() until show().
				 */
				private PowerManager.WakeLock wakeLock;
				private View customView;
				private TextView messageView = new TextView (MIDlet.getContext());		
				private TextView linkView = new TextView (MIDlet.getContext());							
				private ImageView imageView;
				private ProgressDialog progressDialog;
}
