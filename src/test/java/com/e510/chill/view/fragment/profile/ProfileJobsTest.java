/*
 * Tests the profile screens end to end. They create a profile from the drawer header through
 * ProfileActivity's gender page and form, and edit a person's or a club's own profile. They also
 * cover profile visits, the follows and followers lists, club and partner access codes, and the
 * fields the form requires for each profile type. Helpers sign a user in and run
 * JobRegisterUserProfile directly. They open Main from the splash screen once the country list is
 * stored, and wait for fragments by polling. Taking a photo is scripted through the camera intent:
 * a file is written where the picker expects the capture, and the cropper activity's result is
 * handed back to the form.
 */
package com.e510.chill.view.fragment.profile;

import static com.e510.chill.AppTestSupport.next;
import static com.e510.chill.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.e510.chill.AppTestSupport;
import com.e510.chill.R;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.utils.MenuManager;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.activity.ProfileActivity;
import com.e510.chill.view.activity.SplashActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.manager.jobs.backend.JobGetFollowing;
import com.e510.chill.manager.jobs.backend.JobLikeUser;
import com.e510.chill.utils.Constants;
import com.e510.chill.view.fragment.chillers.ChillerDetailFragment;
import com.e510.chill.view.fragment.club.ClubFragment;
import com.e510.chill.view.fragment.followsfollowers.FollowsFollowersFragment;
import com.e510.chill.view.fragment.followsfollowers.FollowsFollowersListFragment;

