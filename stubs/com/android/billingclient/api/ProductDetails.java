// Stand-in for Play Billing's ProductDetails: the members PurchaseActivity reads. The stand-in
// BillingClient hands out only those of its catalogue (Catalogue, catalogue.txt): a subscription
// has one offer with one pricing phase, a one-time product its one-time offer.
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
