// Stand-in for Firebase Auth's FirebaseAuth: e-mail and password accounts kept in the memory of
// the app's process (a new process starts with none). The first sign-in with an e-mail creates its
// account with that password (the app's server has registered the user by then); later sign-ins
// need the same password, and a wrong one fails. The uid is made from the e-mail, so it is the
// same every time. The app's server sets a changed or reset password (setPassword) and drops the
// account of a user it deletes (deleteAccount). Tokens of
// other providers cannot be checked here and are refused.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (!"password".equals(credential.provider)) {
            return Tasks.forException(new FirebaseException("Sign-in with " + credential.provider + " is not available"));
        }
        if (credential.email == null || credential.email.isEmpty() || credential.secret == null || credential.secret.isEmpty()) {
            return Tasks.forException(new FirebaseException("An e-mail and a password are needed"));
        }
        String email = credential.email.trim().toLowerCase(Locale.ROOT);
        String known = passwords.get(email);
        if (known == null) {
            passwords.put(email, credential.secret);
        } else if (!known.equals(credential.secret)) {
            return Tasks.forException(new FirebaseException("The password is invalid"));
        }
        String uid = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        currentUser = new FirebaseUser(uid, credential.email);
        return Tasks.forResult(new AuthResult());
    }

    /**
     * The admin side, not an app call: the app's server sets an account's password when it changes
     * or resets it, as a backend keeps Firebase accounts in step, so the new one is what signs in.
     */
    public static synchronized void setPassword(String email, String password) {
        getInstance().passwords.put(email.trim().toLowerCase(Locale.ROOT), password);
    }

    /** The admin side as well: the app's server drops the account of a user it deletes. */
    public static synchronized void deleteAccount(String email) {
        getInstance().passwords.remove(email.trim().toLowerCase(Locale.ROOT));
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
