/*
 * Wraps the Play Billing client as a process-wide singleton that looks up SKU prices, launches
 * purchases and turns completed purchases into stored receipts. Purchases reach handlePurchase
 * from two places: the client's update callback and checkSubscriptions, which queries both product
 * types. An unacknowledged purchase is acknowledged first, with delayed retries. Only then does
 * notifyPurchase save the receipt and queue a backend job, while an already acknowledged purchase
 * goes straight to notifyPurchase. The last activity given to purchaseItem is kept and later used
 * to show a HUD and launch the flow.
 */
package com.e510.chill.manager.iap;

import android.content.Context;
import android.os.Handler;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.e510.chill.manager.jobs.backend.JobSaveReceiptData;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.libutils.E510Utils;
import com.e510.libutils.activity.BaseActivity;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The instance is registered as the client's PurchasesUpdatedListener, so purchase results arrive
 * in onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {
    public static final String TAG = BillingManager.class.getName();
    /**
     * Stays null until init runs, so getInstance returns null before then.
     */
    private static BillingManager instance;
    private BillingClientStateListener billingClientStateListener;

    /**
     * Set by purchaseItem before its async SKU query, so the query callback and later purchase
     * handling use that activity; it stays set after the flow ends.
     */
    private BaseActivity activityPurchasing;
    private BillingClient billingClient;

    public static final String PAYLOAD = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkLIbQO7OWL8tWSE/mULJihvwd_";

    public static final String SKU_BONUS_MONTHLY = "bonus_monthly_1";
    public static final String SKY_2021_MONTHLY = "mensual_2021";
    public static final String SKY_2021_MONTHLY_DISCOUNT = "mensual_2021_low";
    public static final String SKY_2021_SEMESTRAL = "semestral_2021";
    public static final String SKY_2021_SEMESTRAL_DISCOUNT = "semestral_2021_low";
    public static final String SKY_2021_ANUAL = "anual_2021";
    public static final String SKY_2021_ANUAL_DISCOUNT = "anual_2021_low";
    public static final String SKY_2021_LIFETIME = "vital_2021";
    public static final String SKY_2021_LIFETIME_DISCOUNT = "vital_2021_low";


    /**
     * Product-type strings passed to SKU and purchase queries; they match the values the billing
     * library uses for one-time products and subscriptions.
     */
    public static final String PURCHASE_TYPE_INAPP = "inapp";
    public static final String PURCHASE_TYPE_SUBSCRIPTION = "subs";

    /**
     * Compared against BillingResult response codes; 0 is the library's OK code.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    public static final int RC_BILLING_MONTHLY = 10002;
    public static final int RC_BILLING_2021_MONTHLY = 10003;
    public static final int RC_BILLING_2021_MONTHLY_DISCOUNT = 10004;
    public static final int RC_BILLING_2021_SEMESTRAL = 10007;
    public static final int RC_BILLING_2021_SEMESTRAL_DISCOUNT = 10008;
    public static final int RC_BILLING_2021_ANUAL = 10009;
    public static final int RC_BILLING_2021_ANUAL_DISCOUNT = 10010;
    public static final int RC_BILLING_2021_LIFETIME = 10005;
    public static final int RC_BILLING_2021_LIFETIME_DISCOUNT = 10006;


    /**
     * Receives the requested SKU id and its formatted price, or a null price when the lookup did
     * not return exactly one product.
     */
    public interface PriceInfoListener {
        void onGetPriceInfo(String purchaseOption, String price);
    }

    /**
     * Only the first call builds the client, so the context passed on later calls is ignored. The
     * check is not synchronized.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new BillingManager();
            instance.initialize(context);
        }
    }

    public static BillingManager getInstance() {
        return instance;
    }

    private void initialize(Context context) {
        // enablePendingPurchases lets pending purchases arrive. handlePurchase only acts on the
        // PURCHASED state, so a pending one is processed once a later query or update reports it
        // as purchased.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();

        // The connection is asynchronous and both callbacks only log. Nothing here waits for setup
        // or reconnects, so queries made before setup finishes or after a disconnect go to a
        // client that is not ready.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtil.logE(TAG,"onBillingSetupFinished");
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.logE(TAG,"onBillingServiceDisconnected");
            }
        });

        billingClientStateListener = new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.logE(TAG,"onBillingServiceDisconnected");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtil.logE(TAG,"onBillingSetupFinished");
            }
        };
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();

        // Any non-OK code, including a user cancel, is dropped without feedback to the activity.
        if (responseCode == BILLING_RESPONSE_RESULT_OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    private void handlePurchase(Purchase purchase) {
        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            String purchaseData = purchase.getOriginalJson();

            if (activityPurchasing != null) {
                activityPurchasing.showHud();
            }

            // Entitlement is recorded only after acknowledgement succeeds. Because already
            // acknowledged purchases notify directly, each checkSubscriptions call re-sends the
            // receipt of every owned purchase.
            if (!purchase.isAcknowledged()) {
                acknowledgePurchase(purchase, purchaseData, 0);
            } else {
                // Grant entitlement to the user.
                notifyPurchase(purchaseData);
            }
        }
    }

    /**
     * intents counts retries already made. A failure with intents 0, 1 or 2 schedules another
     * attempt, so there are at most four attempts. If the attempt with intents 3 fails, the
     * purchase is never notified.
     */
    private void acknowledgePurchase(Purchase purchase, String purchaseData, int intents) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                if (billingResult.getResponseCode() == BILLING_RESPONSE_RESULT_OK) {
                    notifyPurchase(purchaseData);
                } else if (intents < 3) {
                    final int newIntents = intents + 1;
                    // lets try again
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            acknowledgePurchase(purchase, purchaseData, newIntents);
                        }
                    }, 1500);
                }
            }
        });
    }

    /**
     * Stores the raw purchase JSON and sets NEED_RECEIPT_DATA to "1" before queueing the upload
     * job, so the receipt is kept locally even if the job has not run. The job also carries the
     * affiliate code read from Prefs.
     */
    private void notifyPurchase(String purchaseData) {
        CAStorage.saveData("RECEIPT_DATA", purchaseData);
        CAStorage.saveData("NEED_RECEIPT_DATA", "1");
        E510Utils.getJobManager().addJobInBackground(new JobSaveReceiptData("SAVE_RECEIPT_DATA", purchaseData, Prefs.loadData("AFFILIATE_CODE")));
    }

    public void purchaseItem(BaseActivity aContext, String purchaseOption, String purchaseType) {
        this.activityPurchasing = aContext;

        List<String> skuList = new ArrayList<>();
        skuList.add(purchaseOption);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(purchaseType);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                // Process the result.
                if (skuDetailsList != null && skuDetailsList.size() == 1) {

                    SkuDetails skuDetails = skuDetailsList.get(0);

                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();

                    // The outcome of the flow is not read from this result; it arrives later
                    // through onPurchasesUpdated.
                    BillingResult responseCode = billingClient.launchBillingFlow(activityPurchasing, flowParams);
                    responseCode.getResponseCode();
                }
            }
        });
    }

    /**
     * Runs two independent async queries, subscriptions and one-time products, so their callbacks
     * may interleave. Only a null list is skipped; the BillingResult is not checked.
     */
    public void checkSubscriptions() {
        billingClient.queryPurchasesAsync(PURCHASE_TYPE_SUBSCRIPTION, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        Purchase purchase = list.get(i);
                        handlePurchase(purchase);
                    }
                }
            }
        });

        billingClient.queryPurchasesAsync(PURCHASE_TYPE_INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        Purchase purchase = list.get(i);
                        handlePurchase(purchase);
                    }
                }
            }
        });
    }

    public void getItemsSubscriptionAvailableToPurchase(String purchaseOption, PriceInfoListener priceInfoListener) {
        getItemsAvailableToPurchase(purchaseOption, PURCHASE_TYPE_SUBSCRIPTION, priceInfoListener);
    }

    public void getItemsInAppAvailableToPurchase(String purchaseOption, PriceInfoListener priceInfoListener) {
        getItemsAvailableToPurchase(purchaseOption, PURCHASE_TYPE_INAPP, priceInfoListener);
    }

    /**
     * The listener is called on every response. When the lookup fails or does not return exactly
     * one product, the price is null, and no listener call happens if priceInfoListener is null.
     */
    private void getItemsAvailableToPurchase(String purchaseOption, String purchaseType, PriceInfoListener priceInfoListener) {
        List<String> skuList = new ArrayList<>();
        skuList.add(purchaseOption);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(purchaseType);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                String priceInfo = null;
                if (skuDetailsList != null && skuDetailsList.size() == 1) {
                    SkuDetails skuDetails = skuDetailsList.get(0);
                    priceInfo = skuDetails.getPrice();
                }

                if (priceInfoListener != null) {
                    priceInfoListener.onGetPriceInfo(purchaseOption, priceInfo);
                }
            }
        });
    }
}
