// Stand-in for Play Billing's Purchase (obfuscated getters); the stand-in store sells nothing, so it never produces one.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    private final String orderId;
    private final String purchaseToken;
    private final List<String> skus;

    Purchase(String orderId, String purchaseToken, List<String> skus) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.skus = skus;
    }

    /** getOrderId */
    public String a() {
        return orderId;
    }

    /** getPurchaseToken */
    public String c() {
        return purchaseToken;
    }

    /** getSkus */
    public List<String> e() {
        return skus;
    }

    @Override
    public String toString() {
        return "Purchase(" + orderId + ", " + skus + ")";
    }
}
