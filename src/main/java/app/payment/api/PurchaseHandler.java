/*
 * Contract for starting a one-off purchase or a subscription from a product id and customer email.
 * It also takes images to display, commands, and a CommandListener for the user's response.
 */
package app.payment.api;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Command;

public abstract interface PurchaseHandler {

	public abstract void startPurchase(String productId, String customerEmail, 
			Image iconBitmap, Command[] paymentDetails, CommandListener listener); 

	public abstract void startSubscription(String productId, String customerEmail, 
			String paymentDetails, Image iconBitmap, Image buttonBitmap, Command[] benefits, CommandListener listener);

}
