package com.e510.libfirebase.manager.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.e510.libfirebase.domain.Chat;
import com.e510.libfirebase.domain.Mensaje;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VXLocalDataConnectorTest {

    /** The chat store's tables, as SqlLiteHelper creates them (columns abridged). */
    private static class Helper extends VXSqlLiteHelper {
        Helper(Context context) {
            super(context, "test-chats.db", 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE LocalChats (uid VARCHAR NOT NULL, chatName VARCHAR, numMensajesSinLeer VARCHAR, "
                    + "umText VARCHAR, lastChange VARCHAR, status VARCHAR, userDest VARCHAR, type VARCHAR, photo VARCHAR, "
                    + "umFechaCreacion VARCHAR, umSenderId VARCHAR, umStatus VARCHAR, umType VARCHAR, umPushed VARCHAR, "
                    + "umUid VARCHAR, lastMessageBDelete VARCHAR, PRIMARY KEY (uid));");
            db.execSQL("CREATE TABLE LocalMessages (uid VARCHAR NOT NULL, uidChat VARCHAR NOT NULL, fechaCreacion VARCHAR, "
                    + "status VARCHAR, text VARCHAR, type VARCHAR, senderId VARCHAR, pushed VARCHAR, info VARCHAR, PRIMARY KEY (uid));");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        VXLocalDataConnector.init(context, true, new Helper(context));
        VXLocalDataConnector.open();
    }

    private Chat readChat(String uid) {
        Cursor cursor = VXLocalDataConnector.mDb.rawQuery("SELECT * FROM LocalChats WHERE uid = ?;", new String[]{uid});
        try {
            if (!cursor.moveToNext()) {
                return null;
            }
            Chat chat = new Chat();
            chat.initWithDictionary(VXLocalDataConnector.readCursorToHash(cursor));
            return chat;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void aChatIsReplacedByUidAndReadBackWithoutItsDisabledFields() {
        Chat chat = new Chat();
        chat.uid = "c1";
        chat.chatName = "first";
        chat.writing = "typing";
        chat.lastChange = 1500L;
        VXLocalDataConnector.replaceObjectInTable("LocalChats", chat);
        chat.chatName = "second";
        chat.numMensajesSinLeer = "3";
        VXLocalDataConnector.replaceObjectInTable("LocalChats", chat);

        Cursor count = VXLocalDataConnector.mDb.rawQuery("SELECT COUNT(*) FROM LocalChats;", null);
        count.moveToFirst();
        assertEquals(1, count.getInt(0));
        count.close();

        Chat read = readChat("c1");
        assertEquals("second", read.chatName);
        assertEquals("3", read.numMensajesSinLeer);
        assertEquals(Long.valueOf(1500L), read.lastChange);
        assertNull(read.writing);
    }

    @Test
    public void aMessageKeepsItsNumericDateThroughTheTextColumn() {
        Mensaje mensaje = new Mensaje();
        mensaje.uid = "m1";
        mensaje.uidChat = "c1";
        mensaje.fechaCreacion = 1700000000123L;
        mensaje.text = "hola";
        VXLocalDataConnector.replaceObjectInTable("LocalMessages", mensaje);

        Cursor cursor = VXLocalDataConnector.mDb.rawQuery("SELECT * FROM LocalMessages;", null);
        cursor.moveToFirst();
        Mensaje read = new Mensaje();
        read.initWithDictionary(VXLocalDataConnector.readCursorToHash(cursor));
        cursor.close();

        assertEquals(1700000000123L, read.fechaCreacion);
        assertEquals("hola", read.text);
        assertNull(read.status);
    }

    @Test
    public void resetStartsAnEmptyDatabase() {
        Chat chat = new Chat();
        chat.uid = "c1";
        VXLocalDataConnector.replaceObjectInTable("LocalChats", chat);

        VXLocalDataConnector.init(context, false, new Helper(context));
        VXLocalDataConnector.open();
        assertEquals("c1", readChat("c1").uid);

        VXLocalDataConnector.init(context, true, new Helper(context));
        VXLocalDataConnector.open();
        assertNull(readChat("c1"));
    }
}
