// Stand-in for Firebase Realtime Database's Query: the constraints the app uses (children ordered
// by key, startAt/endAt on the key, limitToLast), read from the in-memory tree (MemoryTree).
package com.google.firebase.database;

import java.util.List;

public class Query {
    final List<String> path;
    final String startKey;
    final String endKey;
    final int limitLast;

    Query(List<String> path, String startKey, String endKey, int limitLast) {
        this.path = path;
        this.startKey = startKey;
        this.endKey = endKey;
        this.limitLast = limitLast;
    }

    /** Children are always kept in key order, so this only starts a query. */
    public Query orderByKey() {
        return new Query(path, startKey, endKey, limitLast);
    }

    public Query startAt(String key) {
        return new Query(path, key, endKey, limitLast);
    }

    public Query endAt(String key) {
        return new Query(path, startKey, key, limitLast);
    }

    public Query limitToLast(int limit) {
        return new Query(path, startKey, endKey, limit);
    }

    boolean constrained() {
        return startKey != null || endKey != null || limitLast > 0;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        MemoryTree.get().register(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        MemoryTree.get().register(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        MemoryTree.get().register(this, null, listener, false);
        return listener;
    }

    /** Removes the listener from every query made at this location. */
    public void removeEventListener(ValueEventListener listener) {
        MemoryTree.get().unregister(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        MemoryTree.get().unregister(path, listener);
    }
}
