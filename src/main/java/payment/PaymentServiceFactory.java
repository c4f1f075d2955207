/*
 * Supplies the Google Play billing implementation; AppPayment calls this when its class
 * initializes.
 */
package payment;

public class PaymentServiceFactory {
	
	public static PaymentService createPaymentService() {
		return new GooglePlayPayment();
	}
}
