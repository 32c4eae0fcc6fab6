// Stand-in for Stripe's EphemeralKeyProvider: the app's way of getting a customer key from its
// own server.
package com.stripe.android;

public interface EphemeralKeyProvider {
    void createEphemeralKey(String apiVersion, EphemeralKeyUpdateListener keyUpdateListener);
}
