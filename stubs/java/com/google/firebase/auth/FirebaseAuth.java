/*
 * Stand-in for the Firebase Auth SDK (com.google.firebase:firebase-auth, not served by any registry;
 * no Google service is reachable here). It keeps e-mail/password accounts in memory for the life of
 * the process: creating an account signs it in, signing in checks the password, the signed-in user
 * is kept until signOut, and auth state listeners are told of every change on the main thread.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> usersByEmail = new HashMap<>();
    private final Map<String, String> passwordsByEmail = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Tests only: forgets every account and the signed-in user (statics outlive one test). */
    public static synchronized void resetForTests() {
        instance = null;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (usersByEmail.containsKey(email)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(newUid(), email);
        usersByEmail.put(email, user);
        passwordsByEmail.put(email, password);
        setCurrentUser(user);
        return Tasks.forResult(new AuthResult());
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = usersByEmail.get(email);
        if (user == null) {
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
        }
        if (!passwordsByEmail.get(email).equals(password)) {
            return Tasks.forException(new Exception("The password is invalid or the user does not have a password."));
        }
        setCurrentUser(user);
        return Tasks.forResult(new AuthResult());
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        setCurrentUser(null);
    }

    /** Like Firebase, a new listener is told the current state once, then of every change. */
    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notifyListener(listener);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : listeners) {
            notifyListener(listener);
        }
    }

    private void notifyListener(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseAuth.this) {
                    if (!listeners.contains(listener)) {
                        return;
                    }
                }
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A 28-character random id, the shape of a Firebase uid. */
    private static String newUid() {
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        }
        return uid.toString();
    }
}
