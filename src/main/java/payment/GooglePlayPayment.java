/*
 * Wraps a BillingClient for one-time in-app products. queryProducts caches the returned
 * SkuDetails. purchase connects, starts consuming earlier purchases, then posts a PurchaseTask
 * that launches the billing flow. onPurchasesUpdated resolves the single pendingRequest with a
 * success or failure result and consumes the purchases. init must run first, and queryProducts
 * must succeed before purchase can find product details.
 */
package payment;

import android.app.Activity;
import android.content.Intent;
import android.text.format.Time;

import app.core.Waiter;

import app.logging2.Log2;

import app.payment.PaymentResult;
import app.payment.Offer;
import app.payment.ProductsListener;
import app.payment.PurchaseRequest;
import app.payment.RestoreListener;
import app.payment.StoreProvider;

import billing.ConnectionListener;
import billing.ConsumeRequest;
import billing.SkuDetailsListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.microedition.lcdui.DisplayManager;
import javax.microedition.midlet.MIDlet;

class GooglePlayPayment implements PaymentService{


	/**
	 * Created in init and set to null in dispose. Every other method that uses it needs init to
	 * have run.
	 */
	private BillingClient billingClient;
	/**
	 * Result of the last successful product query. It is null before the first query, and it is
	 * reset at the start of each new query.
	 */
	private List<SkuDetails> skuDetailsList;
	/**
	 * At most one purchase is outstanding. This is set only after the billing flow launches
	 * without error, and cleared when its result arrives.
	 */
	private PurchaseRequest pendingRequest;
	/**
	 * Written by the connection listener's callbacks and polled by ensureConnected.
	 */
	private boolean connected;

	/**
	 * Uses the activity held in MIDlet.context, not the one passed to init.
	 */
	private Activity getActivity() {
		return ((Activity)MIDlet.context);
	}

	@Override
	public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void init(Activity activity) {
		// Purchase updates are routed to onPurchasesUpdated.
		billingClient = BillingClient
				.newBuilder(activity)
				.setListener(this::onPurchasesUpdated)
				.b()
				.a();
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public boolean isTesting() {
		// May block while a connection is set up, then reports the connection flag.
		ensureConnected();
		return connected;
	}

	@Override
	public StoreProvider getStore() {
		return StoreProvider.ANDROID;
	}

	@Override
	public void purchase(PurchaseRequest request) {
		ensureConnected();
		// The query for existing purchases is asynchronous, so consuming them may not finish
		// before the task below runs.
		queryInAppPurchases();
		// The purchase runs on the display's serial queue. PurchaseTask turns any exception into a
		// failure result.
		DisplayManager.getDisplay(null).callSerially(new PurchaseTask(request, () -> runPurchase(request)));

	}

	@Override
	public void dispose(Activity owner) {
		if (billingClient == null) {
			return;
		}
		billingClient.b();
		billingClient = null;
	}

	@Override
	public void restore(RestoreListener listener) throws Exception {
		throw new Exception("restoreTransactions() - Not supported!");
	}

	@Override
	public void queryProducts(String[] productIds, ProductsListener productsListener) {
		Log2.info("Query product infos");
		// Cleared before querying, so a purchase started before the reply arrives finds no details
		// rather than stale ones.
		skuDetailsList = null;
		ensureConnected();

		// IDs are lowercased for the query, and toProduct uppercases the returned sku. For
		// example, "GOLD" is queried as "gold" and comes back as an Offer with id "GOLD". All
		// later matching ignores case.
		List<String> skuList = Arrays.stream(productIds)
				.map(String::toLowerCase)
				.collect(Collectors.toList());

		var params = SkuDetailsParams.c();
		params.setSkusList(skuList).setType("inapp");

		var listener = new SkuDetailsListener() {
			@Override
			public void onSkuDetailsResult(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
				if (hasError("Query products", billingResult)) {
					// On error, listeners get an empty array and skuDetailsList stays null.
					productsListener.onProductsLoaded(new Offer[0]);
					return;
				}

				GooglePlayPayment.this.skuDetailsList = skuDetailsList;
				var products = skuDetailsList.stream()
						.map(GooglePlayPayment::toProduct)
						.toArray(Offer[]::new);
				productsListener.onProductsLoaded(products);
			}
		};
		billingClient.querySkuDetailsAsync(params.a(), listener);
	}

	private void runPurchase(PurchaseRequest request) throws Exception {
		launchBillingFlow(request);
	}

	private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

		// Kept in a local because pendingRequest is cleared below but still needed for the result.
		var request = pendingRequest;

		// Updates that arrive with no pending request, for example after a failed launch, are only
		// logged.
		if (request == null) {
			Log2.error("No pending payment request "  + purchases);
			return;
		}

		try {
			if (hasError("Payment", billingResult)) {
				// Thrown so the catch below clears the request and reports a failure.
				throw new Exception(billingResult.a());
			}

			pendingRequest = null;

			// Takes the first purchase whose product list contains the requested productId,
			// ignoring case.
			var purchase = purchases.stream()
					.filter(p -> purchaseMatchesRequest(request, p))
					.findFirst()
					.orElse(null);

			if (purchase == null) {
				throw new Exception("No purchase found for " + request.productId + " " + purchases);
			}

			request.listener.onResult(PaymentResult.success(request.session, request.productId, purchase.a(), PaymentResult.DEFAULT_CURRENCY, PaymentResult.DEFAULT_LOCALE));
			
			// Consumes every purchase in this update, not just the matching one.
			consumePurchases(billingResult, purchases);
		} catch (Exception ex) {
			pendingRequest = null;
			Log2.printError("Purchase result " + ex.getMessage(), ex);
			request.listener.onResult(PaymentResult.failure(request.session, request.referenceId, ex.getMessage()));
		}
	}

