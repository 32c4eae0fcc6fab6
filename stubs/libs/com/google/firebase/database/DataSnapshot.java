// Stand-in for Firebase Realtime Database's DataSnapshot: a copy of a location of the in-memory
// tree (MemoryTree) taken when the event was made. getValue() gives HashMaps (in key order),
// Strings, Longs, Doubles and Booleans; getValue(Class) maps the data onto the class (PojoMapper).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object data;

    DataSnapshot(DatabaseReference ref, Object data) {
        this.ref = ref;
        this.data = data;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public Object getValue() {
        return PojoMapper.toPlain(data);
    }

    public <T> T getValue(Class<T> valueType) {
        return (T) PojoMapper.convert(data, valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (data instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) data).entrySet()) {
                children.add(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + data + " }";
    }
}
