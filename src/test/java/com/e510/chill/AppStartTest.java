/*
 * Robolectric tests of the app's start path: SplashActivity is set up and each test follows the
 * activity it starts next. They cover a run with no sign-in call (the welcome screen), a signed-in
 * user whose drawer lists the main sections once the initial data are stored, and a server that
 * refuses connections, whose error text must appear on the main screen. One ChillServer is started
 * for the whole class.
 */
package com.e510.chill;

import static com.e510.chill.AppTestSupport.next;
import static org.junit.Assert.assertTrue;

import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.activity.SplashActivity;
import com.e510.chill.view.activity.WelcomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.retrofit.VXRetrofitType;
import java.net.ServerSocket;
import java.util.Arrays;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Runs once before every test of the class, so the server starts empty for this class and its
     * data are shared by the tests in it.
     */
    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    @Test
    public void freshInstallReachesWelcome() {
        // No sign-in is done in this test; next fails unless the screen started after the splash
        // is WelcomeActivity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        WelcomeActivity welcome = next(splash, WelcomeActivity.class);
        assertTrue(welcome.getRegisterButton().isShown());
    }

    @Test
    public void signedInUserReachesMain() {
        AppTestSupport.signIn("start@example.com", "secret1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = next(splash, MainActivity.class);
        // Waits until the complexion preferences are stored and non-empty, taken as the sign that
        // the initial data arrived before the drawer is read.
        AppTestSupport.waitFor("init data", () -> CAStorage.getComplexionsPreferences() != null
                && !CAStorage.getComplexionsPreferences().isEmpty());
        // The drawer opens without animation, so its TextViews are already shown when texts
        // collects them.
        AppTestSupport.openDrawer(main);
        assertTrue(AppTestSupport.texts(main).containsAll(Arrays.asList(main.getString(R.string.chills),
                main.getString(R.string.my_chats), main.getString(R.string.chillers),
                main.getString(R.string.notifications))));
    }

    @Test
    public void serverThatDoesNotAnswerIsSaidOnTheChillsScreen() throws Exception {
        AppTestSupport.signIn("offline@example.com", "secret1");
        int closedPort;
        // Port 0 lets the system pick a free port; closing the socket at once leaves a port where
        // nothing listens, so connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Retrofit is pointed at the closed port only after signIn, so sign-in itself still
        // reached the running test server and only the later requests fail.
        E510Communication.initRetrofit(VXRetrofitType.JSON, "http://127.0.0.1:" + closedPort + "/");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = next(splash, MainActivity.class);
        String error = main.getString(R.string.alert_error_unknown);
        // Passes only once the generic unknown-error string is on a shown TextView of the main
        // screen.
        AppTestSupport.waitFor("the error text", () -> AppTestSupport.texts(main).contains(error));
    }
}
