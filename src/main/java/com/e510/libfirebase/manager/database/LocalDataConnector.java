/*
 * Stores chats and messages in the local SQLite tables defined by SqlLiteHelper and reads them
 * back as Chat and Mensaje objects. Each operation takes the inherited lock, calls open(), and
 * runs its SQL on mDb between beginTransaction and endTransaction, so calls from different threads
 * run one at a time. Reads turn each cursor row into a HashMap with readCursorToHash and pass it
 * to initWithDictionary. Writes go through replaceObjectInTable or through single-column
 * ContentValues updates keyed by uid. Failures are logged and swallowed, so callers get an empty
 * list, null or an unchanged table instead of an exception.
 */
package com.e510.libfirebase.manager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.e510.libfirebase.domain.Chat;
import com.e510.libfirebase.domain.Mensaje;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.VXArrayList;

import java.util.Date;
import java.util.HashMap;

public class LocalDataConnector extends VXLocalDataConnector {

    private static final String TAG = LogUtil.makeLogTag(LocalDataConnector.class);

    /**
     * Hands the parent's init a new SqlLiteHelper for this context, together with the reset flag;
     * the parent decides what reset does.
     */
    public static void init(Context context, boolean reset) {
        VXLocalDataConnector.init(context, reset, new SqlLiteHelper(context));
    }

    //region Chat
    public static void storeChat(Chat chat) {
        // Wraps the single chat in a one-element list so it takes the same batched,
        // single-transaction path as storeChatsList.
        VXArrayList chatList = new VXArrayList();
        chatList.add(chat);
        storeChatsList(chatList);
    }

    /**
     * Writes all chats in one transaction. If any replaceObjectInTable call throws, the loop stops
     * and setTransactionSuccessful is skipped, so endTransaction rolls back the whole batch and
     * none of the list is kept. A null list throws inside the inner try and is handled the same
     * way. An empty list commits an empty transaction.
     */
    public static void storeChatsList(VXArrayList chatList) {
        try {
            synchronized (lock) {
                open();
                mDb.beginTransaction();
                try {
                    for (int i = 0; i < chatList.size(); ++i) {
                        // Each element is cast to Chat, so a non-Chat element throws
                        // ClassCastException and rolls back the whole batch.
                        Chat chat = (Chat) chatList.get(i);
                        replaceObjectInTable(SqlLiteHelper.TABLE_CHATS, chat);
                    }
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.logE(TAG, e.getMessage(), e);
                }
                mDb.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "storeChatsList ex: " + e.getMessage());
        }
    }

