// Stand-in for Play Billing's BillingFlowParams: only the members this project calls.
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails skuDetails;
    String obfuscatedAccountId;
    String obfuscatedProfileId;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;
        private String obfuscatedAccountId;
        private String obfuscatedProfileId;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            this.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        /**
         * build accepts a missing SkuDetails and keeps null here, while the library's builder
         * throws IllegalArgumentException when no SkuDetails was set.
         */
        public BillingFlowParams build() {
            BillingFlowParams params = new BillingFlowParams();
            params.skuDetails = skuDetails;
            params.obfuscatedAccountId = obfuscatedAccountId;
            params.obfuscatedProfileId = obfuscatedProfileId;
            return params;
        }
    }
}
