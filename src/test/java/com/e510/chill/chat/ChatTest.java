/*
 * Robolectric tests drive the chat screens end to end against a test server started once for the
 * class. Each test signs users in through main, which logs out any current Firebase user, signs
 * the new one in, registers a profile and follows SplashActivity into MainActivity. The helpers
 * open a chat directly or through the drawer, send text, find rows by their text, tap bottom-sheet
 * entries and search the view tree for shown views, and every check polls with waitFor. A test
 * that switches user destroys the first user's activity before main signs the next one in, and
 * later reads the chats list of the library singleton, which then holds only the signed-in user's
 * chats.
 */
package com.e510.chill.chat;

import static com.e510.chill.AppTestSupport.run;
import static com.e510.chill.AppTestSupport.waitFor;
import static com.e510.chill.chills.ChillsJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.AppTestSupport;
import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobGetChiller;
import com.e510.chill.manager.jobs.backend.JobRegisterUserProfile;
import com.e510.chill.model.Chiller;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.activity.SplashActivity;
import com.e510.chill.view.fragment.CAImagesSliderFragment;
import com.e510.chill.view.fragment.chats.ChatFragment;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Runs once before the first test of the class, so the server is up before any helper signs
     * someone in.
     */
    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    /** Signs the user in with a profile of that nick and opens Main from the launcher. */
    static ActivityController<MainActivity> main(String nick) {
        // the app's logout: the phone's chats go with the user
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            // Runs only when a Firebase user is already signed in, so the first call in a fresh
            // process skips it; the id passed is whatever Prefs holds under "unique_id".
            com.e510.libfirebase.E510Firebase.INSTANCE.logoutUser(com.e510.libutils.utils.Prefs.loadData("unique_id"));
        }
        // Every user shares the password "secret1", and the email is built from the nick, so the
        // same nick always maps to the same account.
        AppTestSupport.signIn(nick + "@example.com", "secret1");
        // The profile gets fixed values, and only nick differs from one user to the next.
        Chiller me = new Chiller();
        me.nick = nick;
        me.tipo = me.complexion = me.prefSexual = me.tribuUrbana = 1;
        me.peso = 70;
        me.altura = 170;
        me.descrip = "hi";
        me.fechaNacimiento = 631152000000L;
        // run executes the job under its tag and hands back its response; the test demands code 0
        // and shows the response's message if the code differs.
        com.e510.libutils.events.VXEventResponse p = run("TEST_PROFILE", new JobRegisterUserProfile("TEST_PROFILE", me, null));
        assertEquals(p.message, 0, p.code);
        // Splash decides where the app goes next, and Robolectric records a started activity
        // without launching it, so the test captures that Intent and builds Main from it.
        ActivityController<SplashActivity> sc = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = sc.get();
        // A one-element array lets the lambda pass the captured Intent out, because a lambda can't
        // assign a local variable.
        android.content.Intent[] started = new android.content.Intent[1];
        waitFor("Main", () -> (started[0] = org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity()) != null);
        // Splash is torn down before Main is built, so it doesn't stay resumed beside Main.
        sc.pause().stop().destroy();
        return Robolectric.buildActivity(MainActivity.class, started[0]).setup();
    }

    /**
     * Looks up the server's Chiller for a nick through JobGetChiller, fails the test on a non-zero
     * code and otherwise casts the response object.
     */
    static Chiller chiller(String nick) {
        com.e510.libutils.events.VXEventResponse answer = run("TEST_CHILLER", new JobGetChiller("TEST_CHILLER", nick, false));
        assertEquals(answer.message, 0, answer.code);
        return (Chiller) answer.object;
    }

    /** Taps the drawer's item showing that text. */
    static void drawer(MainActivity main, int text) {
        // A drawer row whose label is off-screen may not be bound by the RecyclerView yet, so when
        // the lookup finds nothing the method climbs from the My chats row to its list, scrolls to
        // the last position and waits until the label shows.
        AppTestSupport.openDrawer(main);
        View row = withText(main.getWindow().getDecorView(), main.getString(text));
        if (row == null) {
            View item = withText(main.getWindow().getDecorView(), main.getString(R.string.my_chats));
            while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
            RecyclerView items = (RecyclerView) item.getParent();
            items.scrollToPosition(items.getAdapter().getItemCount() - 1);
            waitFor("drawer scrolled", () -> withText(main.getWindow().getDecorView(), main.getString(text)) != null);
            row = withText(main.getWindow().getDecorView(), main.getString(text));
        }
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // The click goes to the RecyclerView's direct child holding the label, which is the view
        // that carries the row's click handling.
        row.performClick();
        waitFor("drawer item", () -> true);
    }

    /**
     * Works on whatever fragment is active, so a chat screen must already be showing; it only
     * fills the input and taps send, and the caller waits for the bubble.
     */
    static void send(MainActivity main, String text) {
        View root = main.getActiveFragment().getView();
        ((EditText) root.findViewById(R.id.text_to_send)).setText(text);
        root.findViewById(R.id.send_button).performClick();
    }

    @Test
    public void messageFromAReachesBsChatListAndChat() {
        // Each nick takes a suffix of System.nanoTime() % 100000, so every run signs in under
        // fresh accounts.
        String a = "ana" + System.nanoTime() % 100000, b = "bob" + System.nanoTime() % 100000;
        // Bob is registered and closed first, so that A can fetch him with chiller.
        main(b).pause().stop().destroy();
        ActivityController<MainActivity> ca = main(a);
        MainActivity mainA = ca.get();
        Chiller cb = chiller(b);
        mainA.addFragmentAnimated(ChatFragment.newInstance(cb));
        waitFor("chat", () -> mainA.getActiveFragment() instanceof ChatFragment);
        send(mainA, "hello bob");
        waitFor("sent bubble", () -> AppTestSupport.texts(mainA).contains("hello bob"));
        // A's screen is destroyed before B signs in, because main switches the Firebase user.
        ca.pause().stop().destroy();

        MainActivity mainB = main(b).get();
        drawer(mainB, R.string.my_chats);
        waitFor("chat row", () -> AppTestSupport.texts(mainB).contains("hello bob"));
        assertTrue(AppTestSupport.texts(mainB).contains(a));
        // The "1" is expected as the unread count beside the new chat; texts is a collection
        // matched by whole string, so a nick that contains the digit 1 doesn't satisfy this check.
        assertTrue(AppTestSupport.texts(mainB).contains("1"));
        View row = withText(mainB.getWindow().getDecorView(), a);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        waitFor("chat", () -> mainB.getActiveFragment() instanceof ChatFragment);
        waitFor("message", () -> AppTestSupport.texts(mainB).contains("hello bob"));
        // Advances the looper 600 ms, past the 500 ms window after the chat opened, so the back
        // press that follows isn't ignored.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        mainB.onBackPressed();
        waitFor("chat list", () -> !(mainB.getActiveFragment() instanceof ChatFragment) && AppTestSupport.texts(mainB).contains("hello bob"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        // After the chat has been opened and left, the exact text "1" is gone, and the test reads
        // that as the message being marked read.
        assertFalse("read", AppTestSupport.texts(mainB).contains("1"));
    }

    /** Opens the chat with that user from the signed-in Main and sends the text. */
    static void chatWith(MainActivity main, String nick, String text) {
        // The same fragment instance is kept across retries, so the wait below can compare it by
        // identity with the active fragment.
        ChatFragment chat = ChatFragment.newInstance(chiller(nick));
        // Main drops a screen opened < 500 ms after the last one: open it again until it shows
        waitFor("chat", () -> {
            // The fragment is added again only while it isn't attached, and the 600 ms idle first
            // moves past the 500 ms window; the wait ends once this instance is active and has its
            // view.
            if (!chat.isAdded()) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
                main.addFragmentAnimated(chat);
            }
            return main.getActiveFragment() == chat && chat.getView() != null;
        });
        send(main, text);
        waitFor("sent bubble", () -> AppTestSupport.texts(main).contains(text));
    }

    /** The clickable row holding the shown text. */
    static View row(MainActivity main, String text) {
        View[] row = new View[1];
        // Waits until some view shows the text, then climbs to the first long-clickable ancestor,
        // which is the row that lists and chat bubbles react to.
        waitFor(text, () -> (row[0] = withText(main.getWindow().getDecorView(), text)) != null);
        View v = row[0];
        while (!v.isLongClickable()) v = (View) v.getParent();
        return v;
    }

    /** Taps the row with this text in the bottom sheet on screen. */
    static void sheet(String text) {
        // Searches only the touchable views of the most recent dialog, so the bottom sheet must be
        // the last dialog shown; the text must match exactly, and no match fails the test.
        for (View v : ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void myChatsShowsLastMessagesFiltersBySearchAndDeletesAChat() {
        // One suffix is shared by all three nicks in the test.
        long n = System.nanoTime() % 100000;
        String a = "amy" + n, c = "carl" + n;
        main(a).pause().stop().destroy();
        main(c).pause().stop().destroy();
        // Meg opens chats with amy and carl, so her list should show two rows, each with its last
        // message.
        MainActivity main = main("meg" + n).get();
        chatWith(main, a, "see you at eight");
        chatWith(main, c, "bring the wine");
        // Lets 600 ms pass after the last screen change, so the drawer's chat list opens.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        drawer(main, R.string.my_chats);
        waitFor("rows", () -> AppTestSupport.texts(main).containsAll(Arrays.asList(a, "see you at eight", c, "bring the wine")));

        MenuItem search = main.toolbar.getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("WINE ", false);
        // The query "WINE " is upper case and ends in a space, yet the test expects carl's row
        // ("bring the wine") to stay and amy's row to go, so the filter has to match without
        // regard to case and surrounding spaces.
        waitFor("filtered", () -> !AppTestSupport.texts(main).contains(a) && AppTestSupport.texts(main).contains(c));
        ((SearchView) search.getActionView()).setQuery("", false);
        // Clearing the query brings back every row.
        waitFor("all rows", () -> AppTestSupport.texts(main).contains(a));

        // A long press opens the sheet, and its Delete entry removes amy's chat while carl's chat
        // and its last message stay.
        row(main, a).performLongClick();
        sheet(main.getString(R.string.delete));
        waitFor("deleted", () -> !AppTestSupport.texts(main).contains(a));
        assertTrue(AppTestSupport.texts(main).contains("bring the wine"));
    }

    @Test
    public void aMessageIsCopiedAndDeletedAndAnImageIsSentAndOpened() throws Exception {
        String b = "ben" + System.nanoTime() % 100000;
        main(b).pause().stop().destroy();
        MainActivity main = main("eve" + System.nanoTime() % 100000).get();
        // Grants both the newer READ_MEDIA_IMAGES and the older storage permission, so the gallery
        // pick goes ahead without a permission prompt.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        chatWith(main, b, "copy me");

        // A long press selects the message, and the toolbar's copy action puts its text on the
        // clipboard as the first item.
        row(main, "copy me").performLongClick();
        main.toolbar.getMenu().performIdentifierAction(R.id.copy, 0);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The message is selected again for delete_copy; afterwards its bubble shows the
        // message_deleted text in place of "copy me".
        row(main, "copy me").performLongClick();
        main.toolbar.getMenu().performIdentifierAction(R.id.delete_copy, 0);
        String deleted = main.getString(R.string.message_deleted);
        waitFor("deleted", () -> AppTestSupport.texts(main).contains(deleted) && !AppTestSupport.texts(main).contains("copy me"));

        main.getActiveFragment().getView().findViewById(R.id.add_resource).performClick();
        sheet(main.getString(R.string.choose_from_gallery));
        // A 16x16 PNG filled with one colour is written to a temp file and serves as the picked
        // photo.
        File png = File.createTempFile("photo", ".png");
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        // The gallery pick goes out through startActivityForResult, and the test answers it with
        // RESULT_OK and the file's Uri.
        waitFor("picker", () -> (asked[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        shadowOf(main).receiveResult(asked[0].intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Eve has a single chat, the one with ben, so index 0 is that chat.
        com.e510.libfirebase.domain.Chat chat = com.e510.libfirebase.E510Firebase.INSTANCE.chats.get(0);
        // sent once the Storage stand-in holds the picture
        File sent = new File(com.google.firebase.FirebaseApp.getInstance().getApplicationContext().getFilesDir(),
                "firebase-storage/images/" + chat.uid);
        // The image counts as sent once the folder named after the chat's uid holds exactly one
        // file.
        waitFor("image sent", () -> sent.list() != null && sent.list().length == 1);
        // the tap opens the viewer once the chat's list holds the sent image and no screen
        // opened in the last 500 ms: tap the bubble again until then
        waitFor("image viewer", () -> {
            // Checks every fragment in the manager, not only the active one, for the image viewer.
            if (main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CAImagesSliderFragment)) {
                return true;
            }
            View image = shown(main.getActiveFragment().getView(), R.id.imgView);
            if (image != null) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
                image.performClick();
            }
            return false;
        });
    }

    @Test
    public void aVideoFromAShowsAsAVideoBubbleInBsChat() throws Exception {
        long n = System.nanoTime() % 100000;
        String a = "vic" + n, b = "val" + n;
        main(b).pause().stop().destroy();
        ActivityController<MainActivity> ca = main(a);
        MainActivity mainA = ca.get();
        chatWith(mainA, b, "look");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        // Opens the attachment sheet of the chat with val and chooses video from the gallery.
        mainA.getActiveFragment().getView().findViewById(R.id.add_resource).performClick();
        sheet(mainA.getString(R.string.choose_video_gallery));
        // A temp .mp4 file with a few bytes of content is the picked video.
        File mp4 = File.createTempFile("clip", ".mp4");
        java.nio.file.Files.write(mp4.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        waitFor("picker", () -> (asked[0] = shadowOf(mainA).getNextStartedActivityForResult()) != null);
        shadowOf(mainA).receiveResult(asked[0].intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp4)));
        String video = mainA.getString(R.string.video);
        com.e510.libfirebase.domain.Chat chat = com.e510.libfirebase.E510Firebase.INSTANCE.chats.get(0);
        // Sent means that getUmText equals the video label and umStatus compares above "0" as a
        // string; for example "1".compareTo("0") is 1, while "0" or a null status keeps the wait
        // going.
        waitFor("video sent", () -> video.equals(chat.getUmText()) && chat.umStatus != null && chat.umStatus.compareTo("0") > 0);
        ca.pause().stop().destroy();
        // B's phone holds no copy of A's file: the bubble fetches it from the Storage stand-in
        for (File f : new File(com.e510.libfirebase.E510Firebase.INSTANCE.getChatImagePath(chat)).listFiles()) f.delete();

        // B signs in on the same device, and the chat's local folder was emptied above, so the
        // bubble can't use a local copy.
        MainActivity mainB = main(b).get();
        openFromMyChats(mainB, a);
        waitFor("video bubble", () -> shown(mainB.getActiveFragment().getView(), R.id.playIcon) != null);
    }

    @Test
    public void aVoiceNoteARecordsShowsAsAnAudioBubbleInBsChat() throws Exception {
        long n = System.nanoTime() % 100000;
        String a = "ric" + n, b = "rae" + n;
        main(b).pause().stop().destroy();
        ActivityController<MainActivity> ca = main(a);
        MainActivity mainA = ca.get();
        chatWith(mainA, b, "listen");
        shadowOf(mainA.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // the device's player: any file plays for 2 s
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        // Recording is driven by touch: ACTION_DOWN at (5, 5) starts it and ACTION_UP at time 2000
        // ends it.
        View record = mainA.getActiveFragment().getView().findViewById(R.id.recordButton);
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        // the microphone's part: the recorder's output file gets the sound
        java.lang.reflect.Field out = com.e510.libfirebase.fragment.ChatFragment.class.getDeclaredField("outputAudioFileURL");
        out.setAccessible(true);
        java.nio.file.Files.write(new File((String) out.get(mainA.getActiveFragment())).toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 4, 0});
        // Two seconds of looper time pass between press and release, matching the 2000 ms the
        // player reports for any file.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 2000, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        String note = mainA.getString(R.string.voicenote);
        com.e510.libfirebase.domain.Chat chat = com.e510.libfirebase.E510Firebase.INSTANCE.chats.get(0);
        // Same sent check as for the video, this time against the voicenote label.
        waitFor("audio sent", () -> note.equals(chat.getUmText()) && chat.umStatus != null && chat.umStatus.compareTo("0") > 0);
        ca.pause().stop().destroy();
        // B's phone holds no copy of A's file: the bubble fetches it from the Storage stand-in
        for (File f : new File(com.e510.libfirebase.E510Firebase.INSTANCE.getChatImagePath(chat)).listFiles()) f.delete();

        MainActivity mainB = main(b).get();
        openFromMyChats(mainB, a);
        // the bubble shows the player, with no progress once the file is on B's phone
        waitFor("audio bubble", () -> {
            // Climbs from the shown audio layout to its list row, then requires a shown
            // audioButton and no shown imgViewProgress within that row.
            View audio = shown(mainB.getActiveFragment().getView(), R.id.audioRelativeLayout);
            while (audio != null && !(audio.getParent() instanceof RecyclerView)) audio = (View) audio.getParent();
            return audio != null && shown(audio, R.id.audioButton) != null && shown(audio, R.id.imgViewProgress) == null;
        });
    }

    /**
     * Depth-first search that returns the first view with the id for which isShown is true, that
     * is, the view and all its ancestors are visible. A hidden match is skipped but its children
     * are still searched, and null means nothing matched.
     */
    static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the chat with that user from the drawer's My chats. */
    static void openFromMyChats(MainActivity main, String nick) {
        // Idles 600 ms before each screen change, so neither the drawer item nor the row lands
        // inside the 500 ms window after the previous screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        drawer(main, R.string.my_chats);
        View row = row(main, nick);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        row.performClick();
        waitFor("chat", () -> main.getActiveFragment() instanceof ChatFragment);
    }

    @Test
    public void aChatIBlockedShowsSoInPlaceOfTheInput() {
        long n = System.nanoTime() % 100000;
        String a = "abe" + n, b = "bea" + n;
        main(b).pause().stop().destroy();
        ActivityController<MainActivity> ca = main(a);
        chatWith(ca.get(), b, "hi bea");
        ca.pause().stop().destroy();

        ActivityController<MainActivity> cb = main(b);
        MainActivity mainB = cb.get();
        // Waits until B's chat list holds exactly the chat with A before blocking A.
        waitFor("chat loaded", () -> com.e510.libfirebase.E510Firebase.INSTANCE.chats.size() == 1);
        // B, who is signed in, blocks A through JobBloqUser; code 0 is required.
        assertEquals(0, run("T_BLOCK", new com.e510.chill.manager.jobs.backend.JobBloqUser("T_BLOCK", chiller(a))).code);
        openFromMyChats(mainB, a);
        String mine = mainB.getString(R.string.chat_lock_user);
        // In the opened chat, the chat_lock_user text and the shown text_bloq_chat view take the
        // place of the input.
        waitFor("blocked by me", () -> AppTestSupport.texts(mainB).contains(mine));
        assertTrue(shown(mainB.getActiveFragment().getView(), R.id.text_bloq_chat) != null);
    }

    @Test
    public void supportFromTheDrawerOpensTheChatWithSupport() {
        MainActivity main = main("sam" + System.nanoTime() % 100000).get();
        // Polls until three seconds of wall-clock time have passed, then opens Support from the
        // drawer.
        long t = System.currentTimeMillis() + 3000;
        waitFor("support chiller", () -> System.currentTimeMillis() > t);
        drawer(main, R.string.support);
        waitFor("chat", () -> main.getActiveFragment() instanceof ChatFragment);
        send(main, "help me");
        waitFor("sent bubble", () -> AppTestSupport.texts(main).contains("help me"));
        // The chat only counts as stored once the user's chat list holds exactly one entry, and
        // that entry's chatName is "support".
        waitFor("chat stored", () -> com.e510.libfirebase.E510Firebase.INSTANCE.chats.size() == 1);
        assertEquals("support", com.e510.libfirebase.E510Firebase.INSTANCE.chats.get(0).chatName);
    }
}
