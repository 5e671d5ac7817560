/*
 * Stand-in for the Firebase Realtime Database client (firebase-database). Nothing leaves the
 * process: one in-memory tree (nested LinkedHashMap, lists, String, Boolean, Long, Double), shared
 * by every getInstance(), lives as long as the process. Objects are mapped to and from the tree by
 * Jackson through their public getters/setters and fields, as the real client maps them; unknown
 * properties are ignored, whole numbers come back as Long, and null values and empty maps and
 * lists are not stored (writing null removes the node), as in the real database.
 */
package com.google.firebase.database;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.USE_LONG_FOR_INTS, true);
    private Object root;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.keys(path));
    }

    synchronized Object read(String[] keys) {
        Object node = root;
        for (String key : keys) {
            node = child(node, key);
        }
        return copy(node);
    }

    // The child of a node: a map value, or a list item by its index, as the real client reads them.
    static Object child(Object node, String key) {
        if (node instanceof Map) {
            return ((Map<?, ?>) node).get(key);
        }
        if (node instanceof List && key.matches("\\d{1,9}") && Integer.parseInt(key) < ((List<?>) node).size()) {
            return ((List<?>) node).get(Integer.parseInt(key));
        }
        return null;
    }

    synchronized void write(String[] keys, Object value) {
        root = put(root, keys, 0, copy(mapper.convertValue(value, Object.class)));
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new LinkedHashMap<String, Object>();
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    // Deep copy that drops null map values and empty maps and lists.
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = copy(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copy(item));
            }
            return list.isEmpty() ? null : list;
        }
        return value;
    }
}
