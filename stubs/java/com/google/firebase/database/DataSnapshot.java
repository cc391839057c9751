/*
 * Stand-in for the Firebase Realtime Database SDK's DataSnapshot (not served; no Google service here):
 * the data at one location of the FirebaseDatabase stand-in's tree, as it was when the snapshot was
 * taken. Children come in key order.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public boolean exists() {
        return value != null;
    }

    /** A String, Long, Double, Boolean, or a Map of such values; null when there is no data. */
    public Object getValue() {
        return TreeValues.copy(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return TreeValues.toClass(TreeValues.copy(value), valueType);
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(ref.child(path), node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }
}
