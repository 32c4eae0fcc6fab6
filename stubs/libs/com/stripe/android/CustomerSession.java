// Stand-in for Stripe's CustomerSession: asks the app's provider for the customer's ephemeral key
// at once (the app's server answers through its own job) and keeps the key it gets.
package com.stripe.android;

import android.content.Context;

public class CustomerSession {
    static final String API_VERSION = "2020-03-02";

    private String ephemeralKey;

    private CustomerSession() {
    }

    public static void initCustomerSession(Context context, EphemeralKeyProvider provider) {
        final CustomerSession session = new CustomerSession();
        provider.createEphemeralKey(API_VERSION, new EphemeralKeyUpdateListener() {
            @Override
            public void onKeyUpdate(String rawKey) {
                session.ephemeralKey = rawKey;
            }
        });
    }
}
