// Stand-in for Play Billing's AcknowledgePurchaseResponseListener: answered OK at once.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
