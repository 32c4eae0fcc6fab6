/*
 * Holds one comment entry: the author's photo and nick, a subscription flag, a timestamp, a text
 * value and an id. It can be sent through a Parcel or Java serialization. getThumbnail derives the
 * reduced image path from foto, and isPremium reads the subscription code.
 */
package com.e510.chill.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ChillMuroComment extends BaseDomain implements Serializable, Parcelable {

    /**
     * A fixed value, so Java serialization does not compute one from the class shape.
     */
    private static final long serialVersionUID = 7669937615675064159L;

    public String foto;
    public String nick;
    public String verificadoSubscripcion;
    public Long fecha;
    public String valor;
    public int idChillMuro;

    public String getThumbnail()
    {
        // Example: "a/b.jpg" becomes "a/b.min.jpg", "a/b.png" becomes "a/b.png.min.jpg", and a
        // null foto gives "". replace acts on every ".jpg" in the string, not only the one at the
        // end.
        String thumb = "";
        if (foto != null)
        {
            if (foto.endsWith(".jpg"))
                thumb = foto.replace(".jpg",".min.jpg");
            else
                thumb = foto+".min.jpg";
        }
        return thumb;
    }

    public boolean isPremium()
    {
        // Only the code "2" counts as premium.
        return (this.verificadoSubscripcion != null && "2".equals(this.verificadoSubscripcion));
    }
    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // verificadoSubscripcion is written last, not in declaration order; the Parcel constructor
        // reads it last to match.
        dest.writeString(this.foto);
        dest.writeString(this.nick);
        dest.writeValue(this.fecha);
        dest.writeString(this.valor);
        dest.writeInt(this.idChillMuro);
        dest.writeString(this.verificadoSubscripcion);
    }

    public ChillMuroComment() {
    }

    protected ChillMuroComment(Parcel in) {
        this.foto = in.readString();
        this.nick = in.readString();
        this.fecha = (Long) in.readValue(Long.class.getClassLoader());
        this.valor = in.readString();
        this.idChillMuro = in.readInt();
        this.verificadoSubscripcion = in.readString();
    }

    public static final Parcelable.Creator<ChillMuroComment> CREATOR = new Parcelable.Creator<ChillMuroComment>() {
        @Override
        public ChillMuroComment createFromParcel(Parcel source) {
            return new ChillMuroComment(source);
        }

        @Override
        public ChillMuroComment[] newArray(int size) {
            return new ChillMuroComment[size];
        }
    };
    //endregion
}
