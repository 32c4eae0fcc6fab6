/*
 * Runs one Stripe card payment for a PaymentIntent whose client secret arrives in the KEY_TOKEN
 * extra, using the publishable key from the PLATFORM_PAY extra. onCreate configures Stripe and the
 * layout, then setup opens the payment-method picker. The picker's result comes back through
 * onActivityResult into the PaymentSession, whose listener confirms the payment, and the
 * confirmation result returns through onActivityResult again into PaymentResultCallback. The
 * customer session gets its ephemeral key from a background job whose answer arrives in
 * onMessageEvent, and the outcome is reported through the static paymentListener before the
 * activity finishes.
 */
package com.e510.chill.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobEphemeral;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.CustomerSession;
import com.stripe.android.EphemeralKeyProvider;
import com.stripe.android.EphemeralKeyUpdateListener;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.PaymentSession;
import com.stripe.android.PaymentSessionConfig;
import com.stripe.android.PaymentSessionData;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.StripeIntent;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PaymentStripeActivity extends CABaseActivity
{
    private Stripe stripe;
    private PaymentSession paymentSession;


    /**
     * Stays null until the user picks a method; onActivityResult relies on that to tell a
     * confirmation result apart from a picker result.
     */
    private PaymentMethod paymentMethod;

    private String ephemeralKey;
    private String platformKey;

    /**
     * Holds Stripe's listener between createEphemeralKey queuing the fetch job and onMessageEvent
     * delivering the key.
     */
    private EphemeralKeyUpdateListener keyListener;

    public static final String PLATFORM_PAY = "PLATFORM_PAY";
    public static final String KEY_TOKEN = "KEY_TOKEN";

    private String token;

    /**
     * Static so the launching screen can register it before starting this activity; it must be set
     * before a payment result arrives, because PaymentResultCallback calls it directly.
     */
    public static PaymentListener paymentListener;

    /**
     * Both extras are required, since the Stripe setup below depends on the key and the
     * confirmation depends on the token.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getExtras();
        platformKey = data.getString(PLATFORM_PAY);
        token = data.getString(KEY_TOKEN);

        // Stripe must be configured with the key before setup builds the CustomerSession and
        // PaymentSession, which is why setup runs last.
        PaymentConfiguration.init(this, platformKey);
        stripe = new Stripe(getApplicationContext(), platformKey);

        setContentView(R.layout.activity_stripe_payment);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layoutPayCard);
        // The inline card layout stays hidden; the card is chosen in the screen opened by
        // presentPaymentMethodSelection.
        relativeLayout.setVisibility(View.GONE);
        Button btnPayCancel = (Button) findViewById(R.id.btnPayCancel);
        btnPayCancel.setText(R.string.cancel);
        Button btnPayContinue = (Button) findViewById(R.id.btnPayContinue);
        btnPayContinue.setText(R.string.continue_text);
        setup();

    }

    private void setup()
    {
        // The customer session has to exist before the PaymentSession is built; it asks the
        // provider below for an ephemeral key.
        CustomerSession.initCustomerSession(this, new ExampleEphemeralKeyProvider());

        PaymentSessionConfig paymentConfig = new PaymentSessionConfig.Builder()
                .setShippingInfoRequired(false)
                .setShippingMethodsRequired(false)
                .build();
        paymentSession = new PaymentSession(this, paymentConfig);
        paymentSession.init(new PaymentSession.PaymentSessionListener()
        {
            @Override
            public void onPaymentSessionDataChanged(@NonNull PaymentSessionData data)
            {
                // Fires after handlePaymentData processes the picker result; with a method chosen,
                // the PaymentIntent is confirmed at once with the method id and the token as the
                // client secret, and any authentication screen Stripe opens reports back through
                // onActivityResult.
                paymentMethod = data.getPaymentMethod();
                if (paymentMethod != null)
                {
                    stripe.confirmPayment(PaymentStripeActivity.this,
                            ConfirmPaymentIntentParams.createWithPaymentMethodId(
                                    paymentMethod.id,
                                    token
                            ));
                }
            }

            @Override
            public void onCommunicatingStateChanged(boolean isCommunicating)
            {
            }

            @Override
            public void onError(int errorCode, @NonNull String errorMessage)
            {
            }
        });
        // Passing null opens the picker with no method preselected.
        paymentSession.presentPaymentMethodSelection(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancel at either stage, picker or authentication, closes the screen without calling
        // paymentListener.
        if (resultCode == Activity.RESULT_CANCELED)
        {
            finish();
        }
        else if (paymentMethod != null)
        {
            // Once a method is chosen, results belong to confirmPayment, and Stripe turns them
            // into a PaymentIntentResult for the callback.
            stripe.onPaymentResult(requestCode, data, new PaymentResultCallback(this));

        }
        else
        {
            paymentSession.handlePaymentData(requestCode, resultCode, data);
        }
    }

    /**
     * Serves ephemeralKey at once when it is set; otherwise it stores the listener and queues a
     * job tagged "GET_EPHEMERAL" with the API version Stripe asked for, and onMessageEvent
     * completes the request.
     */
    private class ExampleEphemeralKeyProvider implements EphemeralKeyProvider
    {

        public void createEphemeralKey
                (@NonNull @Size(min = 4) String apiVersion,
                 @NonNull EphemeralKeyUpdateListener keyUpdateListener)
        {
            if (ephemeralKey != null)
            {
                keyUpdateListener.onKeyUpdate(ephemeralKey);
            }
            else
            {
                keyListener = keyUpdateListener;

                E510Utils.getJobManager().addJobInBackground(new JobEphemeral("GET_EPHEMERAL", apiVersion));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(VXEventResponse eventResponse)
    {
        try
        {
            if (eventResponse.senderCode != null
                    && eventResponse.senderCode.equals("GET_EPHEMERAL"))
            {
                // A null object leaves the key request pending; a non-String object fails the
                // cast, and any exception here is swallowed.
                if (eventResponse.object != null)
                {
                    keyListener.onKeyUpdate((String) eventResponse.object);
                }
            }
        }
        catch (Exception ignore)
        {

        }
    }

    /**
     * Static with a weak reference, so a pending result does not keep a destroyed activity alive;
     * if the activity is gone, the result is dropped and paymentListener is not told.
     */
    private static final class PaymentResultCallback
            implements ApiResultCallback<PaymentIntentResult>
    {
        @NonNull
        private final WeakReference<PaymentStripeActivity> activityRef;

        PaymentResultCallback(@NonNull PaymentStripeActivity activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(@NonNull PaymentIntentResult result)
        {
            final PaymentStripeActivity activity = activityRef.get();
            if (activity == null)
            {
                return;
            }

            PaymentIntent paymentIntent = result.getIntent();
            StripeIntent.Status status = paymentIntent.getStatus();
            // Only Succeeded and RequiresPaymentMethod are handled; any other status leaves the
            // activity open and reports nothing.
            if (status == StripeIntent.Status.Succeeded)
            {
                //Pass payment id to purchase

                paymentListener.onPaymentReceived(paymentIntent.getId());
                activity.finish();
            }
            else if (status == StripeIntent.Status.RequiresPaymentMethod)
            {
                paymentListener.onPaymentError("Payment failed \u2013 allow retrying using a different payment method");
                activity.finish();
            }
        }

        @Override
        public void onError(@NonNull Exception e)
        {
            final PaymentStripeActivity activity = activityRef.get();
            if (activity == null)
            {
                return;
            }

            paymentListener.onPaymentError(e.toString());
            activity.finish();
        }
    }
}
