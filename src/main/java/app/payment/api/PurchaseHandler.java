package app.payment.api;

import javax.microedition.lcdui.g0_2;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Command;

/**
 * Contract for starting a store purchase or subscription; completion is reported through the
 * supplied item event listener.
 */
public abstract interface PurchaseHandler {

	public abstract void startPurchase(String productId, String customerEmail, 
			g0_2 iconBitmap, Command[] paymentDetails, CommandListener listener); 

	public abstract void startSubscription(String productId, String customerEmail, 
			String paymentDetails, g0_2 iconBitmap, g0_2 buttonBitmap, Command[] benefits, CommandListener listener);

}
