/*
 * Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database, not served
 * by any registry; no Google service is reachable here). The database is one in-memory JSON tree for
 * the process: maps of children, leaves of String, Long, Double and Boolean. Writes through
 * DatabaseReference change the tree at once; value listeners are called back on the main thread
 * (a main-looper Handler, as Firebase does) with the data at their location: once when added, then
 * whenever a write changes that data. setPersistenceEnabled only keeps a flag: nothing goes to disk.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private Map<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private boolean persistenceEnabled;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** Tests only: an empty tree and no listeners (statics outlive one test). */
    public static synchronized void resetForTests() {
        instance = null;
    }

    public synchronized void setPersistenceEnabled(boolean isEnabled) {
        persistenceEnabled = isEnabled;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /** The path part of the URL names the location; the host is this one database. */
    public DatabaseReference getReferenceFromUrl(String url) {
        try {
            return getReference().child(new URI(url).getPath());
        } catch (URISyntaxException e) {
            throw new DatabaseException("Invalid URL: " + url);
        }
    }

    // ---- the tree (used by DatabaseReference) ----

    /** Sets the values (already in tree form, null removes) at the given paths, then tells listeners. */
    synchronized void write(Map<List<String>, Object> values) {
        for (Map.Entry<List<String>, Object> entry : values.entrySet()) {
            setAt(entry.getKey(), entry.getValue());
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            Object current = TreeValues.copy(getAt(registration.path));
            if (!registration.delivered || !Objects.equals(current, registration.lastValue)) {
                deliver(registration, current);
            }
        }
    }

    synchronized void addValueListener(List<String> path, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(path, listener, once);
        registrations.add(registration);
        deliver(registration, TreeValues.copy(getAt(path)));
    }

    synchronized void removeValueListener(List<String> path, ValueEventListener listener) {
        Iterator<Registration> it = registrations.iterator();
        while (it.hasNext()) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.path.equals(path)) {
                it.remove();
            }
        }
    }

    private void deliver(final Registration registration, final Object value) {
        registration.delivered = true;
        registration.lastValue = value;
        if (registration.once) {
            registrations.remove(registration);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!registration.once && !registrations.contains(registration)) {
                        return;
                    }
                }
                DatabaseReference ref = new DatabaseReference(FirebaseDatabase.this, registration.path);
                registration.listener.onDataChange(new DataSnapshot(ref, value));
            }
        });
    }

    private Object getAt(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private void setAt(List<String> path, Object value) {
        if (path.isEmpty()) {
            root = value instanceof Map ? (Map<String, Object>) value : new TreeMap<String, Object>();
            return;
        }
        // walk down, making the missing parents (a leaf on the way is replaced by a parent)
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            parents.add(node);
            Object child = node.get(path.get(i));
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new TreeMap<String, Object>();
                node.put(path.get(i), child);
            }
            node = (Map<String, Object>) child;
        }
        parents.add(node);
        if (value == null) {
            node.remove(path.get(path.size() - 1));
            // Firebase keeps no empty nodes: drop parents left empty
            for (int i = parents.size() - 1; i > 0 && parents.get(i).isEmpty(); i--) {
                parents.get(i - 1).remove(path.get(i - 1));
            }
        } else {
            node.put(path.get(path.size() - 1), value);
        }
    }

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;
        final boolean once;
        boolean delivered;
        Object lastValue;

        Registration(List<String> path, ValueEventListener listener, boolean once) {
            this.path = path;
            this.listener = listener;
            this.once = once;
        }
    }
}
