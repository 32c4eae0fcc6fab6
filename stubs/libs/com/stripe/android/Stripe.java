// Stand-in for Stripe's Stripe: confirming a payment needs Stripe's servers, which cannot be
// reached here, so a confirmation never charges. confirmPayment only notes the intent; the next
// activity result handed to onPaymentResult answers it with the intent still in
// RequiresPaymentMethod. Nothing can make a payment succeed.
package com.stripe.android;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;

import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;

public class Stripe {
    private String pendingIntentId;

    public Stripe(Context context, String publishableKey) {
    }

    public void confirmPayment(ComponentActivity activity, ConfirmPaymentIntentParams params) {
        pendingIntentId = params.getPaymentIntentId();
    }

    /** False when no confirmation is waiting. */
    public boolean onPaymentResult(int requestCode, Intent data, final ApiResultCallback<? super PaymentIntentResult> callback) {
        if (pendingIntentId == null) {
            return false;
        }
        final PaymentIntent intent = new PaymentIntent(pendingIntentId, StripeIntent.Status.RequiresPaymentMethod);
        pendingIntentId = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new PaymentIntentResult(intent));
            }
        });
        return true;
    }
}