    /**
     * Returns every chat row as a Chat in whatever order SQLite yields, since there is no ORDER
     * BY. The result is never null. If reading fails partway, it holds the rows parsed before the
     * failure.
     */
    public static VXArrayList readChatList() {
        VXArrayList chatList = new VXArrayList();
        try {
            synchronized (lock) {
                open();
                // Reads also run inside a transaction, which is marked successful below so that
                // endTransaction commits rather than rolls back; nothing is written either way.
                mDb.beginTransaction();
                try {
                    String query = "SELECT * FROM " + SqlLiteHelper.TABLE_CHATS + ";";
                    Cursor cursor = mDb.rawQuery(query, null);
                    try {
                        if (cursor != null && cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                HashMap<String, Object> result = readCursorToHash(cursor);
                                Chat chat = new Chat();
                                chat.initWithDictionary(result);
                                chatList.addItem(chat.getUid(), chat);
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.logE(TAG, "readChatList ex: " + e.getMessage());
                }
                mDb.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "readLiteralList ex: " + e.getMessage());
        }

        return chatList;
    }

    /**
     * Returns the chat whose uid matches, or null when no row matches or the query fails. uid is
     * the primary key, so at most one row can match and only the first is read. A null uidChat
     * becomes the text "null" through String.valueOf.
     */
    public static Chat getChat(String uidChat) {
        Chat chat = null;
        try {
            synchronized (lock) {
                open();
                mDb.beginTransaction();
                try {
                    String query = "SELECT * FROM " + SqlLiteHelper.TABLE_CHATS + " WHERE uid = ?;";
                    Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(uidChat)});
                    if (cursor != null && cursor.getCount() > 0) {
                        if (cursor.moveToNext()) {
                            HashMap<String, Object> result = readCursorToHash(cursor);
                            Chat readChat = new Chat();
                            readChat.initWithDictionary(result);
                            chat = readChat;
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.logE(TAG, "readChatList ex: " + e.getMessage());
                }
                mDb.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "readLiteralList ex: " + e.getMessage());
        }

        return chat;
    }

    /**
     * Deletes every row of the chats table, because the where clause is null. The messages table
     * is left as it is; removeMessageList clears it separately.
     */
    public static void removeChatList() {
        try {
            synchronized (lock) {
                open();
                mDb.beginTransaction();
                mDb.delete(SqlLiteHelper.TABLE_CHATS, null, null);
                mDb.setTransactionSuccessful();
                mDb.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "removeChatList ex: " + e.getMessage());
        }
    }

    /**
     * Removes the chat row and every message whose uidChat equals the chat's uid inside one
     * transaction, so both deletes commit together.
     */
    public static void deleteChat(Chat chat) {
        try {
            synchronized (lock) {
                open();
                mDb.beginTransaction();
                mDb.delete(SqlLiteHelper.TABLE_CHATS, "uid = ?", new String[]{String.valueOf(chat.uid)});
                mDb.delete(SqlLiteHelper.TABLE_MESSAGES, "uidChat = ?", new String[]{String.valueOf(chat.uid)});
                mDb.setTransactionSuccessful();
                mDb.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "removeChatList ex: " + e.getMessage());
        }
    }


    /**
     * Writes only the numMensajesSinLeer column of the row with the chat's uid, and the other
     * columns keep their stored values. If no row has that uid, update changes nothing and raises
     * no error.
     */
    public static void updateChatNumMensajesSinLeer(Chat chat) {
        try {
            synchronized (lock) {
                open();
                mDb.beginTransaction();
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("numMensajesSinLeer", chat.numMensajesSinLeer);
                    mDb.update(SqlLiteHelper.TABLE_CHATS, contentValues, "uid = ?", new String[]{String.valueOf(chat.uid)});
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.logE(TAG, "updateChatNumMensajesSinLeer ex: " + e);
                }
                mDb.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "updateChatNumMensajesSinLeer ex: " + e.getMessage());
        }
    }

    /**
     * Same single-column update pattern as above, applied to umStatus.
     */
    public static void updateChatUmStatus(Chat chat) {
        try {
            synchronized (lock) {
                open();
                mDb.beginTransaction();
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("umStatus", chat.umStatus);
                    mDb.update(SqlLiteHelper.TABLE_CHATS, contentValues, "uid = ?", new String[]{String.valueOf(chat.uid)});
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.logE(TAG, "updateChatUmStatus ex: " + e);
                }
                mDb.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "updateChatNumMensajesSinLeer ex: " + e.getMessage());
        }
    }

