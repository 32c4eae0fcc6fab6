/*
 * Drives the app's new-chill form end to end under Robolectric, against a test server that
 * AppTestSupport starts. Each test signs up users with profile or host and reaches
 * NewChillFragment from Chills, My chills or a chill detail. It fills the form with helpers that
 * click views, answer the date and time dialogs and pick a place, then checks the alert shown and
 * what server jobs return. The helpers share global state: the signed-in Firebase user, CAStorage,
 * ChillApplication's lists and Robolectric's latest dialog. Order matters: guests are profiled
 * before host(), because the last profile() call leaves its user signed in.
 */
package com.e510.chill;

import static com.e510.chill.AppTestSupport.find;
import static com.e510.chill.AppTestSupport.next;
import static com.e510.chill.AppTestSupport.run;
import static com.e510.chill.AppTestSupport.texts;
import static com.e510.chill.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import androidx.fragment.app.Fragment;

import com.e510.chill.manager.jobs.backend.JobRegisterUserProfile;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chill;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.Notification;
import com.e510.chill.manager.jobs.backend.JobGetChills;
import com.e510.chill.manager.jobs.backend.JobGetMyNotifications;
import com.e510.chill.presenter.chills.UbicationPresenter;
import com.e510.chill.view.custom.CASelectorTextView;
import com.e510.chill.view.fragment.chills.InviteChillsFragment;
import com.e510.chill.view.fragment.selector.SelectorFragment;
import com.google.android.gms.maps.model.LatLng;
import androidx.recyclerview.widget.RecyclerView;
import com.e510.chill.presenter.MainActivityPresenter;
import com.e510.chill.utils.MenuManager;
import com.e510.chill.view.fragment.mychills.MyChillsFragment;
import com.e510.chill.utils.Constants;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.activity.SplashActivity;
import com.e510.chill.view.fragment.chills.ChillsFragment;
import com.e510.chill.view.fragment.chills.NewChillFragment;
import com.e510.chill.view.fragment.chills.UbicationFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NewChillTest {

    /**
     * The server is started once for the whole class, and each test signs up its own nicks so that
     * its users and chills do not meet those of another test.
     */
    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    /** A signed-in user with a profile; premium as test code sets it (the stand-in confirms no receipt). */
    static MainActivity host(String nick, boolean premium) {
        return host(nick, premium, Constants.SEX_MALE);
    }

    /**
     * Registers the profile, runs SplashActivity and follows it to MainActivity, then waits until
     * CAStorage holds the chill reminders. That marks the app's init data as loaded before any
     * screen is used.
     */
    static MainActivity host(String nick, boolean premium, int tipo) {
        profile(nick, premium, tipo);
        MainActivity main = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
        waitFor("init data", () -> CAStorage.getChillRecordatorios() != null && !CAStorage.getChillRecordatorios().isEmpty());
        return main;
    }

    /** Signs in as the given user, leaving the Firebase account of an earlier one. */
    static void as(String nick) {
        // Signing out first makes signIn replace the earlier user rather than act on top of that
        // session.
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        AppTestSupport.signIn(nick + "@example.com", "secret1");
    }

    static void profile(String nick, boolean premium) {
        profile(nick, premium, Constants.SEX_MALE);
    }

    /**
     * Subscribes before registering, so the profile exists for a premium account. The server must
     * answer code 0, or the test stops here.
     */
    static void profile(String nick, boolean premium, int tipo) {
        as(nick);
        if (premium) {
            AppTestSupport.subscribe(nick + "@example.com", 31);
        }
        Chiller me = new Chiller();
        me.nick = nick;
        me.tipo = tipo;
        me.descrip = "Host";
        // Fixed values fill the profile's required fields, so only nick and tipo differ between
        // the users the tests create.
        me.fechaNacimiento = 315532800000L;
        me.complexion = 1;
        me.prefSexual = 1;
        me.tribuUrbana = 1;
        me.peso = 70;
        me.altura = 175;
        assertEquals(0, run("TEST_PROFILE", new JobRegisterUserProfile("TEST_PROFILE", me, null)).code);
    }

    /** The texts of the notifications the signed-in user finds. */
    static String notifications() {
        StringBuilder all = new StringBuilder();
        // Each notification's text goes on its own line, so a contains() check matches one
        // notification. No notifications gives "".
        for (Object n : (java.util.List<?>) run("TEST_NOTIFS", new JobGetMyNotifications("TEST_NOTIFS", false)).object)
            all.append(((Notification) n).texto).append('\n');
        return all.toString();
    }

    /** Fills the form's title, dates (tomorrow from..to), place and price. */
    static void fill(MainActivity main, NewChillFragment form, String title, int from, int to, String price) {
        // Dates are tomorrow at the given hours: from 10 and to 12 give tomorrow 10:00 to 12:00.
        // The place is picked only while the chill has no latitude, so a second fill on the same
        // form keeps the place and only reopens the date dialogs.
        form.getEtxtChillTitle().setText(title);
        pickDate(form.getStartDateLayout(), 1, from);
        pickDate(form.getEndDateLayout(), 1, to);
        if (form.getChill().latitud == null)
            pickPlace(main, form, "Retiro Park");
        form.getEdtCollection().setText(price);
    }

    static void menu(MainActivity main, int id) {
        // Idling the main looper lets the action's posted work run before the caller checks the
        // screen.
        main.getToolbar().getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Opens the invite screen from the form and selects the chillers whose nick starts so. */
    static void invite(MainActivity main, NewChillFragment form, String nickStart, int expected) {
        // Waits for the grid to load, then filters it with the toolbar search and asserts how many
        // rows remain. It clicks each row's square and confirms with the toolbar OK. With expected
        // above the invite maximum, the last click is the one that raises the limit alert.
        click(form.getBtnInviteChills());
        InviteChillsFragment invite = top(main, InviteChillsFragment.class);
        RecyclerView grid = invite.getView().findViewById(R.id.guest_chills_grid);
        waitFor("chillers", () -> grid.getAdapter().getItemCount() > 0);
        ((SearchView) main.getToolbar().getMenu().findItem(R.id.action_search).getActionView()).setQuery(nickStart, false);
        ShadowLooper.idleMainLooper();
        assertEquals(expected, grid.getAdapter().getItemCount());
        for (int i = 0; i < expected; i++) {
            // The grid has no child views until it is measured and laid out. The 1000x4000 box is
            // tall enough for every row to get a child that getChildAt can return.
            grid.measure(0, 0);
            grid.layout(0, 0, 1000, 4000);
            click(grid.getChildAt(i).findViewById(R.id.square));
        }
        menu(main, R.id.ok);
    }

    @SuppressWarnings("unchecked")
    static <F extends Fragment> F top(MainActivity main, Class<F> type) {
        // A one-element array lets the lambda hand the fragment out. The loop keeps the last
        // matching fragment that has a view, so a screen opened again is found in its newest
        // instance.
        F[] found = (F[]) new Fragment[1];
        waitFor(type.getSimpleName(), () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) found[0] = (F) f;
            return found[0] != null;
        });
        // BaseActivity drops a fragment opened within 500 ms of the last one: a user's pause
        long ready = System.currentTimeMillis() + 600;
        waitFor("a pause", () -> System.currentTimeMillis() > ready);
        return found[0];
    }

    static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Presses a button of the latest dialog: the app's alerts have one neutral OK. */
    static void press(int which) {
        // Date and time pickers are framework dialogs, and the app's alerts are androidx ones, so
        // both kinds are handled. A missing or hidden button falls back to the androidx dialog's
        // neutral button. That lets tests press BUTTON_POSITIVE on an alert that only has OK.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        if (button == null || !button.isShown())
            button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL);
        click(button);
    }

    /** The message of the latest dialog, "" when it is gone. */
    static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none. Because of that, waitFor(() -> alert().equals(...))
        // keeps polling until the expected alert is actually showing.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Picks a day from today and an hour in the date and time dialogs. */
    static void pickDate(View layout, int days, int hour) {
        click(layout);
        // Calendar months are zero-based, as DatePickerDialog.updateDate expects. Accepting the
        // date dialog opens the time dialog, which becomes the latest dialog for the second cast.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        press(DialogInterface.BUTTON_POSITIVE);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, 0);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Opens the place screen from the form, searches a place and accepts the first answer. */
    static void pickPlace(MainActivity main, NewChillFragment form, String query) {
        click(form.getUbicationLayout());
        // Clicking the location row shows a dialog first, and accepting it opens the place screen.
        press(DialogInterface.BUTTON_POSITIVE);
        UbicationFragment place = top(main, UbicationFragment.class);
        SearchView search = (SearchView) main.getToolbar().getMenu().findItem(R.id.action_search).getActionView();

        search.setQuery(query, false);
        // Predictions arrive asynchronously after the query is set, so the list is polled. It is
        // then laid out to give the first row a view to click.
        waitFor("predictions", () -> place.getListSearch().getAdapter().getItemCount() > 0);
        place.getListSearch().measure(0, 0);
        place.getListSearch().layout(0, 0, 1000, 1000);
        click(place.getListSearch().getChildAt(0).findViewById(R.id.row_place));
        ShadowLooper.idleMainLooper();
        click(place.getBtnAcceptUbication());
        // Accepting returns to the form and sets the chill's latitude only after that, so the
        // helper waits for it before the form is used again.
        waitFor("place on the form", () -> form.getChill().latitud != null);
    }

    @Test
    public void hostCreatesChillFromChillsScreen() {
        MainActivity main = host("ncreate", true);
        click(top(main, ChillsFragment.class).getAddChillButton());
        NewChillFragment form = top(main, NewChillFragment.class);
        fill(main, form, "Picnic in the park", 10, 12, "10");
        // A touch-up on the first tag selector picks that tag, which the final check sees as one
        // tag on the chill.
        View tag = find(form.getCaSelectorFeatures(), CASelectorTextView.class).findViewById(R.id.txtSelector);
        tag.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        // Toggling the switch makes the chill private, stored as privado "1".
        click(form.getSwitchPrivateChill());
        form.getEtxtCapacity().setText("20");
        click(form.getBtnCreateChill());
        waitFor("created", () -> alert().equals(main.getString(R.string.success_create_chill)));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("chill in Chills", () -> texts(main).contains("Picnic in the park"));
        AppTestSupport.openDrawer(main);
        MenuManager.getInstance().setSelectedMenuItem(MainActivityPresenter.MENU_MY_CHILLS);
        top(main, MyChillsFragment.class);
        waitFor("chill in My chills", () -> texts(main).contains("Picnic in the park"));
        // Index 0 is read because this host has created no other chill.
        Chill mine = (Chill) ChillApplication.INSTANCE.myChills.get(0);
        assertEquals("1", mine.privado);
        assertEquals(Integer.valueOf(20), mine.numEntradasTotales);
        // The price typed as "10" is stored as bote 10.0.
        assertEquals(10.0, mine.bote, 0);
        assertEquals(1, mine.tags.size());
    }

    @Test
    public void placeFromMapTap() throws Exception {
        MainActivity main = host("nplace", true);
        AppTestSupport.openDrawer(main);
        MenuManager.getInstance().setSelectedMenuItem(MainActivityPresenter.MENU_MY_CHILLS);
        click(top(main, MyChillsFragment.class).getAddChillButton());
        NewChillFragment form = top(main, NewChillFragment.class);
        click(form.getUbicationLayout());
        press(DialogInterface.BUTTON_POSITIVE);
        UbicationFragment place = top(main, UbicationFragment.class);
        java.lang.reflect.Field presenter = UbicationFragment.class.getDeclaredField("ubicationPresenter");
        presenter.setAccessible(true);
        // the map hands the presenter the tapped point
        ((UbicationPresenter) presenter.get(place)).onMapClick(new LatLng(48.857, 2.352));
        // Listening on the EventBus for the GET_ADDRESS answer ensures the tapped point has been
        // turned into an address before the place is accepted.
        AppTestSupport.Capture address = new AppTestSupport.Capture("GET_ADDRESS");
        org.greenrobot.eventbus.EventBus.getDefault().register(address);
        waitFor("address", () -> address.answer != null);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(address);
        click(place.getBtnAcceptUbication());
        waitFor("address on the form", () -> form.getTxtChillLocation().getText().toString().contains("Paris"));
        // The latitude is kept as text, with the tapped value unchanged.
        assertEquals("48.857", form.getChill().latitud);
    }

    @Test
    public void reminderTitleAndInviteesFromTheForm() {
        // The guest is profiled first, because host() must run last to leave the host signed in.
        profile("nguest", false);
        MainActivity main = host("ninvite", true);
        click(top(main, ChillsFragment.class).getAddChillButton());
        NewChillFragment form = top(main, NewChillFragment.class);
        click(form.getAlertLayout());
        SelectorFragment selector = top(main, SelectorFragment.class);
        selector.getRvOptionList().measure(0, 0);
        selector.getRvOptionList().layout(0, 0, 1000, 1000);
        // The second option of the reminder list is the one shown as "1 day before".
        click(selector.getRvOptionList().getChildAt(1).findViewById(R.id.txt_row_option));
        assertEquals("1 day before", form.getTxtRemind().getText().toString());
        click(form.getEtxtChillTitle());
        // Tapping the title field opens a dialog listing suggested titles. Clicking its first item
        // puts that text in the field.
        android.widget.ListView titles = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String title = titles.getAdapter().getItem(0).toString();
        org.robolectric.Shadows.shadowOf(titles).performItemClick(0);
        ShadowLooper.idleMainLooper();
        assertEquals(title, form.getEtxtChillTitle().getText().toString());
        invite(main, form, "nguest", 1);
        // fill() gets the same title, so the suggested title is the one that is created and later
        // named in the guest's notification.
        fill(main, form, title, 18, 20, "10");
        click(form.getBtnCreateChill());
        waitFor("created", () -> alert().equals(main.getString(R.string.success_create_chill)));
        // Notifications are read as the guest, who should have been told of the invitation.
        as("nguest");
        assertTrue(notifications().contains("ninvite invites you to " + title));
    }

    @Test
    public void hostEditsAndCancelsFromMyChills() {
        profile("ncguest", false);
        MainActivity main = host("ncancel", true);
        click(top(main, ChillsFragment.class).getAddChillButton());
        NewChillFragment form = top(main, NewChillFragment.class);
        invite(main, form, "ncguest", 1);
        fill(main, form, "Board games", 17, 19, "10");
        click(form.getBtnCreateChill());
        waitFor("created", () -> alert().equals(main.getString(R.string.success_create_chill)));
        press(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.openDrawer(main);
        MenuManager.getInstance().setSelectedMenuItem(MainActivityPresenter.MENU_MY_CHILLS);
        top(main, MyChillsFragment.class);
        waitFor("host row", () -> texts(main).contains("Board games"));
        // The edit button in the host's row reopens the form filled from the chill.
        click(main.findViewById(R.id.chill_edit_profile));
        NewChillFragment edit = top(main, NewChillFragment.class);
        assertEquals("Board games", edit.getEtxtChillTitle().getText().toString());
        edit.getEtxtChillTitle().setText("Board games night");
        click(edit.getBtnCreateChill());
        waitFor("edited", () -> alert().equals(main.getString(R.string.success_edit_chill)));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("edited row", () -> texts(main).contains("Board games night"));
        click(main.findViewById(R.id.chill_edit_profile));
        // Cancelling asks for confirmation first, and the positive press gives it.
        click(top(main, NewChillFragment.class).getCancelChillButton());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("cancelled", () -> alert().equals(main.getString(R.string.chill_deleted)));
        as("ncguest");
        assertTrue(notifications().contains("Board games night was cancelled"));
        // Reloading the chills near the chill's coordinates refills ChillApplication.chills, which
        // must no longer hold the cancelled chill.
        run("TEST_CHILLS", new JobGetChills("TEST_CHILLS", "40.4", "-3.7"));
        assertTrue(ChillApplication.INSTANCE.chills.stream().noneMatch(c -> "Board games night".equals(((Chill) c).titulo)));
    }

    @Test
    public void formRulesStopTheCreate() {
        MainActivity main = host("nrules", true);
        click(top(main, ChillsFragment.class).getAddChillButton());
        NewChillFragment form = top(main, NewChillFragment.class);
        click(form.getBtnCreateChill());
        assertEquals(main.getString(R.string.fill_all_fields), alert());
        press(DialogInterface.BUTTON_POSITIVE);
        fill(main, form, "Late", 20, 18, "10");
        click(form.getBtnCreateChill());
        assertEquals(main.getString(R.string.end_date_must_be_older_than_starting_date), alert());
        press(DialogInterface.BUTTON_POSITIVE);
        fill(main, form, "Cheap", 18, 20, "2");
        click(form.getBtnCreateChill());
        assertEquals(main.getString(R.string.price_collection_minim, CAStorage.getMinPrecioParty()), alert());
        press(DialogInterface.BUTTON_POSITIVE);
        // A price typed and then cleared is no price.
        form.getEdtCollection().setText("20");
        form.getEdtCollection().setText("");
        click(form.getBtnCreateChill());
        assertEquals(main.getString(R.string.price_collection_minim, CAStorage.getMinPrecioParty()), alert());
    }

    @Test
    public void aJustHotTimeChillIsCreatedWithoutAPrice() {
        MainActivity main = host("nhot", true);
        click(top(main, ChillsFragment.class).getAddChillButton());
        NewChillFragment form = top(main, NewChillFragment.class);
        fill(main, form, "Hot", 18, 20, "");
        click(form.getSwitchButtonJustHotTime());
        click(form.getBtnCreateChill());
        waitFor("created", () -> alert().equals(main.getString(R.string.success_create_chill)));
    }

    @Test
    public void inviteLimit() {
        for (int i = 1; i <= Constants.MAX_CHILLERS_CAN_INVITE + 1; i++)
            profile("nlimit" + i, false);
        MainActivity main = host("nlimiter", true);
        click(top(main, ChillsFragment.class).getAddChillButton());
        NewChillFragment form = top(main, NewChillFragment.class);
        invite(main, form, "nlimit", Constants.MAX_CHILLERS_CAN_INVITE + 1);
        // The click past the limit raises this alert.
        assertEquals(main.getString(R.string.max_chillers_invite, Constants.MAX_CHILLERS_CAN_INVITE), alert());
        // The invite screen must still be open after the limit alert.
        top(main, InviteChillsFragment.class);
    }

    @Test
    public void photoThroughPickerAndCropperIsUploadedAndServed() throws Exception {
        MainActivity main = host("nphoto", true);
        org.robolectric.Shadows.shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        click(top(main, ChillsFragment.class).getAddChillButton());
        NewChillFragment form = top(main, NewChillFragment.class);
        click(form.getView().findViewById(R.id.profile_take_photo));
        GalleryTest.sheet(main.getString(R.string.choose_from_gallery));
        GalleryTest.pick(main, GalleryTest.image("chill"), true);
        // The cropper hands back a file path only after cropping, so the form is polled for it.
        waitFor("cropped photo", () -> form.getFotoPath() != null);
        fill(main, form, "Photo walk", 10, 12, "10");
        click(form.getSwitchPrivateChill());
        click(form.getBtnCreateChill());
        waitFor("created", () -> alert().equals(main.getString(R.string.success_create_chill)));
        run("TEST_CHILLS", new JobGetChills("TEST_CHILLS", "40.4", "-3.7"));
        Chill made = (Chill) ChillApplication.INSTANCE.chills.stream().filter(c -> "Photo walk".equals(((Chill) c).titulo)).findFirst().get();
        // The served photo is fetched from the chill photo base URL and the name the server
        // stored.
        try (java.io.InputStream in = new java.net.URL(Constants.getInstance().API_AWS_URL_CHILL + made.foto).openStream()) {
            byte[] served = in.readAllBytes();
            assertEquals(16, android.graphics.BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
        }
    }

    @Test
    public void withoutSubscriptionTheAddButtonAsksToSubscribe() {
        MainActivity main = host("nfree", false);
        click(top(main, ChillsFragment.class).getAddChillButton());
        assertEquals(main.getString(R.string.account_not_suscribe), alert());
        press(DialogInterface.BUTTON_NEUTRAL);
        // The subscription screen the OK leads to depends on which app flavour runs.
        next(main, (Class<? extends android.app.Activity>) (ChillApplication.isSwingerApp() ? com.e510.chill.view.activity.SubscriptionNewActivity.class
                : com.e510.chill.view.activity.SubscriptionActivity.class));
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof NewChillFragment));
    }

    @Test
    public void lapsedSubscriptionServerAnswersMinus19() {
        MainActivity main = host("nlapsed", true);
        click(top(main, ChillsFragment.class).getAddChillButton());
        NewChillFragment form = top(main, NewChillFragment.class);
        fill(main, form, "Too late", 10, 12, "10");
        // the subscription ran out while the form was open
        AppTestSupport.subscribe("nlapsed@example.com", -9);
        click(form.getBtnCreateChill());
        next(main, com.e510.chill.view.activity.SubscriptionNewActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void hostEditsFromTheChillDetailAndGuestsSeeIt() {
        profile("ndguest", false);
        MainActivity main = host("ndetail", true);
        Chill chill = new Chill();
        chill.titulo = "Chess";
        chill.descrip = "";
        chill.privado = "1";
        chill.direccion = "Retiro Park";
        // The chill is created through the job directly: tomorrow, two hours long, with reminder
        // "3" and one invited guest.
        chill.fechaIni = System.currentTimeMillis() + 86400000L;
        chill.fechaFin = chill.fechaIni + 7200000L;
        chill.latitud = "40.4";
        chill.longitud = "-3.7";
        chill.bote = 10.0;
        chill.chillRecordatorio = "3";
        chill.tags = new java.util.ArrayList<>();
        Chiller guest = new Chiller();
        guest.nick = "ndguest";
        assertEquals(0, run("TEST_CREATE", new com.e510.chill.manager.jobs.backend.JobCreateChill("TEST_CREATE", chill,
                new java.util.ArrayList<>(java.util.List.of(guest)), "40.4", "-3.7", null, "")).code);
        AppTestSupport.openDrawer(main);
        MenuManager.getInstance().setSelectedMenuItem(MainActivityPresenter.MENU_MY_CHILLS);
        top(main, MyChillsFragment.class);
        waitFor("host row", () -> texts(main).contains("Chess"));
        // Tapping the row itself, not its edit button, opens the detail screen, whose editable
        // button leads to the form.
        click(main.findViewById(R.id.chill_parent_row));
        com.e510.chill.view.fragment.chills.ChillDetailFragment detail = top(main, com.e510.chill.view.fragment.chills.ChillDetailFragment.class);
        click(detail.getEditableButton());
        NewChillFragment edit = top(main, NewChillFragment.class);
        // A reminder stored as "3" shows as "1 week before".
        assertEquals("1 week before", edit.getTxtRemind().getText().toString()); // the reminder sent
        edit.getEtxtChillTitle().setText("Chess club");
        click(edit.getBtnCreateChill());
        waitFor("edited", () -> alert().equals(main.getString(R.string.success_edit_chill)));
        as("ndguest");
        assertTrue(notifications().contains("Chess club has changed"));
    }
}