import chillserver.ChillServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    /** A signed-in user's Main screen with the server's option lists loaded. */
    static MainActivity main(String email) {
        // Logs out first, so the sign-in below makes this email the current user.
        com.e510.libfirebase.E510Firebase.INSTANCE.logoutUser(null);
        AppTestSupport.signIn(email, "secret1");
        MainActivity main = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
        waitFor("init data", () -> CAStorage.getPaises() != null && !CAStorage.getPaises().isEmpty());
        return main;
    }

    /** Signs in and sends a man's profile with the job the form sends. */
    static void profile(String email, String nick) throws Exception {
        profile(email, nick, com.e510.chill.utils.Constants.SEX_MALE);
    }

    static void profile(String email, String nick, int tipo) throws Exception {
        as(email);
        com.e510.chill.model.Chiller c = new com.e510.chill.model.Chiller();
        c.nick = nick;
        c.tipo = tipo;
        // clubEditsItsProfileFromItsPage expects this web value on the form.
        c.web = "club.example";
        c.descrip = "A profile for tests";
        c.fechaNacimiento = 631152000000L;
        c.pais = 3;
        c.provincia = 8;
        // A chained assignment sets complexion, preference and tribe all to 1.
        c.complexion = c.prefSexual = c.tribuUrbana = 1;
        c.peso = 70;
        c.altura = 175;
        // A fresh PNG from image() is sent as the photo, and the job must return code 0.
        assertEquals(0, AppTestSupport.run("MAKE_PROFILE", new com.e510.chill.manager.jobs.backend.JobRegisterUserProfile("MAKE_PROFILE", c, image().getPath())).code);
    }

    static void as(String email) {
        // Switches the session to this email; the previous user is logged out first.
        com.e510.libfirebase.E510Firebase.INSTANCE.logoutUser(null);
        AppTestSupport.signIn(email, "secret1");
    }

    static MainActivity openMain() {
        // Unlike main, keeps whichever user is already signed in.
        MainActivity main = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
        waitFor("init data", () -> CAStorage.getPaises() != null && !CAStorage.getPaises().isEmpty());
        return main;
    }

    static void header(MainActivity main, int id) {
        AppTestSupport.openDrawer(main);
        // The drawer is opened first, so the header's views are laid out before the click.
        MenuManager.getInstance().getHeaderView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static <F extends Fragment> F shown(FragmentActivity activity, Class<F> type) {
        Fragment[] found = new Fragment[1];
        waitFor(type.getSimpleName(), () -> {
            // Scans every fragment and keeps the last one of this type that has a view. Unlike
            // ChillersTest.top, the fragment need not be on top.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    static void pick(com.e510.chill.view.custom.CASpinner spinner, int index) {
        // Selects on the inner Spinner and idles, so its selection listener runs before the next
        // step.
        spinner.getSpinner().setSelection(index);
        ShadowLooper.idleMainLooper();
    }

    /** Takes a photo with the camera through the picker and the cropper (the swinger app offers only the camera). */
    static void photoFromCamera(Activity activity, ProfileFragment form) throws Exception {
        // Grants the camera permission first. forResult still skips any permission request the app
        // starts.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        form.getTakePhoto().performClick();
        ShadowLooper.idleMainLooper();
        ok(); // the server's photo notice; its button opens the picker's sheet
        // Picks the sheet's camera row by its text; clickText must find and click it.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.camera_photo)));
        Intent capture = forResult(activity, android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture intent names its output Uri. The test image is copied into the multipicker
        // folder of the files directory, under that Uri's last path segment, and so plays the
        // camera's part.
        Uri out = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.copy(image().toPath(), new File(new File(activity.getFilesDir(), "multipicker"), out.getLastPathSegment()).toPath());
        // Reports RESULT_OK for the capture, with no data.
        Shadows.shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        // The picker then starts the cropper. The test builds it from that intent, presses its
        // button, and hands its result code and intent back to the form's activity.
        Intent crop = forResult(activity, null);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        AppTestSupport.find(cropper.getWindow().getDecorView(), Button.class).performClick();
        Shadows.shadowOf(activity).receiveResult(crop, Shadows.shadowOf(cropper).getResultCode(), Shadows.shadowOf(cropper).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    static File image() throws Exception {
        // Writes a 40×40 ARGB bitmap, transparent as created, to a new temporary PNG file;
        // try-with-resources closes the stream.
        File image = File.createTempFile("gallery", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }

    /** The next activity started for a result with this action (null: the cropper), skipping permission requests. */
    static Intent forResult(Activity activity, String action) {
        while (true) {
            Intent i = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
            // Takes started-for-result intents in order and discards any that do not match, such
            // as permission requests. With a null action, the cropper is matched by its
            // component's class name.
            if (action != null ? action.equals(i.getAction()) : i.getComponent() != null
                    && i.getComponent().getClassName().equals(CropImageActivity.class.getName())) {
                return i;
            }
        }
    }

    /** Presses the one button of the alert on screen. */
    static void ok() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
    }

    static boolean clickText(View view, String text) {
        // Depth-first, in child order: clicks the first TextView whose text is equal, and returns
        // performClick's result, which is true only if a click listener ran.
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void createMaleProfileFromDrawerHeader() throws Exception {
        MainActivity main = main("create.male@example.com");
        header(main, R.id.edit_profile_button);
        ProfileActivity profile = next(main, ProfileActivity.class);
        // Choosing male on the gender page leads to the profile form.
        shown(profile, GenderFragment.class).getMaleLayoutButton().performClick();
        ProfileFragment form = shown(profile, ProfileFragment.class);

        form.getNick().setText("marco");
        form.getProfileDescription().setText("I like long walks");
        // DatePickerDialog months are zero-based, so 4 is the fifth month.
        form.getProfileAgeLayout().performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1990, 4, 20);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        for (com.e510.chill.view.custom.CASpinner s : new com.e510.chill.view.custom.CASpinner[]{form.getComplexionSpinner(),
                form.getSexualPreferencesSpinner(), form.getUrbanTribepinner(), form.getProfileWeightSpinner(),
                form.getProfileHeightSpinner(), form.getPaisSpinner()}) {
            // Index 1 is picked in six spinners; the province follows once the country is set.
            pick(s, 1);
        }
        pick(form.getProvinciaSpinner(), 1);
        photoFromCamera(profile, form);
        form.getBtnCreateAccount().performClick();

        // The notice appears only after the profile is stored. Pressing its button must finish
        // ProfileActivity, and the stored profile must have a photo reference.
        waitFor("profile saved", () -> CAStorage.getProfile() != null);
        assertEquals("marco", CAStorage.getProfile().nick);
        // A new photo waits for validation: the notice's button closes the screen.
        waitFor("notice", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ok();
        assertTrue(profile.isFinishing());
        assertNotNull(CAStorage.getProfile().foto);
    }

    @Test
    public void ownProfilePageOpensTheEditForm() throws Exception {
        // This profile is created through the job, not the form.
        profile("own@example.com", "ownpage");
        MainActivity main = openMain();
        header(main, R.id.edit_profile_button);
        // For a person, the header's edit button shows the user's own ChillerDetailFragment in
        // Main.
        shown(main, com.e510.chill.view.fragment.chillers.ChillerDetailFragment.class);
        waitFor("own nick", () -> AppTestSupport.texts(main).contains("ownpage"));

        // Edit my profile: the form opens on the stored profile, the nick locked.
        Shadows.shadowOf(main).clickMenuItem(R.id.edit);
        ProfileActivity edit = next(main, ProfileActivity.class);
        ProfileFragment form = shown(edit, ProfileFragment.class);
        assertEquals("ownpage", form.getNick().getText().toString());
        // On an edit the nick comes from the stored profile and cannot be changed.
        assertTrue(!form.getNick().isEnabled());
        form.getProfileDescription().setText("Now with a new description");
        form.getBtnCreateAccount().performClick();
        // With no new photo, saving finishes the activity without any button press.
        waitFor("edit saved", edit::isFinishing);
        assertEquals("Now with a new description", CAStorage.getProfile().descrip);
    }

    @Test
    public void visitorShowsInProfileHistory() throws Exception {
        profile("visited@example.com", "visited");
        profile("visitor@example.com", "visitor");
        // Runs as visitor, whom the last profile() call left signed in, and records a visit to
        // visited.
        assertEquals(0, AppTestSupport.run("SET_PROFILE_VISIT", new com.e510.chill.manager.jobs.backend.JobSetVisitUsuario("SET_PROFILE_VISIT", "visited")).code);
        com.e510.libfirebase.E510Firebase.INSTANCE.logoutUser(null);
        // Signs back in as visited; the history screen must list visitor.
        AppTestSupport.signIn("visited@example.com", "secret1");
        MainActivity main = openMain();
        header(main, R.id.profileHistory_profile_button);
        shown(main, ProfileHistoryFragment.class);
        waitFor("visitor row", () -> AppTestSupport.texts(main).contains("visitor"));
    }

    static RecyclerView tab(FollowsFollowersFragment ff, int viewType) {
        // Every child fragment is cast to FollowsFollowersListFragment. The test uses 0 for the
        // follows tab and 1 for the followers tab; null comes back if none matches.
        for (Fragment f : ff.getChildFragmentManager().getFragments()) {
            if (((FollowsFollowersListFragment) f).getViewType() == viewType) {
                return f.getView().findViewById(R.id.rvFollowsFollowrs);
            }
        }
        return null;
    }

    static View row(RecyclerView list, String nick) {
        // Only rows already laid out as children are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (nick.equals(((TextView) list.getChildAt(i).findViewById(R.id.user_permission_name)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A user's pause: the app drops a screen opened within 500 ms of the one before. */
    static void pause() throws InterruptedException {
        // Advances the main looper's clock by 600 ms and also sleeps 600 ms of real time. That way
        // both the looper's time and the system clock pass the 500 ms window.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        Thread.sleep(600);
    }

    /** The message of the alert on screen, which is then closed. */
    static String alertText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Reads the message, then dismisses the dialog so it does not stay over the screen for
        // later steps.
        String text = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.dismiss();
        return text;
    }

    @Test
    public void followsAndFollowersFromDrawerHeader() throws Exception {
        profile("star@example.com", "star");
        profile("idol@example.com", "idol");
        profile("fan@example.com", "fan");
        // fan, signed in last, follows star; then star follows idol. star ends with one follower,
        // fan, and follows one, idol.
        assertEquals(0, AppTestSupport.run("FOLLOW", new JobLikeUser("FOLLOW", "star")).code);
        as("star@example.com");
        assertEquals(0, AppTestSupport.run("FOLLOW", new JobLikeUser("FOLLOW", "idol")).code);
        // No chillers filter saved yet: the followers tab lists them all.
        MainActivity main = openMain();
        TextView counter = MenuManager.getInstance().getHeaderView().findViewById(R.id.followers);
        // The header's follower count must start with 1.
        assertTrue(counter.getText().toString().startsWith("1"));
        header(main, R.id.followers);
        FollowsFollowersFragment ff = shown(main, FollowsFollowersFragment.class);
        // Tab 0 holds follows and tab 1 holds followers.
        RecyclerView follows = tab(ff, 0), followers = tab(ff, 1);
        waitFor("rows", () -> row(follows, "idol") != null && row(followers, "fan") != null);

        // The search filters both tabs by nick.
        SearchView search = (SearchView) main.getToolbar().getMenu().findItem(R.id.action_search).getActionView();
        // "ido" matches idol in follows and nothing in followers. Clearing the query brings fan
        // back.
        search.setQuery("ido", false);
        assertEquals(1, follows.getAdapter().getItemCount());
        assertEquals(0, followers.getAdapter().getItemCount());
        search.setQuery("", false);
        assertEquals(1, followers.getAdapter().getItemCount());

        // Unfollow from the follows tab: the row goes, and the server no longer holds the follow.
        row(follows, "idol").findViewById(R.id.action_permissions_text).performClick();
        waitFor("unfollowed", () -> follows.getAdapter().getItemCount() == 0);
        assertEquals(0, ((java.util.List<?>) AppTestSupport.run("FOLLOWING", new JobGetFollowing("FOLLOWING", "star")).object).size());

        // A follower's name opens the follower's profile.
        pause();
        waitFor("fan's row", () -> row(followers, "fan") != null);
        row(followers, "fan").findViewById(R.id.user_permission_name).performClick();
        ChillerDetailFragment detail = shown(main, ChillerDetailFragment.class);
        // The follower's name must open that user's detail page, showing the description that
        // profile() set.
        assertEquals("fan", detail.getNick());
        waitFor("fan's page", () -> "A profile for tests".equals(detail.getDescription().getText().toString()));
    }

    @Test
    public void clubAndPartnerCodesOpenTheirForms() throws Exception {
        MainActivity main = main("club.owner@example.com");
        header(main, R.id.edit_profile_button);
        ProfileActivity profile = next(main, ProfileActivity.class);
        shown(profile, GenderFragment.class).getClubLayoutButton().performClick();
        View page = shown(profile, ClubCodeFragment.class).getView();
        ((EditText) page.findViewById(R.id.txtCode)).setText("WRONG1");
        page.findViewById(R.id.btnContinue).performClick();
        waitFor("refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(profile.getString(R.string.alert_access_code_failed), alertText());

        // A valid code shows the club terms; continuing opens the club's form.
        ((EditText) page.findViewById(R.id.txtCode)).setText(ChillServer.issueClubCode());
        page.findViewById(R.id.btnContinue).performClick();
        waitFor("terms", () -> page.findViewById(R.id.webView).getVisibility() == View.VISIBLE);
        assertEquals(profile.getString(R.string.alert_club_terms_title), ((TextView) page.findViewById(R.id.txtTitle)).getText().toString());
        // Pauses before continuing so the form's screen is not dropped.
        pause();
        page.findViewById(R.id.btnContinue).performClick();
        ProfileFragment form = shown(profile, ProfileFragment.class);
        // The club form has sex profile SEX_CLUB and shows the web field.
        assertEquals(Constants.SEX_CLUB, form.getSexProfile().intValue());
        assertTrue(form.getTxtWeb().isShown());

        // The partner's code opens its form at once.
        pause();
        profile.performBackPressed();
        pause();
        shown(profile, GenderFragment.class).getPartnerLayoutButton().performClick();
        View partner = shown(profile, PartnerCodeFragment.class).getView();
        ((EditText) partner.findViewById(R.id.txtCode)).setText(ChillServer.issueClubCode());
        pause();
        partner.findViewById(R.id.btnContinue).performClick();
        waitFor("partner form", () -> shown(profile, ProfileFragment.class).getSexProfile() == Constants.SEX_PARTNER);
    }

    @Test
    public void clubEditsItsProfileFromItsPage() throws Exception {
        profile("club.edit@example.com", "clubedit", Constants.SEX_CLUB);
        MainActivity main = openMain();
        header(main, R.id.edit_profile_button);
        // A club's header button shows ClubFragment rather than a person's detail page.
        shown(main, ClubFragment.class);
        Shadows.shadowOf(main).clickMenuItem(R.id.club_action_edit);
        ProfileActivity edit = next(main, ProfileActivity.class);
        ProfileFragment form = shown(edit, ProfileFragment.class);
        assertEquals("club.example", form.getTxtWeb().getText().toString());
        form.getTxtWeb().setText("new.club.example");
        form.getBtnCreateAccount().performClick();
        waitFor("edit saved", edit::isFinishing);
        assertEquals("new.club.example", CAStorage.getProfile().web);
    }

    static ProfileFragment form(ProfileActivity activity, int sex) {
        ProfileFragment form = ProfileFragment.newInstance(sex);
        // commitNow puts the new form in place at once. Nick and a description of ten letters or
        // more are filled, so the checks below do not refuse those two fields.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, form).commitNow();
        form.getNick().setText("rules");
        form.getProfileDescription().setText("Ten letters or more");
        return form;
    }

    static String refusal(ProfileFragment form) {
        // Presses create and returns the refusal message, closing the alert.
        form.getBtnCreateAccount().performClick();
        ShadowLooper.idleMainLooper();
        return alertText();
    }

    static void date(View field) {
        // Accepts the picker's preset date.
        field.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachProfileTypeAsksForItsOwnFields() throws Exception {
        // The sign-in is all that is needed; the activity under test is built below.
        main("rules@example.com");
        // Built directly with CREATE_PROFILE set to true rather than reached through the header.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, new Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra(Constants.CREATE_PROFILE, true)).setup().get();
        // One person: a birth date.
        assertEquals(activity.getString(R.string.profile_age_error), refusal(form(activity, Constants.SEX_FEMALE)));
        // A couple: both names, then both birth dates.
        ProfileFragment couple = form(activity, Constants.SEX_COUPLE);
        // The expected message is the alert_names_length text with its "%1" placeholder replaced
        // by "1".
        assertEquals(activity.getString(R.string.alert_names_length).replace("%1", "1"), refusal(couple));
        couple.getTxtName1().setText("Ana");
        couple.getTxtName2().setText("Leo");
        date(couple.getProfileAgeLayout());
        assertEquals(activity.getString(R.string.profile_age_error), refusal(couple));
        date(couple.getProfileAgeLayout2());
        // With both names and both dates set but no other choices made, the couple form asks for
        // all fields.
        assertEquals(activity.getString(R.string.fill_all_fields), refusal(couple));
        // A club: its web, and no birth date or body fields.
        ProfileFragment club = form(activity, Constants.SEX_CLUB);
        // A club is first asked for its web, then for a photo.
        assertEquals(activity.getString(R.string.alert_web_length), refusal(club));
        club.getTxtWeb().setText("club.example");
        assertEquals(activity.getString(R.string.without_photo_message), refusal(club));
    }
}
