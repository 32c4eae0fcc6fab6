/*
 * Fills a model by reflection: initWithDictionary walks the JSON keys, MapValue looks up the
 * public field of that name, and convert coerces the JSON value to the field's type. Subclasses
 * only declare public fields, since getField also finds inherited public ones.
 */
package com.e510.chill.model;

import com.e510.libutils.utils.LogUtil;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.Iterator;

/**
 * Base of the models read from the server's JSON: each key is copied into the public field of the
 * same name, converted to the field's type. Keys with no such field are ignored.
 */
public class BaseDomain {

    private static final String TAG = LogUtil.makeLogTag(BaseDomain.class);

    public BaseDomain initWithDictionary(JSONObject json) {
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                MapValue(key, json.opt(key));
            }
        }
        return this;
    }

    protected void MapValue(String key, Object value) {
        try {
            // getField sees only public fields, so a non-public field of a matching name raises
            // NoSuchFieldException and is skipped like an unknown key.
            Field field = getClass().getField(key);
            field.set(this, convert(field.getType(), value));
        } catch (NoSuchFieldException e) {
            // the server sends more than the app keeps
        } catch (Exception e) {
            LogUtil.logE(TAG, "MapValue " + key + ": " + e.getMessage(), e);
        }
    }

    private static Object convert(Class<?> type, Object value) {
        boolean empty = value == null || JSONObject.NULL.equals(value) || "".equals(value);
        if (type == String.class) {
            return value == null || JSONObject.NULL.equals(value) ? null : String.valueOf(value);
        }
        if (empty) {
            // Primitives cannot hold null, so empty gives 0 or false; boxed types get null. For
            // example, "" into an int gives 0, into an Integer gives null.
            return type.isPrimitive() ? (type == boolean.class ? (Object) false : convert(type, 0)) : null;
        }
        String text = String.valueOf(value);
        if (type == int.class || type == Integer.class) {
            // Text is parsed as a double and truncated, so "3.9" gives 3, and "abc" throws, which
            // MapValue logs.
            return value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(text);
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : (long) Double.parseDouble(text);
        }
        if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text);
        }
        if (type == float.class || type == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(text);
        }
        if (type == boolean.class || type == Boolean.class) {
            // Only "1" or "true" in any case count as true, so "yes" or 2 give false.
            return value instanceof Boolean ? value : "1".equals(text) || "true".equalsIgnoreCase(text);
        }
        // Any other type is kept only when the JSON value already is one, such as a JSONArray
        // field; otherwise the field gets null.
        return type.isInstance(value) ? value : null;
    }
}
