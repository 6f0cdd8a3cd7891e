// Stand-in for Play Billing's BillingClientStateListener: told at once that the connection is set up (OK).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
