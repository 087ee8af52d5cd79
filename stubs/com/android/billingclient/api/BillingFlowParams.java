// Stand-in for Play Billing's BillingFlowParams and its builder. The stand-in sells nothing, so the
// product and its type are not kept.
package com.android.billingclient.api;

public class BillingFlowParams {
    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private Builder() {
        }

        /** Sets the product id. */
        public Builder a(String sku) {
            return this;
        }

        /** Sets the product type. */
        public Builder b(String skuType) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
