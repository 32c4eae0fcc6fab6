// Stand-in for Firebase Realtime Database's DatabaseReference: a location in the in-memory tree
// (MemoryTree). Writes change the tree at once, fire the listeners concerned on the main looper,
// then complete the returned Task or the CompletionListener.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(List<String> path) {
        super(path, null, null, 0);
    }

    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        p.addAll(MemoryTree.split(pathString));
        return new DatabaseReference(p);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(path.subList(0, path.size() - 1));
    }

    /** A child with a new key: unique, and later keys sort after earlier ones. */
    public DatabaseReference push() {
        return child(PushKeys.next());
    }

    public Task<Void> setValue(Object value) {
        Map<String, Object> update = new HashMap<>();
        update.put("", value);
        return write(update);
    }

    public void setValue(Object value, CompletionListener listener) {
        Map<String, Object> update = new HashMap<>();
        update.put("", value);
        write(update, listener);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Each key is a path under this location; all of them are written as one change. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        return write(update);
    }

    public void updateChildren(Map<String, Object> update, final CompletionListener listener) {
        write(update, listener);
    }

    private Task<Void> write(Map<String, Object> update) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        try {
            MemoryTree.get().write(path, update);
            source.setResult(null);
        } catch (RuntimeException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    private void write(Map<String, Object> update, final CompletionListener listener) {
        MemoryTree.get().write(path, update);
        if (listener != null) {
            MemoryTree.get().post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