    /**
     * Same single-column pattern for lastChange, with the value read through getLastChange rather
     * than a field.
     */
    public static void updateChatLastChange(Chat chat) {
        try {
            synchronized (lock) {
                open();
                mDb.beginTransaction();
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("lastChange", chat.getLastChange());
                    mDb.update(SqlLiteHelper.TABLE_CHATS, contentValues, "uid = ?", new String[]{String.valueOf(chat.uid)});
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.logE(TAG, "updateChatLastChange ex: " + e);
                }
                mDb.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "updateChatLastChange ex: " + e.getMessage());
        }

    }


    /**
     * Same single-column pattern; the value from getLastMessageBeforeDeleted is stored in the
     * lastMessageBDelete column named in the chats schema.
     */
    public static void updateChatLastMessageBeforeDeleted(Chat chat) {
        try {
            synchronized (lock) {
                open();
                mDb.beginTransaction();
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("lastMessageBDelete", chat.getLastMessageBeforeDeleted());
                    mDb.update(SqlLiteHelper.TABLE_CHATS, contentValues, "uid = ?", new String[]{String.valueOf(chat.uid)});
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.logE(TAG, "updateChatLastMessageBeforeDeleted ex: " + e);
                }
                mDb.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "updateChatLastMessageBeforeDeleted ex: " + e.getMessage());
        }

    }
    //endregion

    //region Mensajes
    public static void storeMessage(Mensaje mensaje) {
        // Routes the single message through the batched list path, so it is written in one
        // transaction.
        VXArrayList mensajesList = new VXArrayList();
        mensajesList.add(mensaje);
        storeMessagesList(mensajesList);
    }

    /**
     * Overwrites the stored row with this message's uid using all values from getContentValues.
     * Unlike storeMessage it never inserts, so an unknown uid leaves the table unchanged.
     */
    public static void updateMessage(Mensaje mensaje) {
        try {
            synchronized (lock) {
                open();
                mDb.beginTransaction();
                try {
                    ContentValues messageValues = getContentValues(mensaje);
                    mDb.update(SqlLiteHelper.TABLE_MESSAGES, messageValues, "uid = ?", new String[]{String.valueOf(mensaje.uid)});
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.logE(TAG, "updateMessage ex: " + e);
                }
                mDb.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "updateMessage ex: " + e.getMessage());
        }

    }

    /**
     * Same all-or-nothing batch as storeChatsList, applied to the messages table: any failing
     * element rolls back every message in the list.
     */
    public static void storeMessagesList(VXArrayList mensajesList) {
        try {
            synchronized (lock) {
                open();
                mDb.beginTransaction();
                try {
                    for (int i = 0; i < mensajesList.size(); ++i) {
                        Mensaje mensaje = (Mensaje) mensajesList.get(i);
                        replaceObjectInTable(SqlLiteHelper.TABLE_MESSAGES, mensaje);
                    }
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.logE(TAG, e.getMessage(), e);
                }
                mDb.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "storeMessagesList ex: " + e.getMessage());
        }
    }

    public static VXArrayList readMessageList(String uidChat) {
        // -1 is the no-limit sentinel, which returns the whole chat in ascending fechaCreacion
        // order.
        return readMessageList(uidChat, -1);
    }

    /**
     * Returns the chat's messages, excluding type '9', oldest first. With a limit n it returns the
     * newest n: the query sorts descending with LIMIT n and the list is then reversed. For
     * creation times 1 to 10 and n = 3, the query yields 10, 9, 8 and the caller gets 8, 9, 10. A
     * limit of 0 gives an empty list.
     */
    public static VXArrayList readMessageList(String uidChat, int limite) {
        VXArrayList mensajesList = new VXArrayList();
        try {
            synchronized (lock) {
                open();
                mDb.beginTransaction();
                try {
                    try {
                        String orderString = "ASC";
                        String limitString = "";
                        if (limite != -1) {
                            orderString = "DESC";
                            limitString = " LIMIT " + limite;
                        }
                        // fechaCreacion is a VARCHAR column, so ORDER BY compares text. That
                        // matches time order only while the stored values have the same number of
                        // digits.
                        String query = "SELECT * FROM " + SqlLiteHelper.TABLE_MESSAGES + " WHERE uidChat = ? AND type != '9' ORDER BY fechaCreacion " + orderString + limitString + ";";
                        Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(uidChat)});
                        try {
                            if (cursor != null && cursor.getCount() > 0) {
                                while (cursor.moveToNext()) {
                                    HashMap<String, Object> result = readCursorToHash(cursor);
                                    Mensaje mensaje = new Mensaje();
                                    mensaje.initWithDictionary(result);
                                    mensajesList.addItem(mensaje.getUid(), mensaje);
                                }
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.logE(TAG, "readMessageList ex: " + e.getMessage());
                    }
                    // Reached even when the inner catch has logged a query failure, so the read
                    // transaction is still committed.
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.logE(TAG, e.getMessage(), e);
                }
                mDb.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "readMessageList ex: " + e.getMessage());
        }

        // With a limit the rows come newest first, so restore ascending order
        if (limite != -1) {
            VXArrayList mensajesOrdenadosList = new VXArrayList();
            // Walks from the last index down to 0 and re-adds each item by uid into a new list;
            // the list filled by the query is not changed.
            for (int i = mensajesList.size() - 1; i >= 0; --i) {
                Mensaje mensaje = (Mensaje) mensajesList.get(i);
                mensajesOrdenadosList.addItem(mensaje.getUid(), mensaje);
            }
            return mensajesOrdenadosList;
        }

        return mensajesList;
    }

    /**
     * Returns the message with this uid only if it belongs to the given chat and is not type '9';
     * otherwise, or on error, it returns null. The message uid is the first parameter, but the
     * query binds uidChat first.
     */
    public static Mensaje getMessagesFromChat(String uidMensaje, String uidChat) {
        Mensaje mensaje = null;
        try {
            synchronized (lock) {
                open();
                mDb.beginTransaction();
                try {
                    try {
                        String query = "SELECT * FROM " + SqlLiteHelper.TABLE_MESSAGES + " WHERE uidChat = ? AND type != '9' AND uid = ?;";
                        Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(uidChat), String.valueOf(uidMensaje)});
                        if (cursor != null && cursor.getCount() > 0) {
                            if (cursor.moveToNext()) {
                                HashMap<String, Object> result = readCursorToHash(cursor);
                                mensaje = new Mensaje();
                                mensaje.initWithDictionary(result);
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        LogUtil.logE(TAG, "readMessageList ex: " + e.getMessage());
                    }
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.logE(TAG, e.getMessage(), e);
                }
                mDb.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "readMessageList ex: " + e.getMessage());
        }

        return mensaje;
    }

    /**
     * Returns the messages in one chat from one sender whose status text equals the given value,
     * oldest first, skipping type '9' rows. Status is compared as a string, so it must be passed
     * exactly as stored, for example "3" rather than "03".
     */
    public static VXArrayList getMessagesFrom(String senderId, String uidChat, String status) {
        VXArrayList mensajesList = new VXArrayList();
        try {
            synchronized (lock) {
                open();
                mDb.beginTransaction();
                try {
                    try {
                        String query = "SELECT * FROM " + SqlLiteHelper.TABLE_MESSAGES + " WHERE uidChat = ? AND type != '9' AND senderId = ? AND status = ? ORDER BY fechaCreacion ASC;";
                        Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(uidChat), String.valueOf(senderId), String.valueOf(status)});
                        if (cursor != null && cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                HashMap<String, Object> result = readCursorToHash(cursor);
                                Mensaje mensaje = new Mensaje();
                                mensaje.initWithDictionary(result);
                                mensajesList.addItem(mensaje.getUid(), mensaje);
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        LogUtil.logE(TAG, "readMessageList ex: " + e.getMessage());
                    }
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.logE(TAG, e.getMessage(), e);
                }
                mDb.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "readMessageList ex: " + e.getMessage());
        }

        return mensajesList;
    }

    /**
     * Oldest message of the last week from the sender in the chat whose status is not 3, 0 or -1.
     *
     * @param senderId
     * @param uidChat
     * @return
     */
    public static Mensaje getFirstSendedAndNotReadMessageFrom(String senderId, String uidChat) {
        Mensaje mensaje = null;
        try {
            // Seven days in milliseconds: 1000 * 60 * 60 * 24 * 7 = 604,800,000.
            long unaSemanaMillis = 1000L * 60L * 60L * 24L * 7L;
            long fechaActualMillis = new Date().getTime();
            long unaSemanaAntesMillis = fechaActualMillis - unaSemanaMillis;
            // The cutoff is bound as a string and compared with the text column fechaCreacion, so
            // the comparison follows text order.
            String seekFrom = "" + unaSemanaAntesMillis;
            synchronized (lock) {
                open();
                mDb.beginTransaction();
                try {
                    try {
                        // Ascending order with LIMIT 1 picks the earliest qualifying row. Because
                        // the status tests use !=, a row whose status is NULL also fails the
                        // filter and is never returned.
                        String query = "SELECT * FROM " + SqlLiteHelper.TABLE_MESSAGES + " WHERE senderId = ? AND status != '3' AND status != '0' AND status != '-1' AND uidChat = ? AND fechaCreacion >= ? ORDER BY fechaCreacion ASC LIMIT 1;";
                        Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(senderId), String.valueOf(uidChat), seekFrom});
                        if (cursor != null && cursor.getCount() > 0) {
                            if (cursor.moveToNext()) {
                                HashMap<String, Object> result = readCursorToHash(cursor);
                                Mensaje readMensaje = new Mensaje();
                                readMensaje.initWithDictionary(result);
                                mensaje = readMensaje;
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        LogUtil.logE(TAG, "getFirstMessageFromWithNoStatus ex: " + e.getMessage());
                    }
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.logE(TAG, e.getMessage(), e);
                }
                mDb.endTransaction();
            }

        } catch (Exception e) {
            LogUtil.logE(TAG, "getFirstMessageFromWithNoStatus ex: " + e.getMessage());
        }

        return mensaje;
    }


    /**
     * Clears the messages of all chats at once and leaves the chats table untouched.
     */
    public static void removeMessageList() {
        try {
            synchronized (lock) {
                open();
                mDb.beginTransaction();
                mDb.delete(SqlLiteHelper.TABLE_MESSAGES, null, null);
                mDb.setTransactionSuccessful();
                mDb.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "removeMessageList ex: " + e.getMessage());
        }
    }

    //endregion
}
