/*
 * A singleton that builds a Firebase Auth state listener and keeps it. The listener passes the
 * current Firebase user to the app's callback. createAuthListener must run first; until then
 * getAuthListener returns null and removeAuthStateListener does nothing. This class never adds the
 * listener to FirebaseAuth itself, it only removes it.
 */
package org.chat21.android.core.authentication;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Holds the chat's Firebase Auth state listener, which hands the signed-in user (or null) to the
 * app's OnAuthStateChangeListener.
 */
public class ChatAuthentication {

    private static ChatAuthentication instance;

    private String tenant;
    private FirebaseAuth.AuthStateListener authListener;

    public interface OnAuthStateChangeListener {
        void onAuthStateChanged(FirebaseUser user);
    }

    private ChatAuthentication() {
    }

    /**
     * Synchronized, so concurrent first calls still create just one instance.
     */
    public static synchronized ChatAuthentication getInstance() {
        if (instance == null) {
            instance = new ChatAuthentication();
        }
        return instance;
    }

    /**
     * The app id whose chat this is.
     */
    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public FirebaseAuth getFirebaseAuth() {
        return FirebaseAuth.getInstance();
    }

    public void createAuthListener(final OnAuthStateChangeListener onAuthStateChangeListener) {
        // A second call replaces the stored listener, and the earlier one can then no longer be
        // removed through this class.
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                // getCurrentUser is null when no one is signed in, so the callback must handle
                // null.
                onAuthStateChangeListener.onAuthStateChanged(firebaseAuth.getCurrentUser());
            }
        };
    }

    public FirebaseAuth.AuthStateListener getAuthListener() {
        return authListener;
    }

    public void removeAuthStateListener() {
        if (authListener != null) {
            getFirebaseAuth().removeAuthStateListener(authListener);
        }
    }
}
