// Stand-in for Play Billing's ProductDetails: the members PurchaseActivity reads. The stand-in
// BillingClient never hands one out (there is no store here), so nothing here implements it.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetails {

    interface SubscriptionOfferDetails {
        String getOfferToken();

        PricingPhases getPricingPhases();
    }

    interface PricingPhases {
        List<PricingPhase> getPricingPhaseList();
    }

    interface PricingPhase {
        String getFormattedPrice();
    }

    interface OneTimePurchaseOfferDetails {
        String getFormattedPrice();
    }

    String getProductType();

    List<SubscriptionOfferDetails> getSubscriptionOfferDetails();

    OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails();
}
