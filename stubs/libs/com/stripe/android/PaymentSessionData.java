// Stand-in for Stripe's PaymentSessionData: here never holds a payment method, as choosing one
// needs Stripe's servers.
package com.stripe.android;

import com.stripe.android.model.PaymentMethod;

public class PaymentSessionData {
    PaymentSessionData() {
    }

    public PaymentMethod getPaymentMethod() {
        return null;
    }
}
