// Stand-in for Stripe's EphemeralKeyUpdateListener: where the app's key provider answers.
package com.stripe.android;

public interface EphemeralKeyUpdateListener {
    void onKeyUpdate(String rawKey);
}
