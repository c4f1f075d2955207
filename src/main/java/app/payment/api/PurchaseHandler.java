package app.payment.api;

import javax.microedition.lcdui.BitmapImage;
import javax.microedition.lcdui.ItemEventListener;
import javax.microedition.lcdui.ItemLabel;

/**
 * Contract for starting a store purchase or subscription; completion is reported through the
 * supplied item event listener.
 */
public abstract interface PurchaseHandler {

	public abstract void startPurchase(String productId, String customerEmail, 
			BitmapImage iconBitmap, ItemLabel[] paymentDetails, ItemEventListener listener); 

	public abstract void startSubscription(String productId, String customerEmail, 
			String paymentDetails, BitmapImage iconBitmap, BitmapImage buttonBitmap, ItemLabel[] benefits, ItemEventListener listener);

}
