/*
 * Stand-in for the Firebase Realtime Database SDK's ValueEventListener (not served; no Google service
 * here): told on the main thread of the data at its location, once when added and after each change.
 * The in-memory stand-in has no permission rules, so onCancelled is never called.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
