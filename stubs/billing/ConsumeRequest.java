// Stand-in for Play Billing's ConsumeParams, as the project renamed it (billing.ConsumeRequest): holds a purchase token.
package billing;

/**
 * Carries a consume request's purchase token; build throws IllegalArgumentException when none was
 * set.
 */
public final class ConsumeRequest {
    private final String purchaseToken;

    private ConsumeRequest(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class Builder {
        private String purchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeRequest build() {
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            return new ConsumeRequest(purchaseToken);
        }
    }
}
