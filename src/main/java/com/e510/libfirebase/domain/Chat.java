/*
 * Holds one conversation as seen by a user: its id, name, destination user, type, photo, unread
 * count, status and last change time. It also keeps a copy of the last message in the um-prefixed
 * fields and the id of the last message before a deletion. Values are plain strings except
 * lastChange. It can travel through an Android Parcel, and writeToParcel and the Parcel
 * constructor must list the fields in the same order.
 */
package com.e510.libfirebase.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.e510.libfirebase.manager.database.BaseDomain;
import com.e510.libfirebase.manager.database.XVAnnotation;

import java.io.Serializable;

public class Chat extends BaseDomain implements Parcelable, Cloneable, Serializable {

    @XVAnnotation(name = "DB_DISABLE")
    private static final long serialVersionUID = -1107151192982362731L;

    public String uid;
    public String chatName;
    public String userDest;
    public String type;        // 0 = individual, 1 = grupo
    public String photo;
    /**
     * Stored as a decimal string; incrementNumMensajesSinLeer parses and rewrites it.
     */
    public String numMensajesSinLeer;
    public String umFechaCreacion;
    public String umSenderId;
    public String umStatus;
    public String umText;
    public String umType;
    public String umPushed;
    public String umUid;
    public String status; // estado activo, inactivo o bloqueado
    public String lastMessageBDelete;

    @XVAnnotation(name = "DB_DISABLE")
    public String writing;  // indica si el usuario esta escribiendo o no

    /**
     * Boxed so it can be absent; getLastChange then returns null.
     */
    public Long lastChange;

    public Chat() {
        super();
    }

    /**
     * A null count counts as 0, so null becomes "1" and "4" becomes "5". A non-numeric string
     * throws NumberFormatException.
     */
    public void incrementNumMensajesSinLeer() {
        int num = numMensajesSinLeer != null ? Integer.parseInt(numMensajesSinLeer) : 0;
        num++;
        numMensajesSinLeer = "" + num;
    }

    /**
     * Returns the timestamp as text, for example 1500L gives "1500".
     */
    public String getLastChange() {
        return lastChange != null ? "" + lastChange : null;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getUserDest() {
        return userDest;
    }

    public void setUserDest(String userDest) {
        this.userDest = userDest;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getNumMensajesSinLeer() {
        return numMensajesSinLeer;
    }

    public void setNumMensajesSinLeer(String numMensajesSinLeer) {
        this.numMensajesSinLeer = numMensajesSinLeer;
    }

    public String getUmFechaCreacion() {
        return umFechaCreacion;
    }

    public void setUmFechaCreacion(String umFechaCreacion) {
        this.umFechaCreacion = umFechaCreacion;
    }

    public String getUmSenderId() {
        return umSenderId;
    }

    public void setUmSenderId(String umSenderId) {
        this.umSenderId = umSenderId;
    }

    public String getUmStatus() {
        return umStatus;
    }

    public void setUmStatus(String umStatus) {
        this.umStatus = umStatus;
    }

    public String getUmText() {
        return umText;
    }

    public void setUmText(String umText) {
        this.umText = umText;
    }

    public String getUmType() {
        return umType;
    }

    public void setUmType(String umType) {
        this.umType = umType;
    }

    public String getUmPushed() {
        return umPushed;
    }

    public void setUmPushed(String umPushed) {
        this.umPushed = umPushed;
    }

    public String getUmUid() {
        return umUid;
    }

    public void setUmUid(String umUid) {
        this.umUid = umUid;
    }

    public String getLastMessageBeforeDeleted() {
        return lastMessageBDelete;
    }

    public void setLastMessageBeforeDeleted(String lastMessageBDelete) {
        this.lastMessageBDelete = lastMessageBDelete;
    }

    /**
     * Treats null, "", "null" and "NULL" as no marker and returns null, and otherwise returns the
     * stored id.
     */
    public String getLastMessageIdBeforeDeleted() {
        return lastMessageBDelete != null && !"".equals(lastMessageBDelete) && !"null".equals(lastMessageBDelete) && !"NULL".equals(lastMessageBDelete) ? lastMessageBDelete : null;
    }

    /**
     * Names the reduced image: "a/b.jpg" gives "a/b.min.jpg", "a/b.png" gives "a/b.png.min.jpg",
     * and a null photo gives "". replace changes every ".jpg", so "x.jpg.jpg" gives
     * "x.min.jpg.min.jpg".
     */
    public String getThumbnail() {
        String thumbnail = "";
        if(photo != null) {
            if(photo.endsWith(".jpg"))
                thumbnail = photo.replace(".jpg", ".min.jpg");
            else
                thumbnail = photo + ".min.jpg";
        }
        return thumbnail;
    }

    @Override
    public String toString() {
        return "Chat{" +
                "uid='" + uid + '\'' +
                ", chatName='" + chatName + '\'' +
                ", userDest='" + userDest + '\'' +
                ", type='" + type + '\'' +
                ", photo='" + photo + '\'' +
                ", numMensajesSinLeer='" + numMensajesSinLeer + '\'' +
                ", umFechaCreacion='" + umFechaCreacion + '\'' +
                ", umSenderId='" + umSenderId + '\'' +
                ", umStatus='" + umStatus + '\'' +
                ", umText='" + umText + '\'' +
                ", umType='" + umType + '\'' +
                ", umPushed='" + umPushed + '\'' +
                ", umUid='" + umUid + '\'' +
                ", status='" + status + '\'' +
                ", lastMessageBDelete='" + lastMessageBDelete + '\'' +
                ", lastChange='" + lastChange + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.chatName);
        dest.writeString(this.userDest);
        dest.writeString(this.type);
        dest.writeString(this.photo);
        dest.writeString(this.numMensajesSinLeer);
        dest.writeString(this.umFechaCreacion);
        dest.writeString(this.umSenderId);
        dest.writeString(this.umStatus);
        dest.writeString(this.umText);
        dest.writeString(this.umType);
        dest.writeString(this.umPushed);
        dest.writeString(this.umUid);
        dest.writeString(this.status);
        dest.writeString(this.lastMessageBDelete);
        dest.writeLong(this.lastChange != null ? this.lastChange : 0);
        dest.writeString(this.writing);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    protected Chat(Parcel in) {
        this.uid = in.readString();
        this.chatName = in.readString();
        this.userDest = in.readString();
        this.type = in.readString();
        this.photo = in.readString();
        this.numMensajesSinLeer = in.readString();
        this.umFechaCreacion = in.readString();
        this.umSenderId = in.readString();
        this.umStatus = in.readString();
        this.umText = in.readString();
        this.umType = in.readString();
        this.umPushed = in.readString();
        this.umUid = in.readString();
        this.status = in.readString();
        this.lastMessageBDelete = in.readString();
        this.lastChange = in.readLong();
        this.writing = in.readString();
    }

    /**
     * Android requires this static CREATOR to rebuild Chat objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Chat> CREATOR = new Parcelable.Creator<Chat>() {
        @Override
        public Chat createFromParcel(Parcel source) {
            return new Chat(source);
        }

        @Override
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };
}
