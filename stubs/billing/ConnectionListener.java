// Stand-in for Play Billing's BillingClientStateListener, as the project renamed it (billing.ConnectionListener).
package billing;

import com.android.billingclient.api.BillingResult;

public interface ConnectionListener {
    void onSetupFinished(BillingResult billingResult);

    void onDisconnected();
}
