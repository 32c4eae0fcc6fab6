package com.e510.libutils.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A list whose items can also be found by a String key (an id or a nick). addItem with a key
 * already present replaces that item in place; removeItem drops the item from the list too.
 * Items go into a Parcel with Parcel.writeValue, so they must be Parcelable, Serializable or a
 * type the Parcel knows.
 */
public class VXArrayList<T> extends ArrayList<T> implements Parcelable {

    private HashMap<String, T> keys = new HashMap<>();

    public VXArrayList() {
        super();
    }

    public void addItem(String key, T item) {
        T old = keys.put(key, item);
        int index = old == null ? -1 : indexOfSame(old);
        if (index >= 0) {
            set(index, item);
        } else {
            add(item);
        }
    }

    /**
     * Null for an unknown key.
     */
    public T get(String key) {
        return keys.get(key);
    }

    public void removeItem(String key) {
        T item = keys.remove(key);
        if (item != null) {
            int index = indexOfSame(item);
            if (index >= 0) {
                remove(index);
            }
        }
    }

    /**
     * Adding another VXArrayList carries its keys over too: an item whose key is already here
     * replaces that item in place, as addItem does.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean addAll(java.util.Collection<? extends T> items) {
        if (!(items instanceof VXArrayList)) {
            return super.addAll(items);
        }
        Map<T, String> keyOf = new java.util.IdentityHashMap<>();
        for (Map.Entry<String, T> entry : ((VXArrayList<T>) items).keys.entrySet()) {
            keyOf.put(entry.getValue(), entry.getKey());
        }
        for (T item : new ArrayList<T>(items)) {
            String key = keyOf.get(item);
            if (key != null) {
                addItem(key, item);
            } else {
                add(item);
            }
        }
        return !items.isEmpty();
    }

    public Set<String> getKeys() {
        return keys.keySet();
    }

    @Override
    public T remove(int index) {
        T item = super.remove(index);
        Iterator<T> values = keys.values().iterator();
        while (values.hasNext()) {
            if (values.next() == item) {
                values.remove();
            }
        }
        return item;
    }

    @Override
    public boolean remove(Object o) {
        int index = indexOf(o);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    @Override
    public void clear() {
        keys.clear();
        super.clear();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object clone() {
        VXArrayList<T> copy = (VXArrayList<T>) super.clone();
        copy.keys = new HashMap<>(keys);
        return copy;
    }

    private int indexOfSame(T item) {
        for (int i = 0; i < size(); i++) {
            if (get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(size());
        for (T item : this) {
            dest.writeValue(item);
        }
        dest.writeInt(keys.size());
        for (Map.Entry<String, T> entry : keys.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeInt(indexOfSame(entry.getValue()));
        }
    }

    @SuppressWarnings("unchecked")
    protected VXArrayList(Parcel in) {
        int size = in.readInt();
        ClassLoader loader = VXArrayList.class.getClassLoader();
        for (int i = 0; i < size; i++) {
            add((T) in.readValue(loader));
        }
        int keyCount = in.readInt();
        for (int i = 0; i < keyCount; i++) {
            String key = in.readString();
            int index = in.readInt();
            if (index >= 0) {
                keys.put(key, get(index));
            }
        }
    }

    public static final Creator<VXArrayList> CREATOR = new Creator<VXArrayList>() {
        @Override
        public VXArrayList createFromParcel(Parcel in) {
            return new VXArrayList(in);
        }

        @Override
        public VXArrayList[] newArray(int size) {
            return new VXArrayList[size];
        }
    };
}
