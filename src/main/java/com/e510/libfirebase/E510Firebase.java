/*
 * Keeps a device-side mirror of a two-party chat system stored in Firebase Realtime Database,
 * using Firebase Auth for sign-in and Firebase Storage for media files. A login leads to
 * startListen, which loads cached chats from LocalDataConnector and watches the user's thread
 * list. Each chat it reports goes to subscribeToChat, which runs a one-off catch-up read and then
 * attaches per-chat listeners for new messages, status changes, the writing flag and the peer's
 * avatar. Messages reach local storage through processMessage, status changes go back through
 * updateMessageStatusInChat, and results reach the UI as EventBus VXEventResponse posts.
 * stopListen detaches those listeners and clears the shared caches.
 */
package com.e510.libfirebase;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.e510.libfirebase.domain.Chat;
import com.e510.libfirebase.domain.Mensaje;
import com.e510.libfirebase.domain.Usuario;
import com.e510.libfirebase.manager.database.LocalDataConnector;
import com.e510.libutils.domain.Device;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.FileUtils;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.Prefs;
import com.e510.libutils.utils.VXArrayList;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Logger;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class E510Firebase {
    private static String TAG = "E510Firebase";
    /**
     * Singleton that init creates on its first call and reuses afterwards; stopListen reads the
     * connection flag through it rather than through this.
     */
    public static E510Firebase INSTANCE;
    public Application app;

    /**
     * Chats keyed by chat uid. startListen seeds it from local storage and subscribeToChat adds to
     * it. The listener classes look chats up here and drop events for any chat that is not
     * present.
     */
    public VXArrayList<Chat> chats; // entidades bd
    /**
     * Holds chats whose status is "0", filled by ChatsChildEventListener and deleteChat;
     * createChat claims one back through hasDeletedChat so its id is reused.
     */
    public VXArrayList chatsDeleted; // entidades bd chats borrados
    /**
     * Lets blockChat, unblockChat and AvatarChildEventListener find the chat uid from the other
     * user's id, since each chat has exactly one userDest.
     */
    public HashMap<String, String> chatsUsers;  // relacion entre userIds, chatIds
    /**
     * Reset in startListen and filled by createMessage. MensajesQueryAddChildEventListener raises
     * an own message's status to "1" only when the message was created in this session.
     */
    private ArrayList<String> messagesSendedsByMe; // mensajes enviados por mi (para marcarlos como recibidos en el primer addChildEventListener)

    private E510FirebaseListener e510Firebaselistener;

    private ChatsChildEventListener chatsChildEventListener;
    /**
     * Keyed by chat uid so deleteChat, onChildRemoved and stopListen can detach the exact instance
     * that was attached. stopListen sets these maps to null after detaching, and
     * subscribeToMessagesChat attaches nothing for a map that is null.
     */
    private HashMap<String, MensajesQueryAddChildEventListener> mensajesQueryAddChildEventListener;
    private HashMap<String, MensajesThreadChildChangedEventListener> mensajesThreadChildChangedEventListener;
    private HashMap<String, WritingsThreadChildChangedEventListener> writingsThreadChildChangedEventListener;
    /**
     * Keyed by the other user's id, not by chat uid, because the avatar lives under that user's
     * node.
     */
    private HashMap<String, AvatarChildEventListener> avatarChildEventListener;
    /**
     * Keyed by user id; filled by addOnUserConnectedListener and read by
     * removeOnUserConnectedListener.
     */
    private HashMap<String, ValueEventListener> usersOnlineEventListener;
    public ArrayList<String> chatsSubscribed; // evitar subscribirse a un chat que ya esta en firebase con addListenerForSingleValueEvent
    private boolean debug;
    /**
     * Set true once startListen has attached the thread listener with a signed-in user, and back
     * to false in stopListen. Guards against attaching that listener twice.
     */
    private boolean isListening;
    /**
     * Pending one-second CHAT_UPDATED post from ChatsChildEventListener. Each new post replaces
     * the previous one, so a burst of unchanged chats produces a single refresh.
     */
    private Handler handlerReloadChatsView;
    /**
     * Sum of numMensajesSinLeer over all chats. Rebuilt in startListen and adjusted by deltas as
     * messages arrive or chats are deleted.
     */
    private int totalMessagesUnread;
    /**
     * Cleared in startListen and stamped with the wall-clock time whenever ChatsChildEventListener
     * subscribes a chat.
     */
    private long lastChatSubscribedTime;
    /**
     * Mirrors the .info/connected node through the listener attached in init.
     */
    public boolean isFirebaseConnected = false;


    /**
     * Creates the singleton only on the first call, but repeats the rest on every call: fresh
     * bookkeeping maps, media folders, the local database and the connection watcher.
     * FirebaseApp.initializeApp runs before the FirebaseDatabase calls below, which depend on the
     * default app already existing.
     */
    static public void init(Application app) {
        if (INSTANCE == null) {
            INSTANCE = new E510Firebase();
        }
        INSTANCE.app = app;
        INSTANCE.initValues();
        INSTANCE.checkFolders();
        INSTANCE.isListening = false;
        INSTANCE.debug = true;
        INSTANCE.totalMessagesUnread = 0;
        final Application app1 = app;
        LocalDataConnector.init(app1, INSTANCE.debug);
        // A missing firstOpenInstall preference marks the first run after installation.
        // logoutUser(null) clears local chats and messages and signs out any Firebase session
        // restored from before. Storing the flag makes later init calls skip this step.
        if (Prefs.loadData("firstOpenInstall") == null) {
            INSTANCE.logoutUser(null);
            Prefs.saveData("firstOpenInstall", "firstOpenInstall");
        }
        FirebaseApp.initializeApp(app1);


        FirebaseDatabase.getInstance().setLogLevel(Logger.Level.DEBUG);
        // .info/connected is the Realtime Database's built-in node reporting whether this client
        // currently has a live connection to the server. The value listener fires on every change,
        // so isFirebaseConnected follows it.
        DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                boolean connected = snapshot.getValue(Boolean.class);
                if (connected) {
                    System.out.println("connected");

                    LogUtil.logE(TAG, "connected Firebase");
                    INSTANCE.isFirebaseConnected = true;
                } else {
                    LogUtil.logE(TAG, "NOT connected Firebase");
                    INSTANCE.isFirebaseConnected = false;

                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                System.err.println("Listener was cancelled");
            }
        });

    }

    /**
     * Builds the media tree under the app's external files directory, root first and then Images,
     * because mkdir creates only one level at a time. Any exception, including one caused by an
     * unavailable external files directory, is only logged.
     */
    public void checkFolders() {
        try {
            String path = app.getExternalFilesDir(null).getAbsolutePath() + File.separator + "ChillApp";
            File folderRoot = new File(path);
            if (!folderRoot.exists()) {
                folderRoot.mkdir();
            }
            File folderImages = new File(folderRoot, "Images");
            if (!folderImages.exists()) {
                folderImages.mkdir();
            }
            // An empty .nomedia file tells Android's media scanner to skip the folder, so
            // downloaded chat images stay out of the device gallery.
            File fileNoMedia = new File(folderImages, ".nomedia");
            if (!fileNoMedia.exists()) {
                fileNoMedia.createNewFile();
            }
        } catch (Exception ex) {
            LogUtil.logE(TAG, ex.getMessage(), ex);
        }
    }


    /**
     * Dereferences the current user directly, so it throws NullPointerException when nobody is
     * signed in.
     */
    private String getUserUID() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }


    public void setE510Firebaselistener(E510FirebaseListener e510Firebaselistener) {
        this.e510Firebaselistener = e510Firebaselistener;
    }

    /**
     * Clamps at zero; for example, a total of 2 with inc -5 gives -3, which is stored as 0.
     */
    public void incrementTotalMessagesUnread(final int inc) {
        totalMessagesUnread += inc;
        if (totalMessagesUnread < 0) {
            totalMessagesUnread = 0;
        }
    }

    public int getTotalMessagesUnread() {
        return totalMessagesUnread;
    }


    /**
     * setValue replaces the whole devices/<uniqueId> node with the serialised Device. The outcome
     * is only logged and is not reported to the caller.
     */
    public void updateDevice(final Device device) {
        final DatabaseReference ref = FirebasePaths.devicesRef().child(device.getUniqueId());
        ref.setValue(device).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    LogUtil.logE(TAG, "updateDevice SUCCESS");
                } else {
                    LogUtil.logE(TAG, "updateDevice ERROR");
                }
            }
        });
    }


    public AuthCredential getEmailAuthCredential(String email, String password) {
        return EmailAuthProvider.getCredential(email, password);
    }

    /**
     * Builds a Google credential from an ID token alone; the access token argument is null.
     */
    public AuthCredential getGoogleAuthCredential(String token) {
        return GoogleAuthProvider.getCredential(token, null);
    }

    public AuthCredential getFacebookAuthCredential(String token) {
        return FacebookAuthProvider.getCredential(token);
    }


    /**
     * Convenience overload that wraps email and password in a credential and passes the email on
     * for the already-signed-in check.
     */
    public void loginUser(String email, String pass, final String deviceId) {
        AuthCredential user = getEmailAuthCredential(email, pass);
        loginUser(user, email, deviceId);
    }

    /**
     * There are three outcomes, each reported as Firebase_LOGIN_RES with code 0 for success or -1
     * for failure. With no session, it signs in and then updates the user node and starts
     * listening. If a session exists for the same email, it refreshes the user node but does not
     * call startListen. If the session belongs to a different email, it signs that account out and
     * reports -1, so the caller has to log in again for the new account.
     */
    public void loginUser(AuthCredential user, final String email, final String deviceId) {

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        LogUtil.logE(TAG, "loginUser.");
        if (currentUser == null) {
            FirebaseAuth.getInstance().signInWithCredential(user)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                LogUtil.logE(TAG, "User re-authenticated.");
                                // updateUserInfo runs before startListen so the user node's online
                                // flag and devices entry exist before the thread listener begins
                                // writing under users/<uid>.
                                updateUserInfo(deviceId);
                                startListen();
                                EventBus.getDefault().post(new VXEventResponse(0, "", "Firebase_LOGIN_RES"));

                            } else {
                                Exception e = task.getException();
                                LogUtil.logE(TAG, "User re-authenticated. ERROR." + e.getLocalizedMessage());

                                EventBus.getDefault().post(new VXEventResponse(-1, "", "Firebase_LOGIN_RES"));
                            }
                        }
                    });
        } else {
            // ya está logeado
            if (currentUser.getEmail().equals(email)) {
                updateUserInfo(deviceId);
                EventBus.getDefault().post(new VXEventResponse(0, "", "Firebase_LOGIN_RES"));
            } else {
                logoutUser(deviceId);
                EventBus.getDefault().post(new VXEventResponse(-1, "", "Firebase_LOGIN_RES"));
            }
        }

    }


    /**
     * Order matters: stopListen and the device removal both need getUserUID, which works only
     * while still signed in, so signOut runs last. A null deviceId skips the device removal.
     */
    public void logoutUser(final String deviceId) {
        LocalDataConnector.removeMessageList();
        LocalDataConnector.removeChatList();
        stopListen();
        if (deviceId != null && FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebasePaths.usersRef().child(getUserUID()).child("devices").child(deviceId).removeValue();
        }
        FirebaseAuth.getInstance().signOut();

    }


    /**
     * Writes each field separately instead of calling setValue on users/<uid>, so sibling children
     * such as the threads list under that node are kept. lastLogin is the client clock in epoch
     * milliseconds, stored as a string, and the device entry gets the server timestamp.
     */
    private void updateUserInfo(String deviceId) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        Usuario usuario = new Usuario();
        usuario.setUserId(user.getUid());
        usuario.setEmail(user.getEmail());
        usuario.setOnline("1");
        Date today = new Date();
        usuario.setLastLogin("" + today.getTime());
        usuario.setNick(user.getDisplayName());
        DatabaseReference ref = FirebasePaths.usersRef().child(usuario.getUserId());
        ref.child("email").setValue(usuario.getEmail());
        ref.child("online").setValue(usuario.getOnline());
        ref.child("nick").setValue(usuario.getNick());
        ref.child("lastLogin").setValue(usuario.getLastLogin());
        ref.child("devices").child(deviceId).setValue(ServerValue.TIMESTAMP);


    }


    /**
     * Stores the token at the path FirebasePaths gives for this device; success or failure is only
     * logged.
     */
    public void updateToken(String deviceId, String token) {
        DatabaseReference ref = FirebasePaths.deviceTokenRef(deviceId);
        ref.setValue(token).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    LogUtil.logE(TAG, "updateToken SUCCESS");
                } else {
                    LogUtil.logE(TAG, "updateToken ERROR");
                }
            }
        });
    }


    /**
     * Empties the subscription list, the deleted-chat list, the unread total and every listener
     * map. chats, chatsUsers and messagesSendedsByMe are not touched here; startListen sets them
     * itself.
     */
    private void initValues() {
        chatsSubscribed = new ArrayList<>();
        chatsDeleted = new VXArrayList();
        totalMessagesUnread = 0;


        avatarChildEventListener = new HashMap<>();
        mensajesQueryAddChildEventListener = new HashMap<>();
        mensajesThreadChildChangedEventListener = new HashMap<>();
        writingsThreadChildChangedEventListener = new HashMap<>();

        usersOnlineEventListener = new HashMap<>();
    }

    public boolean hasUser() {
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }


    /**
     * Returns the signed-in uid, or null when no user is signed in. In that case the caches are
     * still rebuilt from local storage, but nothing is attached.
     */
    public String startListen() {
        // para evitar llamar dos veces al addChildEventListener
        if (isListening && FirebaseAuth.getInstance().getCurrentUser() != null) {
            return getUserUID();
        }
        lastChatSubscribedTime = 0;

        // Loading the cached chats first lets subscribeToChat compare each server chat with the
        // stored copy and fetch only what is missing.
        chats = LocalDataConnector.readChatList();
        chatsUsers = new HashMap<>();
        messagesSendedsByMe = new ArrayList<>();
        int auxTotalMesNosLeidos = 0;
        Iterator<String> keys = chats.getKeys().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            Chat chat = (Chat) chats.get(key);
            chatsUsers.put(chat.getUserDest(), chat.getUid());
            // numMensajesSinLeer is kept as a string; for example, chats holding "2" and "3" give
            // a starting total of 5.
            auxTotalMesNosLeidos = auxTotalMesNosLeidos + Integer.parseInt(chat.numMensajesSinLeer);
        }

        // initValues resets totalMessagesUnread to 0, so the freshly summed total has to be
        // assigned after it.
        initValues();
        totalMessagesUnread = auxTotalMesNosLeidos;
        String userUID = null;
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            userUID = getUserUID();

            isListening = true;
            FirebasePaths.usersRef().child(getUserUID()).child("online").setValue("1");
            chatsChildEventListener = new ChatsChildEventListener();
            // A Firebase ChildEventListener first fires onChildAdded once for every existing child
            // and then for each later addition, so this single call covers both the initial chat
            // list and new chats.
            FirebasePaths.userThreadsRef(getUserUID()).addChildEventListener(chatsChildEventListener);
            LogUtil.logE(TAG, "VIC a startListen");

        } else {
            LogUtil.logE(TAG, "VIC a startListen currentUser null");
        }
        return userUID;
    }

    /**
     * Returns the uid that was signed in, or null. Listeners are removed only when a user is still
     * signed in, since their paths are built from getUserUID.
     */
    public String stopListen() {

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        String userUID = null;

        if (currentUser != null) {
            userUID = getUserUID();
            // Marks the user offline while the uid is still available, before any sign-out that
            // may follow in logoutUser.
            FirebasePaths.usersRef().child(getUserUID()).child("online").setValue("0");
        }

        if (!INSTANCE.isFirebaseConnected) {
            LogUtil.logE(TAG, "MainActivity addJob JobSendPendingMessages");
        }


        // remuevo el escuchador de nuevos chats.
        if (chatsChildEventListener != null && currentUser != null) {
            FirebasePaths.userThreadsRef(getUserUID()).removeEventListener(chatsChildEventListener);
            chatsChildEventListener = null;
        }

        // remuevo el escuchador del escuchador de mensajes nuevos pero considerando la clave del ultimo leido.
        if (mensajesQueryAddChildEventListener != null && mensajesQueryAddChildEventListener.size() > 0 && currentUser != null) {
            Iterator<String> keys = mensajesQueryAddChildEventListener.keySet().iterator();

            while (keys.hasNext()) {
                String chatId = keys.next();
                DatabaseReference mensajesDatabaseReference = FirebasePaths.threadMessagesRef(chatId);
                mensajesDatabaseReference.removeEventListener(mensajesQueryAddChildEventListener.get(chatId));
            }
            // Nulling the map stops subscribeToMessagesChat from registering this kind of listener
            // until startListen recreates the maps through initValues.
            mensajesQueryAddChildEventListener = null;
        }

        // remuevo el escuchador del escuchador de cambios de mensajes. (a los anteriores, para enterarnos de cambios de estado de mensajes anteriores)
        if (mensajesThreadChildChangedEventListener != null && mensajesThreadChildChangedEventListener.size() > 0 && currentUser != null) {
            Iterator<String> keys = mensajesThreadChildChangedEventListener.keySet().iterator();

            while (keys.hasNext()) {
                String chatId = keys.next();
                DatabaseReference mensajesDatabaseReference = FirebasePaths.threadMessagesRef(chatId);
                mensajesDatabaseReference.removeEventListener(mensajesThreadChildChangedEventListener.get(chatId));
            }
            mensajesThreadChildChangedEventListener = null;
        }

        // remuevo el escuchador de cuando el otro usuario esta escribiendo.
        if (writingsThreadChildChangedEventListener != null && writingsThreadChildChangedEventListener.size() > 0 && currentUser != null) {
            Iterator<String> keys = writingsThreadChildChangedEventListener.keySet().iterator();

            while (keys.hasNext()) {
                String chatId = keys.next();
                DatabaseReference mensajesDatabaseReference = FirebasePaths.threadRef(chatId).child("writing");
                mensajesDatabaseReference.removeEventListener(writingsThreadChildChangedEventListener.get(chatId));
            }
            writingsThreadChildChangedEventListener = null;
        }

        // remuevo el escuchador de cuando cambia el avatar del chat. (a los anteriores, para enterarnos de cambios de foto)
        if (avatarChildEventListener != null && avatarChildEventListener.size() > 0 && currentUser != null) {
            Iterator<String> keys = avatarChildEventListener.keySet().iterator();

            while (keys.hasNext()) {
                String userId = keys.next();
                AvatarChildEventListener l = avatarChildEventListener.get(userId);
                // The avatar listener was attached to userRef(userId).child("avatar") in
                // subscribeToChat, so it has to be removed from that same path.
                DatabaseReference avatarDatabaseReference = FirebasePaths.userRef(userId).child("avatar");
                avatarDatabaseReference.removeEventListener(l);
            }
            avatarChildEventListener = null;
        }


        // Only the in-memory caches are cleared; the local database keeps its chats, which is why
        // logoutUser clears it separately.
        if (chats != null) {
            chats.clear();
        }
        if (chatsUsers != null) {
            chatsUsers.clear();
        }
        if (chatsDeleted != null) {
            chatsDeleted.clear();
        }

        if (chatsSubscribed != null) {
            chatsSubscribed.clear();
        }
        LogUtil.logE(TAG, "E510Firebase stopListen");
        isListening = false;

        return userUID;
    }


    /**
     * Returns false when nobody is signed in, so no message counts as the user's own then.
     */
    public boolean isMyMessage(final String senderId) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            return currentUser.getUid().equals(senderId);
        } else {
            return false;
        }
    }


    /**
     * Returns null when the snapshot cannot be turned into a Chat. Automatic mapping is tried
     * first. If it throws, the fallback reads the known fields by hand and parses lastChange from
     * a string, which covers a lastChange stored as text. Any failure in the fallback also yields
     * null.
     */
    private Chat getChatFromSnapshot(DataSnapshot dataSnapshot) {
        Chat chat = null;
        boolean putLastChange = false;
        try {
            chat = dataSnapshot.getValue(Chat.class);
        } catch (Exception ex) {
            try {
                LogUtil.logE(TAG, "Exception getChatFromSnapshot parse: " + ex.getMessage(), ex);
                chat = new Chat();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    if (data.getKey().equals("lastChange")) {
                        chat.lastChange = Long.parseLong(data.getValue(String.class));
                        putLastChange = true;
                    }
                    if (data.getKey().equals("chatName")) {
                        chat.chatName = data.getValue(String.class);
                    }
                    if (data.getKey().equals("numMensajesSinLeer")) {
                        chat.numMensajesSinLeer = data.getValue(String.class);
                    }

                    if (data.getKey().equals("status")) {
                        chat.status = data.getValue(String.class);
                    }
                    if (data.getKey().equals("type")) {
                        chat.type = data.getValue(String.class);
                    }

                    if (data.getKey().equals("userDest")) {
                        chat.userDest = data.getValue(String.class);
                    }

                    if (data.getKey().equals("lastMessageBDelete")) {
                        chat.lastMessageBDelete = data.getValue(String.class);
                    }
                }


            } catch (Exception ex2) {
                LogUtil.logE(TAG, "Exception getChatFromSnapshot: " + ex2.getMessage(), ex2);
                chat = null;
            }
        }

        if (chat == null) {
            return null;
        }


        // The thread-list key is the chat uid; it is not a field inside the stored value.
        chat.setUid(dataSnapshot.getKey());


        // putLastChange is true only after the string fallback parsed lastChange. Writing the
        // number back means later reads of this chat map without the fallback.
        if (putLastChange) {
            DatabaseReference userThreadsRef = FirebasePaths.userThreadsRef(getUserUID());
            userThreadsRef.child(chat.uid).child("lastChange").setValue(chat.lastChange);
        }

        return chat;
    }


    /**
     * Overload used for non-status updates: handSding is false and the default event is
     * Firebase_MESSAGE_RECEIVED.
     */
    private void processMessage(Chat chat, String messageKey, Mensaje m, boolean modified) {
        processMessage(chat, messageKey, m, false, modified, "Firebase_MESSAGE_RECEIVED");
    }

    /**
     * Same as above but with a caller-chosen event name, where null posts nothing.
     */
    private void processMessage(Chat chat, String messageKey, Mensaje m, boolean modified, String res) {
        processMessage(chat, messageKey, m, false, modified, res);
    }


    /**
     * When handSding is true, the message already exists: it is updated in place, and the chat's
     * last-message status is synced if it is that message. Otherwise the message is stored. A type
     * "9" message, which deleteMessage sends with info holding the deleted message's uid, rewrites
     * the original and possibly the chat preview. Any other type refreshes the preview fields.
     * umPushed becomes "0" for live arrivals (modified true) and "1" for catch-up batches.
     */
    private void processMessage(Chat chat, String messageKey, Mensaje m, boolean handSding, boolean modified, String res) {


        boolean isMensajeActualizable = true;
        // A message older than the chat's current last message must not replace the preview. For
        // example, with umFechaCreacion "2000" and an incoming fechaCreacion of 1500, the flag
        // becomes false. This matters because catch-up batches are iterated in HashMap order, not
        // time order.
        if (chat.getUmFechaCreacion() != null && m.getFechaCreacion() < Long.parseLong(chat.getUmFechaCreacion())) {
            isMensajeActualizable = false;
        }


        if (handSding) {
            LocalDataConnector.updateMessage(m);

            if (chat != null && chat.umUid != null) {
                if (chat.umUid.equals(m.uid)) {
                    chat.umStatus = m.status;
                    LocalDataConnector.updateChatUmStatus(chat);
                }
            }

        } else {
            LocalDataConnector.storeMessage(m);

            // Type "9" is a deletion marker: it carries no text of its own and points at the
            // deleted message through info.
            if (m.type.equals("9")) {
                String msgEliminado = app.getString(R.string.message_deleted);
                if (chat.umUid != null && m.info != null) {
                    if (chat.umUid.equals(m.info)) {
                        chat.umText = msgEliminado;
                        LocalDataConnector.storeChat(chat);

                    }
                }
                // Looks up the deleted original in local storage by its uid; if it is not cached
                // there, only the preview may change.
                Mensaje orMensaje = LocalDataConnector.getMessagesFromChat(m.info, chat.uid);
                if (orMensaje != null) {
                    orMensaje.text = msgEliminado;
                    orMensaje.info = "deleted";
                    LocalDataConnector.storeMessage(orMensaje);
                }
            } else {
                // The preview is rewritten only when the message is new enough and is not already
                // the stored last message; re-delivery of the same uid leaves it alone.
                if (isMensajeActualizable && (chat.getUmUid() == null || !chat.getUmUid().equals(m.getUid()))) {
                    chat.setUmFechaCreacion(String.valueOf(m.getFechaCreacion()));
                    chat.setUmSenderId(m.getSenderId());
                    chat.setUmStatus(m.getStatus());
                    chat.setUmText(m.getText());
                    chat.setUmUid(m.getUid());
                    chat.setUmPushed(modified ? "0" : "1");
                    LocalDataConnector.storeChat(chat);
                } else {
                    // In this branch umPushed changes only in memory; nothing is written to
                    // storage.
                    chat.setUmPushed(modified ? "0" : "1");
                }
            }
        }
        if (res != null) {
            EventBus.getDefault().post(new VXEventResponse(0, "", chat, res));
        }
    }


    /**
     * push() creates a client-side key without writing anything. These keys sort in creation
     * order, which is why orderByKey().startAt(uid) queries elsewhere return messages from that
     * point onward.
     */
    public String getNewMessageId(final String idChat) {
        DatabaseReference mensajesDatabaseReference = FirebasePaths.threadMessagesRef(idChat);
        String messageId = mensajesDatabaseReference.push().getKey();
        return messageId;
    }

    /**
     * Generates a unique key under the user's thread list without writing to it.
     */
    public String getNewChatId(final String idUser) {

        DatabaseReference userThreadsRef = FirebasePaths.userThreadsRef(idUser);
        String chatId = userThreadsRef.push().getKey();
        return chatId;
    }

    public Chat hasDeletedChat(final String idOther) {
        return hasDeletedChat(idOther, false);
    }

    /**
     * Returns the first deleted chat whose userDest is idOther, or null. With available true it
     * also removes that chat from chatsDeleted, so only one caller can claim it.
     */
    public Chat hasDeletedChat(final String idOther, final boolean available) {
        Chat chatDeleted = null;
        for (int k = 0; k < chatsDeleted.size(); k++) {
            Chat chat = (Chat) chatsDeleted.get(k);
            if (chat.userDest != null && idOther != null) {
                if (chat.userDest.equals(idOther)) {
                    chatDeleted = chat;
                    if (available) {
                        chatsDeleted.removeItem(chatDeleted.uid);
                    }
                    break;
                }
            }
        }

        return chatDeleted;
    }


    /**
     * Reuses a chat this user deleted with destUser when chatsDeleted holds one; otherwise it
     * creates a new chat. In the reuse path, m must already carry uid and uidChat, because
     * createMessage writes to those keys. The new-chat path fills them in when they are missing.
     */
    public Chat createChat(final Usuario destUser, final String mynick, final Mensaje m) {
        FirebaseUser current = FirebaseAuth.getInstance().getCurrentUser();

        // verificar que trenemos en el array de chatsDeleted.

        // hay chat y lo reingresaremos

        Chat chat = hasDeletedChat(destUser.getUserId(), true);

        if (chat != null) {

            // The message is written before the chat is reactivated, and its uid becomes
            // lastMessageBDelete. subscribeToChat and getOldMessages then start the visible
            // history at this message instead of showing what came before the deletion.
            createMessage(m);
            chat.setUmFechaCreacion(String.valueOf(m.getFechaCreacion()));
            chat.setUmSenderId(m.getSenderId());
            chat.setUmStatus(m.getStatus());
            chat.setUmText(m.getText());
            chat.setUmUid(m.getUid());
            chat.setLastMessageBeforeDeleted(m.uid);
            chat.status = "1";

            // The reused chat is stored locally with status "1" straight away, and its remote
            // entry is updated to match below.
            LocalDataConnector.storeChat(chat);

            DatabaseReference userChatRef = FirebasePaths.userThreadsRef(getUserUID()).child(chat.uid);
            HashMap<String, Object> map = new HashMap<>();
            map.put("status", "1");
            map.put("lastMessageBDelete", m.uid);
            userChatRef.updateChildren(map);

            // The peer's own entry may still be marked deleted; this reactivates it and applies
            // the same history start point.
            checkToReAddUserToChat(chat, m); // volver a subir dentro de chats del otro si ya no lo tiene.
        }


        if (chat == null) {

            String chatId = null;
            // A caller-supplied chat id takes priority over a new push key. child(...).getKey()
            // just returns that id.
            if (m.uidChat != null) {
                DatabaseReference chatRef = FirebasePaths.userThreadsRef(getUserUID()).child(m.uidChat); // rehusamos la id del chat eliminado.
                chatId = chatRef.getKey();
            } else {
                DatabaseReference chatRef = FirebasePaths.userThreadsRef(getUserUID()).push();
                chatId = chatRef.getKey();
            }
            // Generating the message id here lets the same id go into both the chat-creation
            // update and the message path built by addMapUltimoMensaje.
            if (m.uid == null) {
                // la id del mensaje la creamos aqui para poder usar el mismo id de mensaje en la creacion del chat y del mensaje
                DatabaseReference messageRef = FirebasePaths.threadMessagesRef(chatId);
                m.setUid(messageRef.push().getKey());
            }

            chat = new Chat();
            chat.setUid(chatId);
            chat.userDest = destUser.getUserId();
            chat.chatName = destUser.getNick();
            chat.type = "0";
            chat.numMensajesSinLeer = "0";
            chat.status = "1";
            m.uidChat = chatId;
            // Every path below is absolute from rootPath. That lets one updateChildren on the raw
            // root write both users' thread entries, the thread metadata and the first message
            // together, since a multi-path update is applied as a single atomic write.
            Map<String, Object> map = new HashMap<>();

            String pathMyType = FirebasePaths.getInstance().rootPath + "/users/" + getUserUID() + "/threads/" + chat.getUid() + "/type";

            String pathMyChatName = FirebasePaths.getInstance().rootPath + "/users/" + getUserUID() + "/threads/" + chat.getUid() + "/chatName";
            String pathMyUserDest = FirebasePaths.getInstance().rootPath + "/users/" + getUserUID() + "/threads/" + chat.getUid() + "/userDest";
            String pathMynumMensajesSinLeer = FirebasePaths.getInstance().rootPath + "/users/" + getUserUID() + "/threads/" + chat.getUid() + "/numMensajesSinLeer";
            String pathMyStatus = FirebasePaths.getInstance().rootPath + "/users/" + getUserUID() + "/threads/" + chat.getUid() + "/status";

            map.put(pathMyType, chat.type);
            map.put(pathMyChatName, chat.chatName);
            map.put(pathMyUserDest, chat.userDest);
            map.put(pathMynumMensajesSinLeer, chat.numMensajesSinLeer);
            map.put(pathMyStatus, "1");


            String pathSType = FirebasePaths.getInstance().rootPath + "/users/" + destUser.getUserId() + "/threads/" + chat.getUid() + "/type";
            String pathSChatName = FirebasePaths.getInstance().rootPath + "/users/" + destUser.getUserId() + "/threads/" + chat.getUid() + "/chatName";
            String pathSUserDest = FirebasePaths.getInstance().rootPath + "/users/" + destUser.getUserId() + "/threads/" + chat.getUid() + "/userDest";
            String pathSnumMensajesSinLeer = FirebasePaths.getInstance().rootPath + "/users/" + destUser.getUserId() + "/threads/" + chat.getUid() + "/numMensajesSinLeer";
            String pathSStatus = FirebasePaths.getInstance().rootPath + "/users/" + destUser.getUserId() + "/threads/" + chat.getUid() + "/status";


            // The peer's copy is mirrored: its chatName is this user's nick and its userDest is
            // this user, so each side sees the chat under the other party's name.
            map.put(pathSType, "0");
            map.put(pathSChatName, mynick);
            map.put(pathSUserDest, getUserUID());
            map.put(pathSnumMensajesSinLeer, "0");
            map.put(pathSStatus, "1");


            String pathType = FirebasePaths.getInstance().rootPath + "/threads/" + chat.getUid() + "/type";
            String pathTimestamp = FirebasePaths.getInstance().rootPath + "/threads/" + chat.getUid() + "/timestamp";
            String pathUsers = FirebasePaths.getInstance().rootPath + "/threads/" + chat.getUid() + "/users";
            // Thread membership is stored as a map from user id to nick for both participants.
            HashMap<String, String> hasUser = new HashMap<>();
            hasUser.put(getUserUID(), mynick);
            hasUser.put(destUser.getUserId(), destUser.getNick());

            map.put(pathType, "0");
            map.put(pathTimestamp, ServerValue.TIMESTAMP);
            map.put(pathUsers, hasUser);


            // ultimo mensaje
            addMapUltimoMensaje(map, chatId, m);

            DatabaseReference ref = FirebasePaths.firebaseRawRef();
            // The new chat is not stored locally here; it comes back through
            // ChatsChildEventListener once the server has the thread entry.
            ref.updateChildren(map);
            LogUtil.logE(TAG, "CHAT CREADO DE NUEVO");


        }
        return chat;
    }

    /**
     * Defaults to the server timestamp for fechaCreacion.
     */
    private void addMapUltimoMensaje(Map<String, Object> map, String chatId, Mensaje m) {
        addMapUltimoMensaje(map, chatId, m, false);
    }

    /**
     * Adds the message's fields to map under threads/<chatId>/messages/<uid>. fechaCreacion keeps
     * the message's own time only when dateOriginal is true and that time is non-zero; otherwise
     * the server stamps it. For example, dateOriginal true with fechaCreacion 0 still gets
     * ServerValue.TIMESTAMP. A null info is written as an empty string.
     */
    private void addMapUltimoMensaje(Map<String, Object> map, String chatId, Mensaje m, boolean dateOriginal) {
        String pathMessageUid = FirebasePaths.getInstance().rootPath + "/threads/" + chatId + "/messages/" + m.getUid();
        HashMap<String, Object> messageValues = new HashMap<>();
        messageValues.put("text", m.getText());
        messageValues.put("type", m.getType());
        messageValues.put("status", m.getStatus());
        messageValues.put("senderId", m.getSenderId());
        messageValues.put("fechaCreacion", dateOriginal && m.getFechaCreacion() != 0 ? m.getFechaCreacion() : ServerValue.TIMESTAMP);
        messageValues.put("info", m.getInfo() != null ? m.getInfo() : "");
        map.put(pathMessageUid, messageValues);
    }

    /**
     * Acts only when a user is signed in and m was sent by that user. Once the server confirms the
     * info change, the local copy and the chat preview are rewritten. A type "9" marker is then
     * sent so the peer's processMessage rewrites its copy as well.
     */
    public void deleteMessage(final Mensaje m) {

        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            if (m != null && m.isMyMessage(getUserUID())) {
                final String msgEliminado = app.getString(R.string.message_deleted);
                DatabaseReference mensajesDelChatDatabaseReference = FirebasePaths.threadMessagesRef(m.uidChat);
                mensajesDelChatDatabaseReference.child(m.uid).child("info").setValue("deleted", new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError != null) {
                            LogUtil.logE(TAG, "deleteMessage" + databaseError.getMessage());
                        } else {
                            m.info = "deleted";
                            m.text = msgEliminado;
                            LocalDataConnector.updateMessage(m);

                            // The chat may be missing from the cache; in that case the local
                            // message is still updated, but no UI event is posted.
                            Chat chat = (Chat) chats.get(m.uidChat);
                            if (chat != null) {
                                if (chat.umUid != null && chat.umUid.equals(m.uid)) {
                                    chat.umStatus = "";
                                    chat.umText = m.text;
                                    LocalDataConnector.storeChat(chat);
                                }
                                EventBus.getDefault().post(new VXEventResponse(0, "", chat, "Firebase_MESSAGE_UPDATED"));
                            }

                            // m2 gets its own push key in the same chat, and its info holds the
                            // deleted message's uid, which is where the receiver's type "9"
                            // handling looks.
                            Mensaje m2 = new Mensaje();
                            m2.text = "";
                            m2.type = "9";
                            m2.info = m.uid;
                            m2.uidChat = m.uidChat;
                            m2.uid = getNewMessageId(m.uidChat);
                            m2.status = "0";
                            m2.senderId = getUserUID();
                            m2.fechaCreacion = new Date().getTime();
                            createMessage(m2);

                        }
                    }
                });

            }
        }
    }

    /**
     * Uses the server timestamp for the creation time.
     */
    public void createMessage(final Mensaje m) {
        createMessage(m, false);
    }

    /**
     * Requires uid and uidChat on m, and requires startListen to have created messagesSendedsByMe.
     * The uid is recorded before the write so the echo that MensajesQueryAddChildEventListener
     * receives is recognised as a message from this session.
     */
    public void createMessage(final Mensaje m, boolean dateOriginal) {
        messagesSendedsByMe.add(m.uid);
        DatabaseReference mensajesDelChatDatabaseReference = FirebasePaths.threadMessagesRef(m.uidChat).child(m.uid);

        Map<String, Object> updateMap = new HashMap<>();
        addMapUltimoMensaje(updateMap, m.uidChat, m, dateOriginal);

        DatabaseReference ref = FirebasePaths.firebaseRawRef();
        ref.updateChildren(updateMap);

    }

    /**
     * Runs for every chat the thread listener reports. It first syncs lastChange, then stops if
     * the chat was already subscribed this session. Otherwise it caches the chat, runs a one-off
     * catch-up read, then attaches the live listeners and the avatar listener. The catch-up starts
     * from the stored last message or the first own unread message, or covers the latest 50 when
     * nothing is stored.
     */
    private void subscribeToChat(final Chat chat) {

        Chat chatStored = (Chat) chats.get(chat.uid);

        if (chatStored != null) {
            // The stored lastChange is updated when it is missing or differs from the server's
            // value. This happens even for an already-subscribed chat, because the return below
            // comes afterwards.
            if (chatStored.getLastChange() == null ||
                    (chat.getLastChange() != null && chatStored.getLastChange() != null && !chatStored.getLastChange().equals(chat.getLastChange()))) {
                LocalDataConnector.updateChatLastChange(chat);
            }
        }

        // The live listeners already cover this chat, so attaching them again would deliver each
        // event twice.
        if (chatsSubscribed.contains(chat.uid)) {
            return;
        }
        chatsSubscribed.add(chat.uid);

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        DatabaseReference chatMessagesRef = FirebasePaths.threadMessagesRef(chat.uid);
        // First sight of this chat on this device: it is stored and indexed in both chats and
        // chatsUsers before the read, so the callbacks can find it.
        if (chatStored == null) {
            LocalDataConnector.storeChat(chat);

            chats.addItem(chat.getUid(), chat);
            chatsUsers.put(chat.getUserDest(), chat.getUid());

            // A chat without lastChange is stamped with the client time, locally and remotely, so
            // later comparisons in ChatsChildEventListener have a value to match.
            if (chat.lastChange == null) {
                chat.lastChange = new Date().getTime();
                LocalDataConnector.updateChatLastChange(chat);
                DatabaseReference userThreadsRef = FirebasePaths.userThreadsRef(getUserUID());
                userThreadsRef.child(chat.uid).child("lastChange").setValue(chat.lastChange);
            }
            // Reads at most the newest 50 message keys, for example keys 51 to 100 of a
            // 100-message thread.
            Query mensajesQuery = chatMessagesRef.orderByKey().limitToLast(50);
            if (chat.getLastMessageIdBeforeDeleted() != null) {
                // For a chat recreated after deletion, the read starts at the recreation message,
                // so earlier history stays hidden, and it is still capped at the newest 50.
                mensajesQuery = chatMessagesRef.orderByKey().startAt(chat.getLastMessageBeforeDeleted()).limitToLast(50);
            }

            // The live listeners are attached only from inside this one-off callback, so the
            // initial batch is fully processed before incremental events begin.
            mensajesQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The map is keyed by message id; HashMap iteration order is not key order,
                    // which processMessage's date check accounts for.
                    HashMap messages = (HashMap) dataSnapshot.getValue();
                    if (messages != null) {
                        Set<String> messageKeys = messages.keySet();
                        LogUtil.logE(TAG, "Nuevo chat - FIRDataEventTypeValue key " + dataSnapshot.getKey() + " -> " + messages);
                        processMessagesOnChatSubscribed(messageKeys, messages, chat);

                        EventBus.getDefault().post(new VXEventResponse(0, "", chat, "Firebase_CHAT_UPDATED"));

                        subscribeToMessagesChat(chat);
                    } else {
                        EventBus.getDefault().post(new VXEventResponse(0, "", chat, "Firebase_CHAT_UPDATED"));

                        subscribeToMessagesChat(chat);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        } else {

            // Only chatName and status are merged from the server copy into the cached chat, and
            // the chat is saved only if one of them changed.
            boolean modified = false;
            if (chatStored.chatName == null) {
                chatStored.chatName = chat.chatName;
                modified = true;
            } else if (!chatStored.chatName.equals(chat.chatName)) {
                chatStored.chatName = chat.chatName;
                modified = true;
            }
            if (chatStored.status == null) {
                chatStored.status = chat.status;
                modified = true;
            } else if (!chatStored.status.equals(chat.status)) {
                chatStored.status = chat.status;
                modified = true;
            }


            if (modified) {
                LocalDataConnector.storeChat(chatStored);
            }

            // Same lastChange stamping as for a new chat, applied to the cached instance.
            if (chatStored.lastChange == null) {
                chatStored.lastChange = new Date().getTime();
                LocalDataConnector.updateChatLastChange(chatStored);
                DatabaseReference userThreadsRef = FirebasePaths.userThreadsRef(getUserUID());
                userThreadsRef.child(chatStored.uid).child("lastChange").setValue(chatStored.lastChange);
            }


            // The catch-up starts at the stored last message. If an own message is still stored as
            // sent but not read, it starts there instead, so status changes made to it while away
            // are picked up.
            String refFDBumUid = chatStored.umUid;

            // Si lo encontramos, usamos el primer mensaje enviado y sin leer que hay almacenado para obtener todos los nuevos.
            Mensaje mensajeNoLeido = LocalDataConnector.getFirstSendedAndNotReadMessageFrom(getUserUID(), chatStored.uid);
            if (mensajeNoLeido != null) {
                refFDBumUid = mensajeNoLeido.uid;

            }

            if (refFDBumUid != null) {
                final Chat chatFinal = chatStored;
                final Chat chatWS = chat;
                // startAt includes the reference key itself, so the stored last message is read
                // again and handled as a re-delivery by processMessage.
                Query mensajesQuery = chatMessagesRef.orderByKey().startAt(refFDBumUid);

                mensajesQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        HashMap messages = (HashMap) dataSnapshot.getValue();
                        if (messages != null) {

                            Set<String> messageKeys = messages.keySet();
                            LogUtil.logE(TAG, "Chat existente - FIRDataEventTypeValue key " + dataSnapshot.getKey() + " -> " + messages);
                            // Per-message events are suppressed here. A single MESSAGE_RECEIVED
                            // follows only when the UI reports this chat as open.
                            processMessagesOnChatSubscribed(messageKeys, messages, chatFinal, false);
                            boolean isInChat = false;
                            if (e510Firebaselistener != null) {
                                isInChat = e510Firebaselistener.isInChat(chatFinal);
                            }

                            if (isInChat) {
                                EventBus.getDefault().post(new VXEventResponse(0, "", chatFinal, "Firebase_MESSAGE_RECEIVED"));
                            }
                        }


                        EventBus.getDefault().post(new VXEventResponse(0, "", chatWS, "Firebase_CHAT_UPDATED"));

                        subscribeToMessagesChat(chatFinal);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            } else {
                final Chat chatFinal = chatStored;
                // A cached chat with no last message and no pending own message falls back to the
                // newest 50.
                Query mensajesQuery = chatMessagesRef.orderByKey().limitToLast(50);
                mensajesQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        HashMap messages = (HashMap) dataSnapshot.getValue();
                        if (messages != null) {

                            Set<String> messageKeys = messages.keySet();
                            LogUtil.logE(TAG, "Nuevo chat recuperado - FIRDataEventTypeValue key " + dataSnapshot.getKey() + " -> " + messages);
                            processMessagesOnChatSubscribed(messageKeys, messages, chatFinal);
                            EventBus.getDefault().post(new VXEventResponse(0, "", chatFinal, "Firebase_CHAT_UPDATED"));

                        }
                        subscribeToMessagesChat(chatFinal);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }

        // put returns any listener previously registered for the same user. That one is removed
        // from the avatar path before the new one is added, so each user keeps a single avatar
        // listener.
        AvatarChildEventListener avatarChildEventListener = new AvatarChildEventListener();
        AvatarChildEventListener oldAvatarListener = this.avatarChildEventListener.put(chat.getUserDest(), avatarChildEventListener);

        DatabaseReference databaseReference = FirebasePaths.userRef(chat.getUserDest()).child("avatar");
        if (oldAvatarListener != null) {
            databaseReference.removeEventListener(oldAvatarListener);
        }
        databaseReference.addValueEventListener(avatarChildEventListener);
    }

    /**
     * Posts per-message events by default.
     */
    private void processMessagesOnChatSubscribed(Set<String> messageKeys, HashMap messages, final Chat chat) {
        processMessagesOnChatSubscribed(messageKeys, messages, chat, true);
    }

    /**
     * Runs once per catch-up batch. Messages missing senderId, status or type are reported as
     * Firebase_FABRIC_MESSAGE and skipped. A peer message below status 2 and not of type "9"
     * counts as unread while the chat is not open. Status targets are raised as described below,
     * then the unread counter is saved and the running total is adjusted by this batch's delta.
     */
    private void processMessagesOnChatSubscribed(Set<String> messageKeys, HashMap messages, final Chat chat, boolean sendNotification) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        String numMensajesSinLeer = chat.numMensajesSinLeer;

        boolean isInChat = false;
        if (e510Firebaselistener != null) {
            isInChat = e510Firebaselistener.isInChat(chat);
        }

        for (String key : messageKeys) {
            HashMap mensajeHM = (HashMap) messages.get(key);
            final Mensaje m = new Mensaje(mensajeHM, key, chat.getUid());

            if (m.senderId == null || m.status == null || m.type == null) {
                String error = "m: " + m.uid + "c: " + chat.uid + " u: " + getUserUID();
                LogUtil.logE(TAG, "mensaje con campos nulos: " + error);
                EventBus.getDefault().post(new VXEventResponse(0, error, null, "Firebase_FABRIC_MESSAGE"));
                continue;
            }

            String newStatus = null;
            String res = "Firebase_MESSAGE_RECEIVED";
            boolean notifyStatusUpdate;
            if (!m.senderId.equals(getUserUID())) {

                // no incremetamos si ya tiene otro estado superior a 1 o si es un mensaje del tipo 9 (mensaje eliminado)
                if (!isInChat && Integer.parseInt(m.status) < Integer.parseInt("2") && !m.type.equals("9")) {
                    chat.incrementNumMensajesSinLeer();
                }

                // Peer messages below "3" are raised to "2", or to "3" when the chat is open. For
                // example, status "2" while the chat is open becomes "3", and status "3" is left
                // unchanged.
                if (Integer.parseInt(m.status) < Integer.parseInt("3")) {
                    newStatus = "2";
                    if (isInChat) {
                        newStatus = "3";
                    }
                }
                notifyStatusUpdate = false;
            } else {
                notifyStatusUpdate = true;
                // An own message still at "0" on the server is raised to "1".
                if (Integer.parseInt(m.status) < Integer.parseInt("1")) {
                    newStatus = "1";
                }
            }

            // When a status write follows, no RECEIVED event is posted for the message here. For
            // own messages the write's completion posts MESSAGE_UPDATED instead.
            if (newStatus != null) {
                res = null;
            }

            if (!sendNotification) {
                res = null;
                notifyStatusUpdate = false;
            }
            // The message is stored before its status write is sent, so updateMessageStatusInChat
            // finds the local copy to compare against.
            processMessage(chat, key, m, false, res);
            if (newStatus != null) {
                updateMessageStatusInChat(m, chat, newStatus, notifyStatusUpdate);
            }
        }

        // If the cache holds a different instance for this uid, its counter is set to the value
        // just computed.
        Chat chatGuardado = (Chat) chats.get(chat.uid);
        if (chatGuardado != null) {
            chatGuardado.setNumMensajesSinLeer(chat.getNumMensajesSinLeer());
        }

        if (!numMensajesSinLeer.equals(chat.numMensajesSinLeer)) {
            LocalDataConnector.updateChatNumMensajesSinLeer(chat);
        }
        // Only the delta is added. For example, a count of "1" before and "3" after adds 2 to the
        // total.
        totalMessagesUnread += Integer.parseInt(chat.numMensajesSinLeer) - Integer.parseInt(numMensajesSinLeer);
        EventBus.getDefault().post(new VXEventResponse(0, "", chat, "Firebase_NUM_MESSAGES_UNREAD_RECEIVED"));
    }

    /**
     * Attaches three live listeners for the chat: new messages starting at the stored last
     * message, status changes starting at the earliest own unread message or the last message, and
     * the thread's writing flag. It then rechecks own messages that were never confirmed as sent.
     */
    private void subscribeToMessagesChat(final Chat chat) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        DatabaseReference mensajesDatabaseReference = FirebasePaths.threadMessagesRef(chat.uid);
        Query mensajesQuery;

        // añadimos lo ultimos mensajes a escuchar.
        if (mensajesQueryAddChildEventListener != null) {
            mensajesQuery = mensajesDatabaseReference.orderByKey();
            // Starting at umUid re-delivers that one stored message first;
            // MensajesQueryAddChildEventListener handles it in its umUid-equals branch instead of
            // treating it as new.
            if (chat.umUid != null) {
                mensajesQuery = mensajesDatabaseReference.orderByKey().startAt(chat.umUid);
            }
            MensajesQueryAddChildEventListener mensajesQueryAddChildEventListener2 = new MensajesQueryAddChildEventListener(chat);
            mensajesQueryAddChildEventListener.put(chat.uid, mensajesQueryAddChildEventListener2);
            mensajesQuery.addChildEventListener(mensajesQueryAddChildEventListener2);
        }

        // actualizamos los enviados
        if (mensajesThreadChildChangedEventListener != null) {
            String refFDBumUid = chat.umUid;

            // Si encontramos en el storage el primer mensaje enviado y sin leer.
            Mensaje mensajeNoLeido = LocalDataConnector.getFirstSendedAndNotReadMessageFrom(getUserUID(), chat.uid);
            if (mensajeNoLeido != null) {
                refFDBumUid = mensajeNoLeido.uid;

            }
            if (refFDBumUid == null) {
                refFDBumUid = "";
            }

            mensajesQuery = mensajesDatabaseReference.orderByKey().startAt(refFDBumUid);
            MensajesThreadChildChangedEventListener mensajesThreadChildChangedEventListener2 = new MensajesThreadChildChangedEventListener(chat);
            mensajesThreadChildChangedEventListener.put(chat.uid, mensajesThreadChildChangedEventListener2);
            mensajesQuery.addChildEventListener(mensajesThreadChildChangedEventListener2);
        }


        // escuchamos si el otro usuario esta escribiendo.
        if (writingsThreadChildChangedEventListener != null) {
            DatabaseReference writingRef = FirebasePaths.threadRef(chat.uid).child("writing");
            WritingsThreadChildChangedEventListener mensajesThreadChildChangedEventListener2 = new WritingsThreadChildChangedEventListener(chat);
            writingsThreadChildChangedEventListener.put(chat.uid, mensajesThreadChildChangedEventListener2);
            writingRef.addValueEventListener(mensajesThreadChildChangedEventListener2);
        }
        // Runs after the listeners are attached; any status it writes will also be seen by the
        // status listener.
        sendPengingMessages(chat);


    }


    /**
     * Writes the new status to the server first. Once that succeeds, the local copy is updated
     * only if it is missing or has a lower status, so local statuses do not move backwards. For
     * example, a local "3" with newStatus "2" stays "3". The chat's preview status follows when m
     * is its last message.
     */
    public void updateMessageStatusInChat(final Mensaje m, final Chat chat, final String newStatus, final boolean sendEventBus) {
        DatabaseReference mensajesDatabaseReference = FirebasePaths.threadMessagesRef(chat.uid);
        mensajesDatabaseReference.child(m.uid).child("status").setValue(newStatus, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    LogUtil.logE(TAG, "updateMessageStatusInChat" + databaseError.getMessage());
                } else {
                    // Verificamos en storage, sino esta el mensajes o el que tiene es de estado menor, modificamos.
                    Mensaje m2 = LocalDataConnector.getMessagesFromChat(m.uid, m.uidChat);
                    if (m2 == null || Integer.parseInt(m2.status) < Integer.parseInt(newStatus)) {

                        m.status = newStatus;
                        LocalDataConnector.updateMessage(m);

                        if (chat != null && chat.umUid != null) {
                            if (chat.umUid.equals(m.uid)) {
                                chat.umStatus = m.status;
                                LocalDataConnector.updateChatUmStatus(chat);
                            }
                        }
                        if (sendEventBus) {
                            EventBus.getDefault().post(new VXEventResponse(0, "", chat, "Firebase_MESSAGE_UPDATED"));
                        }
                    }
                }
            }
        });
    }

    /**
     * Soft-deletes the chat for this user only, by setting their own entry's status to "0"; the
     * peer's entry and the shared thread are left as they are. After the server confirms, the live
     * message and writing listeners are detached, the unread total is reduced, and the chat moves
     * into chatsDeleted so createChat can reuse its id. Its local record and downloaded media are
     * removed as well.
     */
    public void deleteChat(final Chat chat) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("status", "0");
            DatabaseReference chatRef = FirebasePaths.userThreadsRef(getUserUID()).child(chat.uid);
            chatRef.updateChildren(map, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError != null) {
                        LogUtil.logE(TAG, "deleteChat" + databaseError.getMessage());
                    } else {
                        DatabaseReference mensajesDatabaseReference = FirebasePaths.threadMessagesRef(chat.uid);
                        MensajesQueryAddChildEventListener mensajesQueryAddChildEventListener2 = mensajesQueryAddChildEventListener.get(chat.uid);
                        if (mensajesQueryAddChildEventListener2 != null) {
                            mensajesDatabaseReference.removeEventListener(mensajesQueryAddChildEventListener2);
                        }

                        MensajesThreadChildChangedEventListener mensajesThreadChildChangedEventListener2 = mensajesThreadChildChangedEventListener.get(chat.uid);
                        if (mensajesThreadChildChangedEventListener2 != null) {
                            mensajesDatabaseReference.removeEventListener(mensajesThreadChildChangedEventListener2);
                        }

                        WritingsThreadChildChangedEventListener writingsThreadChildChangedEventListener2 = writingsThreadChildChangedEventListener.get(chat.uid);
                        if (writingsThreadChildChangedEventListener2 != null) {
                            DatabaseReference writingRef = FirebasePaths.threadRef(chat.uid).child("writing");
                            writingRef.removeEventListener(writingsThreadChildChangedEventListener2);
                        }


                        // Clamped like incrementTotalMessagesUnread; for example, a total of 5
                        // minus a chat count of "7" becomes 0.
                        totalMessagesUnread -= Integer.parseInt(chat.numMensajesSinLeer);
                        if (totalMessagesUnread < 0) {
                            totalMessagesUnread = 0;
                        }

                        chats.removeItem(chat.uid);
                        chatsDeleted.addItem(chat.uid, chat);
                        LocalDataConnector.deleteChat(chat);
                        // Removing the id lets a later subscribeToChat for the same chat attach
                        // listeners again.
                        if (chatsSubscribed.contains(chat.uid)) {
                            chatsSubscribed.remove(chat.uid);
                        }


                        String pathFiles = getChatImagePath(chat);
                        FileUtils.removeDirectory(new File(pathFiles));
                        EventBus.getDefault().post(new VXEventResponse(0, "", chat, "Firebase_CHAT_UPDATED"));
                        EventBus.getDefault().post(new VXEventResponse(0, "", chat, "Firebase_NUM_MESSAGES_UNREAD_RECEIVED"));
                    }
                }
            });
        }
    }


    /**
     * Reads the peer's status once. Only a peer entry at "0" is switched back to "1", with the
     * given message as the start of that user's visible history.
     */
    public void checkToReAddUserToChat(final Chat chat, final Mensaje m) {
        final DatabaseReference userChatRef = FirebasePaths.userThreadsRef(chat.userDest).child(chat.uid);
        userChatRef.child("status").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot snapshot) {
                String status = (String) snapshot.getValue();
                if (status != null && status.equals("0")) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("status", "1");
                    map.put("lastMessageBDelete", m.uid);
                    userChatRef.updateChildren(map);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
            }
        });

    }

    /**
     * Uses a status pair: the user who blocks sets their own entry to "-1" and the other side's to
     * "-2". If this side is already "-2", because the other user blocked first, only this side
     * changes, to "-1". The event is posted even when no chat matches userId, in which case it
     * carries a null chat.
     */
    public void blockChat(final String userId) {

        if (userId != null) {
            Chat chat = null;
            if (chatsUsers.get(userId) != null) {
                String idChat = chatsUsers.get(userId);
                chat = (Chat) chats.get(idChat);
            }

            if (chat != null) {
                if ("1".equals(chat.status)) {
                    DatabaseReference ref = FirebasePaths.userThreadsRef(chat.userDest).child(chat.uid);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("status", "-2");
                    // The peer's history start point is set to the current last message, so on
                    // their side it marks where the block began.
                    map.put("lastMessageBDelete", chat.umUid);
                    ref.updateChildren(map);

                    DatabaseReference ref2 = FirebasePaths.userThreadsRef(getUserUID()).child(chat.uid);
                    HashMap<String, Object> map2 = new HashMap<>();
                    map2.put("status", "-1");
                    ref2.updateChildren(map2);
                    chat.status = "-1";
                    LocalDataConnector.storeChat(chat);
                } else if ("-2".equals(chat.status)) {
                    DatabaseReference ref2 = FirebasePaths.userThreadsRef(getUserUID()).child(chat.uid);
                    HashMap<String, Object> map2 = new HashMap<>();
                    map2.put("status", "-1");
                    ref2.updateChildren(map2);
                    chat.status = "-1";
                    LocalDataConnector.storeChat(chat);
                }
            }

            EventBus.getDefault().post(new VXEventResponse(0, "", chat, "Firebase_NOTIFICATION_CHAT_BLOCKED_UPDATED"));
        }
    }

    /**
     * Decides by reading the peer's status once. If the peer is "-2", only this user had blocked,
     * so both sides return to "1". If the peer is "-1", both had blocked, so this side becomes
     * "-2" and only the peer's block remains.
     */
    public void unblockChat(final String userId) {

        if (userId != null) {
            Chat chat = null;
            if (chatsUsers.get(userId) != null) {
                String idChat = chatsUsers.get(userId);
                chat = (Chat) chats.get(idChat);
            }

            if (chat != null) {
                final DatabaseReference ref3 = FirebasePaths.userThreadsRef(chat.userDest).child(chat.uid);
                final Chat finalChat = chat;
                ref3.child("status").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot snapshot) {
                        String status = (String) snapshot.getValue();
                        if (status != null && status.equals("-2")) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("status", "1");
                            map.put("lastMessageBDelete", finalChat.umUid);
                            ref3.updateChildren(map);

                            DatabaseReference ref2 = FirebasePaths.userThreadsRef(getUserUID()).child(finalChat.uid);
                            HashMap<String, Object> map2 = new HashMap<>();
                            map2.put("status", "1");
                            ref2.updateChildren(map2);
                            finalChat.status = "1";
                            LocalDataConnector.storeChat(finalChat);
                        } else if (status != null && status.equals("-1")) {
                            DatabaseReference ref2 = FirebasePaths.userThreadsRef(getUserUID()).child(finalChat.uid);
                            HashMap<String, Object> map2 = new HashMap<>();
                            map2.put("status", "-2");
                            map2.put("lastMessageBDelete", finalChat.umUid);
                            ref2.updateChildren(map2);
                            finalChat.status = "-2";
                            LocalDataConnector.storeChat(finalChat);
                        }

                        EventBus.getDefault().post(new VXEventResponse(0, "", finalChat, "Firebase_NOTIFICATION_CHAT_BLOCKED_UPDATED"));
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // Failed to read value
                    }
                });

            }

        }
    }


    /**
     * Pages backwards: endAt(lastKey).limitToLast(50) returns up to 50 keys ending at lastKey
     * inclusive. lastKey is already stored, so it is skipped, as is the recreation boundary,
     * giving at most 49 new messages per page. The chat must be in view for this, so peer messages
     * below "3" are set to "3".
     */
    public void getOldMessages(final Chat chat, final String lastKey) {

        final DatabaseReference threadRef = FirebasePaths.threadMessagesRef(chat.uid);

        Query mensajesRef = threadRef.orderByKey().endAt(lastKey).limitToLast(50);
        if (chat.getLastMessageBeforeDeleted() != null) {
            mensajesRef = threadRef.orderByKey().startAt(chat.getLastMessageBeforeDeleted()).endAt(lastKey).limitToLast(50);
        }

        mensajesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap messages = (HashMap) dataSnapshot.getValue();
                Set<String> messageKeys = messages.keySet();
                LogUtil.logE(TAG, "getOldMessages key " + dataSnapshot.getKey() + " -> " + messages);
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                for (String key : messageKeys) {
                    // Both boundary keys are already held locally, and storing them again would
                    // repeat messages in the list.
                    if ((chat.getLastMessageBeforeDeleted() == null || !chat.getLastMessageBeforeDeleted().equals(key)) && !lastKey.equals(key)) {
                        HashMap mensajeHM = (HashMap) messages.get(key);
                        final Mensaje m = new Mensaje(mensajeHM, key, chat.getUid());
                        LocalDataConnector.storeMessage(m);

                        String newStatus = null;
                        if (!m.senderId.equals(getUserUID())) {
                            if (Integer.parseInt(m.status) < Integer.parseInt("3")) {
                                newStatus = "3";
                            }
                        }
                        if (newStatus != null) {
                            updateMessageStatusInChat(m, chat, newStatus, true);
                        }
                    }
                }

                EventBus.getDefault().post(new VXEventResponse(0, "", chat, "Firebase_MESSAGE_OLD_RECEIVED"));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    /**
     * Checks each locally stored own message of this chat that is still at status "0" against the
     * server. If it exists there with "0", it is raised to "1". If it exists with another status,
     * that status is copied locally. If the server has no copy, it is left unchanged.
     */
    private void sendPengingMessages(final Chat chat) {
        // enviamos si hay mensajes que no se llegaron a enviar.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        VXArrayList mensajesStored = LocalDataConnector.getMessagesFrom(getUserUID(), chat.uid, "0");
        if (mensajesStored != null) {
            for (int i = 0; i < mensajesStored.size(); i++) {
                final Mensaje me = (Mensaje) mensajesStored.get(i);
                DatabaseReference threadMensajesRef = FirebasePaths.threadRef(chat.uid).child("messages").child(me.uid);
                threadMensajesRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot != null && snapshot.getValue() != null) {
                            String key = snapshot.getKey();
                            HashMap mensajeHM = (HashMap) snapshot.getValue();
                            Mensaje m = new Mensaje(mensajeHM, key, chat.uid);
                            if (m.status != null && Integer.parseInt(m.status) == Integer.parseInt("0")) {
                                m.status = "1";
                                updateMessageStatusInChat(m, chat, m.status, false);
                            } else if (m.status != null) {
                                me.status = m.status;
                                LocalDataConnector.updateMessage(me);
                                EventBus.getDefault().post(new VXEventResponse(0, "", chat, "Firebase_MESSAGE_UPDATED"));
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }


    }


    /**
     * Per-chat media folder inside the Images directory that checkFolders creates.
     */
    public String getChatImagePath(final Chat c) {
        String path = "";
        path = app.getExternalFilesDir(null).getAbsolutePath() + File.separator + "ChillApp" + File.separator + "Images" + File.separator + c.uid;

        return path;
    }

    /**
     * Same folder as above, resolved from the message's chat id.
     */
    public String getChatImagePath(final Mensaje m) {
        String path = "";
        path = app.getExternalFilesDir(null).getAbsolutePath() + File.separator + "ChillApp" + File.separator + "Images" + File.separator + m.uidChat;

        return path;
    }

    /**
     * Type "1" files are stored without an extension, type "2" gets .mp4 and type "3" gets .3gp.
     * Any other type returns null.
     */
    public String getMensajeFilePath(final Mensaje m) {
        String path = null;
        if (m.type.equals("1")) {
            path = app.getExternalFilesDir(null).getAbsolutePath() + File.separator + "ChillApp" + File.separator + "Images" + File.separator + m.uidChat + File.separator + m.uid;
        } else if (m.type.equals("2")) { // video
            path = app.getExternalFilesDir(null).getAbsolutePath() + File.separator + "ChillApp" + File.separator + "Images" + File.separator + m.uidChat + File.separator + m.uid + ".mp4";
        } else if (m.type.equals("3")) { // audio
            path = app.getExternalFilesDir(null).getAbsolutePath() + File.separator + "ChillApp" + File.separator + "Images" + File.separator + m.uidChat + File.separator + m.uid + ".3gp";
        } else if (m.type.equals("3")) {
            path = app.getExternalFilesDir(null).getAbsolutePath() + File.separator + "ChillApp" + File.separator + "Images" + File.separator + m.uidChat + File.separator + m.uid + ".3gp";
        }
        return path;
    }


    /**
     * Downloads the media only for types "1" to "3" and only when the local file is missing, from
     * images/<chat>/<message> in Storage, the same path sendImage uploads to. onComplete fires on
     * success and on failure, so MESSAGE_UPDATED is posted either way.
     */
    public void checkFile(final Mensaje m, final Chat chat) {

        if (m.type.equals("1") || m.type.equals("2") || m.type.equals("3")) {
            String dest = getMensajeFilePath(m);
            File file = new File(dest);
            if (file != null && !file.exists()) {
                String path = getChatImagePath(m);
                // The chat folder must exist before getFile can write into it.
                FileUtils.createDirectory(new File(path), true);
                StorageReference storageRef = FirebaseStorage.getInstance().getReference();
                StorageReference mStorageRef = storageRef.child("images").child(m.uidChat).child(m.uid);
                mStorageRef.getFile(file).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(Task<FileDownloadTask.TaskSnapshot> task) {
                        Chat c = chat;
                        // Callers may pass a null chat; the cached chat for the message's uidChat
                        // is used then.
                        if (c == null) {
                            c = (Chat) chats.get(m.uidChat);
                        }
                        EventBus.getDefault().post(new VXEventResponse(0, "", c, "Firebase_MESSAGE_UPDATED"));
                    }
                });


            }
        }
    }

    /**
     * Uploads to images/<chat>/<message>, where checkFile downloads from. On failure the local
     * message gets status "-1". listenerSend receives the result, and ImageSendedListener creates
     * the chat message only after a successful upload.
     */
    public void sendImage(final File file, final Mensaje me, final E510FirebaseListener listenerSend) {

        try {
            InputStream stream = new FileInputStream(file);
            StorageReference storageRef = FirebaseStorage.getInstance().getReference();
            StorageReference mStorageRef = storageRef.child("images").child(me.uidChat).child(me.uid);
            mStorageRef.putStream(stream).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    me.status = "-1";
                    LocalDataConnector.updateMessage(me);
                    if (listenerSend != null) {
                        listenerSend.onImageSended(false);
                    }
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    if (listenerSend != null) {
                        listenerSend.onImageSended(true);
                    }
                }
            });

        } catch (IOException exception) {
            exception.printStackTrace();
            me.status = "-1";
            LocalDataConnector.updateMessage(me);
            if (listenerSend != null) {
                listenerSend.onImageSended(false);
            }
        }
    }

    /**
     * Reads the writing flag once and sets it to this user's uid only when no one else holds it;
     * the peer's WritingsThreadChildChangedEventListener then shows the indicator.
     */
    public void sendWriting(final Chat chat) {

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        final DatabaseReference writingRef = FirebasePaths.threadRef(chat.uid).child("writing");
        writingRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String writingRefVal = (String) dataSnapshot.getValue();
                if (writingRefVal == null || "".equals(writingRefVal) || "".equals(getUserUID())) {
                    writingRef.setValue(getUserUID());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Any earlier listener for the same user is removed first. A missing online value is reported
     * as "0", and each change is posted as a map with userId and online.
     */
    public void addOnUserConnectedListener(final String userId) {
        if (userId != null) {
            removeOnUserConnectedListener(userId);
            final DatabaseReference dataRef = FirebasePaths.userRef(userId).child("online");

            ValueEventListener valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String value = (String) dataSnapshot.getValue();
                    if (value == null) {
                        value = "0";
                    }
                    LogUtil.logE(TAG, "addOnUserConnectedListener FIRDataEventTypeValue " + userId + " -> " + value);
                    HashMap<String, String> resp = new HashMap<>();
                    resp.put("userId", userId);
                    resp.put("online", value);
                    EventBus.getDefault().post(new VXEventResponse(0, "", resp, "Firebase_NOTIFICATION_CHAT_USER_CONNECTION_UPDATED"));
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
            dataRef.addValueEventListener(valueEventListener);
            usersOnlineEventListener.put(userId, valueEventListener);
        }
    }

    /**
     * Detaches the online listener registered for userId, if there is one.
     */
    public void removeOnUserConnectedListener(final String userId) {
        if (userId != null) {
            ValueEventListener valueEventListener = usersOnlineEventListener.get(userId);
            if (valueEventListener != null) {
                final DatabaseReference dataRef = FirebasePaths.userRef(userId).child("online");
                dataRef.removeEventListener(valueEventListener);
            }
        }
    }

    // actualiza el nombre del chat que ven los otros usuarios de cada chat.
    public void checkChatNameForChats(final String chatName) {
        // createChat seeded each peer's copy of the chat with this user's nick, so changing the
        // nick rewrites chatName in every peer's entry.
        if (chats != null) {
            for (int i = 0; i < chats.size(); i++) {
                Chat chat = (Chat) chats.get(i);
                if (chat != null && chat.uid != null && chat.userDest != null) {
                    DatabaseReference otherChatRef = FirebasePaths.userThreadsRef(chat.userDest).child(chat.uid);
                    if (otherChatRef != null && chatName != null) {
                        otherChatRef.child("chatName").setValue(chatName);
                    }
                }
            }
        }
    }


    /**
     * Listens to users/<peer>/avatar. The parent key of the snapshot is the peer's user id, which
     * chatsUsers maps back to the chat. The photo is stored and CHAT_UPDATED posted only when the
     * value differs from the cached one.
     */
    class AvatarChildEventListener implements ValueEventListener {

        @Override
        public void onDataChange(final DataSnapshot dataSnapshot) {

            String value = dataSnapshot.getValue(String.class);
            // The snapshot's own key is "avatar"; its parent key is the user id.
            String key = dataSnapshot.getRef().getParent().getKey();

            LogUtil.logE(TAG, "avatar onDataChange key " + key + " " + value);

            String idChat = chatsUsers.get(key);
            Chat chat = (Chat) chats.get(idChat);

            if (chat != null) {
                if (chat.getPhoto() == null || !chat.getPhoto().equals(value)) {
                    chat.setPhoto(value);
                    LocalDataConnector.storeChat(chat);
                    EventBus.getDefault().post(new VXEventResponse(0, "", chat, "Firebase_CHAT_UPDATED"));
                }
            }


        }

        @Override
        public void onCancelled(final DatabaseError error) {
        }
    }


    /**
     * Watches threads/<chat>/writing. Values equal to this user's uid are ignored so the user does
     * not see their own indicator. An empty string clears chat.writing to null.
     */
    class WritingsThreadChildChangedEventListener implements ValueEventListener {
        private Chat chat;

        public WritingsThreadChildChangedEventListener(final Chat chat) {
            this.chat = chat;
        }

        @Override
        public void onDataChange(final DataSnapshot dataSnapshot) {
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            String key = dataSnapshot.getKey();

            if (key.equals("writing")) {
                String value = (String) dataSnapshot.getValue();
                if (value == null || !value.equals(getUserUID())) {
                    LogUtil.logE(TAG, "MessagesChat Writing key " + key + " -> " + value);
                    // The cached instance is looked up by uid because the constructor argument may
                    // not be the object the UI reads from.
                    Chat chatGuardado = (Chat) chats.get(chat.uid);
                    if (chatGuardado != null) {
                        chatGuardado.writing = ("".equals(value) ? null : value);
                        EventBus.getDefault().post(new VXEventResponse(0, "", chatGuardado, "Firebase_CHAT_UPDATED"));
                    }
                }
            }
        }

        @Override
        public void onCancelled(final DatabaseError error) {
        }
    }

    /**
     * Uses only onChildChanged, and only for messages this user sent. A status past "1" goes
     * through processMessage as an update in place. A status of "1" is written locally only when
     * the local copy is missing or lower, so a later local status is kept.
     */
    class MensajesThreadChildChangedEventListener implements ChildEventListener {
        private Chat chat;

        public MensajesThreadChildChangedEventListener(final Chat chat) {
            this.chat = chat;
        }


        @Override
        public void onChildChanged(final DataSnapshot dataSnapshot, final String previousChildName) {
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            String key = dataSnapshot.getKey();
            HashMap value = (HashMap) dataSnapshot.getValue();
            LogUtil.logE(TAG, "MessagesChat FIRDataEventTypeChildChanged key " + dataSnapshot.getKey() + " -> " + value);

            // Events for a chat no longer in the cache, for example after onChildRemoved, are
            // ignored.
            final Chat chatGuardado = (Chat) chats.get(this.chat.uid);
            if (chatGuardado != null) {
                // siempre se modifica el mensaje cuando cambia su status.
                Mensaje m = new Mensaje(value, key, chatGuardado.getUid());
                if (m.senderId.equals(getUserUID()) && !m.status.equals("0") && !m.status.equals("1")) {
                    processMessage(chatGuardado, key, m, true, true, "Firebase_MESSAGE_UPDATED");
                } else if (m.senderId.equals(getUserUID()) && m.status.equals("1")) {
                    Mensaje orMensaje2 = LocalDataConnector.getMessagesFromChat(m.uid, m.uidChat);
                    // Verificamos en storage, sino esta el mensajes o el que tiene es de estado menor, modificamos.
                    if (orMensaje2 == null || Integer.parseInt(orMensaje2.status) < Integer.parseInt(m.status)) {

                        LocalDataConnector.updateMessage(m);

                        if (chatGuardado != null && chatGuardado.umUid != null) {
                            if (chatGuardado.umUid.equals(m.uid)) {
                                chatGuardado.umStatus = m.status;
                                LocalDataConnector.updateChatUmStatus(chatGuardado);
                            }
                        }
                        EventBus.getDefault().post(new VXEventResponse(0, "", chatGuardado, "Firebase_MESSAGE_UPDATED"));
                    }
                }


            }

        }

        @Override
        public void onCancelled(final DatabaseError error) {
        }


        @Override
        public void onChildAdded(final DataSnapshot dataSnapshot, final String previousChildName) {
        }

        @Override
        public void onChildRemoved(final DataSnapshot dataSnapshot) {
        }

        @Override
        public void onChildMoved(final DataSnapshot dataSnapshot, final String previousChildName) {
        }
    }


    /**
     * onChildAdded fires for each message already in the query range and then for each new one.
     * When the key matches the stored last message, or the chat has none yet, it handles only the
     * case where a local own message still at "0" reached the server and moves to "1". Any other
     * key is treated as an incoming message.
     */
    class MensajesQueryAddChildEventListener implements ChildEventListener {
        private Chat chat;

        public MensajesQueryAddChildEventListener(final Chat chat) {
            this.chat = chat;
        }

        @Override
        public void onChildAdded(final DataSnapshot dataSnapshot, final String previousChildName) {


            final Chat chatGuardado = (Chat) chats.get(this.chat.uid);
            if (chatGuardado != null) {

                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                String key = dataSnapshot.getKey();
                HashMap value = (HashMap) dataSnapshot.getValue();
                LogUtil.logE(TAG, "MessagesChat FIRDataEventTypeChildAdded key " + dataSnapshot.getKey() + " -> " + value);

                // The query starts at umUid, so this key is the re-delivered stored message, not a
                // new one.
                if (chatGuardado.umUid == null || chatGuardado.umUid.equals(key)) {
                    // Unico que considerara es si tiene un estado superior,
                    Mensaje m = new Mensaje(value, key, chatGuardado.getUid());

                    if (chatGuardado.umStatus == null || !chatGuardado.umStatus.equals(m.status)) {
                        Mensaje orMensaje2 = LocalDataConnector.getMessagesFromChat(m.uid, m.uidChat);
                        // Only an own message whose local copy still shows "0" is raised to "1",
                        // since its arrival on the server confirms the send.
                        if (orMensaje2 != null && Integer.parseInt(orMensaje2.status) == Integer.parseInt("0") && m.senderId.equals(getUserUID())) {
                            m.status = "1";
                            LocalDataConnector.updateMessage(m);

                            if (chatGuardado != null && chatGuardado.umUid != null) {
                                if (chatGuardado.umUid.equals(m.uid)) {
                                    chatGuardado.umStatus = m.status;
                                    LocalDataConnector.updateChatUmStatus(chatGuardado);
                                }
                            }
                            EventBus.getDefault().post(new VXEventResponse(0, "", chatGuardado, "Firebase_MESSAGE_UPDATED"));
                        }
                    }
                } else {
                    String newStatus = null;
                    String res = null;
                    Mensaje m = new Mensaje(value, key, chatGuardado.getUid());
                    if (m.senderId == null || m.status == null || m.type == null) {
                        String error = "m: " + m.uid + "c: " + this.chat.uid + " u: " + getUserUID();
                        LogUtil.logE(TAG, "mensaje con campos nulos: " + error);
                        EventBus.getDefault().post(new VXEventResponse(0, error, null, "Firebase_FABRIC_MESSAGE"));
                        return;
                    }
                    if (m.senderId.equals(getUserUID())) {
                        // An own message is raised to "1" only if it was created in this session
                        // and is still below "2"; older own messages are left to the status
                        // listener.
                        if (Integer.parseInt(m.status) < Integer.parseInt("2") && messagesSendedsByMe.contains(m.uid)) {
                            newStatus = "1";
                        }
                    } else {
                        // A message from the peer clears any writing indicator that was showing.
                        chatGuardado.writing = null;
                        res = "Firebase_MESSAGE_RECEIVED";

                        // Media types start their download as soon as they arrive.
                        if (m.type.equals("1") || m.type.equals("2") || m.type.equals("3")) {
                            checkFile(m, chatGuardado);
                        } else if (m.type.equals("9")) {
                            // un mensaje eliminado solo actualiza el chat
                            res = "Firebase_MESSAGE_UPDATED";
                        }

                        boolean isInChat = false;
                        if (e510Firebaselistener != null) {
                            isInChat = e510Firebaselistener.isInChat(this.chat);
                        }

                        // Unlike the batch path, the unread counter is saved and the total raised
                        // by 1 for each message as it arrives.
                        if (!isInChat && Integer.parseInt(m.status) < Integer.parseInt("2") && !m.type.equals("9")) {
                            chatGuardado.incrementNumMensajesSinLeer();
                            LocalDataConnector.updateChatNumMensajesSinLeer(chatGuardado);
                            totalMessagesUnread += 1;
                            EventBus.getDefault().post(new VXEventResponse(0, "", chatGuardado, "Firebase_NUM_MESSAGES_UNREAD_RECEIVED"));
                        }
                        if (Integer.parseInt(m.status) < Integer.parseInt("3")) {
                            newStatus = "2";
                            if (isInChat) {
                                newStatus = "3";
                            }
                        }
                    }
                    // A message not newer than the preview is labelled as old. For example, a
                    // stored umFechaCreacion of "2000" and an incoming 1500 post
                    // Firebase_MESSAGE_OLD_RECEIVED.
                    if (chatGuardado.getUmFechaCreacion() != null) {
                        long fechaCreacionMensajeEntrante = m.getFechaCreacion();
                        long fechaCreacionMensajeGuardado = Long.parseLong(chatGuardado.getUmFechaCreacion());
                        if (fechaCreacionMensajeGuardado >= fechaCreacionMensajeEntrante) {
                            res = "Firebase_MESSAGE_OLD_RECEIVED";
                        }
                    }
                    // modified true marks the preview with umPushed "0" for a live arrival.
                    processMessage(chatGuardado, key, m, true, res);
                    if (newStatus != null) {
                        updateMessageStatusInChat(m, chatGuardado, newStatus, true);
                    }
                }


            }

        }

        @Override
        public void onCancelled(final DatabaseError error) {
        }


        @Override
        public void onChildChanged(final DataSnapshot dataSnapshot, final String previousChildName) {
        }

        @Override
        public void onChildRemoved(final DataSnapshot dataSnapshot) {
        }

        @Override
        public void onChildMoved(final DataSnapshot dataSnapshot, final String previousChildName) {
        }
    }


    /**
     * Routes each entry of the user's thread list by status. "0" goes to chatsDeleted, "-2" marks
     * the cached chat as blocked by the peer, and any other status subscribes the chat or
     * schedules a UI refresh. Entries without a userDest are ignored.
     */
    class ChatsChildEventListener implements ChildEventListener {

        @Override
        public void onChildAdded(final DataSnapshot dataSnapshot, final String previousChildName) {

            LogUtil.logD(TAG, "onChildAdded key " + dataSnapshot.getKey());

            Chat chat = getChatFromSnapshot(dataSnapshot);
            if (chat != null && chat.userDest != null && !chat.userDest.equals("")) {
                LogUtil.logD(TAG, "onChildAdded value " + chat.toString());

                if (chat.status != null && chat.status.equals("0")) { // esta borrado -- agregar a la lista de borrados

                    chatsDeleted.addItem(chat.uid, chat);

                } else if (chat.status != null && chat.status.equals("-2")) {


                    Chat chatGuardado = (Chat) chats.get(chat.uid);
                    if (chatGuardado != null) {
                        chatGuardado.status = "-2";
                        LocalDataConnector.storeChat(chatGuardado);
                        EventBus.getDefault().post(new VXEventResponse(0, "", chatGuardado, "Firebase_NOTIFICATION_CHAT_BLOCKED_UPDATED"));
                    }

                } else {

                    Chat chatGuardado = (Chat) chats.get(chat.uid);
                    // The chat is subscribed when there is no cached copy, when either lastChange
                    // is missing or they differ, or when the cached chat has no preview date.
                    // Otherwise nothing changed while offline, and only a debounced refresh is
                    // scheduled.
                    if ((chat.getLastChange() == null || chatGuardado == null
                            || chatGuardado.getLastChange() == null || !chatGuardado.getLastChange().equals(chat.getLastChange()) || (chatGuardado != null && chatGuardado.umFechaCreacion == null))) {
                        lastChatSubscribedTime = System.currentTimeMillis();
                        subscribeToChat(chat);
                    } else {
                        if (handlerReloadChatsView != null) {
                            handlerReloadChatsView.removeCallbacksAndMessages(null);
                            handlerReloadChatsView = null;
                            LogUtil.logD(TAG, "handlerReloadChatsView canceled");
                        }

                        // new Handler() binds to the calling thread's Looper; Firebase delivers
                        // listener callbacks on the main thread by default. Each unchanged chat
                        // cancels the previous pending post, so a burst of them ends in one
                        // CHAT_UPDATED one second after the last.
                        handlerReloadChatsView = new Handler();
                        handlerReloadChatsView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new VXEventResponse(0, "", chat, "Firebase_CHAT_UPDATED"));
                            }
                        }, 1000);  // Timeout 1s.
                    }
                }
            }


        }

        /**
         * Handles status changes on an existing thread entry. For "1": a chat not in the cache is
         * subscribed. A cached chat that was not "1" is marked "1", announced and subscribed
         * again. A "1" chat whose lastChange differs is passed to subscribeToChat, which updates
         * lastChange and returns early if the chat is already subscribed. For "-2": the status and
         * writing listeners are detached, and the new-message listener stays.
         */
        @Override
        public void onChildChanged(final DataSnapshot dataSnapshot, final String previousChildName) {
            LogUtil.logE(TAG, "Chat onChildChanged key " + dataSnapshot.getKey());

            Chat chat = getChatFromSnapshot(dataSnapshot);
            if (chat == null || chat.status == null) {
                return;
            }
            if (chat.status.equals("1")) {

                Chat chatGuardado = (Chat) chats.get(chat.getUid());

                if (chatGuardado == null) {
                    subscribeToChat(chat);
                } else {
                    if (!chatGuardado.status.equals("1")) {
                        chatGuardado.status = "1";
                        LocalDataConnector.storeChat(chatGuardado);
                        EventBus.getDefault().post(new VXEventResponse(0, "", chatGuardado, "Firebase_NOTIFICATION_CHAT_BLOCKED_UPDATED"));
                        subscribeToChat(chatGuardado);
                    } else if (chatGuardado.status.equals("1") && (chat.getLastChange() == null || chatGuardado == null
                            || chatGuardado.getLastChange() == null || !chatGuardado.getLastChange().equals(chat.getLastChange()))) {

                        subscribeToChat(chat);
                    }
                }

            } else if (chat.status.equals("-2")) {

                Chat chatGuardado = (Chat) chats.get(chat.getUid());
                if (chatGuardado != null) {
                    chatGuardado.status = "-2";
                    LocalDataConnector.storeChat(chatGuardado);

                    MensajesThreadChildChangedEventListener mensajesThreadChildChangedEventListener2 = mensajesThreadChildChangedEventListener.get(chatGuardado.uid);
                    if (mensajesThreadChildChangedEventListener2 != null) {
                        DatabaseReference mensajesDatabaseReference = FirebasePaths.threadMessagesRef(chatGuardado.uid);
                        mensajesDatabaseReference.removeEventListener(mensajesThreadChildChangedEventListener2);
                    }

                    WritingsThreadChildChangedEventListener writingsThreadChildChangedEventListener2 = writingsThreadChildChangedEventListener.get(chatGuardado.uid);
                    if (writingsThreadChildChangedEventListener2 != null) {
                        DatabaseReference writingRef = FirebasePaths.threadRef(dataSnapshot.getKey()).child("writing");
                        writingRef.removeEventListener(writingsThreadChildChangedEventListener2);
                    }
                    EventBus.getDefault().post(new VXEventResponse(0, "", chatGuardado, "Firebase_NOTIFICATION_CHAT_BLOCKED_UPDATED"));
                }
            }


        }

        /**
         * Detaches the message, status, writing and avatar listeners for the removed entry and
         * drops it from chats and chatsUsers; chatsSubscribed and the local database keep their
         * entries.
         */
        @Override
        public void onChildRemoved(final DataSnapshot dataSnapshot) {
            LogUtil.logE(TAG, "onChildRemoved " + dataSnapshot.getKey());

            Chat chat = getChatFromSnapshot(dataSnapshot);
            if (chat != null) {
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                DatabaseReference userThreadsRef = FirebasePaths.userThreadsRef(getUserUID());
                DatabaseReference mensajesDatabaseReference = FirebasePaths.threadMessagesRef(dataSnapshot.getKey());
                MensajesQueryAddChildEventListener mensajesQueryAddChildEventListener2 = mensajesQueryAddChildEventListener.get(dataSnapshot.getKey());
                if (mensajesQueryAddChildEventListener2 != null) {
                    mensajesDatabaseReference.removeEventListener(mensajesQueryAddChildEventListener2);
                }

                MensajesThreadChildChangedEventListener mensajesThreadChildChangedEventListener2 = mensajesThreadChildChangedEventListener.get(dataSnapshot.getKey());
                if (mensajesThreadChildChangedEventListener2 != null) {
                    mensajesDatabaseReference.removeEventListener(mensajesThreadChildChangedEventListener2);
                }


                WritingsThreadChildChangedEventListener writingsThreadChildChangedEventListener2 = writingsThreadChildChangedEventListener.get(dataSnapshot.getKey());
                if (writingsThreadChildChangedEventListener2 != null) {
                    DatabaseReference writingRef = FirebasePaths.threadRef(dataSnapshot.getKey()).child("writing");
                    writingRef.removeEventListener(writingsThreadChildChangedEventListener2);
                }


                AvatarChildEventListener avatarChildEventListener2 = avatarChildEventListener.get(chat.getUserDest());
                DatabaseReference dataRef = FirebasePaths.userRef(chat.getUserDest()).child("avatar");
                dataRef.removeEventListener(avatarChildEventListener2);
                chats.remove(dataSnapshot.getKey());

                chatsUsers.remove(chat.getUserDest());
            }
        }

        @Override
        public void onChildMoved(final DataSnapshot dataSnapshot, final String previousChildName) {
            LogUtil.logE(TAG, "onChildMoved");
        }

        @Override
        public void onCancelled(final DatabaseError error) {
            LogUtil.logE(TAG, "onCancelled");
        }
    }

    /**
     * Returns null; no thumbnail is produced.
     */
    public Drawable getMensajeVideoThumb(final Mensaje mensaje) {
        return null;
    }


}
