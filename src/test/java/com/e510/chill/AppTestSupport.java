package com.e510.chill;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import com.e510.chill.manager.jobs.backend.JobLoginUser;
import com.e510.chill.manager.jobs.backend.JobRegisterUser;
import com.e510.libfirebase.E510Firebase;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXJob;
import com.e510.libutils.utils.Prefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import chillserver.ChillServer;

/** What the tests share: the server stand-in, waiting on the app's threads, a signed-in user. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    private static java.nio.channels.FileLock portLock;

    /**
     * A new server stand-in, with no data, on the port the app's settings name: each test class
     * starts from an empty server. Test JVMs of other checkouts on this machine want the same
     * port: the lock makes them take turns.
     */
    public static synchronized void startServer() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        try {
            if (portLock == null) {
                java.io.File file = new java.io.File(System.getProperty("java.io.tmpdir"), "chill-server-" + ChillServer.PORT + ".lock");
                portLock = java.nio.channels.FileChannel.open(file.toPath(), java.nio.file.StandardOpenOption.CREATE,
                        java.nio.file.StandardOpenOption.WRITE).lock();
            }
            restartServer();
        } catch (java.nio.channels.OverlappingFileLockException lockedByAnotherSandbox) {
            // another sandbox of this JVM holds the lock: the port is this JVM's
            restartServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new server stand-in, with no data, on the app's port. */
    public static void restartServer() {
        for (int tries = 0; ; tries++) {
            try {
                ChillServer.start(ChillServer.PORT);
                return;
            } catch (IOException heldElsewhere) {
                if (tries == 600) {
                    throw new IllegalStateException(heldElsewhere);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Test code only, in Google Play's place (the server stand-in confirms no receipt): the stand-in's
     * user with this e-mail holds a subscription of the app's flavour that ends in that many days
     * (ended, when negative).
     */
    public static void subscribe(String email, int days) {
        setUser(email, "subLevel", ChillApplication.isSwingerApp() ? "1" : "2");
        setUser(email, "subUntil", System.currentTimeMillis() + days * 86400000L);
    }

    /** Test code only: the user with this e-mail signed up that many days ago. */
    public static void signedUp(String email, int daysAgo) {
        setUser(email, "created", System.currentTimeMillis() - daysAgo * 86400000L);
    }

    /** Sets a field of the stand-in's user with this e-mail. */
    private static void setUser(String email, String name, Object value) {
        try {
            Object store = field(ChillServer.class, "store").get(null);
            synchronized (store) {
                java.lang.reflect.Method byEmail = store.getClass().getDeclaredMethod("byEmail", String.class);
                byEmail.setAccessible(true);
                Object user = byEmail.invoke(store, email);
                field(user.getClass(), name).set(user, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Test code only, in Stripe's place (its stand-in confirms nothing): the payment of this client secret succeeded. */
    public static void confirmPayment(String clientSecret) {
        try {
            Object store = field(ChillServer.class, "store").get(null);
            synchronized (store) {
                java.util.Map<?, ?> intents = (java.util.Map<?, ?>) field(store.getClass(), "intents").get(store);
                ((int[]) intents.get(clientSecret.substring(0, clientSecret.indexOf("_secret_"))))[2] = 1;
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * EventBus lives as long as the JVM, the main looper's messages only as long as a test: a test
     * that ended while EventBus's main-thread poster had its message on the looper left the poster
     * waiting for it, and no main-thread event reached the screens of the next test. Send the poster
     * a new message, as EventBus itself does, so it delivers what is queued.
     */
    static void wakeEventBus() {
        try {
            java.lang.reflect.Field posterField = EventBus.class.getDeclaredField("mainThreadPoster");
            posterField.setAccessible(true);
            android.os.Handler poster = (android.os.Handler) posterField.get(EventBus.getDefault());
            java.lang.reflect.Field active = poster.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            if ((Boolean) active.get(poster)) {
                poster.sendMessage(poster.obtainMessage());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A field of the server stand-in (its data are package-private). */
    private static java.lang.reflect.Field field(Class<?> type, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Runs the main looper while the jobs' threads and the server work, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The activity that {@code from} started next, created and resumed as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        // implicit intents, such as a permission request, are not screens of the app
        waitFor(expected.getSimpleName(), () -> (started[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        if (!expected.getName().equals(started[0].getComponent().getClassName())) {
            fail("started " + started[0].getComponent().getClassName() + " instead of " + expected.getName());
        }
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Opens the screen's drawer as a swipe would, without the animation Robolectric does not run. */
    public static void openDrawer(Activity activity) {
        androidx.drawerlayout.widget.DrawerLayout drawer = find(activity.getWindow().getDecorView(),
                androidx.drawerlayout.widget.DrawerLayout.class);
        drawer.openDrawer(android.view.Gravity.START, false);
        ShadowLooper.idleMainLooper();
    }

    /** The first view of the given class in the tree. */
    public static <V extends android.view.View> V find(android.view.View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown TextViews of a screen, the drawer's included. */
    public static java.util.List<String> texts(Activity activity) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(android.view.View view, java.util.List<String> texts) {
        if (view instanceof android.widget.TextView && view.isShown()) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Queues a job made with {@code senderCode} as the screens do and returns the event it posts. */
    public static VXEventResponse run(String senderCode, VXJob job) {
        Capture capture = new Capture(senderCode);
        EventBus.getDefault().register(capture);
        try {
            E510Utils.getJobManager().addJobInBackground(job);
            waitFor(senderCode, () -> capture.answer != null);
        } finally {
            EventBus.getDefault().unregister(capture);
        }
        return capture.answer;
    }

    /** Keeps the first event posted for one sender code. */
    public static class Capture {
        private final String senderCode;
        public volatile VXEventResponse answer;

        public Capture(String senderCode) {
            this.senderCode = senderCode;
        }

        @Subscribe
        public void onEvent(VXEventResponse event) {
            if (answer == null && senderCode.equals(event.senderCode)) {
                answer = event;
            }
        }
    }

    /** Registers the user with the server and signs in as the login screen does. */
    public static void signIn(String email, String password) {
        wakeEventBus();
        // the Firebase stand-ins live as long as the JVM, the app's session only as long as a test
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        run("TEST_REGISTER", new JobRegisterUser("TEST_REGISTER", email, password));
        VXEventResponse login = run("TEST_LOGIN", new JobLoginUser("TEST_LOGIN", email, password));
        if (login.code != 0) {
            fail("login answered " + login.code + " " + login.message);
        }
        E510Firebase.INSTANCE.loginUser(email, password, Prefs.loadData("unique_id"));
        waitFor("Firebase sign-in", () -> com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser() != null);
        assertNotNull(com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser());
    }
}
