// Stand-in for Stripe's PaymentSession: choosing a payment method needs Stripe's servers, which
// cannot be reached here. The session reports its data (with no method) when it starts, and
// presenting the method choice ends in onError; no result of another screen is taken as a choice.
package com.stripe.android;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;

public class PaymentSession {
    public static final int ERROR_NO_SERVICE = 1;

    public interface PaymentSessionListener {
        void onPaymentSessionDataChanged(PaymentSessionData data);

        void onCommunicatingStateChanged(boolean isCommunicating);

        void onError(int errorCode, String errorMessage);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private PaymentSessionListener listener;

    public PaymentSession(ComponentActivity activity, PaymentSessionConfig config) {
    }

    public void init(final PaymentSessionListener listener) {
        this.listener = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPaymentSessionDataChanged(new PaymentSessionData());
            }
        });
    }

    public void presentPaymentMethodSelection(String selectedPaymentMethodId) {
        final PaymentSessionListener l = listener;
        if (l == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onCommunicatingStateChanged(true);
                l.onCommunicatingStateChanged(false);
                l.onError(ERROR_NO_SERVICE, "Payment methods need Stripe's servers, which cannot be reached");
            }
        });
    }

    public boolean handlePaymentData(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
