package com.e510.libfirebase;

/**
 * Statuses are stored as strings. SENDED, NO_PUSHED and OFFLINE all equal "0", so a value alone
 * does not show which field it belongs to.
 */
public class E510FirebaseConstants {

    /*
     * Configuracion interna para elegir si se desean controlar la subida de audios y videos
     * por defecto se desean activar los audios y desactivar los videos
     * */
    public static boolean CHAT_AUDIOS_ENABLED = true;
    /**
     * These flags are mutable statics, so a change applies to the whole process.
     */
    public static boolean CHAT_VIDEOS_ENABLED = false;

    // status
    public static final String SENDED = "0";
    public static final String RECEIVED_SERVER = "1";
    public static final String RECEIVED_USER = "2";

    public static final String NO_PUSHED = "0";
    public static final String PUSHED = "1";

    public final static String OFFLINE = "0";
    public final static String ONLINE = "1";
}
