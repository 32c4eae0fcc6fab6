// Part of the Firebase Realtime Database stand-in: the one data tree of the process, kept in
// memory. Maps hold their children in the database's key order (integer keys first, by value,
// then the other keys as text); leaves are String, Long, Double or Boolean; a null or an empty map
// removes a location. Every write compares what each registered listener last saw with what its
// query sees now and posts the differences to the main looper, as the real client does. The
// location ".info/connected" holds true: there is no connection that could drop.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class MemoryTree {
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a);
            Integer ib = asInt(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private static final MemoryTree TREE = new MemoryTree();

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object last;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }
    }

    private MemoryTree() {
        root = set(null, Arrays.asList(".info", "connected"), 0, Boolean.TRUE);
    }

    static MemoryTree get() {
        return TREE;
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                parts.add(s);
            }
        }
        return parts;
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) {
            return null;
        }
        long v = Long.parseLong(key);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    synchronized void write(List<String> base, Map<String, Object> update) {
        // ServerValue.TIMESTAMP becomes this device's clock here, shared by all entries of one
        // write, where Firebase puts in the server's time.
        long now = System.currentTimeMillis();
        List<List<String>> written = new ArrayList<>();
        // Entries go in in the map's own order, and overlapping paths are not refused, where
        // Firebase throws when one path of an update is an ancestor of another.
        for (Map.Entry<String, Object> e : update.entrySet()) {
            List<String> p = new ArrayList<>(base);
            p.addAll(split(e.getKey()));
            root = set(root, p, 0, toTree(e.getValue(), now));
            written.add(p);
        }
        for (Registration r : registrations) {
            for (List<String> p : written) {
                if (related(p, r.query.path)) {
                    deliverChanges(r);
                    break;
                }
            }
        }
    }

    synchronized void register(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
        final Registration r = new Registration(query, valueListener, childListener);
        r.last = view(query);
        if (!once) {
            registrations.add(r);
        }
        if (valueListener != null) {
            final DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(query.path), r.last);
            post(new Runnable() {
                @Override
                public void run() {
                    if (r.active) {
                        r.valueListener.onDataChange(snapshot);
                    }
                }
            });
        } else {
            diffChildren(r, null, r.last);
        }
    }

    synchronized void unregister(List<String> path, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.query.path.equals(path) && (r.valueListener == listener || r.childListener == listener)) {
                r.active = false;
                it.remove();
            }
        }
    }

    private void deliverChanges(final Registration r) {
        Object now = view(r.query);
        Object before = r.last;
        r.last = now;
        if (r.valueListener != null) {
            if (!Objects.equals(before, now)) {
                final DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(r.query.path), now);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (r.active) {
                            r.valueListener.onDataChange(snapshot);
                        }
                    }
                });
            }
        } else {
            diffChildren(r, before, now);
        }
    }

    private void diffChildren(final Registration r, Object before, Object now) {
        final Map<String, Object> old = before instanceof Map ? (Map<String, Object>) before : new TreeMap<String, Object>();
        final Map<String, Object> cur = now instanceof Map ? (Map<String, Object>) now : new TreeMap<String, Object>();
        final DatabaseReference ref = new DatabaseReference(r.query.path);
        for (final Map.Entry<String, Object> e : old.entrySet()) {
            if (!cur.containsKey(e.getKey())) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (r.active) {
                            r.childListener.onChildRemoved(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
                        }
                    }
                });
            }
        }
        String previous = null;
        for (final Map.Entry<String, Object> e : cur.entrySet()) {
            final String prev = previous;
            previous = e.getKey();
            final boolean added = !old.containsKey(e.getKey());
            if (!added && Objects.equals(old.get(e.getKey()), e.getValue())) {
                continue;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (r.active) {
                        DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                        if (added) {
                            r.childListener.onChildAdded(s, prev);
                        } else {
                            r.childListener.onChildChanged(s, prev);
                        }
                    }
                }
            });
        }
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    /** A copy of what the query sees now, so later writes do not change a delivered snapshot. */
    private Object view(Query q) {
        Object at = root;
        for (String key : q.path) {
            at = at instanceof Map ? ((Map<String, Object>) at).get(key) : null;
        }
        if (!(at instanceof Map) || !q.constrained()) {
            return copy(at);
        }
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) at).entrySet()) {
            if ((q.startKey == null || KEY_ORDER.compare(e.getKey(), q.startKey) >= 0)
                    && (q.endKey == null || KEY_ORDER.compare(e.getKey(), q.endKey) <= 0)) {
                kept.add(e);
            }
        }
        if (q.limitLast > 0 && kept.size() > q.limitLast) {
            kept = kept.subList(kept.size() - q.limitLast, kept.size());
        }
        TreeMap<String, Object> result = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : kept) {
            result.put(e.getKey(), copy(e.getValue()));
        }
        return result.isEmpty() ? null : result;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> c = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            c.put(e.getKey(), copy(e.getValue()));
        }
        return c;
    }

    /** Returns the node after setting value at path[i..]; null when nothing is left. */
    private static Object set(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof Map ? (TreeMap<String, Object>) node : new TreeMap<String, Object>(KEY_ORDER);
        Object child = set(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Turns what the app writes into tree data; ServerValue.TIMESTAMP becomes the write's time. */
    static Object toTree(Object v, long now) {
        if (v == null || v instanceof String || v instanceof Boolean) {
            return v;
        }
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0e18 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Character || v instanceof Enum) {
            return v.toString();
        }
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            if (m.size() == 1 && "timestamp".equals(m.get(".sv"))) {
                return now;
            }
            TreeMap<String, Object> t = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : m.entrySet()) {
                Object c = toTree(e.getValue(), now);
                if (c != null) {
                    // Keys are stored as given, with no check for '.', '#', '$', '[' or ']', which
                    // Firebase refuses with a DatabaseException.
                    t.put(String.valueOf(e.getKey()), c);
                }
            }
            return t.isEmpty() ? null : t;
        }
        if (v instanceof Collection || v.getClass().isArray()) {
            Object[] items = v instanceof Collection ? ((Collection<?>) v).toArray() : boxed(v);
            TreeMap<String, Object> t = new TreeMap<>(KEY_ORDER);
            for (int i = 0; i < items.length; i++) {
                Object c = toTree(items[i], now);
                if (c != null) {
                    t.put(String.valueOf(i), c);
                }
            }
            return t.isEmpty() ? null : t;
        }
        return toTree(PojoMapper.toMap(v), now);
    }

    private static Object[] boxed(Object array) {
        Object[] items = new Object[Array.getLength(array)];
        for (int i = 0; i < items.length; i++) {
            items[i] = Array.get(array, i);
        }
        return items;
    }
}
