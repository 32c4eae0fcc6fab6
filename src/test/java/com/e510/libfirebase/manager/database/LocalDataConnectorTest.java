/*
 * Robolectric tests of the local chat store in LocalDataConnector. Each test starts from an
 * emptied store, writes chats and messages through its static store methods and reads them back.
 * They pin down how message lists are filtered, ordered and limited. They also show that a chat is
 * one row per uid whose later store overwrites its fields, that deleting a chat takes its messages
 * along, and that init empties the store only when asked.
 */
package com.e510.libfirebase.manager.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.e510.libfirebase.domain.Chat;
import com.e510.libfirebase.domain.Mensaje;
import com.e510.libutils.utils.VXArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalDataConnectorTest {

    /**
     * Passing true to init clears stored data before each test; resetEmptiesTheStore shows that
     * false keeps it.
     */
    @Before
    public void emptyStore() {
        LocalDataConnector.init(RuntimeEnvironment.getApplication(), true);
    }

    private static Mensaje message(String uid, String uidChat, long fecha, String type) {
        Mensaje mensaje = new Mensaje();
        mensaje.uid = uid;
        mensaje.uidChat = uidChat;
        mensaje.fechaCreacion = fecha;
        mensaje.type = type;
        mensaje.text = "text " + uid;
        return mensaje;
    }

    /**
     * Joins the uids with single spaces and trims the result, so an empty list gives "".
     */
    private static String uids(VXArrayList list) {
        StringBuilder sb = new StringBuilder();
        for (Object o : list) {
            sb.append(((Mensaje) o).uid).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Six messages are stored out of time order. Read back for chat c1, they come sorted by
     * fechaCreacion ascending: m1, m3, m4, m5. m2 is left out, its only difference being type "9",
     * and x1 is left out because it belongs to chat c2. With a limit of 2, the two newest (m4, m5)
     * remain, still oldest first; a limit of 0 returns none.
     */
    @Test
    public void aLimitKeepsTheNewestMessagesOldestFirst() {
        VXArrayList list = new VXArrayList();
        list.add(message("m3", "c1", 1700000000300L, "0"));
        list.add(message("m1", "c1", 1700000000100L, "0"));
        list.add(message("m5", "c1", 1700000000500L, "0"));
        list.add(message("m2", "c1", 1700000000200L, "9"));
        list.add(message("m4", "c1", 1700000000400L, "0"));
        list.add(message("x1", "c2", 1700000000600L, "0"));
        LocalDataConnector.storeMessagesList(list);

        assertEquals("m1 m3 m4 m5", uids(LocalDataConnector.readMessageList("c1")));
        assertEquals("m4 m5", uids(LocalDataConnector.readMessageList("c1", 2)));
        assertEquals("", uids(LocalDataConnector.readMessageList("c1", 0)));
    }

    @Test
    public void aChatIsStoredOnceByUidAndDeletedWithItsMessages() {
        Chat chat = new Chat();
        chat.uid = "c1";
        chat.chatName = "old";
        // not a column: storing it would fail the write
        chat.writing = "typing";
        chat.lastChange = 1500L;
        LocalDataConnector.storeChat(chat);
        chat.chatName = "new";
        chat.numMensajesSinLeer = "2";
        // Storing a chat with the same uid again updates its row, so a single chat is read back,
        // with the new name and the lastChange of 1500.
        LocalDataConnector.storeChat(chat);
        LocalDataConnector.storeMessage(message("m1", "c1", 1L, "0"));

        assertEquals(1, LocalDataConnector.readChatList().size());
        Chat read = LocalDataConnector.getChat("c1");
        assertEquals("new", read.chatName);
        assertEquals(Long.valueOf(1500L), read.lastChange);
        // Read back, writing is null even though it was set before both stores.
        assertNull(read.writing);

        chat.numMensajesSinLeer = "0";
        // The unread count set on the in-memory chat is written by this call, and the chat read
        // afterwards shows "0".
        LocalDataConnector.updateChatNumMensajesSinLeer(chat);
        assertEquals("0", LocalDataConnector.getChat("c1").numMensajesSinLeer);

        // Deleting the chat also removes message m1 stored under it, so the message list for c1
        // comes back empty.
        LocalDataConnector.deleteChat(chat);
        assertNull(LocalDataConnector.getChat("c1"));
        assertEquals(0, LocalDataConnector.readMessageList("c1").size());
    }

    @Test
    public void resetEmptiesTheStore() {
        LocalDataConnector.storeMessage(message("m1", "c1", 1L, "0"));
        // false keeps the message written above, and true on the next init removes it.
        LocalDataConnector.init(RuntimeEnvironment.getApplication(), false);
        assertEquals(1, LocalDataConnector.readMessageList("c1").size());
        LocalDataConnector.init(RuntimeEnvironment.getApplication(), true);
        assertEquals(0, LocalDataConnector.readMessageList("c1").size());
    }
}
