/*
 * Stand-in for the Firebase Auth SDK's AuthResult (com.google.firebase:firebase-auth, not served;
 * no Google service here): the result of a successful sign-up or sign-in of the FirebaseAuth
 * stand-in. The app reads nothing from it (it asks FirebaseAuth.getCurrentUser() instead).
 */
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
