// Stand-in for Play Billing's BillingClient (obfuscated build/endConnection): billing is always unavailable, no products, no purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import billing.ConnectionListener;
import billing.ConsumeRequest;
import billing.SkuDetailsListener;

import java.util.ArrayList;

/**
 * This build has no Play Store connection: setup reports BILLING_UNAVAILABLE, queries answer
 * BILLING_UNAVAILABLE with empty lists, and no purchase flow starts. Listener results are posted
 * to the main thread, as the real client delivers them.
 */
public final class BillingClient {
    private static final int BILLING_UNAVAILABLE = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult unavailable() {
        return new BillingResult(BILLING_UNAVAILABLE, "Google Play Billing is not available in this build");
    }

    public void startConnection(ConnectionListener listener) {
        mainHandler.post(() -> listener.onSetupFinished(unavailable()));
    }

    /** endConnection */
    public void b() {
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsListener listener) {
        mainHandler.post(() -> listener.onSkuDetailsResult(unavailable(), new ArrayList<>()));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return unavailable();
    }

    public void consumeAsync(ConsumeRequest request, ConsumeResponseListener listener) {
        mainHandler.post(() -> listener.onConsumeResponse(unavailable(), request.getPurchaseToken()));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        mainHandler.post(() -> listener.onQueryPurchasesResponse(unavailable(), new ArrayList<>()));
    }

    public static final class Builder {
        private Builder() {
        }

        /** Purchase updates never arrive: no purchase flow can start. */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        /** enablePendingPurchases */
        public Builder b() {
            return this;
        }

        /** build */
        public BillingClient a() {
            return new BillingClient();
        }
    }
}
