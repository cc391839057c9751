/*
 * Stand-in for the Firebase Realtime Database SDK's DatabaseException (not served; no Google service
 * here): thrown by the FirebaseDatabase stand-in for a URL it can't read or a value it can't convert.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
