// Stand-in for Stripe's PaymentMethod: a chosen card or other method, by id.
package com.stripe.android.model;

public class PaymentMethod {
    public final String id;

    public PaymentMethod(String id) {
        this.id = id;
    }
}
