/*
 * Tests the premium subscription screen and account deletion, and provides helpers that other test
 * classes reuse: launching from the splash into Main, pressing drawer items, following started
 * activities and finding a view by its text. Billing goes through BillingManager's private
 * billingClient field. SellingBilling swaps itself into that field and answers product queries
 * with one product at 4,99 €. On launchBillingFlow it records the product and reports a purchase
 * back to BillingManager. Because BillingManager.getInstance() is shared, a test that installs it
 * must uninstall it in finally.
 */
package com.e510.chill;

import static com.e510.chill.AppTestSupport.next;
import static com.e510.chill.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.e510.chill.manager.iap.BillingManager;
import com.e510.chill.manager.jobs.backend.JobLoginUser;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.presenter.MainActivityPresenter;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.activity.SplashActivity;
import com.e510.chill.view.activity.SubscriptionActivity;
import com.e510.chill.view.activity.WelcomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    /** Signs in a new user and follows the launcher to Main. */
    static MainActivity main(String email) {
        // Accounts stay on the server across tests, so each caller passes an email of its own.
        AppTestSupport.signIn(email, "secret1");
        return launch();
    }

    /** Follows the launcher to Main for the signed-in user. */
    static MainActivity launch() {
        // setup() takes the splash through its lifecycle; next then waits for it to start
        // MainActivity and builds that activity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = next(splash, MainActivity.class);
        // Main is returned only once the startup data is stored, so later screens read filled
        // storage.
        waitFor("init data", () -> CAStorage.getComplexionsPreferences() != null);
        return main;
    }

    /** Taps the drawer item as the user does (the drawer fires its click listener). */
    static void drawer(Activity activity, int identifier) {
        AppTestSupport.openDrawer(activity);
        // Selecting through MenuManager fires the same listener a tap would; idling the main
        // looper then runs what it posted, such as starting the chosen screen.
        com.e510.chill.utils.MenuManager.getInstance().setSelectedMenuItem(identifier);
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the activity starts the given screen (other intents pass) and follows it. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // A one-element array lets the lambda keep the matching intent; if several match, the last
        // one read wins.
        android.content.Intent[] hit = new android.content.Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            // getNextStartedActivity removes each intent it returns, so each poll consumes
            // unrelated intents and keeps only a match.
            for (android.content.Intent i; (i = Shadows.shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                    hit[0] = i;
                }
            }
            return hit[0] != null;
        });
        // Builds the screen with the captured intent so its extras reach the new activity.
        return Robolectric.buildActivity(screen, hit[0]).setup().get();
    }

    /** Whether the activity started the given screen (other intents, e.g. permission requests, pass). */
    static boolean started(Activity from, Class<?> screen) {
        // Consumes queued intents up to and including the first match; intents after it stay
        // queued for later checks.
        for (android.content.Intent i; (i = Shadows.shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search, children in order, for the first TextView whose text has exactly these
     * characters; contentEquals compares characters only, so spans are ignored. Returns null when
     * no view matches.
     */
    static View row(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = row(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void premiumFromDrawerBuysOnlyWhenBillingSellsAndSendsTheReceipt() throws Exception {
        MainActivity main = main("premium@example.com");
        drawer(main, MainActivityPresenter.MENU_PREMIUM);
        SubscriptionActivity premium = next(main, SubscriptionActivity.class);
        TextView offer = premium.findViewById(R.id.txt1);
        // With no working billing client the offer shows both messages with no price, and Continue
        // neither returns to Main nor stores a receipt.
        String noPrice = premium.getString(R.string.alert_subscription_message1) + " "
                + premium.getString(R.string.alert_subscription_message2);
        assertEquals(noPrice, offer.getText().toString());
        premium.findViewById(R.id.btnContinue).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(started(premium, MainActivity.class));
        assertNull(CAStorage.loadData("RECEIPT_DATA"));

        // With SellingBilling installed, the offer shows its price and Continue buys
        // bonus_monthly_1.
        SellingBilling billing = SellingBilling.install();
        try {
            drawer(main, MainActivityPresenter.MENU_PREMIUM);
            premium = next(main, SubscriptionActivity.class);
            offer = premium.findViewById(R.id.txt1);
            // The " 4,99 €" text comes from the product details SellingBilling returns.
            assertTrue(offer.getText().toString().contains(" 4,99 €"));
            premium.findViewById(R.id.btnContinue).performClick();
            // Returning to Main marks the purchase flow as finished.
            follow(premium, MainActivity.class);
            assertEquals(Collections.singletonList("bonus_monthly_1"), billing.bought);
        } finally {
            billing.uninstall();
        }
        // The receipt is still stored after the previous client is restored, and it holds the
        // product id from the purchase JSON.
        assertTrue(CAStorage.loadData("RECEIPT_DATA").contains("bonus_monthly_1"));
        // only Google Play confirms a receipt and the stand-in cannot reach it: kept, to be sent again
        assertEquals("1", CAStorage.loadData("NEED_RECEIPT_DATA"));
    }

    @Test
    public void premiumMenuDeletesTheAccount() {
        MainActivity main = main("premium-delete@example.com");
        drawer(main, MainActivityPresenter.MENU_PREMIUM);
        SubscriptionActivity premium = next(main, SubscriptionActivity.class);
        // Calls the options handler directly with the menu id, then taps the delete-account row in
        // the sheet and confirms with the positive button.
        premium.onOptionsItemSelected(new RoboMenuItem(R.id.subscription_menu));
        Dialog sheet = ShadowDialog.getLatestDialog();
        row(sheet.getWindow().getDecorView(), premium.getString(R.string.delete_account)).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is done once the stored email is cleared; a fresh login with the same
        // credentials must then return a nonzero code.
        waitFor("logout", () -> CAStorage.getUserEmail() == null);
        assertFalse(AppTestSupport.run("TEST_LOGIN", new JobLoginUser("TEST_LOGIN", "premium-delete@example.com", "secret1")).code == 0);
    }

    /**
     * Test code only: a billing client that sells every product at 4,99 € and completes the purchase,
     * put in place of the unavailable one the app holds.
     */
    static class SellingBilling extends BillingClient {
        /**
         * Product ids, in the order launchBillingFlow was called.
         */
        final List<String> bought = new ArrayList<>();
        /**
         * The client BillingManager held before install; uninstall puts this object back.
         */
        private Object before;
        /**
         * The product id from the last query; launchBillingFlow buys this one, so each purchase
         * must follow a query.
         */
        private String sku;

        static SellingBilling install() throws Exception {
            SellingBilling billing = new SellingBilling();
            // Saves the current client before replacing it, so install followed by uninstall
            // leaves BillingManager with the object it had.
            billing.before = field().get(BillingManager.getInstance());
            field().set(BillingManager.getInstance(), billing);
            return billing;
        }

        void uninstall() throws Exception {
            field().set(BillingManager.getInstance(), before);
        }

        private static Field field() throws Exception {
            // Depends on BillingManager's private field name billingClient; a rename makes
            // getDeclaredField throw NoSuchFieldException.
            Field f = BillingManager.class.getDeclaredField("billingClient");
            f.setAccessible(true);
            return f;
        }

        private static BillingResult ok() {
            return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            try {
                // Only the first requested product is answered; its JSON carries that id, the
                // requested type and the fixed price 4,99 €.
                sku = params.getSkusList().get(0);
                listener.onSkuDetailsResponse(ok(), Collections.singletonList(new SkuDetails(
                        "{\"productId\":\"" + sku + "\",\"type\":\"" + params.getSkuType() + "\",\"price\":\"4,99 €\"}")));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // Recorded before the purchase JSON is built, so bought lists the product even if
            // parsing throws.
            bought.add(sku);
            try {
                // The purchase is reported to onPurchasesUpdated synchronously, inside the launch
                // call; acknowledged is false, so an acknowledgement can follow, and
                // acknowledgePurchase answers it with OK.
                Purchase purchase = new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"tok-" + sku
                        + "\",\"purchaseState\":0,\"purchaseTime\":" + System.currentTimeMillis() + ",\"acknowledged\":false}", "sig");
                BillingManager.getInstance().onPurchasesUpdated(ok(), Collections.singletonList(purchase));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            return ok();
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            listener.onAcknowledgePurchaseResponse(ok());
        }

        /**
         * The rest report a connected, ready client and otherwise do nothing; queryPurchases
         * returns OK with a null purchase list.
         */
        @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
        @Override public BillingResult isFeatureSupported(String feature) { return ok(); }
        @Override public Purchase.PurchasesResult queryPurchases(String type) { return new Purchase.PurchasesResult(ok(), null); }
        @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) { }
        @Override public void endConnection() { }
        @Override public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { }
        @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) { }
        @Override public void queryPurchasesAsync(String type, PurchasesResponseListener listener) { }
        @Override public void startConnection(BillingClientStateListener listener) { }
        @Override public boolean isReady() { return true; }
    }
}
