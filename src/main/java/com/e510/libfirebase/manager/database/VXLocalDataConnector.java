package com.e510.libfirebase.manager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * The local SQLite store shared by the connectors. Subclasses hold lock while they use mDb, call
 * open() first and map rows with readCursorToHash and BaseDomain.initWithDictionary.
 */
public class VXLocalDataConnector {

    protected static final Object lock = new Object();
    protected static SQLiteDatabase mDb;
    private static VXSqlLiteHelper dbHelper;

    /**
     * Uses the helper's database from now on. With reset, the database file is deleted first, so
     * the next open creates it empty through the helper's onCreate.
     */
    public static void init(Context context, boolean reset, VXSqlLiteHelper helper) {
        synchronized (lock) {
            if (mDb != null) {
                mDb.close();
                mDb = null;
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (reset) {
                context.deleteDatabase(helper.getDatabaseName());
            }
            dbHelper = helper;
        }
    }

    /**
     * Opens the database once; later calls keep the open one.
     */
    protected static void open() {
        if (mDb == null || !mDb.isOpen()) {
            mDb = dbHelper.getWritableDatabase();
        }
    }

    /**
     * The cursor's current row, by column name. NULL columns give null.
     */
    protected static HashMap<String, Object> readCursorToHash(Cursor cursor) {
        HashMap<String, Object> row = new HashMap<>();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            Object value;
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    value = null;
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    value = cursor.getLong(i);
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    value = cursor.getDouble(i);
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    value = cursor.getBlob(i);
                    break;
                default:
                    value = cursor.getString(i);
                    break;
            }
            row.put(cursor.getColumnName(i), value);
        }
        return row;
    }

    /**
     * Inserts the object, or replaces the row with the same primary key. A failure throws, so the
     * caller's transaction is not marked successful.
     */
    protected static DBObjectCreated replaceObjectInTable(String table, BaseDomain object) {
        DBObjectCreated created = new DBObjectCreated();
        created.idCreated = mDb.replaceOrThrow(table, null, getContentValues(object));
        return created;
    }

    /**
     * The object's column fields (see BaseDomain) with their values; null fields are stored as NULL.
     */
    protected static ContentValues getContentValues(BaseDomain object) {
        ContentValues values = new ContentValues();
        for (Field field : object.getClass().getFields()) {
            if (!BaseDomain.isColumn(field)) {
                continue;
            }
            Object value;
            try {
                value = field.get(object);
            } catch (IllegalAccessException e) {
                continue;
            }
            String name = field.getName();
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Long) {
                values.put(name, (Long) value);
            } else if (value instanceof Integer) {
                values.put(name, (Integer) value);
            } else if (value instanceof Double) {
                values.put(name, (Double) value);
            } else if (value instanceof Float) {
                values.put(name, (Float) value);
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value);
            } else {
                values.put(name, String.valueOf(value));
            }
        }
        return values;
    }
}
