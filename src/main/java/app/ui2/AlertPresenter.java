/*
 * Singleton PurchaseHandler that shows purchase and subscription prompts as lcdui Alerts. Both
 * entry points log an error and return when MIDlet has no context. Otherwise they queue the
 * alert's construction on the display through callSerially, then attach the given commands and
 * listener before showDialog.
 */
package app.ui2;

import app.core.AppLog;
import app.payment.api.PurchaseHandler;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ScreenFilter;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DisplayManager;
import javax.microedition.midlet.MIDlet;

public final class AlertPresenter implements PurchaseHandler
{
		private AlertPresenter()
		{
		}
		
		
		/**
		 * Returns the single instance created when the class loads; the private constructor stops
		 * any other instance being made.
		 */
		public static PurchaseHandler getInstance()
		{
				return instance;
		}

		
		@Override
		public void startPurchase (final String title, final String message, final Image logo, final Command[] items, final CommandListener listener)
		{
				if (MIDlet.getContext() == null)
				{
						AppLog.logErrorLine("(1)Alert no context " + message);
						return;
				}
				
				// The alert is built later inside the Runnable from the captured final parameters,
				// so it is not yet visible when this method returns.
				DisplayManager.getDisplay(null).callSerially (new Runnable()
				{
						public void run()
						{
								Alert msg = new Alert (title, message, logo, ScreenFilter.FILTER_A);
								
								// A null command array just gives an alert with no added commands.
								if (items != null)
								{
										for (Command b : items)
										msg.addCommand (b);										
								}
								
								msg.setCommandListener (listener);
								msg.showDialog();
						}
				});
		}

		
		@Override
		public void startSubscription (final String title, final String message, final String linkValue, final Image logo, final Image backButton, final Command[] items, final CommandListener listener)
		{
				if (MIDlet.getContext() == null)
				{
						AppLog.logErrorLine("(2)Alert no context " + message);
						return;
				}

				DisplayManager.getDisplay(null).callSerially (new Runnable() 
				{
						public void run()
						{
								// Unlike startPurchase, this Alert constructor also takes the link
								// value and a back-button image.
								Alert msg = new Alert (title, message, linkValue, logo, backButton, ScreenFilter.FILTER_A);
								
								if (items != null)
								{
										for (Command b : items)
										msg.addCommand (b);										
								}						
								
								msg.setCommandListener (listener);
								msg.showDialog();
						}
				});
		}
		

		private static PurchaseHandler instance = new AlertPresenter();
}
