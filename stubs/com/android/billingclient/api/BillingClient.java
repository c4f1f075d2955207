// Stand-in for Play Billing's BillingClient (obfuscated build/endConnection): the store answers every purchase unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import billing.ConnectionListener;
import billing.ConsumeRequest;
import billing.SkuDetailsListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A store that sells nothing: setup connects, a product query answers each asked SKU (the store
 * knows no more of it than its id), a purchase flow starts and ends unpaid (USER_CANCELED, no
 * purchase), nothing has been bought and nothing can be consumed. Listener results are posted to
 * the main thread, as the real client delivers them.
 */
public final class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_NOT_OWNED = 8;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(ConnectionListener listener) {
        mainHandler.post(() -> listener.onSetupFinished(new BillingResult(OK, "")));
    }

    /** endConnection */
    public void b() {
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkus()) {
            details.add(new SkuDetails(sku, sku));
        }
        mainHandler.post(() -> listener.onSkuDetailsResult(new BillingResult(OK, ""), details));
    }

    /** The flow starts; its end, unpaid, reaches the purchases listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().b();
        mainHandler.post(() -> purchasesListener.onPurchasesUpdated(
                new BillingResult(USER_CANCELED, "Kauf von " + sku + " nicht bezahlt"), new ArrayList<>()));
        return new BillingResult(OK, "");
    }

    public void consumeAsync(ConsumeRequest request, ConsumeResponseListener listener) {
        mainHandler.post(() -> listener.onConsumeResponse(new BillingResult(ITEM_NOT_OWNED, "nicht gekauft"),
                request.getPurchaseToken()));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        mainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(OK, ""), new ArrayList<>()));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** enablePendingPurchases */
        public Builder b() {
            return this;
        }

        /** build */
        public BillingClient a() {
            return new BillingClient(listener);
        }
    }
}
