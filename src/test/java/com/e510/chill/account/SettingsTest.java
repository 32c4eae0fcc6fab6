/*
 * Tests the settings list, About screen and drawer footer of a signed-in Main: most tests create a
 * fresh user with a profile, open Main through the splash activity, reach the settings fragment
 * through the drawer and tap its rows by their text. Results are checked in dialogs, started
 * intents, WebView URLs fetched over HTTP, local CAStorage and backend jobs run as the signed-in
 * user. Its static helpers for profiles, drawer navigation, row taps, tall layout and text lookup
 * are also used by NotificationsTest.
 */
package com.e510.chill.account;

import static com.e510.chill.AppTestSupport.run;
import static com.e510.chill.AppTestSupport.waitFor;
import static com.e510.chill.account.AccountTest.alert;
import static com.e510.chill.account.AccountTest.click;
import static com.e510.chill.account.AccountTest.dismissAlert;
import static com.e510.chill.account.AccountTest.open;
import static com.e510.chill.account.AccountTest.top;
import static com.e510.chill.account.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.e510.chill.AppTestSupport;
import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobLoginUser;
import com.e510.chill.manager.jobs.backend.JobRegisterUserProfile;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.presenter.MainActivityPresenter;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.MenuManager;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.activity.SplashActivity;
import com.e510.chill.view.activity.WelcomeActivity;
import com.e510.chill.view.fragment.about.AboutFragment;
import com.e510.chill.view.fragment.privacity.ChangePasswordFragment;
import com.e510.chill.view.fragment.privacity.PrivacityFragment;
import com.e510.chill.view.fragment.webview.WebViewFragment;
import com.e510.chill.view.fragment.welcometutorial.WelcomeTutorialFragment;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Settings, About and log out, from a signed-in Main and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    /** A new user with a profile, signed in, on Main. */
    static MainActivity main(String nick) {
        // The user is signed in before any activity starts, so the splash activity leads straight
        // to Main, which open asserts.
        profile(nick);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = open(splash, MainActivity.class);
        // Init data counts as loaded only when complexion preferences are present and non-empty
        // and the profile is stored.
        waitFor("init data", () -> CAStorage.getComplexionsPreferences() != null
                && !CAStorage.getComplexionsPreferences().isEmpty() && CAStorage.getProfile() != null);
        return main;
    }

    /** A new user with a profile, signed in. */
    static Chiller profile(String nick) {
        FirebaseAuth.getInstance().signOut(); // the app signs in to Firebase only when no one is
        AppTestSupport.signIn(nick + "@settings.test", "secret1");
        Chiller c = new Chiller();
        c.nick = nick;
        c.tipo = 1;
        c.descrip = "I am " + nick;
        // 31557600000 ms is a 365.25-day year, so the birth date falls about 30 years before now.
        c.fechaNacimiento = System.currentTimeMillis() - 30 * 31557600000L;
        c.complexion = 1;
        c.prefSexual = 1;
        c.tribuUrbana = 1;
        c.peso = 70;
        c.altura = 175;
        // Registers the profile for the signed-in account; a non-zero code fails the calling test
        // during setup.
        assertEquals(0, run("TEST_PROFILE", new JobRegisterUserProfile("TEST_PROFILE", c, null)).code);
        // Returned so a caller such as blockedUsersListAndUnblock can pass the same Chiller to
        // other jobs.
        return c;
    }

    static void drawer(Activity activity, int identifier) {
        AppTestSupport.openDrawer(activity);
        // Selects the item through the MenuManager singleton instead of tapping the drawer row,
        // then runs the posted work.
        MenuManager.getInstance().setSelectedMenuItem(identifier);
        ShadowLooper.idleMainLooper();
    }

    static PrivacityFragment settings(MainActivity main) {
        drawer(main, MainActivityPresenter.MENU_PRIVACITY);
        return top(main, PrivacityFragment.class);
    }

    /** Taps the row of a list that shows the text, as the user does. */
    static void tapRow(View list, String text) {
        View row = textView(tall(list), text);
        assertNotNull("no row " + text, row);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        click(row);
    }

    /** Lays the list out tall enough that every row is bound. */
    static View tall(View list) {
        // 720 by 20000 pixels, both EXACTLY: the list takes that height, so rows within the first
        // 20000 pixels are laid out and bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        return list;
    }

    public static TextView textView(View view, String text) {
        // Depth-first: the view itself is checked before its children, children in order, and the
        // first exact match is returned; contentEquals compares characters only, so spans in the
        // text do not matter.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String get(String url) throws Exception {
        // try-with-resources closes the stream even when reading fails; the whole body is decoded
        // as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void changePasswordAndFirebaseTakesTheNewOne() {
        MainActivity main = main("newpass");
        tapRow(settings(main).getOptions(), main.getString(R.string.change_password));
        ChangePasswordFragment form = top(main, ChangePasswordFragment.class);
        type(form.getCurrentPass(), "secret1");
        type(form.getNewPass(), "secret2");
        type(form.getRepeatPass(), "secret2");
        click(form.getSaveChanges());
        assertEquals(main.getString(R.string.change_password_succes), alert());
        // After the success alert the app signs in to Firebase again with the new key; once a
        // current user exists, a backend login with secret2 must return 0.
        waitFor("Firebase re-login", () -> FirebaseAuth.getInstance().getCurrentUser() != null);
        assertEquals(0, run("T_LOGIN", new JobLoginUser("T_LOGIN", "newpass@settings.test", "secret2")).code);
    }

    @Test
    public void deactivateThenActivateTheAccount() {
        MainActivity main = main("sleeper");
        PrivacityFragment settings = settings(main);
        tapRow(settings.getOptions(), main.getString(R.string.disable_acount));
        // dismissAlert confirms the deactivation, pressing the positive button when no neutral one
        // shows.
        dismissAlert();
        waitFor("enable entry", () -> textView(tall(settings.getOptions()), main.getString(R.string.enable_acount)) != null);
        // Once deactivated, the stored profile's verificadoSubscripcion reads "-1" and the row
        // changes to enable_acount; enabling changes it back.
        assertEquals("-1", CAStorage.getProfile().verificadoSubscripcion);
        tapRow(settings.getOptions(), main.getString(R.string.enable_acount));
        dismissAlert();
        waitFor("disable entry", () -> textView(tall(settings.getOptions()), main.getString(R.string.disable_acount)) != null);
    }

    @Test
    public void deleteAccountGoesBackToWelcome() {
        MainActivity main = main("leaver");
        tapRow(settings(main).getOptions(), main.getString(R.string.delete_account));
        assertEquals(main.getString(R.string.are_you_sure_delete_account), alert());
        // Pressing the positive button of the yes/no alert confirms the deletion, after which
        // Welcome opens.
        dismissAlert();
        open(main, WelcomeActivity.class);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // A backend login for the deleted account returns -2.
        assertEquals(-2, run("T_LOGIN", new JobLoginUser("T_LOGIN", "leaver@settings.test", "secret1")).code);
        AppTestSupport.signIn("leaver@settings.test", "secret2"); // signed up again: Firebase too takes the new password
    }

    @Test
    public void reportAbusiveBehaviourWritesToTheInfoAddress() {
        MainActivity main = main("reporter");
        tapRow(settings(main).getOptions(), main.getString(R.string.report_abusive_behavior));
        // The first started intent is a chooser wrapping the mail intent in EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The first recipient must be the info address from Constants and the subject the row's
        // own label.
        assertEquals(Constants.getInstance().EMAIL_INFO_CHILL, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(main.getString(R.string.report_abusive_behavior), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void termsAndPrivacyPagesFromSettings() throws Exception {
        MainActivity main = main("reader");
        PrivacityFragment settings = settings(main);
        tapRow(settings.getOptions(), main.getString(R.string.see_conditions));
        // The WebView shadow records the last URL it was told to load; that page is then fetched
        // directly and its body checked for a heading text.
        String terms = Shadows.shadowOf((android.webkit.WebView) top(main, WebViewFragment.class).getView()
                .findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(get(terms).contains("Terms of use"));
        // Back returns to the settings fragment, so the same settings instance serves the second
        // row.
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        tapRow(settings.getOptions(), main.getString(R.string.privacy_policy));
        String privacy = Shadows.shadowOf((android.webkit.WebView) top(main, WebViewFragment.class).getView()
                .findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(get(privacy).contains("Privacy"));
    }

    @Test
    public void aboutShowsTheAppAndItsVersion() {
        MainActivity main = main("curious");
        drawer(main, MainActivityPresenter.MENU_ABOUT_US);
        View about = top(main, AboutFragment.class).getView();
        assertEquals(main.getString(R.string.app_name), ((TextView) about.findViewById(R.id.company_name)).getText().toString());
        // The version text must begin with v and a space.
        assertTrue(((TextView) about.findViewById(R.id.company_version)).getText().toString().startsWith("v "));
    }

    @Test
    public void logOutFromTheDrawerFooter() {
        MainActivity main = main("goodbye");
        AppTestSupport.openDrawer(main);
        // The sticky footer's first child is the log-out entry.
        View footer = main.findViewById(R.id.material_drawer_sticky_footer);
        click(((ViewGroup) footer).getChildAt(0));
        open(main, WelcomeActivity.class);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Logging out must clear both Firebase's current user and the stored user token.
        assertNull(CAStorage.getUserToken());
    }

    @Test
    public void tutorialOnFirstRunAndFromSettings() {
        WelcomeActivity welcome = AccountTest.welcome();
        // The tutorial shows only when ChillApplication.isChillApp() is true; otherwise Welcome
        // must hold no fragments at all.
        if (!ChillApplication.isChillApp()) {
            assertTrue(welcome.getSupportFragmentManager().getFragments().isEmpty());
            return;
        }
        WelcomeTutorialFragment tutorial = top(welcome, WelcomeTutorialFragment.class);
        ViewPager pager = tutorial.getView().findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // findViewById returns the first btnAction among the pager's pages; clicking it must leave
        // no tutorial fragment visible.
        click(pager.findViewById(R.id.btnAction));
        assertTrue(welcome.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof WelcomeTutorialFragment && f.isVisible()));
        // The welcome-done flag may be anything but the string false, null included.
        assertFalse("false".equals(CAStorage.getWelcomeDone()));

        // The same test then signs in a new user and reopens the tutorial from the settings list.
        MainActivity main = main("learner");
        tapRow(settings(main).getOptions(), main.getString(R.string.watch_tutorial));
        top(main, WelcomeTutorialFragment.class);
    }

    @Test
    public void blockedUsersListAndUnblock() {
        // pest is created first; main then signs in blocker, who blocks pest through the job, so
        // the list has an entry when the screen loads it.
        Chiller pest = profile("pest");
        MainActivity main = main("blocker");
        assertEquals(0, run("T_BLOQ", new com.e510.chill.manager.jobs.backend.JobBloqUser("T_BLOQ", pest)).code);
        tapRow(settings(main).getOptions(), main.getString(R.string.user_block_management));
        com.e510.chill.view.fragment.privacity.UserBlockManagementFragment blocked =
                top(main, com.e510.chill.view.fragment.privacity.UserBlockManagementFragment.class);
        waitFor("pest listed", () -> textView(tall(blocked.getBlockedUsersList()), "pest") != null);
        // pest is the only blocked user, so the first unblock label found is in pest's row.
        tapRow(blocked.getBlockedUsersList(), main.getString(R.string.unblock));
        assertEquals(main.getString(R.string.chiller_unlock), alert());
        dismissAlert();
        // After the alert is closed, pest must be gone and the empty-list message shown.
        assertNull(textView(tall(blocked.getBlockedUsersList()), "pest"));
        assertEquals(View.VISIBLE, blocked.getBlockedUsersLayoutMessage().getVisibility());
    }
}
