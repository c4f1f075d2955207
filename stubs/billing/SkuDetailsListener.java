// Stand-in for Play Billing's SkuDetailsResponseListener, as the project renamed it (billing.SkuDetailsListener).
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface SkuDetailsListener {
    void onSkuDetailsResult(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
