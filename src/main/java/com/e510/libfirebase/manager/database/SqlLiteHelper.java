/*
 * Defines the SQLite database file, its version and the two tables that LocalDataConnector reads
 * and writes: chats keyed by uid, and messages keyed by uid with a uidChat column naming their
 * chat. SQLiteOpenHelper calls onCreate for a new database and onUpgrade when the stored version
 * is below DATABASE_VERSION. regenerateDb and deleteDatabase wipe data when called. Every column
 * is VARCHAR, so SQLite gives the values text affinity.
 */
package com.e510.libfirebase.manager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.e510.libutils.utils.LogUtil;

public class SqlLiteHelper extends VXSqlLiteHelper {
    private static final String TAG = LogUtil.makeLogTag(SqlLiteHelper.class);

    private static final String DATABASE_NAME = "ChatMessagesFirbase.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases.
     */
    private static final int DATABASE_VERSION = 2;

    public static String TABLE_CHATS = "LocalChats";
    public static String TABLE_MESSAGES = "LocalMessages";
    /**
     * Kept so that deleteDatabase has a Context with which to remove the file.
     */
    private Context context;

    /**
     * These column names must match the keys used by the connector's update calls:
     * numMensajesSinLeer, umStatus, lastChange and lastMessageBDelete.
     */
    private static String createTableChats = "CREATE TABLE " + SqlLiteHelper.TABLE_CHATS + " (" +
            "uid VARCHAR NOT NULL, " +     //Key
            "chatName VARCHAR, " +
            "status VARCHAR, " +
            "userDest VARCHAR, " +
            "type VARCHAR, " +
            "photo VARCHAR, " +
            "numMensajesSinLeer VARCHAR, " +
            "umFechaCreacion VARCHAR, " +
            "umSenderId VARCHAR, " +
            "umStatus VARCHAR, " +
            "umText VARCHAR, " +
            "umType VARCHAR, " +
            "umPushed VARCHAR, " +
            "umUid VARCHAR, " +
            "lastMessageBDelete VARCHAR, " +
            "lastChange VARCHAR, " +
            "PRIMARY KEY (uid));";

    /**
     * There is no foreign key; a message is linked to its chat only by the uidChat value, which
     * deleteChat matches on.
     */
    private static String createTableMessages = "CREATE TABLE " + SqlLiteHelper.TABLE_MESSAGES + " (" +
            "uid VARCHAR NOT NULL, " +     //Key
            "uidChat VARCHAR NOT NULL, " +
            "fechaCreacion VARCHAR, " +
            "status VARCHAR, " +
            "text VARCHAR, " +
            "type VARCHAR, " +
            "senderId VARCHAR, " +
            "pushed VARCHAR, " +
            "info VARCHAR, " +
            "PRIMARY KEY (uid));";

    public SqlLiteHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Removes the whole database file by name, both tables included; a failure is only logged.
     */
    public void deleteDatabase() {
        try {
            context.deleteDatabase(DATABASE_NAME);
        } catch (Exception e) {
            LogUtil.logE(TAG, "deleteDatabase: " + e.getMessage());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            try {
                LogUtil.logD(TAG, "Creating database");
                // If either CREATE throws, the later statements are skipped and only a log line
                // records it.
                db.execSQL(createTableChats);
                db.execSQL(createTableMessages);
                insertDefaultData(db);
            } catch (SQLiteException e) {
                LogUtil.logE(TAG, "onCreate: " + e.getMessage());
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "onCreate: " + e.getMessage());
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            try {
                LogUtil.logD(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
                // Runs for any stored version up to 2. It adds the two columns in place, so
                // existing rows are kept.
                if (oldVersion <= 2) {
                    db.execSQL("ALTER TABLE " + SqlLiteHelper.TABLE_CHATS + " ADD COLUMN lastChange VARCHAR;");
                    db.execSQL("ALTER TABLE " + SqlLiteHelper.TABLE_MESSAGES + " ADD COLUMN info VARCHAR;");
                }
            } catch (SQLiteException e) {
                LogUtil.logE(TAG, "onUpgrade: " + e.getMessage());
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "onUpgrade: " + e.getMessage());
        }
    }


    /**
     * Drops both tables and rebuilds them through onCreate, which discards all stored chats and
     * messages but keeps the database file.
     */
    public void regenerateDb(SQLiteDatabase db) {
        try {
            try {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHATS + ";");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES + ";");
                onCreate(db);
            } catch (SQLiteException e) {
                LogUtil.logE(TAG, "regenerateDb: " + e.getMessage());
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "regenerateDb: " + e.getMessage());
        }

    }

    private void insertDefaultData(SQLiteDatabase db) {
    }
}
