package com.e510.chill;

import static com.e510.chill.AppTestSupport.run;
import static com.e510.chill.AppTestSupport.signIn;
import static com.e510.chill.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.e510.chill.manager.iap.BillingManager;
import com.e510.chill.manager.jobs.backend.JobChillInvitationResponse;
import com.e510.chill.manager.jobs.backend.JobCreateChill;
import com.e510.chill.manager.jobs.backend.JobGetPaymentMethod;
import com.e510.chill.manager.jobs.backend.JobGetSecurePaymentToken;
import com.e510.chill.manager.jobs.backend.JobGetTicket;
import com.e510.chill.manager.jobs.backend.JobRegisterUserProfile;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chill;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.PaymentToken;
import com.e510.chill.model.Ticket;
import com.e510.chill.view.activity.MainActivity;
import com.e510.libutils.E510Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        signIn(email, "secret1");
    }

    static void profile(String email, String nick) {
        switchTo(email);
        CAStorage.setLocationLatitud(40.4);
        CAStorage.setLocationLongitud(-3.7);
        Chiller me = new Chiller();
        me.nick = nick;
        me.tipo = 1;
        me.descrip = nick;
        me.complexion = me.prefSexual = me.tribuUrbana = me.peso = me.altura = 1;
        me.fechaNacimiento = 631152000000L;
        assertEquals(0, run("TEST_PROFILE", new JobRegisterUserProfile("TEST_PROFILE", me, null)).code);
    }

    /** A chill of 10 € hosted by a subscriber (paid by test code), its invitation accepted by the guest. */
    static Chill paidChill(String host, String guest) throws Exception {
        profile(guest + "@example.com", guest);
        profile(host + "@example.com", host);
        Purchase receipt = new Purchase("{\"productId\":\"bonus_monthly_1\",\"purchaseToken\":\"tok-" + host
                + "\",\"purchaseState\":0,\"acknowledged\":true}", "sig");
        BillingManager.getInstance().onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(receipt));
        waitFor("receipt saved", () -> CAStorage.loadData("NEED_RECEIPT_DATA") == null);
        Chill chill = new Chill();
        chill.titulo = "Paid " + host;
        chill.descrip = "test";
        chill.latitud = "40.4";
        chill.longitud = "-3.7";
        chill.privado = "0";
        chill.direccion = "Here";
        chill.bote = 10.0;
        chill.tags = new ArrayList<>();
        chill.fechaIni = System.currentTimeMillis() + 3600000L;
        chill.fechaFin = chill.fechaIni + 3600000L;
        Chiller invited = new Chiller();
        invited.nick = guest;
        ArrayList<Chiller> guests = new ArrayList<>(Collections.singletonList(invited));
        assertEquals(0, run("TEST_CREATE", new JobCreateChill("TEST_CREATE", chill, guests, "40.4", "-3.7", null, "10")).code);
        Chill created = (Chill) ChillApplication.INSTANCE.myChills.get(0);
        switchTo(guest + "@example.com");
        assertEquals(0, run("TEST_ACCEPT", new JobChillInvitationResponse("TEST_ACCEPT", created, "1")).code);
        return created;
    }

    @Test
    public void paidChillIsSavedAndGivesTheGuestATicket() throws Exception {
        Chill chill = paidChill("payhost", "payguest");
        MainActivity main = PremiumTest.launch();
        PaymentToken token = (PaymentToken) run("PAY_GET_PARAMS",
                new JobGetSecurePaymentToken("PAY_GET_PARAMS", String.valueOf(chill.idChills))).object;
        // Test code sets it paid: Stripe's confirmation, which the stand-in never gives, hands the
        // intent to the payment listener, which queues this job.
        E510Utils.getJobManager().addJobInBackground(new JobGetPaymentMethod("PAY_CHILL_LIST", token.tokenST, chill, "st"));
        String saved = main.getString(R.string.payment_ok);
        waitFor("payment saved", () -> ShadowDialog.getLatestDialog() != null
                && PremiumTest.row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), saved) != null);
        Ticket ticket = (Ticket) run("TEST_TICKET", new JobGetTicket("TEST_TICKET", String.valueOf(chill.idChills))).object;
        assertNotNull(ticket.imgQR);
    }
}
