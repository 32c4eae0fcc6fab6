/*
 * Robolectric tests of the gallery screens against ChillServer: each test signs users in, seeds
 * photos through upload jobs, then drives MainActivity's fragments with clicks and checks both the
 * views and the server's data through further jobs. The helpers at the bottom poll instead of
 * assuming: fragment, view and row wait until their target exists, settle lets time pass on the
 * looper and the real clock, and sheet, pick and confirm answer the dialogs and pickers the app
 * opens. Users are switched with as, which signs out and signs the next user in, so the order of
 * chiller and as calls decides who is signed in when main builds the screens.
 */
package com.e510.chill;

import static com.e510.chill.AppTestSupport.run;
import static com.e510.chill.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.manager.jobs.backend.JobAcceptAccessGallery;
import com.e510.chill.manager.jobs.backend.JobGetMyNotifications;
import com.e510.chill.manager.jobs.backend.JobGetUsuariosFotos;
import com.e510.chill.manager.jobs.backend.JobRegisterUserProfile;
import com.e510.chill.manager.jobs.backend.JobUploadGalleryPhoto;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.UsuarioFotos;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.activity.SplashActivity;
import com.e510.chill.view.fragment.CAImagesSliderFragment;
import com.e510.chill.view.fragment.chillers.ChillerDetailFragment;
import com.e510.chill.view.fragment.chillers.GalleryPhotoCommentsFragment;
import com.e510.chill.view.fragment.chillers.PhotoLikesFragment;
import com.e510.chill.view.fragment.chillers.ChillerGalleryFragment;
import com.e510.chill.view.fragment.club.ClubFragment;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * One server for all tests of the class; each test uses its own e-mails and nicks, so their
     * users do not collide.
     */
    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    @Test
    public void privatePhotosHiddenUntilTheOwnerGrantsAccess() throws Exception {
        // chiller leaves the owner signed in, so both uploads below belong to the owner; publica 1
        // makes a photo public, 0 private.
        Chiller owner = chiller("gal-owner@example.com", "galowner");
        upload(image("pub"), 1);
        upload(image("priv"), 0);

        // Switching to the viewer signs the owner out; without access the viewer's listing of the
        // owner's photos holds only the public one, hence 1.
        chiller("gal-viewer@example.com", "galviewer");
        assertEquals(1, photosOf(owner).size());
        MainActivity main = main();
        settle();
        main.addFragmentAnimated(ChillerDetailFragment.newInstancesWithChillerNick("galowner", false));
        View galleryButton = view(main, R.id.gallery_container_button);
        // Lets the detail screen's double-tap guard pass so the gallery button's click is not
        // swallowed.
        settle();
        galleryButton.performClick();
        ChillerGalleryFragment gallery = fragment(main, ChillerGalleryFragment.class);
        // The lock view must show for a viewer without access; tapping unlock sends the request,
        // and the title turning into the request-sent text confirms it.
        waitFor("lock view", () -> gallery.getLockGalleryView().isShown());
        gallery.getUnLockGalleryButton().performClick();
        waitFor("request sent", () -> main.getString(R.string.gallery_request_sended).equals(gallery.getGalleryTitle().getText().toString()));
        assertTrue(!gallery.getGallery().isShown());

        as("gal-owner@example.com");
        // Back as the owner, the request must have arrived: the first notification returned has to
        // carry tipo "2".
        assertEquals("2", ((com.e510.chill.model.Notification) ((List<?>) run("T_NOTIF",
                new JobGetMyNotifications("T_NOTIF", false)).object).get(0)).tipo);
        // Only the nick is set on the Chiller given to the accept job; code 0 means the server
        // took the grant.
        Chiller viewer = new Chiller();
        viewer.nick = "galviewer";
        assertEquals(0, run("T_ACCEPT", new JobAcceptAccessGallery("T_ACCEPT", viewer)).code);

        as("gal-viewer@example.com");
        // With access granted, the same listing now holds both photos.
        assertEquals(2, photosOf(owner).size());
        main.performBackPressed();
        settle();
        // A new gallery fragment is opened so it loads with the new access; its grid must be shown
        // with one item, the private photo, since the grid starts on the private tab as the third
        // test also relies on.
        main.addFragmentAnimated(ChillerGalleryFragment.newInstancesWithChillerNick("galowner"));
        ChillerGalleryFragment shown = fragment(main, ChillerGalleryFragment.class);
        waitFor("private photo", () -> shown.getGallery().isShown() && shown.getGallery().getAdapter().getItemCount() == 1);
    }

    @Test
    public void clubProfileOpensTheClubsLockedGallery() throws Exception {
        // The third argument sets tipo to SEX_CLUB, and the detail screen must then open as
        // ClubFragment, which the wait below checks.
        chiller("gal-club@example.com", "galclub", com.e510.chill.utils.Constants.SEX_CLUB);
        upload(image("club"), 1);
        chiller("gal-clubfan@example.com", "galclubfan");
        MainActivity main = main();
        settle();
        main.addFragmentAnimated(ChillerDetailFragment.newInstancesWithChillerNick("galclub", false));
        fragment(main, ClubFragment.class);
        settle();
        // The club's gallery is reached through the options menu, faked with a RoboMenuItem that
        // carries the gallery action id.
        main.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new org.robolectric.fakes.RoboMenuItem(R.id.club_action_gallery));
        ChillerGalleryFragment gallery = fragment(main, ChillerGalleryFragment.class);
        // The opened gallery must be the club's and locked for the fan, who has no access.
        assertEquals("galclub", gallery.getNick());
        waitFor("lock view", () -> gallery.getLockGalleryView().isShown());
    }

    @Test
    public void myGalleryUploadsPhotoAndVideoMakesOnePublicAndDeletesOne() throws Exception {
        // Only this user is signed in during the test, so every upload goes into its own editable
        // gallery.
        Chiller me = chiller("gal-me@example.com", "galme");
        MainActivity main = main();
        ChillerGalleryFragment gallery = openMyGallery(main);
        RecyclerView grid = gallery.getGallery();

        // Each add tap opens the bottom sheet; the photo path goes through the cropper, the video
        // path does not.
        gallery.getFabAddPhoto().performClick();
        sheet(main.getString(R.string.choose_from_gallery));
        pick(main, image("mine"), true);
        waitFor("photo in the grid", () -> items(grid) == 1);
        gallery.getFabAddPhoto().performClick();
        sheet(main.getString(R.string.choose_video_gallery));
        File clip = File.createTempFile("clip", ".mp4");
        // A short file with an .mp4 name; the check below needs the stored name to end in .mp4.
        java.nio.file.Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        pick(main, clip, false);
        waitFor("video in the grid", () -> items(grid) == 2);
        // Checked on the server: the video's entry must exist and not be public.
        assertTrue(photosOf(me).stream().anyMatch(p -> p.foto.endsWith(".mp4") && !p.isPublic()));

        settle();
        // Row 0 opens the slider; its options sheet makes that item public, and the slider must
        // then close.
        row(grid, 0).findViewById(R.id.square).performClick();
        CAImagesSliderFragment slider = fragment(main, CAImagesSliderFragment.class);
        slider.getView().findViewById(R.id.optionsImageView).performClick();
        sheet(main.getString(R.string.photo_make_public));
        waitFor("slider closed", () -> slider.getView() == null);
        // The server must now hold exactly one public item, and the private grid must drop from 2
        // items to 1.
        waitFor("public on the server", () -> photosOf(me).stream().filter(UsuarioFotos::isPublic).count() == 1);
        waitFor("private grid without it", () -> items(grid) == 1);
        // The public tab lists the moved item alone; going back to the private tab leaves the
        // other item for the delete below.
        gallery.getPublicSelectorRelativeLayout().performClick();
        assertEquals(1, items(grid));
        gallery.getPrivateSelectorRelativeLayout().performClick();

        // guest_select marks the row, the delete menu item acts on the marked rows, and confirm
        // accepts the alert that asks first.
        row(grid, 0).findViewById(R.id.guest_select).performClick();
        main.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, gallery.getDeleteButton());
        confirm();
        waitFor("row deleted", () -> items(grid) == 0);
        // Of the two uploads one was made public and the other deleted, so the server keeps 1.
        assertEquals(1, photosOf(me).size());
    }

    @Test
    public void likeUnlikeSeeLikersCommentAndDeleteMyComment() throws Exception {
        chiller("gal-liker@example.com", "galliker");
        // Uploaded private, matching the tab the grid starts on, so the grid shows it.
        upload(image("liked"), 0);
        MainActivity main = main();
        ChillerGalleryFragment gallery = openMyGallery(main);
        waitFor("photo", () -> items(gallery.getGallery()) == 1);
        settle();
        row(gallery.getGallery(), 0).findViewById(R.id.square).performClick();
        CAImagesSliderFragment slider = fragment(main, CAImagesSliderFragment.class);
        TextView likes = slider.getView().findViewById(R.id.txtLikes);
        // Each tap toggles the like; the counter reading 1, then 0, then 1 shows each answer came
        // back before the next tap.
        slider.getView().findViewById(R.id.imgLikes).performClick();
        waitFor("liked", () -> "1".equals(likes.getText().toString()));
        slider.getView().findViewById(R.id.imgLikes).performClick();
        waitFor("unliked", () -> "0".equals(likes.getText().toString()));
        slider.getView().findViewById(R.id.imgLikes).performClick();
        waitFor("liked again", () -> "1".equals(likes.getText().toString()));

        settle();
        // Tapping the counter opens the likers list, which must show one row, the signed-in user
        // galliker.
        likes.performClick();
        PhotoLikesFragment likers = fragment(main, PhotoLikesFragment.class);
        waitFor("likers", () -> AppTestSupport.texts(main).contains("galliker")
                && items(likers.getView().findViewById(R.id.recyclerView)) == 1);
        // Back closes the likers screen; its view being gone means the slider is on top again.
        main.performBackPressed();
        waitFor("likers closed", () -> likers.getView() == null);

        settle();
        slider.getView().findViewById(R.id.btn_comments_slider).performClick();
        GalleryPhotoCommentsFragment comments = fragment(main, GalleryPhotoCommentsFragment.class);
        RecyclerView list = comments.getView().findViewById(R.id.recyclerView);
        ((EditText) comments.getView().findViewById(R.id.text_to_send)).setText("Nice light");
        comments.getView().findViewById(R.id.send_button).performClick();
        waitFor("comment shown", () -> items(list) == 1 && AppTestSupport.texts(main).contains("Nice light"));
        ((EditText) comments.getView().findViewById(R.id.text_to_send)).setText("Second look");
        comments.getView().findViewById(R.id.send_button).performClick();
        waitFor("second comment shown", () -> items(list) == 2 && AppTestSupport.texts(main).contains("Second look"));
        // The test does not rely on the comments' order: it picks the row whose description reads
        // Second look, index 0 or 1.
        int second = "Second look".equals(((TextView) row(list, 0).findViewById(R.id.txtDesc)).getText().toString()) ? 0 : 1;
        row(list, second).findViewById(R.id.deleteValorationButton).performClick();
        confirm();
        // Only the second comment may go; the first must still be on screen.
        waitFor("second comment deleted", () -> items(list) == 1 && !AppTestSupport.texts(main).contains("Second look"));
        assertTrue(AppTestSupport.texts(main).contains("Nice light"));
    }


    @Test
    public void adminRemovesAPhotoWithAReason() throws Exception {
        Chiller owner = chiller("gal-reported@example.com", "galreported");
        upload(image("reported"), 1);
        // The owner is signed out before signing in with the server's admin account and the
        // password ChillServer gives for it.
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        AppTestSupport.signIn("admin@localhost", chillserver.ChillServer.adminPassword());
        MainActivity main = main();
        // Waits for the app to mark the session as admin before opening screens that read it.
        waitFor("admin", () -> ChillApplication.INSTANCE.isAdmin);
        settle();
        main.addFragmentAnimated(ChillerDetailFragment.newInstancesWithChillerNick("galreported", false));
        settle();
        view(main, R.id.gallery_container_button).performClick();
        ChillerGalleryFragment gallery = fragment(main, ChillerGalleryFragment.class);
        waitFor("lock", () -> gallery.getLockImg().isShown());
        // The lock image is tapped five times; after that the public tab must list the owner's one
        // photo for the admin.
        for (int i = 0; i < 5; i++) gallery.getLockImg().performClick();
        gallery.getPublicSelectorRelativeLayout().performClick();
        waitFor("photo", () -> items(gallery.getGallery()) == 1);
        settle();
        row(gallery.getGallery(), 0).findViewById(R.id.square).performClick();
        CAImagesSliderFragment slider = fragment(main, CAImagesSliderFragment.class);
        // Delete asks for a reason in an alert; the text typed into its EditText must reach the
        // owner.
        slider.getView().findViewById(R.id.btn_delete_slider).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        AppTestSupport.find(ask.getWindow().getDecorView(), EditText.class).setText("Not a photo of you");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("slider closed", () -> slider.getView() == null);
        // The removal is checked on the server: the owner has no photos left.
        assertEquals(0, photosOf(owner).size());

        as("gal-reported@example.com");
        // As the owner again, the first notification's text must quote the reason.
        assertTrue(((com.e510.chill.model.Notification) ((List<?>) run("T_NOTIF",
                new JobGetMyNotifications("T_NOTIF", false)).object).get(0)).texto.contains("Not a photo of you"));
    }

    // ---- helpers

    /** Lets the screen's double-tap guard (half a second on the app's clock) pass before the next screen opens. */
    static void settle() {
        // 600 ms is just over the half-second guard: the looper's clock is advanced that far and
        // the test also sleeps as long on the real clock.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Signs a new user in, premium by test code, with a profile, as the test's setup. */
    static Chiller chiller(String email, String nick) {
        // Tipo 1 unless the caller passes another, as the club test does.
        return chiller(email, nick, 1);
    }

    static Chiller chiller(String email, String nick, int tipo) {
        // Signs the user in and gives them a subscription for 31 days before the profile job runs.
        as(email);
        AppTestSupport.subscribe(email, 31);
        Chiller c = new Chiller();
        c.nick = nick;
        c.tipo = tipo;
        c.descrip = "photos";
        c.web = "club.example.com";
        c.fechaNacimiento = 0L;
        // The chained assignment sets all three fields to 1.
        c.complexion = c.prefSexual = c.tribuUrbana = 1;
        c.peso = 70;
        c.altura = 175;
        // Code 0 means the profile was saved; the profile stored by the app is returned, not the
        // local c.
        assertEquals(0, run("T_PROFILE", new JobRegisterUserProfile("T_PROFILE", c, null)).code);
        return CAStorage.getProfile();
    }

    /** Signs this user in after whoever was signed in before, as a logout and a login would. */
    static void as(String email) {
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        AppTestSupport.signIn(email, "secret1");
    }

    static void upload(File file, int publica) {
        // Uploads as whoever is signed in at the moment; code 0 means the server accepted the
        // file.
        assertEquals(0, run("T_UPLOAD", new JobUploadGalleryPhoto("T_UPLOAD", file.getAbsolutePath(), publica)).code);
    }

    static List<UsuarioFotos> photosOf(Chiller c) {
        // Lists the user's photos as seen by whoever is signed in, which is why the same owner
        // yields 1 or 2 photos in the first test.
        return (List<UsuarioFotos>) run("T_PHOTOS", new JobGetUsuariosFotos("T_PHOTOS", c)).object;
    }

    /** A small PNG made here. */
    static File image(String name) throws Exception {
        // A 16×16 bitmap filled with one opaque colour, written to a temp file as lossless PNG.
        File f = File.createTempFile(name, ".png");
        Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static MainActivity main() {
        // Builds main as the app does: the splash first, whose next started screen must be
        // MainActivity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = AppTestSupport.next(splash, MainActivity.class);
        // Only non-null is required here, while the start test also wants the list non-empty.
        waitFor("init data", () -> CAStorage.getComplexionsPreferences() != null);
        return main;
    }

    static View view(Activity a, int id) {
        View[] v = new View[1];
        // Polls until the view exists and is shown; its resource entry name labels the timeout
        // message.
        waitFor("view " + a.getResources().getResourceEntryName(id), () -> (v[0] = a.findViewById(id)) != null && v[0].isShown());
        return v[0];
    }

    static <F extends Fragment> F fragment(MainActivity main, Class<F> type) {
        Object[] f = new Object[1];
        waitFor(type.getSimpleName(), () -> {
            for (Fragment x : main.getSupportFragmentManager().getFragments()) {
                // The loop keeps the last match in the manager's list, not the first, and only one
                // whose view exists.
                if (type.isInstance(x) && x.getView() != null) f[0] = x;
            }
            return f[0] != null;
        });
        return type.cast(f[0]);
    }

    /** Taps the row with this text in the bottom sheet on screen. */
    static void sheet(String text) {
        // Reads the most recent dialog, so it must follow the tap that opened the sheet; only
        // touchable views are compared with the text.
        Dialog d = ShadowDialog.getLatestDialog();
        for (View v : d.getWindow().getDecorView().getTouchables()) {
            if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Answers the picker the app started with this file, then OKs the cropper when one follows. */
    static void pick(MainActivity main, File file, boolean crop) {
        ShadowActivity shadow = Shadows.shadowOf(main);
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        // The first intent started for a result is the picker; it is answered with RESULT_OK and
        // the file's URI.
        waitFor("picker", () -> (asked[0] = shadow.getNextStartedActivityForResult()) != null);
        shadow.receiveResult(asked[0].intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        if (crop) {
            waitFor("cropper", () -> (asked[0] = shadow.getNextStartedActivityForResult()) != null);
            // The cropper runs as its own activity; its first Button is tapped and its result code
            // and data are fed back to main against the crop request's intent.
            CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, asked[0].intent).setup().get();
            AppTestSupport.find(cropper.getWindow().getDecorView(), android.widget.Button.class).performClick();
            ShadowActivity c = Shadows.shadowOf(cropper);
            shadow.receiveResult(asked[0].intent, c.getResultCode(), c.getResultIntent());
        }
    }

    static ChillerGalleryFragment openMyGallery(MainActivity main) {
        // The media and camera permissions are granted beforehand, so adding a photo goes straight
        // to the picker.
        Shadows.shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        // What my profile's gallery button opens (ChillerDetalilProfileEditablePresenter.openGallery).
        settle();
        // true opens the gallery as editable, which the assert below checks.
        main.addFragment(ChillerGalleryFragment.newInstance(true, CAStorage.getProfile()), com.e510.libutils.fragment.FragmentAnimation.PUSH);
        ChillerGalleryFragment gallery = fragment(main, ChillerGalleryFragment.class);
        assertTrue(gallery.isEditableGallery());
        return gallery;
    }

    static View row(RecyclerView list, int position) {
        View[] v = new View[1];
        waitFor("row " + position, () -> {
            // Each poll measures and lays out the list at 1080×1920 so the RecyclerView binds
            // rows; a ViewHolder exists only for laid-out positions.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
            return (v[0] = h == null ? null : h.itemView) != null;
        });
        return v[0];
    }

    /** Taps the positive button of the alert on screen. */
    static void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static int items(RecyclerView list) {
        // A list without an adapter counts as 0 items, so waits can poll before the list is set
        // up.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
