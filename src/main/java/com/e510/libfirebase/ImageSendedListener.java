/*
 * Callback for E510Firebase.sendImage: after a successful upload it writes the chat message with
 * its original creation time (createMessage with dateOriginal true), and isInChat reports false.
 */
package com.e510.libfirebase;

import com.e510.libfirebase.domain.Chat;
import com.e510.libfirebase.domain.Mensaje;

// Crea el mensaje una vez subida la imagen.
class ImageSendedListener implements E510FirebaseListener {
    private final E510Firebase firebase;
    private final Mensaje me;

    ImageSendedListener(final E510Firebase firebase, final Mensaje me) {
        this.firebase = firebase;
        this.me = me;
    }

    @Override
    public boolean isInChat(final Chat c) {
        return false;
    }

    @Override
    public void onImageSended(final boolean sended) {
        if (sended) {
            firebase.createMessage(me, true);
        }

    }
}
