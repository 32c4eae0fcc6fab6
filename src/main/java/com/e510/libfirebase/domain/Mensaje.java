/*
 * Holds one chat message: its own id, the id of its chat, creation time, status, text, type,
 * sender and info. It is built empty, from a key-value map, or from an Android Parcel. It shares
 * the ChatInterface type with MensajeLabel and ChatButton, and writeToParcel and the Parcel
 * constructor use one field order.
 */
package com.e510.libfirebase.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.e510.libfirebase.manager.database.BaseDomain;
import com.e510.libfirebase.manager.database.XVAnnotation;

import java.io.Serializable;
import java.util.HashMap;

public class Mensaje extends BaseDomain implements ChatInterface, Parcelable, Serializable {

    @XVAnnotation(name = "DB_DISABLE")
    private static final long serialVersionUID = 6121690022696575855L;

    public String uid;
    public String uidChat;
    public long fechaCreacion;
    public String status;
    public String text;
    public String type;
    public String senderId;
    public String info;

    public Mensaje() {
        super();
    }

    /**
     * A missing "fechaCreacion" gives 0 and a missing "info" gives "". Other missing keys leave
     * null. A "fechaCreacion" that is not a Long throws ClassCastException, and a present but null
     * one throws NullPointerException on unboxing.
     */
    public Mensaje(HashMap mensaje, String uid, String uidChat) {
        this.uid = uid;
        this.uidChat = uidChat;
        this.fechaCreacion = mensaje.containsKey("fechaCreacion") ? (Long)mensaje.get("fechaCreacion") : 0;
        this.status = (String)mensaje.get("status");
        this.text = (String)mensaje.get("text");
        this.type = (String)mensaje.get("type");
        this.senderId = (String)mensaje.get("senderId");
        this.info = mensaje.containsKey("info") ? (String)mensaje.get("info") : "";
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUidChat() {
        return uidChat;
    }

    public void setUidChat(String uidChat) {
        this.uidChat = uidChat;
    }

    public long getFechaCreacion() {
        return fechaCreacion;
    }

    public void setFechaCreacion(long fechaCreacion) {
        this.fechaCreacion = fechaCreacion;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    /**
     * The call runs on the argument, so a null argument throws NullPointerException, and a null
     * stored senderId gives false.
     */
    public boolean isMyMessage(String senderId) {
        if(senderId.equals(this.senderId))
            return true;
        return false;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * "deleted" is the same text as FirebasePaths.Firebase_KEY_MENSAJE_INFO_DELETED.
     */
    public boolean isDeleted() { return info != null && info.equals("deleted"); }

    @Override
    public String toString() {
        return "Mensaje{" +
                "uid='" + uid + '\'' +
                ", uidChat='" + uidChat + '\'' +
                ", fechaCreacion=" + fechaCreacion +
                ", status='" + status + '\'' +
                ", text='" + text + '\'' +
                ", type='" + type + '\'' +
                ", senderId='" + senderId + '\'' +
                ", info='" + info + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.uidChat);
        dest.writeLong(this.fechaCreacion);
        dest.writeString(this.status);
        dest.writeString(this.text);
        dest.writeString(this.type);
        dest.writeString(this.senderId);
        dest.writeString(this.info);
    }

    protected Mensaje(Parcel in) {
        this.uid = in.readString();
        this.uidChat = in.readString();
        this.fechaCreacion = in.readLong();
        this.status = in.readString();
        this.text = in.readString();
        this.type = in.readString();
        this.senderId = in.readString();
        this.info = in.readString();
    }

    public static final Parcelable.Creator<Mensaje> CREATOR = new Parcelable.Creator<Mensaje>() {
        @Override
        public Mensaje createFromParcel(Parcel source) {
            return new Mensaje(source);
        }

        @Override
        public Mensaje[] newArray(int size) {
            return new Mensaje[size];
        }
    };
}
