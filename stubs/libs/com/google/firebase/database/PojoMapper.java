// Part of the Firebase Realtime Database stand-in: moves data between the tree and the app's
// classes. Writing, an object gives its public fields and getters (getX/isX); reading, each child
// goes to the setter setX if there is one, else to the public field of that name, and children
// with neither are skipped. A value of another kind than the target (a Long read as a String, a
// text into a Long field) fails with a RuntimeException, as the real mapper refuses it.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PojoMapper {
    private PojoMapper() {
    }

    static Map<String, Object> toMap(Object pojo) {
        Map<String, Object> map = new HashMap<>();
        for (Field f : pojo.getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                try {
                    map.put(f.getName(), f.get(pojo));
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        // Annotations such as @Exclude and @PropertyName are not read here, where Firebase's
        // mapper skips or renames those members.
        for (Method m : pojo.getClass().getMethods()) {
            String name = m.getName();
            String property = null;
            if (name.startsWith("get") && name.length() > 3) {
                property = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2 && m.getReturnType() == boolean.class) {
                property = name.substring(2);
            }
            if (property == null || m.getParameterTypes().length != 0 || Modifier.isStatic(m.getModifiers())
                    || m.getDeclaringClass() == Object.class || m.getReturnType() == void.class) {
                continue;
            }
            try {
                map.put(decapitalize(property), m.invoke(pojo));
            } catch (Exception e) {
                throw new RuntimeException("Could not read " + name + " of " + pojo.getClass().getName(), e);
            }
        }
        return map;
    }

    /** Tree data as the app reads it from getValue(): maps become HashMaps in key order. */
    static Object toPlain(Object data) {
        // Integer-keyed children stay a map here, where Firebase's getValue() gives an ArrayList
        // when the keys look like array indexes.
        if (!(data instanceof Map)) {
            return data;
        }
        HashMap<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) data).entrySet()) {
            m.put(e.getKey(), toPlain(e.getValue()));
        }
        return m;
    }

    static Object convert(Object data, Type type) {
        Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
                : type instanceof Class ? (Class<?>) type : Object.class;
        if (data == null) {
            return null;
        }
        if (raw == Object.class) {
            return toPlain(data);
        }
        if (raw == String.class) {
            return expect(data, String.class, raw);
        }
        if (raw == Boolean.class || raw == boolean.class) {
            return expect(data, Boolean.class, raw);
        }
        if (raw == Long.class || raw == long.class) {
            return ((Number) expect(data, Number.class, raw)).longValue();
        }
        if (raw == Integer.class || raw == int.class) {
            return ((Number) expect(data, Number.class, raw)).intValue();
        }
        if (raw == Double.class || raw == double.class) {
            return ((Number) expect(data, Number.class, raw)).doubleValue();
        }
        if (raw == Float.class || raw == float.class) {
            return ((Number) expect(data, Number.class, raw)).floatValue();
        }
        if (raw.isEnum()) {
            return Enum.valueOf((Class<Enum>) raw, (String) expect(data, String.class, raw));
        }
        Map<String, Object> map = (Map<String, Object>) expect(data, Map.class, raw);
        Type item = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[
                ((ParameterizedType) type).getActualTypeArguments().length - 1] : Object.class;
        if (Map.class.isAssignableFrom(raw)) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : map.entrySet()) {
                m.put(e.getKey(), convert(e.getValue(), item));
            }
            return m;
        }
        if (List.class.isAssignableFrom(raw)) {
            List<Object> l = new ArrayList<>();
            for (Object v : map.values()) {
                l.add(convert(v, item));
            }
            return l;
        }
        return toObject(map, raw);
    }

    private static Object toObject(Map<String, Object> map, Class<?> cls) {
        Object obj;
        try {
            Constructor<?> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            obj = c.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Class " + cls.getName() + " has no constructor without arguments", e);
        }
        for (Map.Entry<String, Object> e : map.entrySet()) {
            try {
                Method setter = setter(cls, e.getKey());
                if (setter != null) {
                    setter.invoke(obj, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                // A child with no setter or public field is dropped silently, where Firebase's
                // mapper logs a warning.
                Field f = cls.getField(e.getKey());
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.set(obj, convert(e.getValue(), f.getGenericType()));
                }
            } catch (NoSuchFieldException ignored) {
                // a child the class has no place for
            } catch (ReflectiveOperationException ex) {
                throw new RuntimeException("Could not set " + e.getKey() + " of " + cls.getName(), ex);
            }
        }
        return obj;
    }

    private static Method setter(Class<?> cls, String property) {
        for (Method m : cls.getMethods()) {
            if (m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterTypes().length == 1
                    && !Modifier.isStatic(m.getModifiers()) && decapitalize(m.getName().substring(3)).equals(property)) {
                return m;
            }
        }
        return null;
    }

    private static Object expect(Object data, Class<?> kind, Class<?> target) {
        if (!kind.isInstance(data)) {
            throw new RuntimeException("Failed to convert a value of type " + data.getClass().getName()
                    + " to " + target.getName());
        }
        return data;
    }

    private static String decapitalize(String s) {
        // Only the first letter is lowered, so getURL gives uRL, where Firebase's mapper lowers
        // every leading capital and gives url.
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }
}
