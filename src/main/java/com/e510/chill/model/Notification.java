/*
 * Represents one notification: title, text, sender nick, photo, string codes for type, status and
 * read state, and ids of a referenced chill or user. The type checks compare tipo with the
 * NOTIF_TIPO constants, and writeToParcel and the Parcel constructor copy the fields in one shared
 * order.
 */
package com.e510.chill.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Notification extends BaseDomain implements Parcelable {

    /**
     * Type codes are strings compared with equals on the constant, so a null tipo makes every type
     * check false.
     */
    public static final String NOTIF_TIPO_ACCESO_GALERIA = "2";
    public static final String NOTIF_TIPO_ACCESO_ENTRADA = "3";
    public static final String NOTIF_TIPO_CHILL_MURO = "4";
    public static final String NOTIF_TIPO_VALORACION = "5";
    public static final String NOTIF_TIPO_FOTO = "6";

    /**
     * Status values for estado, and READ and UNREAD below for leida; no method in this class
     * compares against them.
     */
    public static final String STATUS_PENDING = "0";
    public static final String STATUS_ACCEPTED = "1";
    public static final String STATUS_CANCELLED = "-1";

    public static final String NOTIFICATION_TEXT = "0";
    public static final String NOTIFICATION_ACCEPT_USER = "1";

    public static final String READ = "1";
    public static final String UNREAD = "0";

    public Integer idNotificacion;
    public String titulo, texto, nick, tipo, estado, color, leida, foto, idChillRef, idChillerRef, idReferencia, verificadoSubscripcion;
    public long timestamp;

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public Notification() {
        super();
    }

    /**
     * Only "2" counts here, unlike the user profile check, which in the swinger build also accepts
     * "1" and a free window.
     */
    public boolean isPremium() {
        return verificadoSubscripcion != null && "2".equals(verificadoSubscripcion);
    }

    public boolean isAccessGalleryType() {
        return NOTIF_TIPO_ACCESO_GALERIA.equals(tipo);
    }

    public boolean isAccessTicketType() {
        return NOTIF_TIPO_ACCESO_ENTRADA.equals(tipo);
    }

    public boolean isAccessChillMuroType() {
        return NOTIF_TIPO_CHILL_MURO.equals(tipo);
    }

    public boolean isAccessValorationType() {
        return NOTIF_TIPO_VALORACION.equals(tipo);
    }

    public boolean isAccessPhotoType() {
        return NOTIF_TIPO_FOTO.equals(tipo);
    }

    /**
     * Same rule as for users: every ".jpg" becomes ".min.jpg", other names get ".min.jpg"
     * appended, and a null foto yields "".
     */
    public String getThumbnail() {
        return foto != null ? foto.endsWith(".jpg") ? foto.replace(".jpg", ".min.jpg") : foto + ".min.jpg" : "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag with the value, so a null idNotificacion comes back as
        // null. The read side must follow the same order, with timestamp third.
        dest.writeValue(idNotificacion);
        dest.writeString(titulo);
        dest.writeLong(timestamp);
        dest.writeString(texto);
        dest.writeString(nick);
        dest.writeString(tipo);
        dest.writeString(estado);
        dest.writeString(color);
        dest.writeString(leida);
        dest.writeString(foto);
        dest.writeString(idChillRef);
        dest.writeString(idChillerRef);
        dest.writeString(idReferencia);
        dest.writeString(verificadoSubscripcion);
    }

    protected Notification(Parcel in) {
        // The Integer class loader lets readValue resolve the boxed type it finds in the parcel.
        idNotificacion = (Integer) in.readValue(Integer.class.getClassLoader());
        titulo = in.readString();
        timestamp = in.readLong();
        texto = in.readString();
        nick = in.readString();
        tipo = in.readString();
        estado = in.readString();
        color = in.readString();
        leida = in.readString();
        foto = in.readString();
        idChillRef = in.readString();
        idChillerRef = in.readString();
        idReferencia = in.readString();
        verificadoSubscripcion = in.readString();
    }
}
