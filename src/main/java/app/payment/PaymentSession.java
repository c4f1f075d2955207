/*
 * A connection to one app store that can buy, restore and look up products, and that reports
 * whether it runs in test mode.
 */
package app.payment;

public interface PaymentSession {
	
	boolean isConnected();

	StoreProvider getStore();

	void purchase(PurchaseRequest request);
	
	void restore(RestoreListener completeAction) throws Exception;

	boolean isTesting();

	void queryProducts(String[] productIds, ProductsListener finishedAction);
	
}
