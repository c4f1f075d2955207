/*
 * Receives the PaymentResult once a purchase ends.
 */
package app.payment;

public interface PurchaseListener {

	public void onResult(PaymentResult result);

}
