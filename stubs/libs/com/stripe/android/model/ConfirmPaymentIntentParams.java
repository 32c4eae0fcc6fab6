// Stand-in for Stripe's ConfirmPaymentIntentParams: which intent to pay with which method. The
// intent's id is the client secret's part before "_secret_".
package com.stripe.android.model;

public class ConfirmPaymentIntentParams {
    private final String paymentMethodId;
    private final String clientSecret;

    private ConfirmPaymentIntentParams(String paymentMethodId, String clientSecret) {
        this.paymentMethodId = paymentMethodId;
        this.clientSecret = clientSecret;
    }

    public static ConfirmPaymentIntentParams createWithPaymentMethodId(String paymentMethodId, String clientSecret) {
        return new ConfirmPaymentIntentParams(paymentMethodId, clientSecret);
    }

    public String getPaymentIntentId() {
        if (clientSecret == null) {
            return null;
        }
        int cut = clientSecret.indexOf("_secret_");
        return cut > 0 ? clientSecret.substring(0, cut) : clientSecret;
    }
}
