// Stand-in for Play Billing's ProductDetailsResponseListener: answered with the catalogue's details
// (catalogue.txt) of the products asked for, none for a product not listed.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
