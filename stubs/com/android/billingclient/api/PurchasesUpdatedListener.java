// Stand-in for Play Billing's PurchasesUpdatedListener: a purchase flow ends here, never with a purchase
// (purchases is null).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
