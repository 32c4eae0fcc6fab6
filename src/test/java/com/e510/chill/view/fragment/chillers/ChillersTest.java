/*
 * Holds end-to-end tests of the chillers screens, plus helpers that ChillersSwingerTest shares.
 * The helpers create users by signing in and running the app's profile job, and open Main from the
 * splash screen. They tap drawer items and find fragments, grid squares, bottom sheets and alerts
 * by polling with waitFor. Screens are opened through open, which taps again every 700 ms until
 * the wanted fragment is on top with a view. Server-side effects such as visits, follows, blocks
 * and locations are read from the test server's user records by reflection in server. The tests
 * cover browsing, a chiller's detail page, comments, blocking and the filter screen.
 */
package com.e510.chill.view.fragment.chillers;

import static com.e510.chill.AppTestSupport.run;
import static com.e510.chill.AppTestSupport.waitFor;
import static com.e510.chill.account.SettingsTest.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.AppTestSupport;
import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobRegisterUserProfile;
import com.e510.chill.manager.storage.CAFilterStorage;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The chillers jobs from Main's drawer against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChillersTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before the class's tests. Each test uses nicks of its own, because they all
        // share this server.
        AppTestSupport.startServer();
    }

    /** Signs a new user up and completes the profile through the app's jobs. */
    static void user(String nick, int tipo, int years) {
        // Defaults the sexual preference to 1.
        user(nick, tipo, years, 1);
    }

    /** A user with this sexual preference, then placed at {@code lat} (0: no location). */
    static void user(String nick, int tipo, int years, int prefSexual, double lat) {
        user(nick, tipo, years, prefSexual);
        // A latitude of exactly 0 means "no location", so this helper cannot place a user on the
        // equator.
        if (lat != 0) {
            at(nick, lat);
        }
    }

    /** Sends this position as the app's location updates do (the job posts no answer). */
    static void at(String nick, double lat) {
        // The longitude is always -3.7, so only the latitude varies. The job posts no result to
        // await, so its end is seen by polling the server's lat field for this nick until it
        // equals the sent value.
        com.e510.libutils.E510Utils.getJobManager().addJobInBackground(new com.e510.chill.manager.jobs.backend.JobUpdateUserLocation("TEST_AT", lat, -3.7));
        waitFor("location", () -> Double.valueOf(lat).equals(server(nick, "lat")));
    }

    static void user(String nick, int tipo, int years, int prefSexual) {
        // Logs out any earlier user, so the sign-in and the profile job below act as this nick's
        // account.
        com.e510.libfirebase.E510Firebase.INSTANCE.logoutUser(null);
        AppTestSupport.signIn(nick + "@chillers.test", "secret1");
        Chiller c = new Chiller();
        c.nick = nick;
        c.tipo = tipo;
        c.descrip = "I am " + nick;
        // The long constant makes the product long, so large years cannot overflow int. A year is
        // 365.25 days (31,557,600,000 ms), and one more day (86,400,000 ms) is taken off. For 30,
        // the birth is 30 such years and a day ago, which puts the birthday just past.
        c.fechaNacimiento = System.currentTimeMillis() - years * 31557600000L - 86400000L;
        c.complexion = 1;
        c.prefSexual = prefSexual;
        c.tribuUrbana = 1;
        c.peso = 70;
        c.altura = 175;
        c.web = "http://127.0.0.1/" + nick;
        // No photo path is sent, and the job must answer with code 0.
        assertEquals(0, run("TEST_PROFILE", new JobRegisterUserProfile("TEST_PROFILE", c, null)).code);
    }

    /** Signs in as a new premium user with a profile and opens Main. */
    static MainActivity me(String nick) {
        user(nick, 1, 30);
        AppTestSupport.subscribe(nick + "@chillers.test", 31);
        // Main is taken from what the built splash activity goes on to start.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = AppTestSupport.next(splash, MainActivity.class);
        // Main is returned only once complexion preferences and the user's own profile are stored.
        // Callers therefore start from loaded data.
        waitFor("init data", () -> CAStorage.getComplexionsPreferences() != null
                && !CAStorage.getComplexionsPreferences().isEmpty() && CAStorage.getProfile() != null);
        return main;
    }

    /** Taps the drawer's item with the given title. */
    static void drawer(MainActivity main, int title) {
        AppTestSupport.openDrawer(main);
        // textView finds the title in the open drawer. The loop climbs to the view whose parent is
        // the drawer's RecyclerView, which is the row that gets clicked.
        View v = textView(main.getWindow().getDecorView(), main.getString(title));
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Idling the main looper runs the work the click posts.
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    static <F extends Fragment> F top(MainActivity main, Class<F> type) {
        // A one-element array lets the polling lambda hand the found fragment back out.
        Fragment[] f = new Fragment[1];
        waitFor(type.getSimpleName(), () -> shown(main, type, f));
        return (F) f[0];
    }

    private static boolean shown(MainActivity main, Class<?> type, Fragment[] f) {
        List<Fragment> all = main.getSupportFragmentManager().getFragments();
        // Only the last fragment in the manager's list counts as the top screen. An empty list
        // gives null, which fails isInstance.
        f[0] = all.isEmpty() ? null : all.get(all.size() - 1);
        // A fragment with no view yet, or none any more, does not count as shown.
        return type.isInstance(f[0]) && f[0].getView() != null;
    }

    /**
     * Taps until the screen of this type is on top: the app ignores a screen opened within 500 ms
     * of the one before, and a user taps again.
     */
    static <F extends Fragment> F open(MainActivity main, Class<F> type, Runnable tap) {
        Fragment[] f = new Fragment[1];
        // Holds the time of the last tap. Starting at 0 makes the first poll tap at once.
        long[] tapped = {0};
        waitFor(type.getSimpleName(), () -> {
            if (shown(main, type, f)) {
                return true;
            }
            // Taps again only after 700 ms, more than the 500 ms window. With the screen still
            // absent, taps happen at about 0, 700 and 1400 ms until one takes.
            if (System.currentTimeMillis() - tapped[0] > 700) {
                tapped[0] = System.currentTimeMillis();
                tap.run();
            }
            return false;
        });
        // shown has already checked the type, so the cast cannot fail here.
        return type.cast(f[0]);
    }

    /** Lays the grid out with {@code position} scrolled into view. */
    private static void scrollTo(RecyclerView grid, int position) {
        // scrollToPosition only requests a scroll. Measuring and laying the grid out at its
        // current size turns the rows at that position into child views now, ready for the text
        // search that follows.
        grid.scrollToPosition(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
    }

    /** The grid's square of the chiller with this nick, scrolled into view, or null. */
    static View square(RecyclerView grid, String nick) {
        // Only rows in view are child views, so each position is scrolled to in turn. With no
        // adapter, the loop does not run and the method returns null.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getItemCount(); i++) {
            scrollTo(grid, i);
            View row = textView(grid, nick);
            if (row != null) {
                // Climbs from the nick's text view to the enclosing square, the cell that callers
                // click.
                while (row.getId() != R.id.square) {
                    row = (View) row.getParent();
                }
                return row;
            }
        }
        return null;
    }

    /** The nicks of all the grid's rows, once it shows the chiller {@code nick}. */
    static String gridNicks(Fragment f, String nick) {
        RecyclerView grid = f.getView().findViewById(R.id.chillers_grid);
        waitFor(nick + " in the grid", () -> square(grid, nick) != null);
        // A LinkedHashSet drops nicks seen again when rows in view overlap between scrolls, and
        // keeps the order in which they were first seen.
        java.util.Set<String> nicks = new java.util.LinkedHashSet<>();
        // At every position, all children in view are read. A row stays in the set once seen, even
        // after it scrolls out.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            scrollTo(grid, i);
            for (int c = 0; c < grid.getChildCount(); c++) {
                nicks.add(((TextView) grid.getChildAt(c).findViewById(R.id.guest_username)).getText().toString());
            }
        }
        // Returns one space-separated string, such as "a b c" for three rows. Tests check it with
        // contains.
        return String.join(" ", nicks);
    }

    /** A field of the server stand-in's user with this nick (the stand-in's data are package-private). */
    static Object server(String nick, String field) {
        try {
            // Reads the server's static store field, calls its byNick lookup, then reads the named
            // field of the user it returns. Each member is made accessible first. Any missing
            // member becomes an AssertionError, which fails the test.
            java.lang.reflect.Field store = chillserver.ChillServer.class.getDeclaredField("store");
            store.setAccessible(true);
            Object st = store.get(null);
            java.lang.reflect.Method byNick = st.getClass().getDeclaredMethod("byNick", String.class);
            byNick.setAccessible(true);
            Object u = byNick.invoke(st, nick);
            java.lang.reflect.Field f = u.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(u);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the detail of the chiller with this nick from the grid. */
    static ChillerDetailFragment tapRow(MainActivity main, String nick) {
        // The grid comes from the top ChillersFragment, so the chillers list must already be open.
        RecyclerView grid = top(main, ChillersFragment.class).getView().findViewById(R.id.chillers_grid);
        waitFor(nick + " in the grid", () -> square(grid, nick) != null);
        return open(main, ChillerDetailFragment.class, () -> square(grid, nick).performClick());
    }

    /** Taps the row of the latest bottom sheet that reads {@code text}. */
    static void sheet(String text) {
        // The text is looked for only in the latest dialog, so the sheet must be the most recent
        // dialog shown.
        textView(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the app's alert with this message and taps its positive button if {@code tap}. */
    static void alert(String message, boolean tap) {
        androidx.appcompat.app.AlertDialog[] d = new androidx.appcompat.app.AlertDialog[1];
        waitFor(message, () -> {
            // Each poll accepts the latest dialog only while it is showing and its message reads
            // exactly this text. Otherwise d[0] goes back to null, so an earlier match is not
            // kept.
            android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            TextView m = latest == null || !latest.isShowing() ? null : latest.findViewById(android.R.id.message);
            d[0] = m != null && message.equals(m.getText().toString()) ? (androidx.appcompat.app.AlertDialog) latest : null;
            return d[0] != null;
        });
        if (tap) {
            // Only the positive button is pressed. With tap false, the alert is just waited for
            // and left as it is.
            d[0].getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void browseChillers() {
        user("browsea", 2, 25);
        MainActivity main = me("browseme");
        ChillersFragment f = open(main, ChillersFragment.class, () -> drawer(main, R.string.chillers));
        String nicks = gridNicks(f, "browsea");
        assertTrue(nicks, nicks.contains("browsea"));
        // The signed-in user's own row must not be listed.
        assertTrue(nicks, !nicks.contains("browseme"));
    }

    @Test
    public void chillerProfile() {
        user("profa", 2, 28);
        MainActivity main = me("profme");
        open(main, ChillersFragment.class, () -> drawer(main, R.string.chillers));
        ChillerDetailFragment f = tapRow(main, "profa");
        // Opening the detail records a visit: profa's visitors map must gain profme's id as a key.
        Object myId = server("profme", "id");
        waitFor("visit", () -> ((java.util.Map<?, ?>) server("profa", "visitors")).containsKey(myId));
        assertEquals("I am profa", ((TextView) f.getView().findViewById(R.id.description)).getText().toString());

        View heart = f.getLikeMenuItem().getActionView();
        // The first tap follows profa. The heart must be enabled again before the second tap,
        // which unfollows, and the server's following set shows each step.
        heart.performClick();
        Object profaId = server("profa", "id");
        waitFor("follow", () -> ((java.util.Set<?>) server("profme", "following")).contains(profaId));
        waitFor("heart enabled", () -> f.getLikeMenuItem().isEnabled());
        heart.performClick();
        waitFor("unfollow", () -> !((java.util.Set<?>) server("profme", "following")).contains(profaId));

        // Calls the fragment's menu handler directly with the block item. That opens a bottom
        // sheet whose rows are then picked by their text.
        f.onOptionsItemSelected(AppTestSupport.find(main.getWindow().getDecorView(), androidx.appcompat.widget.Toolbar.class).getMenu().findItem(R.id.block_user));
        sheet(main.getString(R.string.report_user));
        // The report leaves as a chooser. The intent it wraps must carry a subject that names the
        // reported nick.
        android.content.Intent chooser = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertTrue(((android.content.Intent) chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT))
                .getStringExtra(android.content.Intent.EXTRA_SUBJECT).contains("profa"));

        sheet(main.getString(R.string.block_user));
        // Blocking asks first, then shows a success alert that is only waited for. The server's
        // blocked set must then hold profa's id.
        alert(main.getString(R.string.are_you_sure_bloq_chiller), true);
        alert(main.getString(R.string.bloq_user_ok), false);
        assertTrue(((java.util.Set<?>) server("profme", "blocked")).contains(profaId));
        // The same menu item now offers unblock. After it, the blocked set must be empty.
        f.onOptionsItemSelected(AppTestSupport.find(main.getWindow().getDecorView(), androidx.appcompat.widget.Toolbar.class).getMenu().findItem(R.id.block_user));
        sheet(main.getString(R.string.unblock_user));
        alert(main.getString(R.string.are_you_sure_unbloq_chiller), true);
        alert(main.getString(R.string.unbloq_user_ok), false);
        assertTrue(((java.util.Set<?>) server("profme", "blocked")).isEmpty());

        // The chat button must open a ChatFragment.
        open(main, com.e510.chill.view.fragment.chats.ChatFragment.class, () -> f.getFloatingActionButtonChat().performClick());
    }

    @Test
    public void profileComments() {
        user("coma", 2, 28);
        MainActivity main = me("comme");
        open(main, ChillersFragment.class, () -> drawer(main, R.string.chillers));
        tapRow(main, "coma");
        ValorationTextFragment f = open(main, ValorationTextFragment.class, () -> AppTestSupport.find(main.getWindow()
                .getDecorView(), androidx.appcompat.widget.Toolbar.class).getMenu().findItem(R.id.chiller_action_comments)
                .getActionView().performClick());
        ((android.widget.EditText) f.getView().findViewById(R.id.text_to_send)).setText("  Great host ");
        f.getView().findViewById(R.id.send_button).performClick();
        RecyclerView list = f.getView().findViewById(R.id.recyclerView);
        waitFor("comment row", () -> list.getChildCount() == 1);
        assertEquals("Great host", ((TextView) list.getChildAt(0).findViewById(R.id.txtDesc)).getText().toString());
        // A comment row's title is its author's nick.
        assertEquals("comme", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void blockedUsersAreHidden() {
        user("hida", 2, 28);
        user("hidme", 1, 30);
        // Runs the list job directly, with no screen. The keys of ChillApplication's chillers
        // store are nicks, so hida must be among them before the block.
        run("GET_CHILLERS", new com.e510.chill.manager.jobs.backend.JobGetChillers("GET_CHILLERS", 0, false));
        assertTrue(com.e510.chill.ChillApplication.INSTANCE.chillers.getKeys().contains("hida"));
        Chiller hida = new Chiller();
        hida.nick = "hida";
        // Only the nick is set on the Chiller handed to the block job, which must return code 0.
        assertEquals(0, run("BLOQ", new com.e510.chill.manager.jobs.backend.JobBloqUser("BLOQ", hida)).code);
        // Reloading after the block must leave hida out.
        run("GET_CHILLERS", new com.e510.chill.manager.jobs.backend.JobGetChillers("GET_CHILLERS", 0, false));
        assertTrue(!com.e510.chill.ChillApplication.INSTANCE.chillers.getKeys().contains("hida"));
    }

    @Test
    public void filterChillers() {
        // Each user but filta breaks one criterion set below. filtgirl differs only in type 2,
        // which the test expects the girls switch to hide. filtold is 60, over the maximum of 40.
        // filtpref differs only in preference 2. filtfar is at latitude 45.0.
        user("filta", 1, 30, 1, 40.1);
        user("filtgirl", 2, 30, 1, 40.1);
        user("filtold", 1, 60, 1, 40.1);
        user("filtpref", 1, 30, 2, 40.1);
        user("filtfar", 1, 30, 1, 45.0);
        MainActivity main = me("filtme");
        // The viewer goes to latitude 40.0. At about 111 km per degree, users at 40.1 are about 11
        // km away and filtfar about 555 km, beyond the 100 set below.
        at("filtme", 40.0);
        ChillersFragment list = open(main, ChillersFragment.class, () -> drawer(main, R.string.chillers));
        // Unfiltered, the grid is read once the far user shows, and filtgirl must be listed too.
        assertTrue(gridNicks(list, "filtfar").contains("filtgirl"));

        ChillerFilterFragment f = open(main, ChillerFilterFragment.class, () -> org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.filter));
        f.getShowGirlSwitch().setChecked(false);
        f.getRangeBarAge().setSelectedMaxValue(40);
        f.getRangeBarDistance().setSelectedMaxValue(100);
        f.getSexualPreferencesSpinner().setSelection(1);
        // Idles so the spinner's selection is handled before OK reads the form.
        ShadowLooper.idleMainLooper();
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.ok_filter);
        // The filter screen is taken as closed once it has lost its view.
        waitFor("filter closed", () -> f.getView() == null);
        // The reloaded grid is read once filta, the one user who passes every criterion, shows.
        String nicks = gridNicks(top(main, ChillersFragment.class), "filta");
        for (String out : new String[]{"filtgirl", "filtold", "filtpref", "filtfar"}) {
            assertTrue(nicks, !nicks.contains(out));
        }
    }

    /** The filter screen stores a changed option as its value and a limit or placeholder as none; restart clears them. */
    @Test
    public void filterStoresOnlyRealCriteria() {
        MainActivity main = me("rulesme");
        open(main, ChillersFragment.class, () -> drawer(main, R.string.chillers));
        ChillerFilterFragment f = open(main, ChillerFilterFragment.class, () -> org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.filter));
        f.getShowBoySwitch().setChecked(false);
        f.getRangeBarAge().setSelectedMinValue(25);
        f.getRangeBarAge().setSelectedMaxValue(100);
        f.getRangeBarDistance().setSelectedMaxValue(1500);
        f.getSexualPreferencesSpinner().setSelection(3);
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.ok_filter);
        waitFor("filter closed", () -> f.getView() == null);
        // Seven values are joined with spaces: boys 0, girls 1, min age 25, max age empty,
        // distance 1500, sexual 3 and complexion empty. Together they give "0 1 25  1500 3 ".
        assertEquals("0 1 25  1500 3 ", String.join(" ", CAFilterStorage.getBoysFiltering(), CAFilterStorage.getGirlsFiltering(),
                CAFilterStorage.getMinAgeFiltering(), CAFilterStorage.getMaxAgeFiltering(), CAFilterStorage.getDistanceFiltering(),
                CAFilterStorage.getSexualFiltering(), CAFilterStorage.getComplexionFiltering()));

        ChillerFilterFragment again = open(main, ChillerFilterFragment.class, () -> org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.filter));
        // Reopening the screen must bring back the stored min age and the boys switch turned off.
        assertEquals(25, again.getRangeBarAge().getSelectedMinValue().intValue());
        assertTrue(!again.getShowBoySwitch().isChecked());
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.restart_filter);
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.ok_filter);
        waitFor("filter closed", () -> again.getView() == null);
        // After restart and OK, the five values are boys 1, girls 1, and empty min age, distance
        // and sexual. Joined, they give "1 1" followed by three spaces.
        assertEquals("1 1   ", String.join(" ", CAFilterStorage.getBoysFiltering(), CAFilterStorage.getGirlsFiltering(),
                CAFilterStorage.getMinAgeFiltering(), CAFilterStorage.getDistanceFiltering(), CAFilterStorage.getSexualFiltering()));
    }

    @Test
    public void deleteCommentOnMyProfile() {
        user("delme", 1, 30);
        user("delby", 2, 28);
        // The comment is sent while delby is signed in, as the last user() call left it, and it is
        // about delme.
        assertEquals(0, run("TEST_COMMENT", new com.e510.chill.manager.jobs.backend.JobSetValorationsText("TEST_COMMENT", "delme", "Rude words")).code);
        // me() runs delme's profile job again, then opens Main as delme.
        MainActivity main = me("delme");
        // The header's edit button opens delme's own ChillerDetailFragment. Doing it inside open
        // retaps if the first tap is dropped.
        open(main, ChillerDetailFragment.class, () -> {
            AppTestSupport.openDrawer(main);
            com.e510.chill.utils.MenuManager.getInstance().getHeaderView().findViewById(R.id.edit_profile_button).performClick();
        });
        ValorationTextFragment f = open(main, ValorationTextFragment.class, () -> AppTestSupport.find(main.getWindow()
                .getDecorView(), androidx.appcompat.widget.Toolbar.class).getMenu().findItem(R.id.chiller_action_comments)
                .getActionView().performClick());
        RecyclerView list = f.getView().findViewById(R.id.recyclerView);
        waitFor("comment row", () -> list.getChildCount() == 1);
        // Deleting asks for confirmation first. The adapter must then hold no rows, and the empty
        // text must show.
        list.getChildAt(0).findViewById(R.id.deleteValorationButton).performClick();
        alert(main.getString(R.string.delete_valoration_message), true);
        waitFor("row gone", () -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.emptyTextView).getVisibility());
        // The server's comment list, fetched by job, must be empty as well.
        assertTrue(((List<?>) run("TEST_COMMENTS", new com.e510.chill.manager.jobs.backend.JobGetValorationsText("TEST_COMMENTS", "delme")).object).isEmpty());
    }
}
