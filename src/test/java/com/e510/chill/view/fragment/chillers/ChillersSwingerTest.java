/*
 * Drives the swinger build's drawer using helpers from ChillersTest. Users are created through the
 * app's jobs against a test server, and Main is opened for a new subscribed user. Each screen is
 * reached by tapping until the expected fragment is on top. One test checks that the clubs grid
 * and the partners grid each list only their own kind. The other test creates a public chill as a
 * club, opens the club's page from the grid, and checks its description, its one chill, following
 * it and opening its web link.
 */
package com.e510.chill.view.fragment.chillers;

import static com.e510.chill.AppTestSupport.run;
import static com.e510.chill.AppTestSupport.waitFor;
import static com.e510.chill.view.fragment.chillers.ChillersTest.drawer;
import static com.e510.chill.view.fragment.chillers.ChillersTest.gridNicks;
import static com.e510.chill.view.fragment.chillers.ChillersTest.open;
import static com.e510.chill.view.fragment.chillers.ChillersTest.server;
import static com.e510.chill.view.fragment.chillers.ChillersTest.square;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.AppTestSupport;
import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobCreateChill;
import com.e510.chill.model.Chill;
import com.e510.chill.utils.Constants;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.fragment.club.ClubFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Clubs and partners, in the drawer of the swinger app only. */
@RunWith(RobolectricTestRunner.class)
public class ChillersSwingerTest {

    /**
     * Runs once before the class's tests. Each test then uses nicks of its own, because they all
     * share this server.
     */
    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    /** Picks a drawer item below the screen's fold by its identifier, as a user scrolls to it. */
    private static void item(MainActivity main, int identifier) {
        AppTestSupport.openDrawer(main);
        // The item is not laid out on screen, so it is selected through MenuManager rather than by
        // a tap. Idling the main looper runs the work the selection posts before the caller looks
        // at the screen.
        com.e510.chill.utils.MenuManager.getInstance().setSelectedMenuItem(identifier);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void clubsAndPartnersListOnlyTheirKind() {
        ChillersTest.user("swclub", Constants.SEX_CLUB, 10);
        ChillersTest.user("swpartner", Constants.SEX_PARTNER, 10);
        // The man is the control and must show in neither grid.
        ChillersTest.user("swman", Constants.SEX_MALE, 30);
        MainActivity main = ChillersTest.me("swme");
        // gridNicks first waits for the expected nick to appear, so the negative checks run
        // against a loaded grid.
        String clubs = gridNicks(open(main, ClubsFragment.class, () -> drawer(main, R.string.clubs)), "swclub");
        assertTrue(clubs, !clubs.contains("swpartner") && !clubs.contains("swman"));
        String partners = gridNicks(open(main, PartnersFragment.class, () -> item(main, com.e510.chill.presenter.MainActivityPresenter.MENU_PARTNERS)), "swpartner");
        assertTrue(partners, !partners.contains("swclub") && !partners.contains("swman"));
    }

    @Test
    public void clubProfileShowsItsChillsAndFollows() {
        ChillersTest.user("swhost", Constants.SEX_CLUB, 10);
        // user() left swhost signed in, so the subscription and the chill created below both
        // belong to the club.
        AppTestSupport.subscribe("swhost@chillers.test", 31);
        Chill c = new Chill();
        c.titulo = "Club night";
        c.descrip = "Open bar";
        // Starts one day (86,400,000 ms) from now and lasts one hour (3,600,000 ms), which makes
        // it an upcoming chill.
        c.fechaIni = System.currentTimeMillis() + 86400000L;
        c.fechaFin = c.fechaIni + 3600000L;
        c.latitud = "40.4";
        c.longitud = "-3.7";
        c.privado = Chill.CHILL_PUBLIC;
        c.direccion = "Gran Via 1";
        c.tags = new ArrayList<>();
        // The create job must return result code 0; it gets an empty list and the same coordinates
        // as the chill.
        assertEquals(0, run("T_CREATE", new JobCreateChill("T_CREATE", c, new ArrayList<>(), "40.4", "-3.7", null, "10")).code);
        // me() signs in as swfan, so from here on the club is viewed by another user.
        MainActivity main = ChillersTest.me("swfan");
        RecyclerView grid = open(main, ClubsFragment.class, () -> drawer(main, R.string.clubs)).getView().findViewById(R.id.chillers_grid);
        waitFor("swhost in the grid", () -> square(grid, "swhost") != null);
        ClubFragment club = open(main, ClubFragment.class, () -> square(grid, "swhost").performClick());
        assertEquals("I am swhost", ((TextView) club.getView().findViewById(R.id.txtDesc)).getText().toString());
        LinearLayout chills = club.getView().findViewById(R.id.layoutChills);
        // Waits until the chill created above is the only child of the club's chills layout.
        waitFor("its chill", () -> chills.getChildCount() == 1);

        // The like item is clicked through its action view, not as a plain menu item.
        AppTestSupport.find(main.getWindow().getDecorView(), Toolbar.class).getMenu().findItem(R.id.club_action_like)
                .getActionView().performClick();
        // The follow is checked on the server itself: swfan's following set must come to hold
        // swhost's server id.
        Object hostId = server("swhost", "id");
        waitFor("follow", () -> ((java.util.Set<?>) server("swfan", "following")).contains(hostId));

        // Only checks that tapping the web field opens a WebViewFragment.
        open(main, com.e510.chill.view.fragment.webview.WebViewFragment.class, () -> club.getView().findViewById(R.id.txtWeb).performClick());
    }
}
