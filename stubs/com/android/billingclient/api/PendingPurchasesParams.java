// Stand-in for Play Billing's PendingPurchasesParams: accepted and ignored (the stand-in has no pending purchases).
package com.android.billingclient.api;

public final class PendingPurchasesParams {

    public static final class Builder {
        private Builder() {
        }

        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }

    private PendingPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
