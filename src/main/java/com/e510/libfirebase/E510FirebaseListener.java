package com.e510.libfirebase;

import com.e510.libfirebase.domain.Chat;

/**
 * Implemented by the app. It answers whether a given chat is open and is told when an image upload
 * ends.
 */
public interface E510FirebaseListener {

    /**
     * Retorna si se esta actualmente en la pantalla del chat
     * @param chat
     */
    boolean isInChat(Chat chat);

    /**
     * Notificacion de cuando ha finalizado la subida de una imagen
     * @param finishOK
     */
    void onImageSended(boolean finishOK);

}
