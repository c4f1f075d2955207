/*
 * Receives the provider's payment result, logs its transaction id as a message, stores the result
 * in the task's slot and schedules the task's completion.
 */
package app.license2;

import app.license.LicenseMessages;
import app.payment.PaymentResult;
import app.payment.PurchaseListener;

class PurchaseCallback implements PurchaseListener
{
	final PurchaseTask task;

	PurchaseCallback(PurchaseTask task)
	{
		this.task = task;
	}

	@Override
	public void onResult(PaymentResult result)
	{
		LicenseMessages.storeMessage("BougthTransaction: " + result.transactionId);
		this.task.results[0] = result;
		this.task.schedule();
	}
}
