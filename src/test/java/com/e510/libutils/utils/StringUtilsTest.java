/*
 * Exercises the static StringUtils helpers under Robolectric by feeding fixed inputs and asserting
 * each result; the two tests share no state, so they can run in either order.
 */
package com.e510.libutils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StringUtilsTest {

    @Test
    public void formChecks() {
        // Whitespace-only input counts as empty, and null is expected to be handled rather than
        // throw.
        assertTrue(StringUtils.isEmptyField("  "));
        assertTrue(StringUtils.isEmptyField(null));
        assertFalse(StringUtils.isEmptyField("a"));
        assertTrue(StringUtils.hasSpace("my pass"));
        assertFalse(StringUtils.hasSpace("mypass"));
        // Length five fails a minimum of 6 while length six passes, so the minimum is inclusive.
        assertTrue(StringUtils.passDoesntHaveMinChar("12345", 6));
        assertFalse(StringUtils.passDoesntHaveMinChar("123456", 6));
        assertTrue(StringUtils.stringEqualToString("abc", "abc"));
        assertFalse(StringUtils.stringEqualToString("abc", "abd"));
    }

    @Test
    public void textHelpers() {
        assertEquals("jose.nunez@example.com", StringUtils.removeAccents("josé.nuñez@example.com"));
        assertEquals("http://chill.example", StringUtils.checkAndReturnUrlFormat("chill.example"));
        assertEquals("https://chill.example", StringUtils.checkAndReturnUrlFormat("https://chill.example"));
        assertTrue(StringUtils.isValidURL("www.example.com"));
        assertFalse(StringUtils.isValidURL("#party"));
    }
}
