/*
 * Stand-in for the Firebase Auth SDK's FirebaseUser (com.google.firebase:firebase-auth, not served;
 * no Google service here): an account of the in-memory FirebaseAuth stand-in, with its uid and e-mail.
 * Accounts are made with e-mail and password only, so there is no display name.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return null;
    }
}
