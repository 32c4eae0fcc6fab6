/*
 * Drives the account screens end to end under Robolectric: each test builds the app from its
 * splash activity, reaches the Welcome activity, and works the register, login or
 * password-recovery fragments through their views. The static helpers are shared with the other
 * account test classes: open and top wait for the next activity or fragment, type, tick and click
 * act on views, and alert and dismissAlert read and close the latest dialog. Accounts are set up
 * directly through backend jobs run by AppTestSupport, and results are checked against Firebase's
 * signed-in user, dialog texts and the strings in Pages.OUTBOX.
 */
package com.e510.chill.account;

import static com.e510.chill.AppTestSupport.next;
import static com.e510.chill.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.e510.chill.AppTestSupport;
import com.e510.chill.R;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.activity.SplashActivity;
import com.e510.chill.view.activity.WelcomeActivity;
import com.e510.chill.view.custom.CACheckbox;
import com.e510.chill.view.custom.CAPassEditText;
import com.e510.chill.view.fragment.login.LoginFragment;
import com.e510.chill.view.fragment.login.RegisterFragment;
import com.e510.chill.view.fragment.login.RememberFragment;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import chillserver.Pages;

/** Register, log in and recover the password, from the Welcome screen the app starts on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void startServer() {
        // Runs once for the whole class, before any test.
        AppTestSupport.startServer();
    }

    static WelcomeActivity welcome() {
        // setup() takes the splash activity through create, start and resume; next then hands back
        // the Welcome activity that splash starts.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return next(splash, WelcomeActivity.class);
    }

    /** The activity {@code from} started next, past intents for other apps (settings, mail). */
    static <T extends Activity> T open(Activity from, Class<T> expected) {
        // A one-slot array lets the lambda given to waitFor pass the matching intent back out,
        // since a lambda cannot assign a local variable.
        android.content.Intent[] started = new android.content.Intent[1];
        waitFor(expected.getSimpleName(), () -> {
            android.content.Intent i;
            // Drains the activity's queue of started intents; ones without a component, such as a
            // chooser or an implicit action for another app, are dropped, and the first explicit
            // one ends the wait. If none is queued yet, the condition returns false for now.
            while ((i = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity()) != null) {
                // The assignment stores the intent, and the comparison is true here because i is
                // non-null.
                if (i.getComponent() != null) return (started[0] = i) != null;
            }
            return false;
        });
        // Fails if the first explicit intent targets another class, for example MainActivity when
        // WelcomeActivity was awaited.
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        // Builds the activity from the captured intent so its extras reach the new instance.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** The fragment of that class last added to the screen's stack, once its view is up. */
    static <F extends Fragment> F top(FragmentActivity activity, Class<F> type) {
        Object[] found = new Object[1];
        waitFor(type.getSimpleName(), () -> {
            java.util.List<Fragment> all = activity.getSupportFragmentManager().getFragments();
            // Walks the list from the end, so with two instances of the type the later one wins; a
            // fragment whose view is not created yet is skipped.
            for (int i = all.size() - 1; i >= 0; i--) {
                if (type.isInstance(all.get(i)) && all.get(i).getView() != null) return (found[0] = all.get(i)) != null;
            }
            return false;
        });
        try {
            Thread.sleep(510); // the screen opens no second fragment within half a second of one
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it, then returns the fragment
            // anyway.
            Thread.currentThread().interrupt();
        }
        return type.cast(found[0]);
    }

    static void type(View field, String text) {
        // Takes either an EditText or a composite field such as CAPassEditText; for the latter it
        // types into an EditText found inside it.
        EditText edit = field instanceof EditText ? (EditText) field : AppTestSupport.find(field, EditText.class);
        edit.setText(text);
    }

    static void tick(CACheckbox box) {
        // Delivers a lone ACTION_UP at (0, 0) to the box's inner btn_check_layout view rather than
        // clicking the box itself.
        box.findViewById(R.id.btn_check_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static void click(View view) {
        view.performClick();
        // Runs the main looper's pending tasks so the click's handlers, posted transactions and
        // dialogs have taken effect before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** The message of the dialog shown last, once one with a message is up. */
    static String alert() {
        // An older alert left showing would satisfy this at once, so tests dismiss each alert
        // before triggering the next.
        waitFor("an alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // android.R.id.message is the standard TextView that holds an AlertDialog's message.
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Presses the alert's OK: its neutral button when it has only one, else the positive one. */
    static void dismissAlert() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View neutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        (neutral != null && neutral.isShown() ? neutral : dialog.getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        ShadowLooper.idleMainLooper();
    }

    static RegisterFragment registerForm(WelcomeActivity welcome, String email, String key, String repeat) {
        // Opens the register fragment from Welcome and fills its three fields; the terms boxes are
        // left unticked so each test decides.
        click(welcome.getRegisterButton());
        RegisterFragment form = top(welcome, RegisterFragment.class);
        type(form.getEmail(), email);
        type(form.getKey(), key);
        type(form.getRepeteKey(), repeat);
        return form;
    }

    static void fullyTicked(RegisterFragment form) {
        // All three boxes must be ticked for registration to go ahead; registerFormRules leaves
        // them off to reach the terms message.
        tick(form.getCheckboxTermsAndConditions());
        tick(form.getCheckboxPrivacyPolicy());
        tick(form.getCheckboxIsAdult());
    }

    @Test
    public void registerLogsInAndOpensMain() {
        WelcomeActivity welcome = welcome();
        RegisterFragment form = registerForm(welcome, "reg-ok@example.com", "secret1", "secret1");
        fullyTicked(form);
        click(form.getEntry());
        MainActivity main = open(welcome, MainActivity.class);
        assertNotNull(main);
        assertEquals("reg-ok@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void registerNeedingActivationOpensLogin() {
        // Static switch in the server code, reset in finally so a failing assert cannot leave it
        // set for later tests in the same run.
        Pages.activationRequired = true;
        try {
            WelcomeActivity welcome = welcome();
            RegisterFragment form = registerForm(welcome, "reg-mail@example.com", "secret1", "secret1");
            fullyTicked(form);
            click(form.getEntry());
            assertEquals(welcome.getString(R.string.should_be_activated_your_account_by_email), alert());
            dismissAlert();
            // After the alert is closed, the login fragment is expected on top with the registered
            // email already in its field.
            LoginFragment login = top(welcome, LoginFragment.class);
            assertEquals("reg-mail@example.com", login.getEmail().getText().toString());
        } finally {
            Pages.activationRequired = false;
        }
    }

    @Test
    public void registerWithATakenEmailSaysSo() {
        // Registers the address through the backend job first, so the same address entered in the
        // form is already taken.
        AppTestSupport.run("TEST_REGISTER", new com.e510.chill.manager.jobs.backend.JobRegisterUser("TEST_REGISTER", "reg-taken@example.com", "secret1"));
        WelcomeActivity welcome = welcome();
        RegisterFragment form = registerForm(welcome, "reg-taken@example.com", "secret1", "secret1");
        fullyTicked(form);
        click(form.getEntry());
        assertEquals(welcome.getString(R.string.email_error_repited), alert());
    }

    @Test
    public void registerFormRules() {
        WelcomeActivity welcome = welcome();
        // Each row pairs with the message at the same index: empty email and empty repeat both
        // give fill_all_fields, secret1 against secret2 gives passwords_should_be_equals, a space
        // gives no_space_char and the three-letter abc gives pass_size_message.
        String[][] cases = {{"", "secret1", "secret1"}, {"a@example.com", "secret1", ""}, {"a@example.com", "secret1", "secret2"},
                {"a@example.com", "sec ret1", "sec ret1"}, {"a@example.com", "abc", "abc"}};
        int[] messages = {R.string.fill_all_fields, R.string.fill_all_fields, R.string.passwords_should_be_equals,
                R.string.no_space_char, R.string.pass_size_message};
        // One form serves every case; each field is overwritten before each tap, and each alert is
        // dismissed so the next alert() call waits for a fresh one.
        RegisterFragment form = registerForm(welcome, "", "", "");
        for (int i = 0; i < cases.length; i++) {
            type(form.getEmail(), cases[i][0]);
            type(form.getKey(), cases[i][1]);
            type(form.getRepeteKey(), cases[i][2]);
            click(form.getEntry());
            assertEquals(welcome.getString(messages[i]), alert());
            dismissAlert();
        }
        type(form.getKey(), "secret1");
        type(form.getRepeteKey(), "secret1");
        click(form.getEntry());
        assertEquals(welcome.getString(R.string.should_be_accept_terms_and_conditions), alert());
    }

    @Test
    public void loginOpensMainAndAWrongPasswordShowsTheServersError() {
        // The account exists before the UI starts, so the first attempt fails only on the
        // password.
        AppTestSupport.run("TEST_REGISTER", new com.e510.chill.manager.jobs.backend.JobRegisterUser("TEST_REGISTER", "login@example.com", "secret1"));
        WelcomeActivity welcome = welcome();
        click(welcome.getEntryButton());
        LoginFragment login = top(welcome, LoginFragment.class);
        type(login.getEmail(), "login@example.com");
        type(login.getKey(), "wrong12");
        click(login.getEntryButton());
        assertEquals(welcome.getString(R.string.alert_signin_failed), alert());
        dismissAlert();
        // The login fragment stays on screen after the failed try, so its fields are reused for
        // the right key.
        type(login.getKey(), "secret1");
        click(login.getEntryButton());
        open(welcome, MainActivity.class);
        assertEquals("login@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void recoverThePasswordFromLogin() {
        AppTestSupport.run("TEST_REGISTER", new com.e510.chill.manager.jobs.backend.JobRegisterUser("TEST_REGISTER", "forgot@example.com", "secret1"));
        WelcomeActivity welcome = welcome();
        click(welcome.getEntryButton());
        // The remember-key button on the login fragment opens the recovery fragment.
        click(top(welcome, LoginFragment.class).getRememberKeyButton());
        RememberFragment remember = top(welcome, RememberFragment.class);
        type(remember.getEditTxtPhoneOrMail(), "forgot@example.com");
        click(remember.getRestoreKeyButton());
        assertEquals(welcome.getString(R.string.success_recovery_password_petition), alert());
        // One string in Pages.OUTBOX must name the address and carry the new-password text.
        assertTrue(Pages.OUTBOX.stream().anyMatch(m -> m.contains("forgot@example.com") && m.contains("Your new password")));
    }
}
