package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in (see FirebaseDatabase): a node's children in file or key order, or the last n of them.
 * A listener gets the value once, on the main thread, unless removed before.
 */
public class Query {

    final String path;
    private final boolean byKey;
    private final int last;
    private final Set<ValueEventListener> listeners = new CopyOnWriteArraySet<>();

    Query(String path, boolean byKey, int last) {
        this.path = path;
        this.byKey = byKey;
        this.last = last;
    }

    public Query orderByKey() {
        return new Query(path, true, last);
    }

    public Query limitToLast(int limit) {
        // Takes any value, where Firebase throws for a limit below 1; here 0 or less means no
        // limit.
        return new Query(path, byKey, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!listeners.contains(listener)) return;
            Object value;
            try {
                value = read();
            } catch (Exception e) {
                listener.onCancelled(new DatabaseError(e.toString()));
                return;
            }
            listener.onDataChange(new DataSnapshot(value));
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private Object read() throws Exception {
        Object node = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("firebase.database")))));
        for (String name : path.substring(1).split("/")) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(name) : null;
        }
        if (!(node instanceof JSONObject)) return node;
        JSONObject children = (JSONObject) node;
        List<String> keys = new ArrayList<>();
        children.keys().forEachRemaining(keys::add);
        // Plain string sort, where Firebase puts integer-like keys first in numeric order, so here
        // "10" comes before "9".
        if (byKey) Collections.sort(keys);
        JSONObject result = new JSONObject();
        for (String key : keys.subList(last > 0 ? Math.max(0, keys.size() - last) : 0, keys.size())) {
            result.put(key, children.get(key));
        }
        return result;
    }
}
