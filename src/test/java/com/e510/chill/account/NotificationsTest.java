/*
 * Tests notifications and privacy screens whose content depends on a second account: helpers
 * create users with profiles, switch the signed-in user, and run backend jobs as that user so the
 * other one receives follows, gallery requests or blocks. Each test then opens Main for the last
 * signed-in user, reaches the screen through the drawer or the settings list, acts on it through
 * rows, toolbar menus, bottom sheets and confirmation dialogs, and checks both the list on screen
 * and what the backend returns. The signed-in user is shared state, so the order of user and as
 * calls decides who acts and whose app opens.
 */
package com.e510.chill.account;

import static com.e510.chill.AppTestSupport.run;
import static com.e510.chill.AppTestSupport.waitFor;
import static com.e510.chill.account.AccountTest.alert;
import static com.e510.chill.account.AccountTest.click;
import static com.e510.chill.account.AccountTest.dismissAlert;
import static com.e510.chill.account.AccountTest.open;
import static com.e510.chill.account.AccountTest.top;
import static com.e510.chill.account.SettingsTest.settings;
import static com.e510.chill.account.SettingsTest.tall;
import static com.e510.chill.account.SettingsTest.tapRow;
import static com.e510.chill.account.SettingsTest.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.AppTestSupport;
import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobAcceptAccessGallery;
import com.e510.chill.manager.jobs.backend.JobGetChiller;
import com.e510.chill.manager.jobs.backend.JobGetGalleryRequests;
import com.e510.chill.manager.jobs.backend.JobGetMyNotifications;
import com.e510.chill.manager.jobs.backend.JobLikeUser;
import com.e510.chill.manager.jobs.backend.JobRequestGalleryAcces;
import com.e510.chill.manager.jobs.backend.JobSetValorationsText;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.Notification;
import com.e510.chill.presenter.MainActivityPresenter;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.activity.SplashActivity;
import com.e510.chill.view.fragment.chillers.ChillerDetailFragment;
import com.e510.chill.view.fragment.chillers.ChillerGalleryFragment;
import com.e510.chill.view.fragment.chillers.ValorationTextFragment;
import com.e510.chill.view.fragment.chills.ChillDetailFragment;
import com.e510.chill.view.fragment.chills.InviteChillsFragment;
import com.e510.chill.view.fragment.notifications.NotificationsFragment;
import com.e510.chill.view.fragment.privacity.GalleryPermissionsFragment;
import com.e510.chill.view.fragment.privacity.GalleryPermissionsRequestFragment;
import com.e510.chill.view.fragment.privacity.NotificationsSettingsFragment;
import com.e510.chill.view.fragment.privacity.UserBlockManagementFragment;
import com.e510.chill.view.fragment.ticket.TicketFragment;
import com.e510.chill.view.fragment.wall.ChillMuroFragment;
import com.e510.chill.utils.Constants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Notifications, blocking, gallery permissions and notification settings; a second user causes what the first sees. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    /** A new user with a profile; premium as test code makes it (the stand-in confirms no receipt). */
    static void user(String nick, boolean premium) {
        // Signs in first so the subscription is recorded for this account; profile then signs out
        // and in again under the same address before registering the profile.
        if (premium) {
            as(nick);
            AppTestSupport.subscribe(nick + "@settings.test", 31);
        }
        SettingsTest.profile(nick);
    }

    static void as(String nick) {
        AppTestSupport.signIn(nick + "@settings.test", "secret1");
    }

    /** The app from its start, for whoever is signed in. */
    static MainActivity start() {
        // Starts from the splash activity, as a cold launch does, and takes the Main activity it
        // opens for the current user.
        MainActivity main = open(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
        // Lighter than SettingsTest.main: complexion preferences only need to be present, not
        // non-empty.
        waitFor("init data", () -> CAStorage.getComplexionsPreferences() != null && CAStorage.getProfile() != null);
        return main;
    }

    static NotificationsFragment notifications(MainActivity main) {
        SettingsTest.drawer(main, MainActivityPresenter.MENU_NOTIFICATIONS);
        return top(main, NotificationsFragment.class);
    }

    static View row(RecyclerView list, int position) {
        // A RecyclerView binds holders only for laid-out rows; without the tall layout
        // findViewHolderForAdapterPosition would return null.
        tall(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void menu(MainActivity main, int id) {
        // Fires the toolbar item by id as a tap would, then runs the posted work.
        main.getToolbar().getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Lets the screen's half-second guard against a second screen pass. */
    static void settle() {
        // Advances the main looper by 600 ms for posted delays and also sleeps 510 ms of real
        // time, the same wait top uses, so both kinds of delay have passed before the next tap.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks the row with this text in the bottom sheet on screen. */
    static void sheet(String text) {
        // Scans the touchable views of the latest dialog's window and clicks the first whose
        // subtree holds a TextView with exactly this text.
        for (View v : ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables()) {
            if (textView(v, text) != null) {
                click(v);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static List<Notification> serverNotifications() {
        List<Notification> all = new ArrayList<>();
        // The job's result object is a raw list, so each item is cast to Notification.
        for (Object n : (List<?>) run("T_NOTIFS", new JobGetMyNotifications("T_NOTIFS", false)).object) all.add((Notification) n);
        return all;
    }

    @Test
    public void notificationsSearchOpenReadAllAcceptDeleteAndDeleteAll() {
        // nowner is premium; nasker is created last and so stays signed in for the two jobs below,
        // which both target nowner.
        user("nowner", true);
        user("nasker", false);
        // Code 0 is taken as success, leaving nowner one gallery request and one follow.
        assertEquals(0, run("T_ASK", new JobRequestGalleryAcces("T_ASK", "nowner")).code);
        assertEquals(0, run("T_FOLLOW", new JobLikeUser("T_FOLLOW", "nowner")).code);
        as("nowner");
        MainActivity main = start();
        RecyclerView first = notifications(main).getNotificationList();
        waitFor("two notifications", () -> first.getAdapter().getItemCount() == 2);
        assertNotNull(textView(tall(first), "nasker asks to see your private photos")); // a request is titled with what it asks
        SearchView search = (SearchView) main.getToolbar().getMenu().findItem(R.id.action_search).getActionView();
        // Filtering on follows leaves only the follow notification; clearing the query brings back
        // both.
        search.setQuery("follows", false);
        assertEquals(1, first.getAdapter().getItemCount());
        search.setQuery("", false);
        assertEquals(2, first.getAdapter().getItemCount());

        click(row(first, 0)); // "nasker follows you": read, and the follower's profile opens
        top(main, ChillerDetailFragment.class);
        // The test reads leida "0" as unread: after one of the two is opened, exactly one must
        // still be unread.
        waitFor("read on the server", () -> serverNotifications().stream().filter(n -> "0".equals(n.leida)).count() == 1);
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Going back brings up the notifications screen again, so its fragment and list are
        // fetched anew instead of reusing first.
        NotificationsFragment screen = top(main, NotificationsFragment.class);
        RecyclerView list = screen.getNotificationList();
        waitFor("two notifications", () -> list.getAdapter().getItemCount() == 2);

        menu(main, R.id.notification_menu);
        // Mark-as-read sits in a bottom sheet opened from the toolbar menu and asks for
        // confirmation.
        sheet(main.getString(R.string.mark_as_read));
        assertEquals(main.getString(R.string.are_you_sure_read_all_notif), alert());
        confirm();
        waitFor("all read", () -> serverNotifications().stream().allMatch(n -> "1".equals(n.leida)));

        // Row 1 is the gallery request; accepting it must relabel the row Accepted and set
        // galeriaPermitida to "1" for the asker in nowner's request list.
        click(row(list, 1).findViewById(R.id.notification_accept_button));
        assertEquals(main.getString(R.string.are_you_sure_accept_notif), alert());
        confirm();
        waitFor("accepted", () -> textView(tall(list), "Accepted") != null);
        Chiller asker = (Chiller) ((List<?>) run("T_REQ", new JobGetGalleryRequests("T_REQ")).object).get(0);
        assertEquals("1", asker.galeriaPermitida);

        // Deleting row 0 removes one notification from both the screen and the server, leaving
        // one.
        click(row(list, 0).findViewById(R.id.btnDeleteNotification));
        assertEquals(main.getString(R.string.are_you_sure_delete_notif), alert());
        confirm();
        waitFor("one left", () -> list.getAdapter().getItemCount() == 1 && serverNotifications().size() == 1);

        menu(main, R.id.notification_menu);
        // Delete-all is confirmed with the same positive button; afterwards the empty-list message
        // must be visible.
        sheet(main.getString(R.string.delete_all));
        confirm();
        waitFor("none left", () -> list.getAdapter().getItemCount() == 0 && serverNotifications().isEmpty());
        assertEquals(View.VISIBLE, screen.getTxtEmptyListMessage().getVisibility());
    }

    static Notification notification(String tipo, String nick, String chill) {
        // Built locally with no server call; among the routes only tipo and idChillRef vary, and
        // leida "1" marks it as already read.
        Notification n = new Notification();
        n.idNotificacion = 0;
        n.titulo = n.texto = "t" + tipo;
        n.nick = n.idChillerRef = nick;
        n.tipo = tipo;
        n.estado = "1";
        n.color = "333333";
        n.leida = "1";
        n.idChillRef = chill;
        n.idReferencia = "1";
        return n;
    }

    /** Which screen a tap on each kind of notification opens. */
    @Test
    public void eachNotificationTypeOpensItsScreen() {
        // nrouter is created last, so the app runs as nrouter; nsender is a real user the
        // notifications can point at.
        user("nsender", false);
        user("nrouter", true);
        MainActivity main = start();
        NotificationsFragment screen = notifications(main);
        // Each route pairs a notification with the fragment a tap must create. Type 5 goes to
        // ChillDetailFragment when idChillRef is 5 and to ValorationTextFragment when it is empty;
        // types 2 and 6 both lead to the gallery.
        Object[][] routes = {
                {notification("3", "nsender", "5"), TicketFragment.class},
                {notification("4", "nsender", "5"), ChillMuroFragment.class},
                {notification("2", "nsender", ""), ChillerGalleryFragment.class},
                {notification("5", "nsender", "5"), ChillDetailFragment.class},
                {notification("5", "nsender", ""), ValorationTextFragment.class},
                {notification("6", "nsender", ""), ChillerGalleryFragment.class},
                {notification("0", "nsender", ""), ChillerDetailFragment.class},
        };
        List<Class<?>> opened = new ArrayList<>();
        // Records the class of each fragment created directly in Main's manager; false leaves out
        // fragments nested in child managers.
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(androidx.fragment.app.FragmentManager fm, Fragment f, android.os.Bundle state) {
                opened.add(f.getClass());
            }
        }, false);
        for (Object[] route : routes) {
            // Waits out the guard before each tap, since the previous route opened a screen
            // moments earlier.
            settle();
            com.e510.chill.view.adapter.NotificationRecyclerListAdapter adapter =
                    (com.e510.chill.view.adapter.NotificationRecyclerListAdapter) screen.getNotificationList().getAdapter();
            // Replaces the adapter's filtered list with one notification, so row 0 is the one
            // under test whatever the server holds.
            adapter.filterNotifications = new ArrayList<>(List.of((Notification) route[0]));
            adapter.notifyDataSetChanged();
            // Cleared after the list is rebuilt so only fragments created by this tap count.
            opened.clear();
            click(row(screen.getNotificationList(), 0));
            waitFor("type " + ((Notification) route[0]).tipo + " opens " + route[1], () -> opened.contains(route[1]));
            // Pops back to the back-stack entry named after NotificationsFragment; flag 0 keeps
            // that entry, so the same screen and adapter serve the next route.
            main.getSupportFragmentManager().popBackStackImmediate(NotificationsFragment.class.getName(), 0);
        }
    }

    @Test
    public void blockSomeoneNewThroughTheChillersSelector() {
        // npest is made first and nblocker last, so the app runs as nblocker, the premium user.
        user("npest", false);
        user("nblocker", true);
        MainActivity main = start();
        tapRow(settings(main).getOptions(), main.getString(R.string.user_block_management));
        UserBlockManagementFragment blocked = top(main, UserBlockManagementFragment.class);
        menu(main, R.id.menu_add_users_block);
        InviteChillsFragment selector = top(main, InviteChillsFragment.class);
        // The selector's grid is looked up by id inside its view.
        RecyclerView grid = selector.getView().findViewById(R.id.guest_chills_grid);
        waitFor("chillers", () -> grid.getAdapter().getItemCount() > 0);
        ((SearchView) main.getToolbar().getMenu().findItem(R.id.action_search).getActionView()).setQuery("npest", false);
        ShadowLooper.idleMainLooper();
        assertEquals(1, grid.getAdapter().getItemCount());
        // Tapping the square view selects the chiller; the OK menu item then commits the selection
        // to the block list.
        click(row(grid, 0).findViewById(R.id.square));
        menu(main, R.id.ok);
        waitFor("npest listed", () -> textView(tall(blocked.getBlockedUsersList()), "npest") != null);

        as("npest");
        // Once blocked, npest's follow of nblocker must fail: any non-zero code passes.
        assertFalse(run("T_FOLLOW", new JobLikeUser("T_FOLLOW", "nblocker")).code == 0);
    }

    @Test
    public void denyThenAllowWhoSeesMyPrivateGallery() {
        // gviewer is created last and asks gowner for gallery access; gowner accepts it through
        // the job before the screen opens, so gviewer starts on the allowed page.
        user("gowner", false);
        user("gviewer", false);
        assertEquals(0, run("T_ASK", new JobRequestGalleryAcces("T_ASK", "gowner")).code);
        as("gowner");
        Chiller viewer = new Chiller();
        viewer.nick = "gviewer";
        assertEquals(0, run("T_ACCEPT", new JobAcceptAccessGallery("T_ACCEPT", viewer)).code);
        MainActivity main = start();
        tapRow(settings(main).getOptions(), main.getString(R.string.gallery_permissions));
        GalleryPermissionsFragment screen = top(main, GalleryPermissionsFragment.class);
        // The screen holds one child page per permission type; both are fetched so the move from
        // one to the other can be checked.
        View allowed = page(screen, Constants.GALLERY_PERMISSIONS_ALLOWED_FRAGMENT), rejected = page(screen, Constants.GALLERY_PERMISSIONS_REJECTED_FRAGMENT);
        waitFor("gviewer allowed", () -> textView(tall(allowed), "gviewer") != null);
        // Taps the row with the rejected label on the allowed page, then confirms it.
        tapRow(allowed, main.getString(R.string.rejected));
        confirm();
        waitFor("gviewer rejected", () -> textView(tall(rejected), "gviewer") != null && textView(tall(allowed), "gviewer") == null);

        as("gviewer");
        // Seen by gviewer, gowner's record must report galeriaPermitida "-1" after the rejection.
        assertEquals("-1", ((Chiller) run("T_OWNER", new JobGetChiller("T_OWNER", "gowner", false)).object).galeriaPermitida);
    }

    static View page(GalleryPermissionsFragment screen, int type) {
        for (Fragment f : screen.getChildFragmentManager().getFragments()) {
            // Every child fragment is cast to GalleryPermissionsRequestFragment, so the screen
            // must hold only such pages; the first whose type matches gives its list.
            if (((GalleryPermissionsRequestFragment) f).getPermissionsType() == type) return f.getView().findViewById(R.id.allowed_rejected_list);
        }
        throw new AssertionError("no page " + type);
    }

    @Test
    public void aKindSwitchedOffIsNoLongerSent() {
        // squiet is created last, so its notification settings are the ones changed.
        user("sfan", false);
        user("squiet", false);
        MainActivity main = start();
        tapRow(settings(main).getOptions(), main.getString(R.string.title_manage_notifications));
        NotificationsSettingsFragment screen = top(main, NotificationsSettingsFragment.class);
        // Waits until the new-follower row is bound and its switch is on, so the click below turns
        // it off rather than on.
        waitFor("settings", () -> {
            View title = textView(tall(screen.getOptions()), main.getString(R.string.notification_type_new_follower));
            // The switch sits beside the title under the same parent view.
            return title != null && ((android.widget.Checkable) ((View) title.getParent()).findViewById(R.id.enabledSwitch)).isChecked();
        });
        click(((View) textView(tall(screen.getOptions()), main.getString(R.string.notification_type_new_follower)).getParent())
                .findViewById(R.id.enabledSwitch));
        click(screen.getSaveChanges());
        assertEquals(main.getString(R.string.notification_alert_message), alert());
        dismissAlert();
        // After the save alert is closed, no dialog, a progress spinner included, may still be
        // showing.
        assertTrue("the spinner is gone", org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing));

        // sfan both follows squiet and rates them with a text; with follower notices off, squiet
        // must receive exactly one notification, of tipo 5.
        as("sfan");
        assertEquals(0, run("T_FOLLOW", new JobLikeUser("T_FOLLOW", "squiet")).code);
        assertEquals(0, run("T_VAL", new JobSetValorationsText("T_VAL", "squiet", "Great host")).code);
        as("squiet");
        List<Notification> got = serverNotifications();
        assertEquals(1, got.size());
        assertEquals("5", got.get(0).tipo);
    }
}
