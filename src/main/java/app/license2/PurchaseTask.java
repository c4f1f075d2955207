/*
 * Performs a purchase as a task. onInit sends a purchase request for the product's offer, and
 * PurchaseCallback later stores the result and schedules onComplete. onComplete clears the
 * screen's ticker, then either opens the transaction or reports the failure.
 */
package app.license2;

import app.core.AppLog;
import app.core.Task;
import app.payment.PaymentResult;
import app.payment.PurchaseRequest;
import app.service.ProviderHolder;
import shared.onyx.lang.StringTable;

class PurchaseTask extends Task
{
	final ProductDetailScreen screen;
	final Product product;
	final PaymentResult[] results;

	PurchaseTask(ProductDetailScreen screen, boolean parallelInit, Product product, PaymentResult[] results)
	{
		super(parallelInit);
		this.screen = screen;
		this.product = product;
		this.results = results;
	}

	@Override
	public void onInit()
	{
		if (this.product.offer == null)
		{
			// Without a loaded offer no request is sent; the exception is thrown instead.
			throw new RuntimeException(StringTable.productNotLoaded);
		} else
		{
			PurchaseRequest request = new PurchaseRequest(this.product.offer.productId, new PurchaseCallback(this));
			ProviderHolder.getInstance().purchase(request);
		}
	}

	@Override
	public void onComplete()
	{
		this.screen.setTicker(null);
		if (this.error != null)
		{
			AppLog.logError(StringTable.paymentFailed, this.error);
		} else
		{
			PaymentResult res = this.results[0];
			if (res != null && res.successful)
			{
				this.screen.openTransaction(this.product, res);
			} else if (res.error != "HiddenError")
			{
				AppLog.logNotice(StringTable.paymentFailed + "\n\"" + res.error + "\"");
			}

		}
	}
}
