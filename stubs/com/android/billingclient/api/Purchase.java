// Stand-in for Play Billing's Purchase: the members the app reads. The stand-in BillingClient never
// hands one out (it answers unpaid), so nothing here implements it.
package com.android.billingclient.api;

public interface Purchase {

    final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    int getPurchaseState();

    boolean isAcknowledged();

    String getPurchaseToken();
}
