// Stand-in for Stripe's PaymentConfiguration. A payment needs Stripe's
// servers, which cannot be reached here, so no payment made through these stand-ins succeeds.
package com.stripe.android;

import android.content.Context;

public class PaymentConfiguration {
    private PaymentConfiguration() {
    }

    /** With no server to talk to, the key is not needed. */
    public static void init(Context context, String key) {
    }
}
