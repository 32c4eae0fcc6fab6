/*
 * Base helper that passes a null CursorFactory, so SQLite uses its default cursors.
 */
package com.e510.libfirebase.manager.database;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class VXSqlLiteHelper extends SQLiteOpenHelper {
    public VXSqlLiteHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }
}
