/*
 * Drives the app end to end under Robolectric against a local ChillServer started once for the
 * class. Helpers sign users in, create chills through the jobs the app itself uses, open
 * MainActivity from the splash screen, and tap drawer rows, state chips, sheets and dialogs. The
 * server's data lasts across tests, so every test prefixes its nicks and titles with a fresh tag
 * from unique() and filters lists with mine(). Checks read the screen through titles(), text() and
 * alert(), and read the server through fetch() and notes(). Those two run jobs as whichever user
 * member() signed in last.
 */
package com.e510.chill.chills;

import static com.e510.chill.AppTestSupport.next;
import static com.e510.chill.AppTestSupport.run;
import static com.e510.chill.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.AppTestSupport;
import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobCreateChill;
import com.e510.chill.manager.jobs.backend.JobRegisterUserProfile;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chill;
import com.e510.chill.model.Chiller;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The chill jobs from the drawer of a signed-in, subscribed user, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChillsJobsTest {
    /**
     * A fixed point that serves as the user's stored location and as the origin that chill
     * positions are offset from.
     */
    static final double LAT = 40.4168, LON = -3.7038;

    static String unique() {
        // A short base-36 tag taken from the nanosecond clock. Taking the value modulo 10^11 keeps
        // it to at most eight characters, since 36^8 is above 10^11.
        return Long.toString(System.nanoTime() % 100000000000L, 36);
    }

    @BeforeClass
    public static void startServer() {
        // One server serves the whole class, so rows made by earlier tests stay visible to later
        // ones.
        AppTestSupport.startServer();
    }

    /** A signed-in user with a profile and a paid plan, at LAT/LON. */
    static void member(String nick) {
        String email = nick + "@chills.example.com";
        // Signing out first means each call starts with no session, and the jobs that follow run
        // as this nick.
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        AppTestSupport.signIn(email, "secret1");
        Chiller c = new Chiller();
        c.nick = nick;
        c.tipo = 1;
        c.descrip = "hi";
        c.complexion = c.prefSexual = c.tribuUrbana = 1;
        c.peso = 70;
        c.altura = 175;
        c.fechaNacimiento = 600000000000L;
        // The profile job must answer code 0. Later helpers rely on the nick existing, for example
        // as an invited guest.
        assertEquals(0, run("T_PROFILE", new JobRegisterUserProfile("T_PROFILE", c, null)).code);
        // openMain later waits until the stored profile reports isPremium.
        AppTestSupport.subscribe(email, 31);
        CAStorage.setLocationLatitud(LAT);
        CAStorage.setLocationLongitud(LON);
    }

    /** A chill by the signed-in user, days from now, km to the north of LAT/LON. */
    static void chill(String title, int days, double kmNorth) {
        // The literal null cannot be an int, so this call resolves to the Double overload: no
        // price and no invited guests.
        chill(title, days, kmNorth, null);
    }

    /** A chill as chill(title, days, kmNorth) with the tag of that code. */
    static void chill(String title, int days, double kmNorth, int tag) {
        // Wraps the tag code in a ChillsTags and creates the chill with no price and no guests.
        com.e510.chill.model.ChillsTags t = new com.e510.chill.model.ChillsTags();
        t.codigo = tag;
        create(title, days, kmNorth, null, t);
    }

    /** A chill as chill(title, days, kmNorth) with a price, inviting the users with those nicks. */
    static void chill(String title, int days, double kmNorth, Double price, String... invited) {
        create(title, days, kmNorth, price, null, invited);
    }

    /**
     * Builds the chill and sends it with JobCreateChill, asserting code 0. It starts days ×
     * 86400000 ms from now, so negative days give a chill that is already over, and it lasts one
     * hour. One degree of latitude is taken as 111.2 km, so kmNorth 30 adds 0.2698°.
     */
    static void create(String title, int days, double kmNorth, Double price, com.e510.chill.model.ChillsTags tag, String... invited) {
        ArrayList<Chiller> guests = new ArrayList<>();
        // Each invited nick becomes a bare Chiller with only its nick set.
        for (String nick : invited) {
            Chiller g = new Chiller();
            g.nick = nick;
            guests.add(g);
        }
        Chill c = new Chill();
        c.bote = price;
        c.titulo = title;
        c.descrip = title + " for all";
        c.fechaIni = System.currentTimeMillis() + days * 86400000L;
        c.fechaFin = c.fechaIni + 3600000L;
        c.latitud = String.valueOf(LAT + kmNorth / 111.2);
        c.longitud = String.valueOf(LON);
        c.privado = Chill.CHILL_PUBLIC;
        c.direccion = "Gran Via 1";
        // tags is never null; it stays empty when no tag is given.
        c.tags = new ArrayList<>();
        if (tag != null) {
            c.tags.add(tag);
        }
        assertEquals(0, run("T_CREATE", new JobCreateChill("T_CREATE", c, guests,
                String.valueOf(LAT), String.valueOf(LON), null, "10")).code);
    }

    static MainActivity openMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen picks the next screen, and next() returns the MainActivity it starts.
        // The wait then covers the profile load that follows.
        MainActivity main = next(splash, MainActivity.class);
        waitFor("init data", () -> CAStorage.getProfile() != null && CAStorage.getProfile().isPremium());
        return main;
    }

    /** Taps the drawer row with that label. */
    public static void drawer(MainActivity main, int label) {
        AppTestSupport.openDrawer(main);
        // The label's TextView is found first. The loop then climbs to the item view that is a
        // direct child of the drawer's RecyclerView, and that view is the one clicked.
        View row = withText(com.e510.chill.utils.MenuManager.getInstance().getDrawer().getRecyclerView(),
                main.getString(label));
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Idling runs the work the click posted to the main thread before the caller looks at the
        // screen.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first shown TextView whose text equals the given text
     * exactly, or null. Views that are hidden, or sit under a hidden parent, are skipped because
     * isShown is false for them.
     */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The titles of the chill rows shown in the list. */
    public static List<String> titles(RecyclerView list) {
        // Only laid-out rows exist as children, so the list is first measured and laid out 1080 px
        // wide and 20000 px tall. The rows that fit are then read in screen order from each row's
        // title_event.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title_event)).getText().toString());
        }
        return titles;
    }

    /** Picks the toolbar's menu item with that id, as a tap does. */
    static void menu(MainActivity main, int id) {
        // Advances the main looper's clock by 600 ms so already posted delayed work runs, then
        // dispatches the item the way the framework does for an options-menu tap.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        main.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, main.toolbar.getMenu().findItem(id));
        ShadowLooper.idleMainLooper();
    }

    public static RecyclerView chillList(MainActivity main) {
        return main.findViewById(R.id.events_list);
    }

    @Test
    public void browseChillsNearMeAndSearch() {
        String tag = "b" + unique();
        member("host" + tag);
        // The rave starts a day out but lies 30 km away, and the picnic starts two days out at 1
        // km. The assertion below expects the rave higher in the list, so the default order does
        // not follow distance.
        chill(tag + " Far rave", 1, 30);
        chill(tag + " Near picnic", 2, 1);
        member("guest" + tag);
        MainActivity main = openMain();
        drawer(main, R.string.chills);
        RecyclerView list = chillList(main);
        waitFor("chill rows", () -> titles(list).contains(tag + " Near picnic"));
        List<String> shown = titles(list);
        assertTrue(shown.indexOf(tag + " Far rave") < shown.indexOf(tag + " Near picnic"));
        androidx.appcompat.widget.SearchView search = (androidx.appcompat.widget.SearchView)
                main.toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Lowercase "near" still matches "Near picnic", and the filtered list holds only that row.
        search.setQuery(tag + " near", false);
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Collections.singletonList(tag + " Near picnic"), titles(list));
        // A chill 1 km north of LAT/LON comes back with distancia "1.00".
        assertEquals("1.00", fetch(tag + " Near picnic").distancia);
        // while the user's location is unknown the app sends 0,0: no distance then
        run("T_CHILLS", new com.e510.chill.manager.jobs.backend.JobGetChills("T_CHILLS", "0.0", "0.0"));
        assertTrue(ChillApplication.INSTANCE.chills.stream().allMatch(c -> ((Chill) c).distancia == null));
    }

    public static View row(RecyclerView list, String title) {
        // Lays the list out first so its rows exist as children, then throws when no row has that
        // title.
        titles(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.title_event)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    public static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps the state chip of a chill and picks the sheet's option with that label. */
    public static void stateOption(MainActivity main, View chip, int option) {
        // The chip is driven by a single ACTION_UP event on its parent layout rather than by
        // performClick. The newest dialog is then taken as the options sheet, and the option with
        // that label is tapped.
        chip.findViewById(R.id.chill_state_layout_parent).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        withText(sheet.getWindow().getDecorView(), main.getString(option)).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static String alert() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog, when it is closed, or when it has no
        // android.R.id.message view. That lets waitFor keep polling until the expected alert text
        // appears.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void detailShowsTheChillAndAGuestAsksToGo() {
        String tag = "d" + unique();
        member("host" + tag);
        // Priced at 15 so the detail's collection line can be checked for "15".
        chill(tag + " Dinner", 1, 2, 15.0);
        member("guest" + tag);
        MainActivity main = openMain();
        drawer(main, R.string.chills);
        RecyclerView list = chillList(main);
        waitFor("chill row", () -> titles(list).contains(tag + " Dinner"));
        row(list, tag + " Dinner").performClick();
        waitFor("detail", () -> main.findViewById(R.id.chill_detail_title) != null
                && text(main, R.id.chill_detail_title).equals(tag + " Dinner"));
        assertTrue(main.findViewById(R.id.chill_detail_address_info).isShown()); // address only for paid guests
        assertTrue(!text(main, R.id.chill_detail_address).contains("Gran Via"));
        // No one has joined yet, so the guest count is 0.
        assertEquals("0", text(main, R.id.chill_detail_num_guests));
        assertTrue(text(main, R.id.chill_detail_collection), text(main, R.id.chill_detail_collection).contains("15"));

        stateOption(main, main.findViewById(R.id.state_chill), R.string.subscribe);
        waitFor("request alert", () -> main.getString(R.string.sended_request_to_go_chill_chill_message).equals(alert()));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        main.performBackPressed();
        waitFor("the list again", () -> titles(list).contains(tag + " Dinner"));
        List<String> rows = titles(list);
        // A set of the titles is only as large as the list when no title repeats, so going back
        // must not add any row twice.
        assertEquals(rows.toString(), new java.util.HashSet<>(rows).size(), rows.size()); // each chill once

        // Signing in as the host again lets the test read the notification that the request left
        // on the server.
        member("host" + tag);
        com.e510.libutils.events.VXEventResponse notes = run("T_NOTES",
                new com.e510.chill.manager.jobs.backend.JobGetMyNotifications("T_NOTES", false));
        boolean seen = false;
        for (Object note : (java.util.List<?>) notes.object) {
            seen |= ((com.e510.chill.model.Notification) note).titulo.contains("guest" + tag + " wants to go to " + tag + " Dinner");
        }
        assertTrue(seen);
    }

    /** The chill with that title as the signed-in user gets it from the server. */
    static Chill fetch(String title) {
        // JobGetChills fills ChillApplication.INSTANCE.chills with the list seen from LAT/LON by
        // the signed-in user. Fields such as estado, like and tipoInscripcion are therefore that
        // user's. The method throws when the title is missing.
        run("T_CHILLS", new com.e510.chill.manager.jobs.backend.JobGetChills("T_CHILLS", String.valueOf(LAT), String.valueOf(LON)));
        for (Object c : ChillApplication.INSTANCE.chills) {
            if (title.equals(((Chill) c).titulo)) {
                return (Chill) c;
            }
        }
        throw new AssertionError("no chill " + title);
    }

    @Test
    public void myChillsListsHostedAndJoinedChills() {
        String tag = "m" + unique();
        member("other" + tag);
        chill(tag + " Other", 1, 1);
        member("me" + tag);
        chill(tag + " Own", 2, 1);
        // The "me" member asks to join the other member's chill, so My chills should hold one list
        // with only the own chill and one with only the other chill.
        assertEquals(0, run("T_GO", new com.e510.chill.manager.jobs.backend.JobWantToGoChill("T_GO", fetch(tag + " Other"))).code);
        MainActivity main = openMain();
        drawer(main, R.string.my_chills);
        List<List<String>> lists = new ArrayList<>();
        // Every RecyclerView under the pager is read again on each poll. lists is cleared first so
        // reads from earlier polls do not count.
        waitFor("my chills", () -> {
            lists.clear();
            collectLists(main.findViewById(R.id.my_chills_view_pager), lists);
            return lists.contains(java.util.Collections.singletonList(tag + " Own"))
                    && lists.contains(java.util.Collections.singletonList(tag + " Other"));
        });
        main.findViewById(R.id.invited_chills).performClick();
        ShadowLooper.idleMainLooper();
        // The invited_chills tab selects the pager's second page, index 1.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.my_chills_view_pager)).getCurrentItem());
    }

    static void collectLists(View view, List<List<String>> lists) {
        if (view instanceof RecyclerView) {
            lists.add(titles((RecyclerView) view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLists(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    @Test
    public void likeAChillFromTheList() {
        String tag = "l" + unique();
        member("host" + tag);
        chill(tag + " Karaoke", 1, 1);
        member("fan" + tag);
        MainActivity main = openMain();
        drawer(main, R.string.chills);
        RecyclerView list = chillList(main);
        waitFor("chill row", () -> titles(list).contains(tag + " Karaoke"));
        row(list, tag + " Karaoke").findViewById(R.id.chill_like).performClick();
        // The like is checked on the server as seen by the fan, then the row's count must read
        // "1".
        waitFor("like stored", () -> fetch(tag + " Karaoke").like == 1);
        assertEquals("1", ((TextView) row(list, tag + " Karaoke").findViewById(R.id.total_likes)).getText().toString());
    }

    /** The texts of the signed-in user's notifications on the server. */
    static String notes() {
        StringBuilder all = new StringBuilder();
        // Joins each notification's texto with a newline so the checks can use contains.
        for (Object note : (List<?>) run("T_NOTES", new com.e510.chill.manager.jobs.backend.JobGetMyNotifications("T_NOTES", false)).object) {
            all.append(((com.e510.chill.model.Notification) note).texto).append('\n');
        }
        return all.toString();
    }

    /** Signs in as that member and opens the chill list at the row with that title. */
    static View listRow(String nick, String title, MainActivity[] main) {
        // "admin" signs in with the server's admin account instead of as a member; every other
        // nick goes through member().
        if (nick.equals("admin")) {
            com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
            AppTestSupport.signIn("admin@localhost", chillserver.ChillServer.adminPassword());
            AppTestSupport.subscribe("admin@localhost", 31);
        } else {
            member(nick);
        }
        fetch(title); // the list shows what the app holds: the signed-in user's view of the chills
        // main is a one-slot array so the caller gets the activity back while the row is the
        // return value.
        main[0] = openMain();
        drawer(main[0], R.string.chills);
        RecyclerView list = chillList(main[0]);
        waitFor("chill row", () -> titles(list).contains(title));
        return row(list, title);
    }

    static void confirm() {
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void reportAChillFromItsRowSendsAnEmail() {
        String tag = "r" + unique();
        member("host" + tag);
        chill(tag + " Rave", 1, 1);
        MainActivity[] main = new MainActivity[1];
        // The row's more menu opens a dialog that holds the report option.
        listRow("guest" + tag, tag + " Rave", main).findViewById(R.id.more_menu).performClick();
        ShadowLooper.idleMainLooper();
        withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                main[0].getString(R.string.report_chill)).performClick();
        // Reporting starts a chooser whose EXTRA_INTENT holds an ACTION_SEND mail to the info
        // address, with the host's nick inside the subject.
        android.content.Intent chooser = org.robolectric.Shadows.shadowOf(main[0]).getNextStartedActivity();
        android.content.Intent mail = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(android.content.Intent.ACTION_SEND, mail.getAction());
        assertEquals(com.e510.chill.utils.Constants.getInstance().EMAIL_INFO_CHILL, mail.getStringArrayExtra(android.content.Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(android.content.Intent.EXTRA_SUBJECT).contains(" - host" + tag + " - "));
    }

    @Test
    public void theHostWritesOnTheWallAndAnAdminDeletesIt() {
        String tag = "w" + unique();
        MainActivity[] main = new MainActivity[1];
        member("host" + tag);
        chill(tag + " Brunch", 1, 1);
        // The host opens the chill's wall from its row and posts one message.
        listRow("host" + tag, tag + " Brunch", main).findViewById(R.id.chill_muro).performClick();
        waitFor("wall", () -> main[0].findViewById(R.id.text_to_send) != null);
        ((TextView) main[0].findViewById(R.id.text_to_send)).setText("Bring fruit");
        main[0].findViewById(R.id.send_button).performClick();
        RecyclerView wall = main[0].findViewById(R.id.recyclerView);
        waitFor("posted", () -> wall.getAdapter().getItemCount() == 1);
        assertTrue(AppTestSupport.texts(main[0]).contains("Bring fruit"));
        // An admin then opens the same wall and deletes the single post from its row. After that
        // the server returns an empty wall for the chill's id.
        listRow("admin", tag + " Brunch", main).findViewById(R.id.chill_muro).performClick();
        waitFor("wall", () -> main[0].findViewById(R.id.recyclerView) != null
                && ((RecyclerView) main[0].findViewById(R.id.recyclerView)).getChildCount() == 1);
        RecyclerView moderated = main[0].findViewById(R.id.recyclerView);
        moderated.getChildAt(0).findViewById(R.id.deleteValorationButton).performClick();
        waitFor("deleted", () -> moderated.getAdapter().getItemCount() == 0);
        assertEquals(0, ((List<?>) run("T_MURO", new com.e510.chill.manager.jobs.backend.JobGetChillMuro("T_MURO",
                String.valueOf(fetch(tag + " Brunch").idChills))).object).size());
    }

    @Test
    public void theHostRemindsUnpaidGuests() {
        String tag = "u" + unique();
        // The guest is registered first so the host can invite that nick when creating the chill.
        member("guest" + tag);
        member("host" + tag);
        chill(tag + " Gala", 1, 1, 20.0, "guest" + tag);
        member("guest" + tag);
        // The guest accepts through the job, which leaves the chill priced at 20 accepted but
        // unpaid.
        assertEquals(0, run("T_ACCEPT", new com.e510.chill.manager.jobs.backend.JobChillInvitationResponse("T_ACCEPT", fetch(tag + " Gala"), "1")).code);
        MainActivity[] main = new MainActivity[1];
        listRow("host" + tag, tag + " Gala", main).performClick();
        // The host's detail shows btnDifusion. After the tap the button hides, and the guest then
        // finds a payment reminder among their notifications.
        waitFor("detail", () -> main[0].findViewById(R.id.btnDifusion) != null && main[0].findViewById(R.id.btnDifusion).isShown());
        main[0].findViewById(R.id.btnDifusion).performClick();
        waitFor("sent", () -> !main[0].findViewById(R.id.btnDifusion).isShown());
        member("guest" + tag);
        assertTrue(notes().contains("Remember to pay for " + tag + " Gala"));
    }

    @Test
    public void aGuestAcceptsAnInvitationThenLeaves() {
        String tag = "i" + unique();
        member("guest" + tag);
        member("host" + tag);
        chill(tag + " Picnic", 1, 1, null, "guest" + tag);
        MainActivity[] main = new MainActivity[1];
        View row = listRow("guest" + tag, tag + " Picnic", main);
        // An invitation shows as pending until the guest answers it.
        assertEquals(main[0].getString(R.string.pending_state), ((TextView) row.findViewById(R.id.state_text)).getText().toString());
        stateOption(main[0], row, R.string.accept);
        waitFor("accepted", () -> "1".equals(fetch(tag + " Picnic").estado));
        RecyclerView list = chillList(main[0]);
        waitFor("accepted row", () -> main[0].getString(R.string.accept_state).contentEquals(
                ((TextView) row(list, tag + " Picnic").findViewById(R.id.state_text)).getText()));
        // Leaving asks for confirmation. It then clears tipoInscripcion on the server and sends
        // the host a notification.
        stateOption(main[0], row(list, tag + " Picnic"), R.string.unsubscribe_chill);
        confirm();
        waitFor("left", () -> main[0].getString(R.string.cancel_asssistance_chill_message).equals(alert()));
        assertEquals(null, fetch(tag + " Picnic").tipoInscripcion);
        member("host" + tag);
        assertTrue(notes().contains("guest" + tag + " will not go to " + tag + " Picnic"));
    }

    @Test
    public void aGuestRefusesAnInvitationAndCancelsARequest() {
        String tag = "c" + unique();
        member("guest" + tag);
        member("host" + tag);
        chill(tag + " Dance", 1, 1, null, "guest" + tag);
        chill(tag + " Quiz", 2, 1);
        member("guest" + tag);
        assertEquals(0, run("T_GO", new com.e510.chill.manager.jobs.backend.JobWantToGoChill("T_GO", fetch(tag + " Quiz"))).code);
        MainActivity[] main = new MainActivity[1];
        View dance = listRow("guest" + tag, tag + " Dance", main);
        // Refusing the invitation leaves estado "-1", and cancelling the guest's own request
        // clears tipoInscripcion. Both steps show cancel_request_chill_message.
        stateOption(main[0], dance, R.string.rejected);
        waitFor("refused", () -> main[0].getString(R.string.cancel_request_chill_message).equals(alert()));
        assertEquals("-1", fetch(tag + " Dance").estado);
        stateOption(main[0], row(chillList(main[0]), tag + " Quiz"), R.string.cancel_request_to_assist);
        waitFor("request cancelled", () -> main[0].getString(R.string.cancel_request_chill_message).equals(alert())
                && fetch(tag + " Quiz").tipoInscripcion == null);
    }

    @Test
    public void filterByTagAndSortByDistance() {
        String tag = "f" + unique();
        member("host" + tag);
        // Far party is 30 km away with tag 1, Concert 5 km with tag 2, and Near party 1 km with
        // tag 1, starting one, two and three days out. Unfiltered they appear in that order. After
        // filtering, the Concert drops out and the two parties are listed nearest first.
        chill(tag + " Far party", 1, 30, 1);
        chill(tag + " Concert", 2, 5, 2);
        chill(tag + " Near party", 3, 1, 1);
        MainActivity[] main = new MainActivity[1];
        listRow("guest" + tag, tag + " Near party", main);
        RecyclerView list = chillList(main[0]);
        assertEquals(java.util.Arrays.asList(tag + " Far party", tag + " Concert", tag + " Near party"), mine(titles(list), tag));
        menu(main[0], R.id.filter);
        waitFor("filter", () -> main[0].findViewById(R.id.caSelectorParty) != null
                && withText(main[0].findViewById(R.id.caSelectorParty), "Live music") != null);
        // The selector entry is driven by a lone ACTION_UP event, like the state chip.
        withText(main[0].findViewById(R.id.caSelectorParty), "Live music").dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        menu(main[0], R.id.ok_filter);
        // Confirming the filter stores "distancia" as the sort.
        assertEquals("distancia", CAStorage.getChillSort());
        waitFor("filtered list", () -> main[0].findViewById(R.id.caSelectorParty) == null
                && mine(titles(chillList(main[0])), tag).equals(java.util.Arrays.asList(tag + " Near party", tag + " Far party")));
    }

    /**
     * Keeps only this test's titles, in their order, because the shared server also returns chills
     * from other tests.
     */
    static List<String> mine(List<String> titles, String tag) {
        List<String> mine = new ArrayList<>();
        for (String t : titles) {
            if (t.startsWith(tag)) {
                mine.add(t);
            }
        }
        return mine;
    }

    @Test
    public void shareAChillWithAFollower() {
        String tag = "s" + unique();
        member("host" + tag);
        chill(tag + " Jam", 1, 1);
        member("fan" + tag);
        // The fan follows the host, so the host's share grid lists exactly one follower.
        assertEquals(0, run("T_FOLLOW", new com.e510.chill.manager.jobs.backend.JobLikeUser("T_FOLLOW", "host" + tag)).code);
        MainActivity[] main = new MainActivity[1];
        View jam = listRow("host" + tag, tag + " Jam", main);
        jam.findViewById(R.id.event_shared).performClick();
        waitFor("followers", () -> main[0].findViewById(R.id.guest_chills_grid) != null
                && ((RecyclerView) main[0].findViewById(R.id.guest_chills_grid)).getAdapter().getItemCount() == 1);
        RecyclerView grid = main[0].findViewById(R.id.guest_chills_grid);
        // The grid is laid out by hand so its first cell exists as a child before its square is
        // tapped.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 2000);
        grid.getChildAt(0).findViewById(R.id.square).performClick();
        menu(main[0], R.id.ok);
        waitFor("shared", () -> main[0].getString(R.string.share_successful).equals(alert()));
        member("fan" + tag);
        assertTrue(notes().contains("host" + tag + " shared " + tag + " Jam"));
    }

    @Test
    public void aPaidGuestRatesAFinishedChill() {
        String tag = "v" + unique();
        member("guest" + tag);
        member("host" + tag);
        // Starting -1 days out with a one-hour length puts the chill in the past, which is where
        // rating applies; the price is 12.
        chill(tag + " Supper", -1, 1, 12.0, "guest" + tag);
        member("guest" + tag);
        run("T_MINE", new com.e510.chill.manager.jobs.backend.JobGetMyChills("T_MINE", String.valueOf(LAT), String.valueOf(LON)));
        // The guest is new and has only this invitation, so the first invited chill is this one.
        Chill supper = (Chill) ChillApplication.INSTANCE.myChillsInvited.get(0);
        assertEquals(0, run("T_ACCEPT", new com.e510.chill.manager.jobs.backend.JobChillInvitationResponse("T_ACCEPT", supper, "1")).code);
        com.e510.chill.model.PaymentToken token = (com.e510.chill.model.PaymentToken) run("T_TOKEN",
                new com.e510.chill.manager.jobs.backend.JobGetSecurePaymentToken("T_TOKEN", String.valueOf(supper.idChills))).object;
        AppTestSupport.confirmPayment(token.tokenST); // test code pays: the Stripe confirmation the stand-in never gives
        // Once the token is confirmed the payment job must answer 0, and a ticket notification
        // follows.
        assertEquals(0, run("T_PAY", new com.e510.chill.manager.jobs.backend.JobGetPaymentMethod("T_PAY", token.tokenST, supper, "st")).code);
        assertTrue(notes().contains("Your ticket for " + tag + " Supper")); // tickets are listed with the others
        MainActivity main = openMain();
        drawer(main, R.string.my_chills);
        main.findViewById(R.id.invited_chills).performClick();
        View[] row = new View[1];
        // The row goes into an array so the lambda can hand it out; rowIn searches every page of
        // the pager.
        waitFor("guest row", () -> (row[0] = rowIn(main.findViewById(R.id.my_chills_view_pager), tag + " Supper")) != null);
        row[0].findViewById(R.id.chill_valoration).performClick();
        // The empty list shows because nobody has rated the chill yet.
        waitFor("ratings", () -> main.findViewById(R.id.empty_list) != null && main.findViewById(R.id.empty_list).isShown());
        main.findViewById(R.id.fourth_star).performClick();
        confirm();
        // The stars turn disabled once the rating is saved, and the server then returns 4 as this
        // user's rating.
        waitFor("rated", () -> !((com.e510.chill.view.custom.CAValoration) main.findViewById(R.id.valoration_stars)).isEnabled());
        com.e510.chill.model.Valoration saved = (com.e510.chill.model.Valoration) run("T_RATINGS",
                new com.e510.chill.manager.jobs.backend.JobGetChillRating("T_RATINGS", supper.idChills)).object;
        assertEquals(4, (int) saved.getMyRating().valor);
    }

    /** The row of the chill with that title in any chill list under the view. */
    static View rowIn(View view, String title) {
        // Depth-first over the views; returns null when no list under the view holds that title.
        if (view instanceof RecyclerView && titles((RecyclerView) view).contains(title)) {
            return row((RecyclerView) view, title);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = rowIn(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
