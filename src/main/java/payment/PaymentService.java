/*
 * The contract a payment backend implements: the PaymentSession operations plus activity lifecycle
 * hooks.
 */
package payment;

import android.app.Activity;
import android.content.Intent;

import app.payment.PaymentSession;

interface PaymentService extends PaymentSession {
	
	void forwardActivityResult(int requestCode, int resultCode, Intent data);
	
	void init(Activity owner);
	
	void dispose(Activity owner);
}
