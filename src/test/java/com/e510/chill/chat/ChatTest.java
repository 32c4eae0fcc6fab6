package com.e510.chill.chat;

import static com.e510.chill.AppTestSupport.run;
import static com.e510.chill.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.AppTestSupport;
import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobGetChiller;
import com.e510.chill.manager.jobs.backend.JobRegisterUserProfile;
import com.e510.chill.model.Chiller;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.activity.SplashActivity;
import com.e510.chill.view.fragment.chats.ChatFragment;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    /** Signs the user in with a profile of that nick and opens Main from the launcher. */
    static ActivityController<MainActivity> main(String nick) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) FirebaseAuth.getInstance().signOut();
        AppTestSupport.signIn(nick + "@example.com", "secret1");
        Chiller me = new Chiller();
        me.nick = nick;
        me.tipo = me.complexion = me.prefSexual = me.tribuUrbana = 1;
        me.peso = 70;
        me.altura = 170;
        me.descrip = "hi";
        me.fechaNacimiento = 631152000000L;
        com.e510.libutils.events.VXEventResponse p = run("TEST_PROFILE", new JobRegisterUserProfile("TEST_PROFILE", me, null));
        assertEquals(p.message, 0, p.code);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        android.content.Intent[] started = new android.content.Intent[1];
        waitFor("Main", () -> (started[0] = org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivity.class, started[0]).setup();
    }

    static Chiller chiller(String nick) {
        com.e510.libutils.events.VXEventResponse answer = run("TEST_CHILLER", new JobGetChiller("TEST_CHILLER", nick, false));
        assertEquals(answer.message, 0, answer.code);
        return (Chiller) answer.object;
    }

    /** Taps the drawer's item showing that text. */
    static void drawer(MainActivity main, int text) {
        AppTestSupport.openDrawer(main);
        View row = textView(main.getWindow().getDecorView(), main.getString(text));
        if (row == null) {
            View item = textView(main.getWindow().getDecorView(), main.getString(R.string.my_chats));
            while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
            RecyclerView items = (RecyclerView) item.getParent();
            items.scrollToPosition(items.getAdapter().getItemCount() - 1);
            waitFor("drawer scrolled", () -> textView(main.getWindow().getDecorView(), main.getString(text)) != null);
            row = textView(main.getWindow().getDecorView(), main.getString(text));
        }
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        waitFor("drawer item", () -> true);
    }

    static TextView textView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void send(MainActivity main, String text) {
        View root = main.getActiveFragment().getView();
        ((EditText) root.findViewById(R.id.text_to_send)).setText(text);
        root.findViewById(R.id.send_button).performClick();
    }

    @Test
    public void messageFromAReachesBsChatListAndChat() {
        String a = "ana" + System.nanoTime() % 100000, b = "bob" + System.nanoTime() % 100000;
        main(b).pause().stop().destroy();
        ActivityController<MainActivity> ca = main(a);
        MainActivity mainA = ca.get();
        Chiller cb = chiller(b);
        mainA.addFragmentAnimated(ChatFragment.newInstance(cb));
        waitFor("chat", () -> mainA.getActiveFragment() instanceof ChatFragment);
        send(mainA, "hello bob");
        waitFor("sent bubble", () -> AppTestSupport.texts(mainA).contains("hello bob"));
        ca.pause().stop().destroy();

        MainActivity mainB = main(b).get();
        drawer(mainB, R.string.my_chats);
        waitFor("chat row", () -> AppTestSupport.texts(mainB).contains("hello bob"));
        assertTrue(AppTestSupport.texts(mainB).contains(a));
        assertTrue(AppTestSupport.texts(mainB).contains("1"));
        View row = textView(mainB.getWindow().getDecorView(), a);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        waitFor("chat", () -> mainB.getActiveFragment() instanceof ChatFragment);
        waitFor("message", () -> AppTestSupport.texts(mainB).contains("hello bob"));
    }

    @Test
    public void supportFromTheDrawerOpensTheChatWithSupport() {
        MainActivity main = main("sam" + System.nanoTime() % 100000).get();
        long t = System.currentTimeMillis() + 3000;
        waitFor("support chiller", () -> System.currentTimeMillis() > t);
        drawer(main, R.string.support);
        waitFor("chat", () -> main.getActiveFragment() instanceof ChatFragment);
        send(main, "help me");
        waitFor("sent bubble", () -> AppTestSupport.texts(main).contains("help me"));
        waitFor("chat stored", () -> com.e510.libfirebase.E510Firebase.INSTANCE.chats.size() == 1);
        assertEquals("support", com.e510.libfirebase.E510Firebase.INSTANCE.chats.get(0).chatName);
    }
}
