package com.e510.libfirebase;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Esta clase se usa para definir todos los nodos que vamos a usar en nuestro arbol de Firebase
 *
 * Vamos a tener varias rutas en Firebase:
 *  - root
 *  - users: Usuarios
 *      - threads: Hilos del usuario
 *      - online: Indica si el usuario esta en linea
 *  - online: Indica si los usuarios estan en linea
 *  - threads: Hilos
 *      - id: uid del hilo de Firebase
 *          - users: pertenecientes a un hilo
 *          - messages: mensajes de un hilo de Firebase
 *  - searchIndex: Indice de busqueda
 *  - devices: Dispositivos FCM del usuario
 *      - uid_device: id del dispositivo
 *          - pushId: id del dispositivo dado por el FCM para enviar notificaciones
 */
public class FirebasePaths {

    // root - raiz del proyecto
    public static final String Firebase_Directory = "ChillApp";

    // nodos principales
    public static final String Users = "users";
    /**
     * Users and Threads hold the same strings as UsersPath and ThreadsPath. The reference helpers
     * use the *Path constants.
     */
    public static final String Threads = "threads";

    // nodos chat
    public static final String Firebase_KEY_CHAT_USER_ID = "userId"; // el id o email de uno de los dos usuarios
    public static final String Firebase_KEY_CHAT_LAST_MESSAGE = "ultimoMensaje"; // ultimo mensaje enviado o recibido por el usuario
    public static final String Firebase_KEY_CHAT_NUM_MENS_SIN_LEER = "numMensajesSinLeer"; // numero de mensajes en el hilo sin leer por el user al que pertenece el nodo
    public static final String Firebase_KEY_CHAT_STATUS = "status"; // hilo active o inactive, borrado por ejemplo
    /**
     * Negative values mark blocked chats: "-1" means blocked by this user, "-2" means blocked by
     * the other user.
     */
    public static final String Firebase_KEY_CHAT_STATUS_ACTIVE = "1"; // chat activo
    public static final String Firebase_KEY_CHAT_STATUS_INACTIVE = "0"; // chat inactivo
    public static final String Firebase_KEY_CHAT_STATUS_BLOCKED_BY_ME = "-1"; // chat bloqueado por mi
    public static final String Firebase_KEY_CHAT_STATUS_BLOCKED_BY_OTHER = "-2"; // chat bloqueado por el otro usuario
    public static final String Firebase_KEY_CHAT_TYPE_INDIVIDUAL = "0"; // hilo 0 = individual, 1 = grupos
    public static final String Firebase_KEY_CHAT_TYPE_GROUP = "1";

    /**
     * Same key strings as the Firebase_KEY_ constants above, so either name reaches the same node.
     */
    public static final String FIREBASE_KEY_CHAT_LAST_MESSAGE = "ultimoMensaje"; // ultimo mensaje enviado o recibido por el usuario
    public static final String FIREBASE_KEY_CHAT_NUM_MENS_SIN_LEER = "numMensajesSinLeer"; // numero de mensajes en el hilo sin leer por el user al que pertenece el nodo

    public static final String Firebase_KEY_USER_THREAD_LAST_CHANGE = "lastChange"; // ultima fecha de actualizacion
    public static final String Firebase_KEY_USER_ONLINE_STATE_PATH = "online"; // disponibilidad en línea del usuario
    public static final String Firebase_KEY_USER_ONLINE = "1";
    public static final String Firebase_KEY_USER_OFFLINE = "0";

    public static final String Firebase_KEY_CHAT_WRITING = "writing"; // indica si el usuario esta escribiendo en el chat o no
    public static final String Firebase_KEY_CHAT_LAST_MESSAGE_BEFORE_DELETED = "lastMessageBDelete"; // si esta vacio o no existe, es que no hay mensajes borrados en el hilo, si tiene valor es que se han borrado mensajes y se contaran desde ese mensaje borrado.

