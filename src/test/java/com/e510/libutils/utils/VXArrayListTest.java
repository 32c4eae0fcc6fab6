/*
 * Checks VXArrayList, a list whose items can also be found by string key: keyed adds replace in
 * place, removal by key or by item drops the key too, keyed lists merge by key, and keys survive a
 * Parcel round trip.
 */
package com.e510.libutils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VXArrayListTest {

    @Test
    public void keyedAddReplacesAndRemoveDropsFromTheList() {
        VXArrayList<String> list = new VXArrayList<>();
        list.addItem("1", "ana");
        list.addItem("2", "bea");
        // Key 1 is reused, so ana2 replaces ana in slot 0 instead of being appended, and the size
        // stays at 2.
        list.addItem("1", "ana2");
        assertEquals(2, list.size());
        assertEquals("ana2", list.get(0));
        assertEquals("ana2", list.get("1"));

        list.removeItem("1");
        assertEquals(1, list.size());
        assertNull(list.get("1"));

        list.remove("bea");
        assertNull(list.get("2"));
        assertEquals(0, list.getKeys().size());
    }

    @Test
    public void addingAKeyedListKeepsOneItemPerKey() {
        VXArrayList<String> list = new VXArrayList<>();
        list.addItem("1", "ana");
        VXArrayList<String> more = new VXArrayList<>();
        more.addItem("1", "ana2");
        more.addItem("2", "bea");
        list.addAll(more);
        // Adding the same keyed list twice still yields two items, one per key.
        list.addAll(more);
        assertEquals(java.util.Arrays.asList("ana2", "bea"), list);
        assertEquals("bea", list.get("2"));
    }

    @Test
    public void parcelRoundTripKeepsItemsAndKeys() {
        VXArrayList<String> list = new VXArrayList<>();
        list.addItem("a", "x");
        list.add("plain");
        list.addItem("b", "y");

        Parcel parcel = Parcel.obtain();
        list.writeToParcel(parcel, 0);
        // Writing leaves the Parcel position at the end of the data, so it must be rewound before
        // reading.
        parcel.setDataPosition(0);
        VXArrayList<?> copy = VXArrayList.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(list, copy);
        assertEquals("y", copy.get("b"));
        copy.removeItem("a");
        assertEquals(2, copy.size());
    }
}
