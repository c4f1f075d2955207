// Stand-in for Play Billing's SkuDetails (obfuscated getters): a product the stand-in store answers a query with.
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
