/*
 * Stand-in for the Firebase Realtime Database SDK's DatabaseError (not served; no Google service
 * here): the failure of a read or write, turned into an exception by toException(). The in-memory
 * FirebaseDatabase stand-in has no permission rules and no network, so it never reports one
 * (completion listeners get null).
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
