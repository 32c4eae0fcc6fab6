/*
 * Robolectric tests hand a new token and RemoteMessages straight to MyFirebaseMessagingService,
 * then check what follows: the token in Prefs, a banner without a notification while in the
 * foreground, and in the background a notification whose intent goes through Splash into Main with
 * the chat open. Before each test the static stateCounter of ChillApplication is set back to 0.
 * After each test every controller in opened is destroyed; the local main records its controllers
 * there, and tests add the ones they build themselves.
 */
package com.e510.chill.chat;

import static com.e510.chill.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.e510.chill.AppTestSupport;
import com.e510.chill.ChillApplication;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.activity.SplashActivity;
import com.e510.chill.view.fragment.chats.ChatFragment;
import com.e510.libfirebase.E510Firebase;
import com.e510.libpush.MyFirebaseMessagingService;
import com.e510.libutils.utils.Prefs;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Push messages from the messaging service to the app: the token, a banner, a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Controllers to tear down after the test; a test removes any controller it finishes off
     * itself.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    /** A new process: no screen of the app has started yet. */
    @Before
    public void noScreenStarted() {
        // Writes 0 into the private static stateCounter through reflection, so each test starts
        // with no screen counted as started.
        ReflectionHelpers.setStaticField(ChillApplication.class, "stateCounter", 0);
    }

    @After
    public void closeScreens() {
        // Destroys each recorded controller in the order it was added.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private ActivityController<MainActivity> main(String nick) {
        // Adds a nanoTime suffix to the given prefix, so each test gets a fresh account.
        ActivityController<MainActivity> c = ChatTest.main(nick + System.nanoTime() % 100000);
        opened.add(c);
        return c;
    }

    private static MyFirebaseMessagingService service() {
        // Builds the service and drives it through creation via Robolectric, returning a new
        // instance on each call.
        return Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    private static RemoteMessage push(String... data) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        // Arguments alternate key and value; for example push("a", "1", "b", "2") adds a=1 and
        // b=2, while an odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < data.length; i += 2) b.addData(data[i], data[i + 1]);
        return b.build();
    }

    private static List<Notification> notifications() {
        // Every notification the shadow NotificationManager has recorded as posted.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aNewTokenIsStoredAndSentToTheServer() {
        main("tok");
        service().onNewToken("token-42");
        // The token is in Prefs as soon as onNewToken returns, while the confirmed copy below
        // shows up only later, so it is polled.
        assertEquals("token-42", Prefs.loadData(MyFirebaseMessagingService.PUSH_TOKEN_LAST));
        // saved as confirmed only once the server has taken it
        waitFor("token confirmed", () -> "token-42".equals(Prefs.loadData("push_token_confirmed")));
    }

    @Test
    public void anAlertInTheForegroundShowsABanner() {
        MainActivity main = main("ale").get();
        service().onMessageReceived(push("typeMessage", "ALERT_MESSAGE", "content", "a chill near you"));
        waitFor("banner", () -> AppTestSupport.texts(main).contains("a chill near you"));
        // While Main is in the foreground, an ALERT_MESSAGE shows in the UI, and no notification
        // is posted.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aChatMessageInTheBackgroundIsANotificationThatOpensTheChat() {
        String b = "pat" + System.nanoTime() % 100000;
        ChatTest.main(b).pause().stop().destroy();
        ActivityController<MainActivity> ca = main("pia");
        MainActivity mainA = ca.get();
        mainA.addFragmentAnimated(ChatFragment.newInstance(ChatTest.chiller(b)));
        waitFor("chat", () -> mainA.getActiveFragment() instanceof ChatFragment);
        ChatTest.send(mainA, "are you coming?");
        waitFor("chat stored", () -> E510Firebase.INSTANCE.chats.size() == 1);
        // The stored chat's uid is passed below as the push's threadId, so that the notification
        // can lead to this chat.
        String thread = E510Firebase.INSTANCE.chats.get(0).uid;
        // A is paused and stopped but not destroyed, so the app counts as in the background; it is
        // taken out of opened because the test destroys it at the end itself.
        ca.pause().stop();
        opened.remove(ca);
        assertTrue(ChillApplication.isApplicationOnBackground());

        service().onMessageReceived(push("typeMessage", "CHAT_MESSAGE", "content", "yes", "title", b, "threadId", thread));
        // The first posted notification carries the push's title as its title and its content as
        // its text.
        Notification n = notifications().get(0);
        assertEquals(b, shadowOf(n).getContentTitle());
        assertEquals("yes", shadowOf(n).getContentText());

        // Splash starts with the Intent saved inside the notification's PendingIntent, as a tap on
        // the notification would start it.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup();
        opened.add(splash);
        android.content.Intent[] next = new android.content.Intent[1];
        waitFor("Main", () -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
        // Main is built from the Intent that Splash starts and is expected to open the chat on its
        // own.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        opened.add(c);
        waitFor("chat opened", () -> c.get().getActiveFragment() instanceof ChatFragment);
        // The stopped controller of A is destroyed last, since closeScreens no longer holds it.
        ca.destroy();
    }
}
