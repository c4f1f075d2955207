/*
 * Carries what a purchase needs: a product id and a listener, plus a reference id and a session
 * that the constructor leaves null. validate throws when the listener or the product id is
 * missing.
 */
package app.payment;

public class PurchaseRequest {

	public String productId;
	public String referenceId;
	public PurchaseListener listener;
	public PaymentSession session;

	public PurchaseRequest(String productId, PurchaseListener finishedAction){
		this.productId = productId;
		this.listener = finishedAction;
	}

	public void validate() throws Exception{
		if (listener == null) throw new Exception("AppPaymentRequest.mPaymentFinished must not be null!");
		if (productId == null) throw new Exception("AppPaymentRequest.mProductId must not be null!");
	}

}
