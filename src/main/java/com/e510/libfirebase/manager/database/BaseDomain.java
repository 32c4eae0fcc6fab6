package com.e510.libfirebase.manager.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the objects kept in the local chat database. Each public field is a column of the same
 * name, except static fields and those marked @XVAnnotation(name = XVAnnotation.DB_DISABLE).
 */
public class BaseDomain {

    /**
     * True for the fields that are stored as columns.
     */
    static boolean isColumn(Field field) {
        if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
            return false;
        }
        XVAnnotation annotation = field.getAnnotation(XVAnnotation.class);
        return annotation == null || !XVAnnotation.DB_DISABLE.equals(annotation.name());
    }

    /**
     * Sets each field named by a key of the row. The database keeps every value as text, so text is
     * turned back into the field's type ("1500" into a long). Keys with no field are skipped, and
     * so is a null for a primitive field, which keeps its value.
     */
    public void initWithDictionary(HashMap<String, Object> dict) {
        for (Map.Entry<String, Object> entry : dict.entrySet()) {
            Field field;
            try {
                field = getClass().getField(entry.getKey());
            } catch (NoSuchFieldException e) {
                continue;
            }
            if (!isColumn(field)) {
                continue;
            }
            Object value = entry.getValue();
            Class<?> type = field.getType();
            if (value == null && type.isPrimitive()) {
                continue;
            }
            try {
                field.set(this, value == null ? null : convert(value, type));
            } catch (IllegalAccessException | IllegalArgumentException e) {
                // A value that does not fit the field leaves the field as it was.
            }
        }
    }

    private static Object convert(Object value, Class<?> type) {
        String text = String.valueOf(value);
        if (type == String.class) {
            return text;
        } else if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text);
        } else if (type == int.class || type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text);
        } else if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text);
        } else if (type == float.class || type == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return "1".equals(text) || Boolean.parseBoolean(text);
        }
        return value;
    }
}
