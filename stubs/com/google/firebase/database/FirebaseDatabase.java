// Stand-in for Firebase Realtime Database (a server, not reachable here): one in-memory tree for
// the process. Listeners get their events on the main thread, as with the real SDK: the current
// data when added, then each change under their path; a write that changes nothing raises none.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** A listener with the query it listens to; a single-value listener is not kept. */
    private static class Registration {
        final Query query;
        final Object listener;
        final boolean keep;

        Registration(Query query, Object listener, boolean keep) {
            this.query = query;
            this.listener = listener;
            this.keep = keep;
        }
    }

    synchronized void addListener(Query query, Object listener, boolean keep) {
        Registration registration = new Registration(query, listener, keep);
        if (keep) {
            registrations.add(registration);
        }
        fire(registration, null, view(query));
    }

    synchronized void removeListener(Object listener) {
        // Drops the listener from every query it was added to, where the real SDK removes it only
        // from the query removeEventListener is called on.
        registrations.removeIf(registration -> registration.listener == listener);
    }

    synchronized void setValue(String path, Object value) {
        List<Registration> affected = new ArrayList<>();
        List<Object> before = new ArrayList<>();
        for (Registration registration : registrations) {
            String other = registration.query.path;
            if (path.isEmpty() || other.isEmpty() || path.equals(other)
                    || path.startsWith(other + "/") || other.startsWith(path + "/")) {
                affected.add(registration);
                before.add(view(registration.query));
            }
        }
        write(path, normalize(value));
        for (int i = 0; i < affected.size(); i++) {
            Object now = view(affected.get(i).query);
            if (!Objects.equals(before.get(i), now)) {
                fire(affected.get(i), before.get(i), now);
            }
        }
    }

    private void fire(Registration registration, Object before, Object now) {
        if (registration.listener instanceof ValueEventListener) {
            DataSnapshot snapshot = new DataSnapshot(registration.query.key(), now);
            post(registration, () -> ((ValueEventListener) registration.listener).onDataChange(snapshot));
            return;
        }
        // onChildMoved is never raised, and previousChildName follows key order.
        ChildEventListener listener = (ChildEventListener) registration.listener;
        Map<String, Object> old = children(before), current = children(now);
        for (Map.Entry<String, Object> child : old.entrySet()) {
            if (!current.containsKey(child.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                post(registration, () -> listener.onChildRemoved(snapshot));
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> child : current.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
            String previousChildName = previous;
            if (!old.containsKey(child.getKey())) {
                post(registration, () -> listener.onChildAdded(snapshot, previousChildName));
            } else if (!old.get(child.getKey()).equals(child.getValue())) {
                post(registration, () -> listener.onChildChanged(snapshot, previousChildName));
            }
            previous = child.getKey();
        }
    }

    /** Delivers later on the main thread, unless the listener was removed in the meantime. */
    private void post(Registration registration, Runnable event) {
        main.post(() -> {
            boolean active;
            synchronized (this) {
                active = !registration.keep || registrations.contains(registration);
            }
            if (active) {
                event.run();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : new TreeMap<>();
    }

    /** A copy of what the query sees: the node at its path, or its children that match. */
    private Object view(Query query) {
        Object node = copy(get(query.path));
        if (query.orderKey == null || !(node instanceof Map)) {
            return node;
        }
        // Matches stay in key order, whereas the real SDK orders them by the value of the orderKey
        // child.
        Map<String, Object> matches = new TreeMap<>();
        for (Map.Entry<String, Object> child : children(node).entrySet()) {
            if (query.equalValue == null
                    || query.equalValue.equals(children(child.getValue()).get(query.orderKey))) {
                matches.put(child.getKey(), child.getValue());
            }
        }
        return matches.isEmpty() ? null : matches;
    }

    private Object get(String path) {
        Object node = root;
        for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
            node = children(node).get(key);
        }
        return node;
    }

    private void write(String path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            root.putAll(children(value));
            return;
        }
        // Splits only on '/', accepting keys with '.', '#', '$', '[' or ']' that the real SDK
        // rejects with a DatabaseException.
        String[] keys = path.split("/");
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            parents.add(node);
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) {
                next = new TreeMap<String, Object>();
                node.put(keys[i], next);
            }
            node = children(next);
        }
        if (value == null) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], value);
        }
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(keys[i]);
            node = parents.get(i);
        }
    }

    /** Stores numbers as Long or Double and maps as sorted trees; an empty map is no value. */
    private static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            Map<String, Object> tree = new TreeMap<>();
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                Object normalized = normalize(child.getValue());
                if (normalized != null) {
                    tree.put(String.valueOf(child.getKey()), normalized);
                }
            }
            return tree.isEmpty() ? null : tree;
        }
        // Any other value, a List or a bean among them, is stored as the object itself; the real
        // SDK turns lists into index-keyed children and beans into maps of their properties.
        return value;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> tree = new TreeMap<>();
        for (Map.Entry<String, Object> child : children(node).entrySet()) {
            tree.put(child.getKey(), copy(child.getValue()));
        }
        return tree;
    }
}
