// Stand-in for Stripe's StripeIntent: the states an intent is read in.
package com.stripe.android.model;

public interface StripeIntent {
    enum Status { RequiresPaymentMethod, Succeeded }

    Status getStatus();
}
