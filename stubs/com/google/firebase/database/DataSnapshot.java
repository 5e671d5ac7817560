/*
 * Stand-in for the Firebase Realtime Database snapshot (firebase-database): an immutable copy of
 * one node of the in-memory tree (see FirebaseDatabase), read when the listener was added.
 * getValue(Class) maps it to an object through Jackson, like the real client's class mapper.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final FirebaseDatabase database;
    private final String key;
    private final Object value;

    DataSnapshot(FirebaseDatabase database, String key, Object value) {
        this.database = database;
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : database.mapper.convertValue(value, valueType);
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String[] keys = DatabaseReference.keys(path);
        for (String k : keys) {
            node = FirebaseDatabase.child(node, k);
        }
        return new DataSnapshot(database, keys.length == 0 ? key : keys[keys.length - 1], node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(database, String.valueOf(entry.getKey()), entry.getValue()));
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                children.add(new DataSnapshot(database, String.valueOf(i), list.get(i)));
            }
        }
        return children;
    }
}
