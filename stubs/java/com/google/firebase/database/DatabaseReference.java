/*
 * Stand-in for the Firebase Realtime Database SDK's DatabaseReference (not served; no Google service
 * here): a location in the in-memory tree of the FirebaseDatabase stand-in. Writes change the tree
 * at once; the completion listener is called back on the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
    }

    /** The path may hold several levels ("a/b/c"); empty segments are skipped. */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, append(path, pathString));
    }

    /** A child with a new key: time-ordered, so keys sort in the order they were made. */
    public DatabaseReference push() {
        return child(PushIds.next());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        Map<List<String>, Object> values = new LinkedHashMap<>();
        values.put(path, TreeValues.fromObject(value));
        database.write(values);
        complete(listener);
    }

    /** Each key is a path relative to this location. */
    public void updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(append(path, entry.getKey()), TreeValues.fromObject(entry.getValue()));
        }
        database.write(values);
    }

    public void addValueEventListener(ValueEventListener listener) {
        database.addValueListener(path, listener, false);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addValueListener(path, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeValueListener(path, listener);
    }

    private void complete(final CompletionListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(null, DatabaseReference.this);
            }
        });
    }

    private static List<String> append(List<String> path, String pathString) {
        List<String> result = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                result.add(segment);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }

    /** Firebase-style push ids: 8 characters of time, then 12 random ones counted up within one ms. */
    private static class PushIds {
        private static final String CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
        private static final SecureRandom RANDOM = new SecureRandom();
        private static long lastTime;
        private static final int[] lastRandom = new int[12];

        static synchronized String next() {
            long now = System.currentTimeMillis();
            boolean sameTime = now == lastTime;
            lastTime = now;
            char[] time = new char[8];
            for (int i = 7; i >= 0; i--) {
                time[i] = CHARS.charAt((int) (now % 64));
                now /= 64;
            }
            if (!sameTime) {
                for (int i = 0; i < 12; i++) {
                    lastRandom[i] = RANDOM.nextInt(64);
                }
            } else {
                int i = 11;
                while (i >= 0 && lastRandom[i] == 63) {
                    lastRandom[i] = 0;
                    i--;
                }
                if (i >= 0) {
                    lastRandom[i]++;
                }
            }
            StringBuilder id = new StringBuilder(new String(time));
            for (int i = 0; i < 12; i++) {
                id.append(CHARS.charAt(lastRandom[i]));
            }
            return id.toString();
        }
    }
}
