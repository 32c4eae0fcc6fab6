/*
 * Checks the key-value preferences in Prefs and the BaseStorage accessors that store through them.
 * Each test runs after E510Utils.init with the Robolectric application.
 */
package com.e510.libutils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.e510.libutils.E510Utils;
import com.e510.libutils.manager.storage.BaseStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrefsTest {

    @Before
    public void init() {
        E510Utils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedValueLoadsUntilRemoved() {
        // A missing key loads as null with one argument and as the given default with two.
        assertNull(Prefs.loadData("build"));
        assertEquals("", Prefs.loadData("build", ""));
        Prefs.saveData("build", "42");
        assertEquals("42", Prefs.loadData("build", ""));
        Prefs.removeData("build");
        assertNull(Prefs.loadData("build"));
    }

    @Test
    public void storageSettersAndGettersShareTheirKey() {
        BaseStorage.setPushTokenLastPreferences("t1");
        BaseStorage.setPushTokenConfirmedPreferences("t0");
        assertEquals("t1", BaseStorage.getPushTokenLastPreferences());
        // Reading the confirmed token straight from Prefs under PUSH_TOKEN_CONFIRMED shows that
        // its setter saves under that key.
        assertEquals("t0", Prefs.loadData(BaseStorage.PUSH_TOKEN_CONFIRMED));
    }

    @Test
    public void deviceUniqueIdIsMadeOnceAndKept() {
        // The first call makes the id, and the second returns the same one, which BaseStorage also
        // holds.
        String id = DeviceUtils.getDevice().getUniqueId();
        assertEquals(id, DeviceUtils.getDevice().getUniqueId());
        assertEquals(id, BaseStorage.getDeviceUniqueIdPreferences());
    }
}