    // nodos mensaje
    public static final String Firebase_KEY_MENSAJE_TYPE_TEXT = "0"; // mensaje de texto
    public static final String Firebase_KEY_MENSAJE_TYPE_IMAGE = "1"; // mensaje con imagenes
    public static final String Firebase_KEY_MENSAJE_TYPE_VIDEO = "2"; // mensaje con videos
    public static final String Firebase_KEY_MENSAJE_TYPE_AUDIO = "3"; // mensaje con audios
    public static final String Firebase_KEY_MENSAJE_TYPE_DELETE_MESSAGE = "9"; // mensaje de informar que un mensaje ha sido borrado
    public static final String Firebase_KEY_MENSAJE_STATUS = "status"; // estatus del mensaje, enviados, recibidos, leidos...
    /**
     * Delivery states rise from "0" to "3" as a message progresses, and "-1" marks an error. They
     * are strings, so any ordering check must parse them first.
     */
    public static final String Firebase_KEY_MENSAJE_STATUS_CLOCK = "0"; // mensaje enviado
    public static final String Firebase_KEY_MENSAJE_STATUS_SINGLE_CHECK = "1"; // mensaje enviado
    public static final String Firebase_KEY_MENSAJE_STATUS_DOUBLE_CHECK = "2"; // mensaje enviado y recibido
    public static final String Firebase_KEY_MENSAJE_STATUS_DOUBLE_CHECK_READ = "3"; // mensaje enviado, recibido y leído
    public static final String Firebase_KEY_MENSAJE_STATUS_ERROR = "-1"; // error al enviar el mensaje
    public static final String Firebase_KEY_MENSAJE_INFO = "info"; // info sobre el mensaje, como si ha sido borrado o no
    /**
     * Mensaje.isDeleted compares against this same literal.
     */
    public static final String Firebase_KEY_MENSAJE_INFO_DELETED = "deleted"; // mensaje borrado

    //Nodos Firebase Storage
    public static final String Firebase_Images = "images"; //raiz
    public static final String Firebase_Images_Directory = "Images"; //raiz imagenes

    // Nodos FCM
    public static final String DevicesPath = "devices";
    public static final String DevicesTokenPushPath = "pushId";

    /**
     * Not assigned here. It must be set before any reference helper runs, because firebaseRef puts
     * it under the database root.
     */
    public String rootPath;

    private static FirebasePaths INSTANCE;

    /**
     * Lazily creates the single instance whose rootPath prefixes every reference.
     */
    public static FirebasePaths getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FirebasePaths();
        }
        return INSTANCE;
    }

    public static DatabaseReference firebaseRawRef() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Every helper builds on this root. Example: userThreadsRef("u1") resolves to
     * <rootPath>/users/u1/threads.
     */
    public static DatabaseReference firebaseRef() {
        return firebaseRawRef().child(getInstance().rootPath);
    }

    public static DatabaseReference devicesRef() {
        return firebaseRef().child(DevicesPath);
    }

    /**
     * Tokens and uids are used as path segments. They must not contain characters Firebase forbids
     * in keys ('.', '#', '$', '[', ']'), and a "/" would split them into nested nodes.
     */
    public static DatabaseReference deviceTokenRef(String token) {
        return devicesRef().child(token).child(DevicesTokenPushPath);
    }

    public static DatabaseReference usersRef() {
        return firebaseRef().child(UsersPath);
    }

    public static DatabaseReference userRef(String useruid) {
        return usersRef().child(useruid);
    }

    public static DatabaseReference userThreadsRef(String useruid) {
        return usersRef().child(useruid).child(ThreadsPath);
    }

    /**
     * users/<uid>/online. This is a different node from onlineRef, which resolves to online/<uid>.
     */
    public static DatabaseReference userOnlineRef(String useruid) {
        return userRef(useruid).child(Firebase_KEY_USER_ONLINE_STATE_PATH);
    }

    public static DatabaseReference threadRef() { return firebaseRef().child(ThreadsPath); }

    public static DatabaseReference threadRef(String threadUid) {return threadRef().child(threadUid);}

    public static DatabaseReference threadUsersRef(String threadUid) {
        return threadRef().child(threadUid).child(UsersPath);
    }

    public static DatabaseReference threadMessagesRef(String threadUid) { return threadRef(threadUid).child(MessagesPath);}

    /**
     * online/<uid>, the top-level online branch, which is separate from each user's own online
     * child.
     */
    public  static DatabaseReference onlineRef (String useruid) { return firebaseRef().child(OnlinePath).child(useruid);}

    // ramas
    public static final String UsersPath = "users";
    public static final String ThreadsPath = "threads";
    public static final String MessagesPath = "messages";
    public static final String TypingPath = "typing";
    public static final String IndexPath = "searchIndex";
    public static final String OnlinePath = "online";
    public static final String UpdatedPath = "updated";
    public static final String ReadPath = "read";
    public static final String LastMessagePath = "lastMessage";

    // Rutas Thread
    public static final String Thumbnail = "thumbnail";

    // Rutas Firebase-Storage
    public static final String Image = "imaeg";

    public static DatabaseReference indexRef() {
        return firebaseRef().child(IndexPath);
    }
}
