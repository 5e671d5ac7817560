/*
 * Stand-in for the Firebase Realtime Database reference (firebase-database): a path in the
 * in-memory tree of FirebaseDatabase. push() makes unique, time-ordered 20-character keys; writes
 * apply at once; single-value reads and completion listeners are delivered on the main thread,
 * as the real client does. No write or read ever fails.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private static final String PUSH_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static long pushCount;

    private final FirebaseDatabase database;
    private final String[] keys;

    DatabaseReference(FirebaseDatabase database, String[] keys) {
        this.database = database;
        this.keys = keys;
    }

    static String[] keys(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys.toArray(new String[0]);
    }

    public DatabaseReference child(String pathString) {
        String[] more = keys(pathString);
        String[] all = Arrays.copyOf(keys, keys.length + more.length);
        System.arraycopy(more, 0, all, keys.length, more.length);
        return new DatabaseReference(database, all);
    }

    // 8 base-62 digits of the time in milliseconds, then 12 of a process-wide counter.
    public DatabaseReference push() {
        char[] key = new char[20];
        long time = System.currentTimeMillis();
        long count;
        synchronized (DatabaseReference.class) {
            count = ++pushCount;
        }
        for (int i = 7; i >= 0; i--, time /= 62) {
            key[i] = PUSH_CHARS.charAt((int) (time % 62));
        }
        for (int i = 19; i >= 8; i--, count /= 62) {
            key[i] = PUSH_CHARS.charAt((int) (count % 62));
        }
        return child(new String(key));
    }

    public String getKey() {
        return keys.length == 0 ? null : keys[keys.length - 1];
    }

    public Task<Void> setValue(Object value) {
        database.write(keys, value);
        return Tasks.forResult(null);
    }

    public void setValue(Object value, final CompletionListener listener) {
        database.write(keys, value);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(null, DatabaseReference.this);
            }
        });
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(database, getKey(), database.read(keys));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }
}
