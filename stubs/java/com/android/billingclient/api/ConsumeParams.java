// Stand-in for Play Billing's ConsumeParams: only the members this project calls.
package com.android.billingclient.api;

public final class ConsumeParams {
    String purchaseToken;

    private ConsumeParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * This stub accepts a null token, whereas Play Billing's build() throws
         * IllegalArgumentException.
         */
        public ConsumeParams build() {
            ConsumeParams params = new ConsumeParams();
            params.purchaseToken = purchaseToken;
            return params;
        }
    }
}