	private void ensureConnected() {
		// A disconnect callback resets the flag, so the next call reconnects.
		if (connected) {
			Log2.info("Already connected");
			return;
		}

		Log2.info("Start connection");
		var listener = new ConnectionListener() {


			@Override
			public void onSetupFinished(BillingResult billingResult) {
				if (hasError("Start connection", billingResult)) {
					return;
				}

				Log2.info("Connected");
				connected = true;
			}

			@Override
			public void onDisconnected() {
				connected = false;
			}
		};
		// If setup reports an error, connected stays false.
		billingClient.startConnection(listener);

		// Blocks for up to 5000, polling isConnected2, which reads the connection flag.
		Waiter.waitUntil("Connected", 5000, this::isConnected2);
	}

	private void launchBillingFlow(PurchaseRequest request) throws Exception {
		// The session is set before validate runs.
		request.session = this;
		request.validate();

		var skuDetails = findSkuDetails(request.productId);
		if (skuDetails == null) {
			// When no details are found, the reason is only logged by findSkuDetails.
			return;
		}

		// Only one purchase at a time. The exception reaches PurchaseTask, which reports it to the
		// request's listener.
		if (pendingRequest != null) {
			throw new Exception("Es ist bereits ein Kauf aktiv, es kann kein weiterer gestartet werden, bevor der Kauf abgeschlossen ist.");
		}

		Time now = new Time();
		now.setToNow();
		// The reference id is a fixed prefix plus the current time as text.
		request.referenceId = "android_garlenix_" + now.toString();

		BillingFlowParams purchaseParams = BillingFlowParams.a()
				.setSkuDetails(skuDetails)
				.a();

		var result = billingClient.launchBillingFlow(getActivity(), purchaseParams);
		if (hasError("Launch billing", result)) {
			// On a launch error pendingRequest stays unset, so no result is delivered for this
			// request.
			return;
		}

		// onPurchasesUpdated relies on this being set before the billing result comes back.
		pendingRequest = request;
	}

	private static boolean skuMatches(String productId, SkuDetails details) {
		// Compares b() with productId, ignoring case.
		String sku = details.b();
		return sku.equalsIgnoreCase(productId);
	}

	private static Offer toProduct(SkuDetails details) {

		var sku = details.b().toUpperCase();
		var title = details.a();

		// Only the uppercased b() and the a() title are used; the other two fields are empty
		// strings.
		return new Offer(sku, title, "", "");
	}

	private SkuDetails findSkuDetails(String productId) {

		var details = skuDetailsList;
		if (details == null) {
			Log2.error("lastSkuDetails == null, when searching " + productId);
			return null;
		}

		var result = details.stream()
				.filter(d -> skuMatches(productId, d))
				.findFirst().orElse(null);

		if (result == null) {
			Log2.error("SkuDetails not found for " + productId);
		}
		return result;
	}

	private static boolean hasError(String place, BillingResult billingResult) {

		// Any nonzero b() counts as an error, and both b() and a() are logged.
		boolean hasError = billingResult.b() != 0;

		if (hasError) {
			Log2.error(place + " Result: " + billingResult.b() + " " + billingResult.a());
		}

		return hasError;
	}

	/**
	 * Serves both as the queryPurchasesAsync callback and as the step after a successful purchase.
	 * Each purchase is consumed asynchronously by its c() token.
	 */
	private void consumePurchases(BillingResult billingResult, List<Purchase> purchases) {
		if (hasError("queryPurchases", billingResult)) {
			return;
		}

		for (Purchase p : purchases) {
			Log2.info("Consume-Product: " + p.c() + " " + p.e());
			billingClient.consumeAsync(
					ConsumeRequest.builder()
							.setPurchaseToken(p.c())
							.build(),
					this::onConsumeResponse);
		}
	}

	private void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
		// Failures here are only logged, and nothing is reported to the purchase listener.
		if (hasError("Consume product", billingResult)) {
			return;
		}
		Log2.info("Consuming succeeded " + purchaseToken);
	}

	private void queryInAppPurchases() {
		billingClient.queryPurchasesAsync("inapp", this::consumePurchases);
	}

	/**
	 * Lets runPurchase throw checked exceptions into PurchaseTask.
	 */
	interface ThrowingAction {
		void run() throws Exception;
	}


	private static boolean purchaseMatches(PurchaseRequest request, Purchase purchase) {
		// True when any product string in e() equals the requested productId, ignoring case.
		return purchase.e().stream().anyMatch(j -> matchesSku(request, j));
	}

	private static boolean purchaseMatchesRequest(PurchaseRequest request, Purchase purchase) {
		return purchaseMatches(request, purchase);
	}

	private static boolean matchesSku(PurchaseRequest request, String sku) {
		return sku.equalsIgnoreCase(request.productId);
	}

	/**
	 * Runs the purchase action on the display queue. The failure result carries referenceId, which
	 * is still unset if the action fails before launchBillingFlow assigns it.
	 */
	class PurchaseTask implements Runnable {
		private final PurchaseRequest request;
		private final ThrowingAction runPurchase;

		public PurchaseTask(PurchaseRequest request, ThrowingAction runPurchase) {
			this.request = request;
			this.runPurchase = runPurchase;
		}

		@Override
		public void run() {
			try {
				runPurchase.run();
			} catch (Exception ex) {
				Log2.error("Failed for " + request);
				request.listener.onResult(PaymentResult.failure(GooglePlayPayment.this, request.referenceId, ex.getMessage()));
			}
		}
	}

	private Boolean isConnected2() {
		return connected;
	}
}
