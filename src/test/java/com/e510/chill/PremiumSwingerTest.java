/*
 * Covers three paid paths: entering an access code before buying a plan, the free week in which a
 * female account may create chills, and opening a bought ticket from the purchases list. The tests
 * reuse helpers from PremiumTest, NewChillTest and PaymentsTest. Server accounts persist across
 * the class, so each test signs up its own names. Billing runs through PremiumTest.SellingBilling,
 * installed inside try and removed in finally so the previous client is restored for later tests.
 */
package com.e510.chill;

import static com.e510.chill.AppTestSupport.next;
import static com.e510.chill.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.e510.chill.manager.jobs.backend.JobCreateChill;
import com.e510.chill.manager.jobs.backend.JobGetChillerSupport;
import com.e510.chill.model.Chill;
import com.e510.chill.model.Chiller;
import com.e510.chill.presenter.MainActivityPresenter;
import com.e510.chill.utils.Constants;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.activity.SubscriptionNewActivity;
import com.e510.chill.view.fragment.SubscriptionCodeFragment;
import com.e510.chill.view.fragment.chills.ChillsFragment;
import com.e510.chill.view.fragment.chills.NewChillFragment;
import com.e510.chill.view.fragment.ticket.TicketFragment;
import com.e510.libutils.utils.Prefs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PremiumSwingerTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    @Test
    public void discountCodeSwitchesThePlanToItsDiscountedProduct() throws Exception {
        AppTestSupport.signIn("discount-swinger@example.com", "secret1");
        // The accepted code is read from the Chiller that the support job returns, so the test
        // does not write it in.
        String code = ((Chiller) AppTestSupport.run("TEST_SUPPORT", new JobGetChillerSupport("TEST_SUPPORT")).object)
                .codigoEmbajadorSubscripcion;
        MainActivity main = PremiumTest.launch();
        PremiumTest.drawer(main, MainActivityPresenter.MENU_PREMIUM);
        SubscriptionNewActivity premium = next(main, SubscriptionNewActivity.class);
        // Installed only once the subscription screen is open; finally removes it even when an
        // assertion fails.
        PremiumTest.SellingBilling billing = PremiumTest.SellingBilling.install();
        try {
            premium.findViewById(R.id.discountSemestralTextView).performClick();
            // Runs queued main-thread work so the code fragment is active before getActiveFragment
            // reads it.
            ShadowLooper.idleMainLooper();
            SubscriptionCodeFragment codeScreen = (SubscriptionCodeFragment) premium.getActiveFragment();
            EditText field = codeScreen.getView().findViewById(R.id.txtCode);
            // A wrong code must raise the refusal dialog, store no affiliate code and buy nothing;
            // the same field then gets the valid code.
            field.setText("NOT-A-CODE");
            codeScreen.getView().findViewById(R.id.btnContinue).performClick();
            String refused = premium.getString(R.string.alert_access_code_failed);
            waitFor("refusal", () -> ShadowDialog.getLatestDialog() != null
                    && PremiumTest.row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refused) != null);
            assertNull(Prefs.loadData("AFFILIATE_CODE"));
            assertTrue(billing.bought.isEmpty());

            field.setText(code);
            codeScreen.getView().findViewById(R.id.btnContinue).performClick();
            // The purchase completes when a MainActivity intent appears; follow skips any other
            // intents started meanwhile.
            PremiumTest.follow(premium, MainActivity.class);
            assertEquals(code, Prefs.loadData("AFFILIATE_CODE"));
            // With the code accepted, the semestral plan is bought as the discounted product id,
            // which the billing client recorded.
            assertEquals(Collections.singletonList("semestral_2021_low"), billing.bought);
        } finally {
            billing.uninstall();
        }
    }

    @Test
    public void freeWeekLetsAWomanCreateChillsUntilItEnds() {
        NewChillTest.profile("weekman", false);
        // A male account without a subscription gets -19 from the server; the same code is
        // expected again once the woman's free week is over.
        assertEquals(-19, create("Men only"));

        MainActivity main = NewChillTest.host("weekwoman", false, Constants.SEX_FEMALE);
        // The alert text is formatted with "6 " as its argument, so only its start is compared.
        waitFor("trial alert", () -> NewChillTest.alert().startsWith(main.getString(R.string.account_not_suscribe_trial_alert, "6 ")));
        // Dismisses the alert with the negative button; the photocall fragment must then be on top
        // before the drawer switches to chills.
        NewChillTest.press(DialogInterface.BUTTON_NEGATIVE);
        NewChillTest.top(main, com.e510.chill.view.fragment.photocall.PhotocallFragment.class);
        PremiumTest.drawer(main, MainActivityPresenter.MENU_CHILLS);
        NewChillTest.click(NewChillTest.top(main, ChillsFragment.class).getAddChillButton());
        NewChillFragment form = NewChillTest.top(main, NewChillFragment.class);
        NewChillTest.fill(main, form, "Free week party", 20, 22, "10");
        form.getEdtCollectionW().setText("10"); // the swinger form has a price for each kind of guest
        form.getEdtCollectionM().setText("10");
        form.getCaFinderText().setText("Drinks and music"); // and asks for a description
        NewChillTest.click(form.getBtnCreateChill());
        // Creation succeeded when the new-meeting validation alert is shown.
        waitFor("created", () -> NewChillTest.alert().equals(main.getString(R.string.alert_new_meeting_validation)));

        // Passes 8 as the days argument, taking the account past the free week, so the direct
        // create below is expected to fail with -19.
        AppTestSupport.signedUp("weekwoman@example.com", 8);
        assertEquals(-19, create("A week late"));
    }

    /** The signed-in user creates a chill; the server's answer code. */
    private static int create(String title) {
        // Sends the creation job straight to the server, bypassing the form; every other argument
        // is fixed, so between calls only the signed-in account changes the answer code.
        return AppTestSupport.run("TEST_CREATE", new JobCreateChill("TEST_CREATE", PaymentsTest.chill(title), new java.util.ArrayList<>(), "40.4", "-3.7", null, "10")).code;
    }

    @Test
    public void myPurchasesShowMyTicket() throws Exception {
        // Builds a paid chill with a host and a guest and records the payment; launch then opens
        // Main for the account PaymentsTest leaves signed in.
        Chill chill = PaymentsTest.paidChill("buyhost", "buyguest");
        PaymentsTest.paid(chill);
        MainActivity main = PremiumTest.launch();
        PaymentsTest.settle();
        PremiumTest.drawer(main, MainActivityPresenter.MENU_MIS_COMPRAS);
        String row = "Your ticket for " + chill.titulo;
        // The purchases list exists only after the drawer click is handled, so its presence is
        // part of the wait before the row text is searched.
        waitFor("ticket row", () -> main.findViewById(R.id.notification_list) != null
                && PremiumTest.row(main.findViewById(R.id.notification_list), row) != null);
        PaymentsTest.tap(main.findViewById(R.id.notification_list), row, R.id.notification_container);
        TicketFragment ticket = (TicketFragment) main.getActiveFragment();
        // The ticket card becomes visible once its data has loaded; title and price are checked
        // only after that.
        waitFor("ticket", () -> ticket.getView().findViewById(R.id.card_ticket).getVisibility() == View.VISIBLE);
        assertEquals(chill.titulo, ((TextView) ticket.getView().findViewById(R.id.txtTitleChill)).getText().toString());
        assertEquals("10 €", ((TextView) ticket.getView().findViewById(R.id.txtPriceChill)).getText().toString()); // the guest's (a man's) price
        ImageView qr = ticket.getView().findViewById(R.id.imgQR);
        // the QR png the stand-in made for the ticket, loaded in place of the placeholder
        waitFor("QR", () -> qr.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }
}
