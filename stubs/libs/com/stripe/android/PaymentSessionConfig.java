// Stand-in for Stripe's PaymentSessionConfig: what the payment screen asks for.
package com.stripe.android;

/**
 * Unlike Stripe's, these shipping flags change nothing: this stub's PaymentSession ignores its
 * config.
 */
public class PaymentSessionConfig {
    final boolean shippingInfoRequired;
    final boolean shippingMethodsRequired;

    private PaymentSessionConfig(Builder b) {
        shippingInfoRequired = b.shippingInfoRequired;
        shippingMethodsRequired = b.shippingMethodsRequired;
    }

    public static class Builder {
        private boolean shippingInfoRequired = true;
        private boolean shippingMethodsRequired = true;

        public Builder setShippingInfoRequired(boolean required) {
            shippingInfoRequired = required;
            return this;
        }

        public Builder setShippingMethodsRequired(boolean required) {
            shippingMethodsRequired = required;
            return this;
        }

        public PaymentSessionConfig build() {
            return new PaymentSessionConfig(this);
        }
    }
}
