/*
 * Static facade over the single PaymentService that the factory creates at class load. The
 * lifecycle methods (init, dispose, forwardActivityResult) catch and log any exception. The
 * PaymentSession methods forward to the delegate, and exceptions from them propagate to the
 * caller. A null delegate turns each call into a no-op, with false or null as the result.
 */
package payment;

import android.app.Activity;
import android.content.Intent;

import app.core.AppLog;

import app.payment.PaymentSession;
import app.payment.ProductsListener;
import app.payment.PurchaseRequest;
import app.payment.RestoreListener;
import app.payment.StoreProvider;

public class AppPayment implements PaymentSession {

	/**
	 * Public and mutable. Setting it to null disables payments for every caller, because each
	 * method checks for null first.
	 */
	public static PaymentService delegate = PaymentServiceFactory.createPaymentService();

	public static void forwardActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (delegate != null) {
				delegate.forwardActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception ex) {
			AppLog.logErrorTrace("AppPayment.onActivityResult", ex);
		}
	}
	
	public static void init(Activity activity) {
		try {
			if (delegate != null) {
				delegate.init(activity);
			}
		} catch (Exception ex) {
			AppLog.logErrorTrace("AppPayment.init", ex);
		}
	}

	public static void dispose(Activity activity) {
		try {
			if (delegate != null) {
				delegate.dispose(activity);
			}
		} catch (Exception ex) {
			AppLog.logErrorTrace("AppPayment.uninit", ex);
		}
	}

	@Override
	public boolean isConnected() {
		if (delegate != null) {
			return delegate.isConnected();
		}
		return false;
	}

	@Override
	public boolean isTesting() {
		if (delegate != null) {
			return delegate.isTesting();
		}
		return false;
	}

	@Override
	public StoreProvider getStore() {
		if (delegate != null) {
			return delegate.getStore();
		}
		return null;
	}

	@Override
	public void purchase(PurchaseRequest request) {
		if (delegate != null) {
			delegate.purchase(request);
		}
	}

	@Override
	public void restore(RestoreListener listener) throws Exception {
		if (delegate != null) {
			delegate.restore(listener);
		}
		
	}

	@Override
	public void queryProducts(String[] productIds, ProductsListener listener) {
		if (delegate != null) {
			delegate.queryProducts(productIds, listener);
		}
	}	
}
