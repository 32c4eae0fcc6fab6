/*
 * Exercises paid chills, ticket check-in and some drawer links against the local test server.
 * paidChill signs up a guest and a host, subscribes the host, creates a chill with separate prices
 * and leaves the guest signed in having accepted. From there a test either pays through the
 * detail's status sheet and the Stripe screen, or through jobs alone with paid(). It then reads
 * the guest's ticket through JobGetTicket. Every job runs as whoever switchTo last signed in, and
 * the app's lists hold that session's data, so the order of session switches decides each answer.
 */
package com.e510.chill;

import static com.e510.chill.AppTestSupport.run;
import static com.e510.chill.AppTestSupport.signIn;
import static com.e510.chill.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.e510.chill.manager.jobs.backend.JobChillInvitationResponse;
import com.e510.chill.manager.jobs.backend.JobCreateChill;
import com.e510.chill.manager.jobs.backend.JobGetTicket;
import com.e510.chill.manager.jobs.backend.JobGetPaymentMethod;
import com.e510.chill.manager.jobs.backend.JobGetSecurePaymentToken;
import com.e510.chill.model.PaymentToken;
import com.e510.chill.presenter.MainActivityPresenter;
import com.budiyev.android.codescanner.CodeScannerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import android.view.View;
import android.webkit.WebView;
import chillserver.ChillServer;
import com.e510.chill.manager.jobs.backend.JobRegisterUserProfile;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chill;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.Ticket;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.activity.PaymentStripeActivity;
import com.e510.chill.chills.ChillsJobsTest;
import android.app.Activity;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.Shadows;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    /** Signs in as another user, as a new session on the device would. */
    static void switchTo(String email) {
        // Signing out first makes signIn replace the earlier user rather than act on top of that
        // session.
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        signIn(email, "secret1");
    }

    static void profile(String email, String nick) {
        switchTo(email);
        // The stored location matches the coordinates the chills are created and fetched at.
        CAStorage.setLocationLatitud(40.4);
        CAStorage.setLocationLongitud(-3.7);
        Chiller me = new Chiller();
        me.nick = nick;
        me.tipo = 1;
        me.descrip = nick;
        // The chained assignment sets all five numeric profile fields to 1.
        me.complexion = me.prefSexual = me.tribuUrbana = me.peso = me.altura = 1;
        me.fechaNacimiento = 631152000000L;
        assertEquals(0, run("TEST_PROFILE", new JobRegisterUserProfile("TEST_PROFILE", me, null)).code);
    }

    /** A chill of 10 € for men (12 € for others) hosted by a subscriber (paid by test code), its invitation accepted by the guest. */
    static Chill paidChill(String host, String guest) throws Exception {
        // The guest is registered before the host, so the host's session is the one active when
        // the subscription and the chill are made.
        profile(guest + "@example.com", guest);
        profile(host + "@example.com", host);
        AppTestSupport.subscribe(host + "@example.com", 31);
        Chill chill = chill("Paid " + host);
        // Both prices are set: boteM 10 for men and bote 12 for others. The tipo 1 guest from
        // profile() is charged 10, as the ticket check in payForAChillFromItsStatusSheet confirms.
        chill.bote = 12.0;
        chill.boteM = 10.0;
        Chiller invited = new Chiller();
        invited.nick = guest;
        ArrayList<Chiller> guests = new ArrayList<>(Collections.singletonList(invited));
        assertEquals(0, run("TEST_CREATE", new JobCreateChill("TEST_CREATE", chill, guests, "40.4", "-3.7", null, "10")).code);
        // The create job puts the new chill at index 0 of myChills, and its server id is what
        // later jobs use.
        Chill created = (Chill) ChillApplication.INSTANCE.myChills.get(0);
        switchTo(guest + "@example.com");
        // The guest answers the invitation with "1", as an acceptance.
        assertEquals(0, run("TEST_ACCEPT", new JobChillInvitationResponse("TEST_ACCEPT", created, "1")).code);
        return created;
    }

    /** A public chill in an hour, for an hour. */
    static Chill chill(String title) {
        Chill chill = new Chill();
        chill.titulo = title;
        chill.descrip = "test";
        chill.latitud = "40.4";
        chill.longitud = "-3.7";
        chill.privado = "0";
        chill.direccion = "Here";
        chill.tags = new ArrayList<>();
        // Both times are relative to the clock when the chill is built, so the chill always lies
        // in the future.
        chill.fechaIni = System.currentTimeMillis() + 3600000L;
        chill.fechaFin = chill.fechaIni + 3600000L;
        return chill;
    }

    /** The guest's chill detail, from the drawer's Chills list. */
    static MainActivity detail(Chill chill) {
        // The row is clicked only after a pause. A screen opened too soon after the last one would
        // be dropped, and the detail would never show.
        MainActivity main = PremiumTest.launch();
        ChillsJobsTest.drawer(main, R.string.chills);
        RecyclerView list = ChillsJobsTest.chillList(main);
        waitFor("chill row", () -> ChillsJobsTest.titles(list).contains(chill.titulo));
        settle();
        ChillsJobsTest.row(list, chill.titulo).performClick();
        waitFor("detail", () -> main.findViewById(R.id.chill_detail_title) != null
                && ChillsJobsTest.text(main, R.id.chill_detail_title).equals(chill.titulo));
        return main;
    }

    /** Lets the screen open long enough for the next one to be taken. */
    static void settle() {
        GalleryTest.settle();
    }

    /** Status sheet "pay", the pay alert's next: the Stripe screen the app starts. */
    static PaymentStripeActivity pay(MainActivity main) {
        settle();
        // A touch-up on the state chip opens the status sheet as a dialog. In that sheet the pay
        // entry is tapped, and the pay alert's next button starts the Stripe screen.
        View chip = ((com.e510.chill.view.fragment.chills.ChillDetailFragment) main.getActiveFragment()).getCaChillState();
        chip.findViewById(R.id.chill_state_layout_parent).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.pay_chill), 0);
        settle();
        main.findViewById(R.id.btn_next).performClick();
        return PremiumTest.follow(main, PaymentStripeActivity.class);
    }

    @Test
    public void payForAChillFromItsStatusSheet() throws Exception {
        Chill chill = paidChill("payhost", "payguest");
        // The guest is subscribed as well, so the app opens past its subscription checks in this
        // session.
        AppTestSupport.subscribe("payguest@example.com", 31);
        // the guest's chills in place of those the host's session left in the app's lists
        run("T_CHILLS", new com.e510.chill.manager.jobs.backend.JobGetChills("T_CHILLS", "40.4", "-3.7"));
        MainActivity main = detail(chill);
        PaymentStripeActivity stripe = pay(main);
        // the Stripe stand-in answers unpaid: the user can only back out of its picker, nothing is bought
        java.lang.reflect.Method result = PaymentStripeActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(stripe, 1, Activity.RESULT_CANCELED, null);
        assertTrue(stripe.isFinishing());
        String unconfirmed = stripe.getIntent().getStringExtra(PaymentStripeActivity.KEY_TOKEN);
        // The unconfirmed token is refused, and no ticket exists yet.
        assertEquals("The payment was not confirmed", run("TEST_PAY", new JobGetPaymentMethod("TEST_PAY", unconfirmed, chill, "st")).message);
        assertEquals("You have no ticket for this chill",
                run("TEST_TICKET", new JobGetTicket("TEST_TICKET", String.valueOf(chill.idChills))).message);

        // A second pass through the sheet gives a new Stripe screen and token.
        stripe = pay(main);
        // Test code sets it paid: Stripe's confirmation, which the stand-in never gives
        String intent = stripe.getIntent().getStringExtra(PaymentStripeActivity.KEY_TOKEN);
        AppTestSupport.confirmPayment(intent);
        // Confirming on the server before calling the listener lets the app's save of the payment
        // succeed and show payment_ok.
        PaymentStripeActivity.paymentListener.onPaymentReceived(intent);
        String saved = main.getString(R.string.payment_ok);
        waitFor("payment saved", () -> ShadowDialog.getLatestDialog() != null
                && PremiumTest.row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), saved) != null);
        Ticket ticket = (Ticket) run("TEST_TICKET", new JobGetTicket("TEST_TICKET", String.valueOf(chill.idChills))).object;
        assertNotNull(ticket.imgQR);
        assertEquals(10.0, ticket.price, 0); // the guest's price: a man's
    }

    /** The guest pays by test code alone, as Stripe's confirmation would, and is left signed in. */
    static void paid(Chill chill) {
        // This must run while the guest is signed in, as paidChill leaves it. The token is fetched
        // for the chill, confirmed on the server, and then recorded with code 0 expected.
        PaymentToken token = (PaymentToken) run("PAY_GET_PARAMS",
                new JobGetSecurePaymentToken("PAY_GET_PARAMS", String.valueOf(chill.idChills))).object;
        AppTestSupport.confirmPayment(token.tokenST);
        assertEquals(0, run("TEST_PAY", new JobGetPaymentMethod("TEST_PAY", token.tokenST, chill, "st")).code);
    }

    /** The page the screen's web view loaded. */
    static String page(MainActivity main) {
        // The web view is added and loads asynchronously, so both its presence and a loaded URL
        // are polled.
        waitFor("web page", () -> AppTestSupport.find(main.getWindow().getDecorView(), WebView.class) != null
                && Shadows.shadowOf(AppTestSupport.find(main.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl() != null);
        return Shadows.shadowOf(AppTestSupport.find(main.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    /** Taps the shown view with that text, or the row holding it. */
    static void tap(View root, String text, int rowId) {
        View view = PremiumTest.row(root, text);
        // Climbs from the text view to the ancestor with rowId. A rowId of 0 clicks the text view
        // itself.
        while (rowId != 0 && view.getId() != rowId) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** A host's My chills screen, from the drawer. */
    static MainActivity myChills() {
        // Each step waits, so the drawer item is not dropped as a screen opened too soon.
        MainActivity main = PremiumTest.launch();
        settle();
        ChillsJobsTest.drawer(main, R.string.my_chills);
        settle();
        return main;
    }

    @Test
    public void kittyOpensTheStandInsPaymentsPage() {
        profile("kitty@example.com", "kitty");
        MainActivity main = myChills();
        main.findViewById(R.id.show_kitty).performClick();
        // The kitty button must load the server's account page on the server's port.
        assertEquals("http://127.0.0.1:" + ChillServer.PORT + "/open/micuenta", page(main));
    }

    @Test
    public void hostChecksInAGuestsTicketOnce() throws Exception {
        Chill chill = paidChill("qrhost", "qrguest");
        paid(chill);
        String img = ((Ticket) run("TEST_TICKET", new JobGetTicket("TEST_TICKET", String.valueOf(chill.idChills))).object).imgQR;
        // The check-in code is the QR image's file name without its path or ".png". For example,
        // ".../A1.png" gives "A1".
        String code = img.substring(img.lastIndexOf('/') + 1).replace(".png", "");
        switchTo("qrhost@example.com");
        MainActivity main = myChills();
        waitFor("my chill", () -> PremiumTest.row(main.findViewById(R.id.my_chills_view_pager), chill.titulo) != null);
        tap(main.findViewById(R.id.my_chills_view_pager), chill.titulo, R.id.chill_parent_row);
        waitFor("detail", () -> main.findViewById(R.id.chill_detail_title) != null
                && ChillsJobsTest.text(main, R.id.chill_detail_title).equals(chill.titulo));
        // Camera permission is granted before add_qr, so the scanner opens without a prompt.
        Shadows.shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        settle();
        main.findViewById(R.id.add_qr).performClick();
        settle();
        settle();
        CodeScannerView scanner = main.findViewById(R.id.scanner_view);
        // decoded() feeds the scanner a result as if the camera had read it.
        assertTrue(scanner.getCodeScanner().decoded(new Result(code, null, null, BarcodeFormat.QR_CODE)));
        String checked = main.getString(R.string.alert_ticket_success_checked);
        waitFor("checked in", () -> AppTestSupport.texts(main).contains(checked));
        // The same code scanned again is refused as used, and a code the server never issued is
        // refused as invalid. Each alert is dismissed so the next wait sees only its own message.
        for (String[] refused : new String[][]{{code, "This ticket was already used"}, {"T0-0-forged", "This ticket is not valid"}}) {
            scanner.getCodeScanner().decoded(new Result(refused[0], null, null, BarcodeFormat.QR_CODE));
            waitFor(refused[1], () -> refused[1].equals(ChillsJobsTest.alert()));
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void adminDrawerOpensTheProfilesPage() {
        signIn("admin@localhost", ChillServer.adminPassword());
        MainActivity main = PremiumTest.launch();
        // The admin entry appears only once the app has learned that the user is an admin.
        waitFor("admin menu", () -> ChillApplication.INSTANCE.isAdmin);
        settle();
        PremiumTest.drawer(main, MainActivityPresenter.MENU_ADMINISTRAR);
        assertEquals("http://127.0.0.1:" + ChillServer.PORT + "/validarPerfiles", page(main));
    }

    @Test
    public void newerBuildPromptsAnUpdateAndTheDrawerSharesTheApp() {
        // The server reports build 99 as the newest release, which makes the app prompt for an
        // update. The finally block sets it back to 0 so later tests see no prompt.
        ChillServer.release(99);
        try {
            signIn("update@example.com", "secret1");
            MainActivity main = PremiumTest.launch();
            waitFor("update prompt", () -> "A new version of the app is out: update it now.".equals(ChillsJobsTest.alert()));
            ShadowDialog.getLatestDialog().dismiss();
            settle();
            PremiumTest.drawer(main, MainActivityPresenter.MENU_INVITE_CHILLERS);
            // The drawer's invite item starts a chooser. The wrapped ACTION_SEND intent carries
            // the share text from CAStorage.
            Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(CAStorage.getShareText(), share.getStringExtra(Intent.EXTRA_TEXT));
            assertNotNull(CAStorage.getShareText());
        } finally {
            ChillServer.release(0);
        }
    }
}
