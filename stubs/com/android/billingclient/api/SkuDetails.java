// Stand-in for Play Billing's SkuDetails (obfuscated getters); the stand-in client never produces one.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String title;

    SkuDetails(String sku, String title) {
        this.sku = sku;
        this.title = title;
    }

    /** getTitle */
    public String a() {
        return title;
    }

    /** getSku */
    public String b() {
        return sku;
    }
}
